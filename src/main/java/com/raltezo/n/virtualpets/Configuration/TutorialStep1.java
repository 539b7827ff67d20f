/*
 * Supplies the first tutorial step's view: it inflates the shared configuration layout and fills
 * its text view with a fixed welcome message about getting a pet from the store, picking an egg
 * from the nursery and waiting for it to hatch.
 */
package com.raltezo.n.virtualpets.Configuration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltezo.n.virtualpets.R;

import org.priratra.wizardroid.WizardStep;

public class TutorialStep1 extends WizardStep {
    /**
     * Passing false leaves attaching the view to the step's host, and the container only supplies
     * layout parameters; the text is set before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Creates the step's view
        View v = inflater.inflate(R.layout.configuration, container, false);
        ((TextView) v.findViewById(R.id.textView))
                .setText("Welcome to Cybercritters.\n\nYou can get a pet from the store.\n\nThen pick an egg from the nursery.\n\nYou can walk around with the pet until it hatches if you have Google Fit enabled. If not, you can wait until the egg is ready.");
        return v;
    }

}

/*
 * Supplies a tutorial step's view by inflating the same configuration layout as the first step and
 * putting fixed text in its text view that explains finishing the wizard or going back a step.
 */
package com.raltezo.n.virtualpets.Configuration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltezo.n.virtualpets.R;

import org.priratra.wizardroid.WizardStep;

public class TutorialStep2 extends WizardStep {
    /**
     * Inflates without attaching, with the container used only for layout parameters, then fills
     * the text view before returning it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Creates the step's view
        View v = inflater.inflate(R.layout.configuration, container, false);
        ((TextView) v.findViewById(R.id.textView))
                .setText("This is an example of Step 2 and also the last step in this wizard. By pressing Finish you will conclude this wizard and go back to the main activity.Hit the back button to go back to the previous step.");
        return v;
    }
}

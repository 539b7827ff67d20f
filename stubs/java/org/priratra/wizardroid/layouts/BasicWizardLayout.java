/*
 * Stand-in for the wizard library org.priratra.wizardroid (not served by any registry): a plain
 * wizard of support Fragments. Its resources (stubs/res) keep the ids of org/priratra/wizardroid/R.java.
 */
package org.priratra.wizardroid.layouts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.priratra.wizardroid.R;
import org.priratra.wizardroid.WizardFlow;

/**
 * A wizard with Back and Next buttons under the current step. Next on the last step reads Finish
 * and calls onWizardComplete().
 */
public abstract class BasicWizardLayout extends Fragment {
    private WizardFlow flow;
    private int position;
    private Button next;
    private Button previous;

    public abstract WizardFlow onSetup();

    public void onWizardComplete() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wizard = inflater.inflate(R.layout.wizard, container, false);
        next = (Button) wizard.findViewById(R.id.wizard_next_button);
        previous = (Button) wizard.findViewById(R.id.wizard_previous_button);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == flow.getStepsCount() - 1)
                    onWizardComplete();
                else
                    showStep(position + 1);
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(position - 1);
            }
        });
        return wizard;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        flow = onSetup();
        showStep(0);
    }

    private void showStep(int step) {
        position = step;
        getChildFragmentManager().beginTransaction()
                .replace(R.id.step_container, flow.createStep(step)).commit();
        previous.setEnabled(step > 0);
        next.setText(step == flow.getStepsCount() - 1 ? R.string.action_finish : R.string.action_next);
    }
}

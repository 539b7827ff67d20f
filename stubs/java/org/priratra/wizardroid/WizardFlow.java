/*
 * Stand-in for the wizard library org.priratra.wizardroid (not served by any registry): a plain
 * wizard of support Fragments. Its resources (stubs/res) keep the ids of org/priratra/wizardroid/R.java.
 */
package org.priratra.wizardroid;

import java.util.ArrayList;
import java.util.List;

/** The steps of a wizard, in order. */
public class WizardFlow {
    private final List<Class<? extends WizardStep>> steps;

    private WizardFlow(List<Class<? extends WizardStep>> steps) {
        this.steps = steps;
    }

    public int getStepsCount() {
        return steps.size();
    }

    public WizardStep createStep(int position) {
        try {
            return steps.get(position).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("A wizard step needs a public no-argument constructor", e);
        }
    }

    public static class Builder {
        private final List<Class<? extends WizardStep>> steps = new ArrayList<>();

        public Builder addStep(Class<? extends WizardStep> step) {
            steps.add(step);
            return this;
        }

        public WizardFlow create() {
            return new WizardFlow(new ArrayList<>(steps));
        }
    }
}

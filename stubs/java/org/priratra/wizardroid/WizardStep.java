/*
 * Stand-in for the wizard library org.priratra.wizardroid (not served by any registry): a plain
 * wizard of support Fragments. Its resources (stubs/res) keep the ids of org/priratra/wizardroid/R.java.
 */
package org.priratra.wizardroid;

import android.support.v4.app.Fragment;

/** One step of a wizard: a Fragment that shows the step's view. */
public abstract class WizardStep extends Fragment {
}

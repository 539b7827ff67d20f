/*
 * Runs the tutorial wizard, whose flow holds a single step. On completion it writes two settings,
 * a flag that setup is done and the installed build's version code, and then closes the host
 * activity.
 */
package com.raltezo.n.virtualpets.Configuration;

import android.content.pm.PackageManager;

import com.raltezo.n.virtualpets.R;
import com.raltezo.n.virtualpets.Utils.SettingsManager;

import org.priratra.wizardroid.WizardFlow;
import org.priratra.wizardroid.layouts.BasicWizardLayout;

public class TutorialWizard extends BasicWizardLayout {

    @Override
    public WizardFlow onSetup() {
        // The flow contains only TutorialStep1, so the wizard completes after that one step.
        return new WizardFlow.Builder().addStep(TutorialStep1.class)
                .create();
    }

    @Override
    public void onWizardComplete() {
        // The configuration flag is written first, so it is saved even if the version lookup below
        // fails.
        SettingsManager sm = new SettingsManager(getActivity());
        sm.setBoolean(R.string.sm_config, true);
        try {
            // Reads this app's own package info; flags 0 asks for no extra details, and only
            // versionCode is kept.
            sm.setInt(R.string.sm_build, getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup the stack trace is printed, the build value stays unwritten, and
            // the activity is still finished.
            e.printStackTrace();
        }
        getActivity().finish();
    }
}

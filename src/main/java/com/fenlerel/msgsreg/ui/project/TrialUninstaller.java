package com.fenlerel.msgsreg.ui.project;

import android.app.Activity;

/**
 * Gate for an expired trial build. This build has no trial period, so it goes on at once.
 */
public class TrialUninstaller {

    public TrialUninstaller(Activity activity) {
    }

    public void show(Runnable onDone) {
        onDone.run();
    }
}

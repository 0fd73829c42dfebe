package com.fenlerel.msgsreg.ui.project;

import android.app.Activity;

/**
 * The trial uninstaller's step in the start's chain. This build has nothing for it to remove, so
 * it goes on at once.
 */
public class TrialUninstaller {

    public TrialUninstaller(Activity activity) {
    }

    public void show(Runnable onDone) {
        onDone.run();
    }
}

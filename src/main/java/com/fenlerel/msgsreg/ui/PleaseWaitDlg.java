package com.fenlerel.msgsreg.ui;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one "please wait" spinner shown while a task runs; a new one replaces the old.
 */
public class PleaseWaitDlg {

    private static ProgressDialog current;

    public static synchronized void show(Activity activity, int msgRes) {
        dismiss();
        if (!activity.isFinishing()) {
            current = ProgressDialog.show(activity, null, activity.getString(msgRes), true, false);
        }
    }

    public static synchronized void dismiss() {
        if (current != null) {
            try {
                current.dismiss();
            } catch (IllegalArgumentException ex) {
                // its window is already gone with the activity
            }
            current = null;
        }
    }
}

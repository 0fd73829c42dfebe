package com.fenlerel.msgsreg.ui.exceptions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.editor.model.ProjectContextDirectoryMgr;
import com.fenlerel.msgsreg.ui.registration.android.ui.dialogs.HackAlertDialog;

/**
 * After a crash marked by ProjectContextErrorHandler, offers to delete the working directories
 * (and so the session that may have caused it); either answer clears the mark and goes on.
 */
public class CrashCleanupDialog {

    private final Activity activity;
    private final Runnable onDone;

    public CrashCleanupDialog(Activity activity, Runnable onDone) {
        this.activity = activity;
        this.onDone = onDone;
    }

    public void showIfNeedsCleanup() {
        final SharedPreferences prefs = activity.getSharedPreferences(ProjectContextErrorHandler.PREFS, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(ProjectContextErrorHandler.KEY_CRASHED, false)) {
            onDone.run();
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().remove(ProjectContextErrorHandler.KEY_CRASHED).apply();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    cleanup();
                }
                onDone.run();
            }
        };
        HackAlertDialog.createBuilder(activity)
                .setTitle(R.string.start_crash_title)
                .setMessage(R.string.start_crash_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.start_crash_clean, answer)
                .setNegativeButton(R.string.start_crash_keep, answer)
                .show();
    }

    private void cleanup() {
        activity.getSharedPreferences(ProjectContextDirectoryMgr.PREFS, Context.MODE_PRIVATE).edit()
                .remove(ProjectContextDirectoryMgr.KEY_WORKING_DIR).apply();
        // no project is open yet and none is stored now, so every working directory goes
        ProjectContextDirectoryMgr.cleanOrphanedWorkingDirectories(activity);
    }
}

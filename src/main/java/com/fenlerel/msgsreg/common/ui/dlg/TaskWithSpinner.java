/*
 * Runs one job off the UI thread while a modal spinner shows, then returns to the UI thread. start
 * shows a non-cancelable indeterminate ProgressDialog, runs executeTask on a new thread, and posts
 * the dismissal and postExecute to the main looper.
 */
package com.fenlerel.msgsreg.common.ui.dlg;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs executeTask on a background thread behind a spinner, then postExecute on the UI thread.
 */
public abstract class TaskWithSpinner {
    private final Context context;
    private final int msgRes;

    public TaskWithSpinner(Context context, int msgRes) {
        this.context = context;
        this.msgRes = msgRes;
    }

    protected abstract void executeTask();

    protected void postExecute() {}

    public void start() {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(msgRes));
        dialog.setIndeterminate(true);
        // Back and outside taps cannot close the spinner, so it stays up until the worker posts
        // back.
        dialog.setCancelable(false);
        dialog.show();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    executeTask();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog may already be gone, for example when its window was torn
                            // down while the task ran.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            postExecute();
                        }
                    });
                }
            }
        }, "TaskWithSpinner").start();
    }
}

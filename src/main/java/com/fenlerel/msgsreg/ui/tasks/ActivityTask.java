/*
 * Puts a subclass's work on a new thread named after the subclass while the please-wait dialog
 * shows. It then returns to the UI thread through runOnUiThread to dismiss the dialog. On success
 * it calls onDone; on failure it logs the error and shows its message in a long toast, and onDone
 * is skipped. Subclasses set their inputs as final fields in their constructors, before start is
 * called.
 */
package com.fenlerel.msgsreg.ui.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.ui.PleaseWaitDlg;
import com.fenlerel.msgsreg.ui.activities.MsgsActivity;

/**
 * Work off the UI thread behind the please-wait spinner; onDone runs on the UI thread after it,
 * a failure is logged and shown instead.
 */
abstract class ActivityTask {

    protected final Activity activity;

    ActivityTask(Activity activity) {
        this.activity = activity;
    }

    protected abstract void doInBackground() throws Exception;

    protected abstract void onDone();

    public void start() {
        PleaseWaitDlg.show(activity, R.string.start_please_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // error is assigned in the catch, so it is copied into the final failure below;
                // the UI-thread Runnable can capture only a variable that is not reassigned.
                Throwable error = null;
                try {
                    doInBackground();
                } catch (Throwable ex) {
                    error = ex;
                }
                final Throwable failure = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed on both paths, so the spinner does not outlive the task
                        // whatever the outcome.
                        PleaseWaitDlg.dismiss();
                        if (failure == null) {
                            onDone();
                        } else {
                            MsgsActivity.logger.error(failure);
                            Toast.makeText(activity, activity.getString(R.string.start_err_task, failure.getMessage()),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }, getClass().getSimpleName()).start();
    }
}

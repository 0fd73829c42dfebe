/*
 * Asks, on the caller's own dialog, how to end an activity that was started for a result, and
 * reports the answer through Listener.onFinishWithFileResult. On Return it flattens the open
 * project's layers from ProjectContext into a bitmap and writes it as a PNG with a timestamped
 * name to the app's cache directory. The negative button does nothing, and neither does a failed
 * write, which only shows a toast, so in both cases the listener is not called and editing goes
 * on.
 */
package com.fenlerel.msgsreg.ui.project;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.editor.model.ProjectContext;
import com.fenlerel.msgsreg.ui.registration.android.ui.dialogs.HackAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * For an activity started for a result: asks whether to return the edited image. Return writes
 * the merged layers to a PNG and hands it over with RESULT_OK; "don't return" gives RESULT_CANCELED
 * and no file; cancel keeps editing.
 */
public class ReturnContentDlg {

    public interface Listener {
        void onFinishWithFileResult(int result, File file);
    }

    private final Activity activity;
    private final Listener listener;

    public ReturnContentDlg(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        // writeMergedImage() runs before the listener is called, so when it
                        // throws, the listener is never reached and the activity stays open.
                        listener.onFinishWithFileResult(Activity.RESULT_OK, writeMergedImage());
                    } catch (IOException ex) {
                        // The IOException message, such as "cannot write <path>" from the compress
                        // check, is shown as is.
                        Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    listener.onFinishWithFileResult(Activity.RESULT_CANCELED, null);
                }
            }
        };
        HackAlertDialog.createBuilder(activity)
                .setTitle(R.string.start_return_title)
                .setMessage(R.string.start_return_msg)
                .setPositiveButton(R.string.start_return, answer)
                .setNeutralButton(R.string.start_return_not, answer)
                .setNegativeButton(R.string.common_cancel, answer)
                .show();
    }

    private File writeMergedImage() throws IOException {
        // Its own bitmap: merge() reuses the util layer that a tool's pending edit holds.
        ProjectContext context = ProjectContext.get(activity);
        Bitmap merged = context.getLayers().mergeThumbnail(context.getProject().getSize());
        // getExternalCacheDir() returns null when shared storage is not available, so the internal
        // cache is used instead.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File file = new File(dir, "image_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // compress() reports failure by returning false rather than by throwing, so the false
            // result is turned into an IOException. PNG is lossless, so the quality of 100 has no
            // effect.
            if (!merged.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + file);
            }
        }
        return file;
    }
}

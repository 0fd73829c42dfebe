/*
 * Runs the image insert under ActivityTask. The listener hears only of a successful insert; a
 * failure goes to ActivityTask's toast instead.
 */
package com.fenlerel.msgsreg.ui.tasks;

import com.fenlerel.msgsreg.ui.activities.MsgsActivity;

import java.io.File;

/**
 * Inserts an image file as a new layer of the open project, deleting the file after when asked.
 */
public class InsertTask extends ActivityTask {

    public interface Listener {
        void onFileInserted();
    }

    private final File file;
    private final boolean remove;
    private final Listener listener;

    /**
     * The path is joined once here, so the insert and the later delete act on the same file.
     */
    public InsertTask(MsgsActivity activity, File directory, String fileName, boolean remove, Listener listener) {
        super(activity);
        this.file = new File(directory, fileName);
        this.remove = remove;
        this.listener = listener;
    }

    @Override
    protected void doInBackground() throws Exception {
        // The finally clause deletes the file whenever remove is set, even when insertImage
        // throws, so the file does not stay behind after a failure.
        try {
            ((MsgsActivity) activity).getProjectContext().insertImage(file);
        } finally {
            if (remove) {
                file.delete();
            }
        }
    }

    @Override
    protected void onDone() {
        listener.onFileInserted();
    }
}

/*
 * Reads a project directory on a background thread and sets the result into the wrapper. The
 * listener is told only when both the read and the set succeed; otherwise ActivityTask shows the
 * error.
 */
package com.fenlerel.msgsreg.ui.tasks;

import android.app.Activity;

import com.fenlerel.msgsreg.editor.model.ProjectContext;
import com.fenlerel.msgsreg.editor.model.ProjectContextWrapper;

import java.io.File;

/**
 * Opens a saved project and makes it the wrapper's project context.
 */
public class ReadProjectTask extends ActivityTask {

    public interface Listner {
        void onProjectReadSuccess();
    }

    private final ProjectContextWrapper wrapper;
    private final File projectDir;
    private final Listner listener;

    public ReadProjectTask(Activity activity, ProjectContextWrapper wrapper, File projectDir, Listner listener) {
        super(activity);
        this.wrapper = wrapper;
        this.projectDir = projectDir;
        this.listener = listener;
    }

    @Override
    protected void doInBackground() throws Exception {
        // Both ProjectContext.read and setProjectContext run on the worker thread, not on the UI
        // thread.
        wrapper.setProjectContext(ProjectContext.read(activity, projectDir));
    }

    @Override
    protected void onDone() {
        listener.onProjectReadSuccess();
    }
}

/*
 * Runs ProjectContextResolver off the UI thread under the please-wait dialog. The saved state,
 * which may be null on a first start, is passed to the resolver as given.
 */
package com.fenlerel.msgsreg.ui.tasks;

import android.app.Activity;
import android.os.Bundle;

import com.fenlerel.msgsreg.editor.model.ProjectContextWrapper;
import com.fenlerel.msgsreg.ui.main.ProjectContextResolver;

/**
 * Resolves the project context the activity starts with and hands it to the wrapper.
 */
public class ResolveContextTask extends ActivityTask {

    private final ProjectContextWrapper wrapper;
    private final Bundle savedState;

    public ResolveContextTask(Activity activity, ProjectContextWrapper wrapper, Bundle savedState) {
        super(activity);
        this.wrapper = wrapper;
        this.savedState = savedState;
    }

    @Override
    protected void doInBackground() throws Exception {
        wrapper.setProjectContext(new ProjectContextResolver(activity).resolve(savedState));
    }

    /**
     * Nothing is done on success because the wrapper already holds the new context; only a failure
     * becomes visible, through ActivityTask's toast.
     */
    @Override
    protected void onDone() {
    }
}

package com.fenlerel.msgsreg.ui.tasks;

import com.fenlerel.msgsreg.editor.model.ProjectContext;
import com.fenlerel.msgsreg.ui.activities.MsgsActivity;

/**
 * Saves the open project to its working directory, then, when toReal is set, to its real
 * directory, then runs the additional tasks; onDone follows on the UI thread.
 */
public class SaveProjectTask extends ActivityTask {

    private final boolean toReal;
    private final Runnable onDone;
    private Runnable additionalTasks;

    public SaveProjectTask(MsgsActivity activity, boolean toReal, Runnable onDone) {
        super(activity);
        this.toReal = toReal;
        this.onDone = onDone;
    }

    public void setAdditionalTasksToDo(Runnable additionalTasks) {
        this.additionalTasks = additionalTasks;
    }

    public void execute() {
        start();
    }

    @Override
    protected void doInBackground() throws Exception {
        ProjectContext context = ((MsgsActivity) activity).getProjectContext();
        context.saveProjectContext(false);
        if (toReal) {
            context.saveProjectContextToReal();
        }
        if (additionalTasks != null) {
            additionalTasks.run();
        }
    }

    @Override
    protected void onDone() {
        if (onDone != null) {
            onDone.run();
        }
    }
}

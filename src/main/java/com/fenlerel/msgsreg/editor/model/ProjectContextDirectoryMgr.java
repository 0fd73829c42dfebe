package com.fenlerel.msgsreg.editor.model;

import android.content.Context;

import java.io.File;

/**
 * removes working directories no open or stored session uses
 */
public class ProjectContextDirectoryMgr {

    public static final String PREFS = "project_session";
    public static final String KEY_WORKING_DIR = "working_dir";

    public static void cleanOrphanedWorkingDirectories(Context context) {
        File[] dirs = Directories.getBuffersDirectory(context).listFiles();
        if (dirs == null) return;
        String stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_WORKING_DIR, null);
        ProjectContext open = ProjectContext.get(context);
        for (File dir : dirs) {
            boolean used = (stored != null && new File(stored).getAbsoluteFile().equals(dir.getAbsoluteFile()))
                    || (open != null && open.getWorkingDirectory().getAbsoluteFile().equals(dir.getAbsoluteFile()));
            if (!used) Directories.delete(dir);
        }
    }
}

/*
 * Deletes every entry of the buffers directory that no session still uses. An entry is kept if its
 * absolute path matches one of three working directories: the one stored under "working_dir" in
 * the private "project_session" preferences, the one of the project returned by
 * ProjectContext.get, or the one of the project of any window in WINDOWS. WINDOWS holds its
 * windows weakly, so a window that has been garbage collected stops protecting its directory.
 */
package com.fenlerel.msgsreg.editor.model;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * removes working directories no open or stored session uses
 */
public class ProjectContextDirectoryMgr {

    public static final String PREFS = "project_session";
    public static final String KEY_WORKING_DIR = "working_dir";
    /** the editor windows alive now: the working directories of their projects are in use */
    public static final Set<ProjectContextWrapper> WINDOWS = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<ProjectContextWrapper, Boolean>()));

    public static void cleanOrphanedWorkingDirectories(Context context) {
        File[] dirs = Directories.getBuffersDirectory(context).listFiles();
        // listFiles returns null when the buffers directory is missing or cannot be read; then
        // nothing is deleted.
        if (dirs == null) return;
        String stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_WORKING_DIR, null);
        ProjectContext open = ProjectContext.get(context);
        for (File dir : dirs) {
            // Both sides go through getAbsoluteFile so that a relative stored path still matches
            // the same entry.
            boolean used = (stored != null && new File(stored).getAbsoluteFile().equals(dir.getAbsoluteFile()))
                    || (open != null && open.getWorkingDirectory().getAbsoluteFile().equals(dir.getAbsoluteFile()))
                    || isOpenInAWindow(dir);
            if (!used) Directories.delete(dir);
        }
    }

    private static boolean isOpenInAWindow(File dir) {
        // Iterating a Collections.synchronizedSet requires holding its lock, or a window added or
        // removed meanwhile can break the loop.
        synchronized (WINDOWS) {
            for (ProjectContextWrapper window : WINDOWS) {
                ProjectContext pc = window.getProjectContext();
                if (pc != null && pc.getWorkingDirectory().getAbsoluteFile().equals(dir.getAbsoluteFile())) return true;
            }
        }
        return false;
    }
}

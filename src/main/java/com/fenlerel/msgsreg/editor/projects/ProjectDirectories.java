package com.fenlerel.msgsreg.editor.projects;

import android.content.Context;

import java.io.File;

/**
 * where saved projects go
 */
public class ProjectDirectories {

    /** creates the projects directory; false if it cannot be made */
    public static boolean initializeProjectDirectories(Context context) {
        File dir = getProjectsDirectory(context);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static File getProjectsDirectory(Context context) {
        File base = context.getExternalFilesDir(null);
        return new File(base == null ? context.getFilesDir() : base, "projects");
    }
}

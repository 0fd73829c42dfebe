package com.fenlerel.msgsreg.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.fenlerel.msgsreg.common.geometry.Size;
import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.model.ProjectContext;
import com.fenlerel.msgsreg.editor.model.ProjectContextDirectoryMgr;
import com.fenlerel.msgsreg.ui.activities.BaseActivity;
import com.fenlerel.msgsreg.ui.activities.MsgsActivity;

import java.io.File;
import java.io.IOException;

/**
 * Finds the project context an activity opens with: the saved instance state, else the image or
 * project its intent carries, else the last session, else a new blank project of the preferred
 * size. A start for a result (GET_CONTENT, PICK) begins blank and is not kept as a session.
 */
public class ProjectContextResolver {

    public static final String KEY_WORKING_DIR = "project_working_dir";

    private final Activity activity;

    public ProjectContextResolver(Activity activity) {
        this.activity = activity;
    }

    public static boolean isResultRequest(Intent intent) {
        return intent != null && (Intent.ACTION_GET_CONTENT.equals(intent.getAction())
                || Intent.ACTION_PICK.equals(intent.getAction()));
    }

    /** Runs off the UI thread: it reads and copies files. */
    public ProjectContext resolve(Bundle savedState) throws IOException {
        ProjectContext context = null;
        if (savedState != null) {
            context = reopen(savedState.getString(KEY_WORKING_DIR));
        }
        Intent intent = activity.getIntent();
        if (context == null && intent != null) {
            Uri image = null;
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                image = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            } else if (Intent.ACTION_VIEW.equals(intent.getAction()) || Intent.ACTION_EDIT.equals(intent.getAction())) {
                image = intent.getData();
            }
            String project = intent.getStringExtra(MsgsActivity.INTENT_EXTRA_PROJECT);
            if (image != null) {
                File file = BaseActivity.copyToFile(activity, image, new File(activity.getCacheDir(), "open"));
                context = ProjectContext.fromImage(activity, file);
                file.delete();
            } else if (project != null && new File(project).isDirectory()) {
                context = ProjectContext.read(activity, new File(project));
            }
        }
        if (context == null && !isResultRequest(intent)) {
            context = reopen(prefs().getString(ProjectContextDirectoryMgr.KEY_WORKING_DIR, null));
        }
        return context != null ? context : ProjectContext.createNew(activity, preferredSize());
    }

    private ProjectContext reopen(String workingDir) {
        if (workingDir == null || !new File(workingDir).isDirectory()) {
            return null;
        }
        try {
            return ProjectContext.reopen(activity, new File(workingDir));
        } catch (IOException | RuntimeException ex) {
            MsgsActivity.logger.error(ex);
            return null;
        }
    }

    /** The size the editor prefers, else the screen's in portrait. */
    private Size preferredSize() {
        Size size = Editor.getPreferedProjectSize(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return size != null ? size : new Size(Math.min(metrics.widthPixels, metrics.heightPixels),
                Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(ProjectContextDirectoryMgr.PREFS, Context.MODE_PRIVATE);
    }

    /** Remembers the open project's working directory, so the next start reopens it. */
    public void storeSessionForReopen(Intent intent) {
        ProjectContext context = ProjectContext.get(activity);
        if (context != null && !isResultRequest(intent)) {
            prefs().edit().putString(ProjectContextDirectoryMgr.KEY_WORKING_DIR,
                    context.getWorkingDirectory().getAbsolutePath()).apply();
        }
    }

    public void saveInstanceState(Bundle outState) {
        ProjectContext context = ProjectContext.get(activity);
        if (context != null) {
            outState.putString(KEY_WORKING_DIR, context.getWorkingDirectory().getAbsolutePath());
        }
    }
}

package com.fenlerel.msgsreg.ui.editor;

import android.content.Context;
import android.os.Handler;

import com.fenlerel.msgsreg.editor.model.ProjectContext;

/**
 * Saves the open project context to its working directory every INTERVAL_MS while started.
 */
public class Autosave {

    public interface Listener {
        void onAutoSave();
    }

    public static final long INTERVAL_MS = 60 * 1000;

    private final Context context;
    private final Listener listener;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ProjectContext projectContext = ProjectContext.get(context);
            if (projectContext != null) {
                projectContext.saveProjectContext(false);
                listener.onAutoSave();
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public Autosave(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}

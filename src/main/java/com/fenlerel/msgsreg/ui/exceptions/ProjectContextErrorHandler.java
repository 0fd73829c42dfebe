package com.fenlerel.msgsreg.ui.exceptions;

import android.app.Activity;
import android.content.Context;

/**
 * Marks an uncaught crash, so the next start offers to clean up the working directories, then
 * hands the crash on to the previous default handler.
 */
public class ProjectContextErrorHandler implements Thread.UncaughtExceptionHandler {

    public static final String PREFS = "crash";
    public static final String KEY_CRASHED = "crashed";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public ProjectContextErrorHandler(Activity activity) {
        this.context = activity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // a new activity replaces the old one's handler instead of chaining behind it
        this.previous = current instanceof ProjectContextErrorHandler
                ? ((ProjectContextErrorHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_CRASHED, true).commit();
        } catch (Throwable ignored) {
            // the crash is handed on all the same
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}

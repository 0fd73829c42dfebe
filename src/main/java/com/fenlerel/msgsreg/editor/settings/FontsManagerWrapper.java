package com.fenlerel.msgsreg.editor.settings;

/** Implemented by the activity that owns the FontsManager. */
public interface FontsManagerWrapper {
    FontsManager getFontsManager();
}

package com.fenlerel.msgsreg.editor.model;

/**
 * told when the open project changed (history, undo, redo, working layer)
 */
public interface ProjectContextListener {
    void onProjectContextChange();
}

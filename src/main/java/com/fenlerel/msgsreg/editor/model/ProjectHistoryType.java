package com.fenlerel.msgsreg.editor.model;

/**
 * history entries of the project itself; they record the state without making it dirty
 */
public enum ProjectHistoryType {
    project_context_changed
}

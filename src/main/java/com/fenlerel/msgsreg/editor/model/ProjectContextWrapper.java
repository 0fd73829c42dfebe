package com.fenlerel.msgsreg.editor.model;

/**
 * a context (the activity) that holds the open project
 */
public interface ProjectContextWrapper {
    ProjectContext getProjectContext();

    void setProjectContext(ProjectContext projectContext);

    void addListener(ProjectContextListener listener);
}

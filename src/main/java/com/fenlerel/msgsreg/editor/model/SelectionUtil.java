package com.fenlerel.msgsreg.editor.model;

import com.fenlerel.msgsreg.editor.layers.Group;

/**
 * picks the working layer
 */
public class SelectionUtil {

    private final ProjectContext projectContext;

    SelectionUtil(ProjectContext projectContext) {
        this.projectContext = projectContext;
    }

    /** the top layer of the root becomes the working layer (none if the root is empty) */
    public void selectTop() {
        Group root = projectContext.getProject().getRoot();
        projectContext.setWorkingLayer(root.size() == 0 ? null : root.getLayers().get(root.size() - 1));
    }
}

package com.fenlerel.msgsreg.ui.project;

import java.io.File;

/**
 * An image insert asked for before a project context exists: the file fileName in directory, to
 * be deleted after the insert when remove is set.
 */
public class PendingInsertRequest {

    private final String fileName;
    private final File directory;
    private final boolean remove;

    public PendingInsertRequest(String fileName, File directory, boolean remove) {
        this.fileName = fileName;
        this.directory = directory;
        this.remove = remove;
    }

    public PendingInsertRequest copy() {
        return new PendingInsertRequest(fileName, directory, remove);
    }

    /** The directory that holds the file. */
    public File getDirectory() {
        return directory;
    }

    public String getName() {
        return fileName;
    }

    public boolean isRemove() {
        return remove;
    }
}

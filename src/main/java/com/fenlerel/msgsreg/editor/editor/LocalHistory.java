package com.fenlerel.msgsreg.editor.editor;

import java.util.ArrayList;
import java.util.List;

/** Undo/redo stack of versions inside one tool; the base version is the state undo stops at. */
public class LocalHistory {
    private final List<LocalHistoryVersion> versions = new ArrayList<LocalHistoryVersion>();
    private int current;
    private Runnable onPush;

    public LocalHistory(LocalHistoryVersion base) {
        versions.add(base);
        current = 0;
    }

    /** Drops the redo states above the current one and makes the new version current. */
    public void push(LocalHistoryVersion version) {
        while (versions.size() > current + 1)
            versions.remove(versions.size() - 1).release();
        versions.add(version);
        current++;
        if (onPush != null)
            onPush.run();
    }

    /** Told after each push, so that the undo state shown follows the new step. */
    public void setOnPush(Runnable onPush) {
        this.onPush = onPush;
    }

    public boolean canUndo() {
        return current > 0;
    }

    public boolean canRedo() {
        return current < versions.size() - 1;
    }

    public void undo() {
        if (canUndo())
            versions.get(--current).load();
    }

    public void redo() {
        if (canRedo())
            versions.get(++current).load();
    }

    public void release() {
        for (LocalHistoryVersion version : versions)
            version.release();
        versions.clear();
        current = -1;
    }
}

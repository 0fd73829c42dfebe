package com.fenlerel.msgsreg.editor.editor;

/** One state of a tool's local history: load puts it back, release frees what it holds. */
public interface LocalHistoryVersion {
    void load();

    void release();
}

package com.fenlerel.msgsreg.editor.editor;

import android.content.Context;

/** Thrown when a tool cannot work on the current layer; the message is the resolved string. */
public class ToolDisabledException extends Exception {
    public ToolDisabledException(Context context, int msgStrRes) {
        super(context.getString(msgStrRes));
    }
}

/*
 * Action for buttons made by OverflowItemButton.create, which wrap anything it throws.
 */
package com.fenlerel.msgsreg.capture.components.overflow;

public interface OverflowItemExecutor {
    public void execute()
            throws Throwable;
}

package com.fenlerel.msgsreg.common.system.error;

/**
 * An error the app reports and survives.
 */
public class NonFatalException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}

package com.fenlerel.msgsreg.common.ui.confirm;

/**
 * The answer to a Confirmer dialog.
 */
public enum ConfirmType {
    ok, no, cancel
}

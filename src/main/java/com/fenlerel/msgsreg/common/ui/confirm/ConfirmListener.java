package com.fenlerel.msgsreg.common.ui.confirm;

/**
 * Told the answer of a Confirmer dialog.
 */
public interface ConfirmListener {
    void onResult(ConfirmType type);
}

/*
 * Checks that ErrorManager shows errors as alert dialogs. ShowError uses the throwable's message
 * as the text. ShowNoInternetError shows a fixed text even when its second argument is null.
 */
package com.fenlerel.msgsreg.ui.registration.office.exceptions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ErrorManagerTest {

    @Test
    public void showsTheThrowableMessageInADialog() {
        Activity a = Robolectric.setupActivity(Activity.class);
        ErrorManager.ShowError(a, new IOException("Disk full"));
        // getLatestAlertDialog returns the dialog created last, so each check reads the dialog
        // just shown.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("Disk full", shadowOf(d).getMessage().toString());

        ErrorManager.ShowNoInternetError(a, null);
        assertEquals("No internet connection.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

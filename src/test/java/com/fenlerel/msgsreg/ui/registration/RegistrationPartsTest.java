/*
 * Robolectric tests for the parts of the registration UI: the text input dialogs and their OK
 * gating, the orientation switcher's callback, and the activation marker check. A single Recorder
 * acts as both listener and validator, and it logs each callback as a string. A test can then
 * assert the order and the payload of all calls with one list comparison.
 */
package com.fenlerel.msgsreg.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.ui.registration.android.ui.OrientationSwitcher;
import com.fenlerel.msgsreg.ui.registration.office.ui.TextInputDialog;
import com.fenlerel.msgsreg.ui.registration.office.ui.TextInputDialogWithValidation;
import com.fenlerel.msgsreg.ui.registration.registration.ActivationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistrationPartsTest {

    /** Records what reaches the listener; the validator accepts texts that start with "ok". */
    static class Recorder implements TextInputDialog.OnInputListener, TextInputDialog.TextInputValidator {
        /**
         * Entries look like "input:7:ok then" or "cancel:7", so the command id passed to the
         * dialog can be checked along with the text.
         */
        final List<String> calls = new ArrayList<>();
        public void onTextInput(int cmd, String text) { calls.add("input:" + cmd + ":" + text); }
        public void textInputCanceled(int cmd) { calls.add("cancel:" + cmd); }
        public void onNeutralButton(int cmd) { calls.add("neutral:" + cmd); }
        public boolean canAcceptText(int cmd, String text) { return text.startsWith("ok"); }
        public String getErrorMessage() { return "must start with ok"; }
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static EditText edit(TextInputDialog dialog) {
        return (EditText) dialog.findViewById(R.id.text_input_edit);
    }

    @Test
    public void textInputDialogGatesOkAndReportsTheText() {
        Recorder rec = new Recorder();
        // Command id 7 comes back in every callback; with 0 as the sixth argument the label view
        // is GONE, as asserted below.
        TextInputDialog dialog = new TextInputDialog(activity(), 7, rec, rec, R.string.app_name, 0, "");
        dialog.show();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Empty starting text leaves OK disabled.
        assertFalse(ok.isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.text_input_label).getVisibility());

        // In the plain dialog any non-empty text enables OK; the validator is consulted only on
        // the click.
        edit(dialog).setText("nope");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Runs the queued main-thread work from the click before the recorder is read.
        ShadowLooper.idleMainLooper();
        // Rejected text is reported as a cancel.
        assertEquals(List.of("cancel:7"), rec.calls);

        dialog = new TextInputDialog(activity(), 7, rec, rec, R.string.app_name, 0, "ok then");
        dialog.show();
        ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ok.isEnabled());
        ok.performClick();
        ShadowLooper.idleMainLooper();
        // The same recorder is reused, so the accepted text is the second entry after the earlier
        // cancel, and acceptance dismisses the dialog.
        assertEquals("input:7:ok then", rec.calls.get(1));
        assertFalse(dialog.isShowing());

        // The text watcher still gates OK after the dialog is dismissed.
        edit(dialog).setText("");
        assertFalse(ok.isEnabled());
    }

    @Test
    public void validatingDialogShowsTheErrorAndDisablesOk() {
        Recorder rec = new Recorder();
        // The validating dialog runs the validator on the starting text, so "bad" fails at once:
        // OK is off and getErrorMessage() is set as the field error.
        TextInputDialog dialog = new TextInputDialogWithValidation(activity(), 1, rec, rec, R.string.app_name,
                R.string.common_ok, "bad");
        dialog.show();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());
        assertEquals("must start with ok", String.valueOf(edit(dialog).getError()));

        edit(dialog).setText("ok");
        assertTrue(ok.isEnabled());
        assertNull(edit(dialog).getError());

        // Empty text disables OK but clears the error instead of showing it.
        edit(dialog).setText("");
        assertFalse(ok.isEnabled());
        assertNull(edit(dialog).getError());

        // without a validator any text is taken
        dialog = new TextInputDialogWithValidation(activity(), 1, rec, null, R.string.app_name, 0, "any");
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Text changes in the first dialog never reached the listener, so the only entry is this
        // click's input.
        assertEquals(List.of("input:1:any"), rec.calls);
    }

    @Test
    public void orientationSwitcherRebuildsOnlyOnARealFlip() {
        Context context = activity();
        // Built with null attributes; it holds one child from construction.
        OrientationSwitcher switcher = new OrientationSwitcher(context, null);
        View child = switcher.getChildAt(0);
        final List<Boolean> modes = new ArrayList<>();
        switcher.setOnOrientationChangedListener((view, landscape) -> {
            assertSame(child, view);
            modes.add(landscape);
        });

        // Portrait matches the starting orientation in Robolectric's default configuration, so no
        // callback fires.
        Configuration config = new Configuration();
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        switcher.dispatchConfigurationChanged(config);
        assertTrue(modes.isEmpty());

        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        switcher.dispatchConfigurationChanged(config);
        // Sending landscape twice gives one callback; only a change from the last seen orientation
        // counts, so three dispatches yield [true, false].
        switcher.dispatchConfigurationChanged(config);
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        switcher.dispatchConfigurationChanged(config);
        assertEquals(List.of(true, false), modes);
        // The child is kept across flips and is the view handed to the listener each time.
        assertEquals(1, switcher.getChildCount());
        assertSame(child, switcher.getChildAt(0));
    }

    @Test
    public void activationNeedsItsMarkerFile() throws Exception {
        // Robolectric gives each test a fresh files directory, so the marker is absent at first; a
        // one-byte ".activated" file is enough for isActivated to return true.
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(ActivationManager.isActivated(context));
        try (FileOutputStream out = context.openFileOutput(".activated", Context.MODE_PRIVATE)) {
            out.write(1);
        }
        assertTrue(ActivationManager.isActivated(context));
    }
}

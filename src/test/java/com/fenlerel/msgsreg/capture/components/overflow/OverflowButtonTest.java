/*
 * Checks OverflowButton's popup. The subclass adds an enabled button, a disabled button, a seek
 * bar at 40 and a grey separator, and the test reads the popup rows back by index. The first click
 * opens the popup. A tap on the disabled row closes it without running its action, and after
 * reopening, a tap on the enabled row closes it and runs the action once.
 */
package com.fenlerel.msgsreg.capture.components.overflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerel.msgsreg.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverflowButtonTest {

    static class MenuButton extends OverflowButton {
        /**
         * Run counts per button: index 0 for the enabled one, index 1 for the disabled one.
         */
        final int[] runs = new int[2];

        MenuButton(Activity activity) {
            super(activity);
            addButton(R.drawable.shad, "Enabled", true, () -> runs[0]++);
            addButton(R.drawable.shad, "Disabled", false, () -> runs[1]++);
            // The seek bar's listener ignores the progress; only the initial value 40 is checked.
            addSeekbar(R.string.common_ok, 40, progress -> { });
            add(new OverflowItemSeperator(Color.GRAY));
        }
    }

    @Test
    public void clickShowsItemsAndTapsDismissAndRunOnlyEnabledButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuButton button = new MenuButton(activity);
        activity.setContentView(button);

        button.performClick();
        // The popup is taken from the shadow application's latest popup window, not from the
        // button.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        LinearLayout items = popup.getContentView().findViewById(R.id.items_layout);
        // One row per added item, in the order they were added: two buttons, the seek bar and the
        // separator.
        assertEquals(4, items.getChildCount());
        assertEquals("Enabled", ((TextView) items.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertFalse(items.getChildAt(1).findViewById(R.id.text).isEnabled());
        assertEquals(40, ((SeekBar) items.getChildAt(2).findViewById(R.id.seek_bar)).getProgress());
        // The separator row is laid out 1 px high.
        assertEquals(1, items.getChildAt(3).getLayoutParams().height);

        items.getChildAt(1).performClick();
        assertFalse(popup.isShowing());
        // The disabled row's counter stays at 0 although the tap closed the popup.
        assertEquals(0, button.runs[1]);

        button.performClick();
        // The second click reopens the same popup window, so the items layout is looked up again
        // from its content view.
        items = popup.getContentView().findViewById(R.id.items_layout);
        items.getChildAt(0).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1, button.runs[0]);
    }
}

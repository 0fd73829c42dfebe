package com.fenlerel.msgsreg.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

/**
 * Small view and activity helpers.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /** Gives the child its hint as content description and as the tooltip shown on a long press. */
    public static void setHint(View parent, int viewId, int stringRes) {
        View view = parent.findViewById(viewId);
        if (view == null)
            return;
        CharSequence hint = view.getContext().getText(stringRes);
        view.setContentDescription(hint);
        if (Build.VERSION.SDK_INT >= 26)
            view.setTooltipText(hint);
    }

    public static void setEnabledAndAlpha(View view, boolean enabled) {
        if (view == null)
            return;
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * True when the activity asks for a fixed orientation that the current configuration does
     * not have, so it must be restarted; false when the requested orientation already fits.
     */
    public static boolean checkAndSwitchOrientation(Activity activity) {
        int requested = activity.getRequestedOrientation();
        int current = activity.getResources().getConfiguration().orientation;
        boolean wantsLandscape = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        boolean wantsPortrait = requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        return (wantsLandscape && current == Configuration.ORIENTATION_PORTRAIT)
                || (wantsPortrait && current == Configuration.ORIENTATION_LANDSCAPE);
    }
}

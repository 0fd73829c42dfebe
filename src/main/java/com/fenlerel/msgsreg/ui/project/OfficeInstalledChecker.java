package com.fenlerel.msgsreg.ui.project;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.ui.registration.TargetConfig;
import com.fenlerel.msgsreg.ui.registration.android.ui.dialogs.HackAlertDialog;

/**
 * Gate for builds that need Office premium (TargetConfig.requireOfficePremium). Office premium is
 * another app's licence, which is absent here.
 */
public class OfficeInstalledChecker {

    public interface Listener {
        void onOfficeInstalled();
    }

    private final Activity activity;

    public OfficeInstalledChecker(Activity activity) {
        this.activity = activity;
    }

    /** No Office app and its licence exist on this host, so this is never premium. */
    public static boolean isOfficePremium(Context context) {
        return false;
    }

    /** Goes on at once unless the build requires Office premium and it is missing: then the activity ends. */
    public void showIfOfficeRequired(Listener listener) {
        if (!TargetConfig.requireOfficePremium || isOfficePremium(activity)) {
            listener.onOfficeInstalled();
            return;
        }
        HackAlertDialog.createBuilder(activity)
                .setMessage(R.string.start_office_required)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }
}

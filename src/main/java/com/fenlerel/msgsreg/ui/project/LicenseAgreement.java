package com.fenlerel.msgsreg.ui.project;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.ui.registration.android.ui.dialogs.HackAlertDialog;

/**
 * The licence agreement, shown until the user accepts it once; declining ends the activity.
 */
public class LicenseAgreement {

    public static final String PREFS = "license_agreement";
    public static final String KEY_ACCEPTED = "accepted";

    private final Activity activity;

    public LicenseAgreement(Activity activity) {
        this.activity = activity;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void show(final Runnable onAccepted) {
        if (prefs().getBoolean(KEY_ACCEPTED, false)) {
            onAccepted.run();
            return;
        }
        HackAlertDialog.createBuilder(activity)
                .setTitle(R.string.start_license_title)
                .setMessage(R.string.start_license_text)
                .setCancelable(false)
                .setPositiveButton(R.string.start_license_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs().edit().putBoolean(KEY_ACCEPTED, true).apply();
                        onAccepted.run();
                    }
                })
                .setNegativeButton(R.string.start_license_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }
}

/*
 * Asks an ok/no/cancel question and hands the answer to the listener as one ConfirmType. When the
 * style names a preference already stored as true, ok is delivered at once with no dialog.
 * Otherwise the buttons set the answer and it is delivered when the dialog is dismissed. An ok
 * with the always box ticked stores the preference in the confirmer preferences file.
 */
package com.fenlerel.msgsreg.common.ui.confirm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.msgsreg.R;

/**
 * Ok/no/cancel dialog. With a Style.preference, an "always" checkbox remembers an ok answer, after
 * which confirm answers ok at once.
 */
public class Confirmer {
    public static final String PREFS = "confirmer";

    public static class Style {
        /**
         * Key under which an ok is remembered; null means always ask.
         */
        public String preference;
        /**
         * String resource for the checkbox text; 0 leaves the box out.
         */
        public int hideAlways;
        private final int okRes;
        private final int noRes;
        private final int cancelRes;

        public Style(int okRes, int noRes, int cancelRes) {
            this.okRes = okRes;
            this.noRes = noRes;
            this.cancelRes = cancelRes;
        }
    }

    public static boolean isPreferenceYes(Context context, String prefKey) {
        // A null key is never remembered, and a missing key reads false.
        return prefKey != null && prefs(context).getBoolean(prefKey, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void confirm(final Context context, int titleRes, int msgRes, final Style style, final ConfirmListener listener) {
        if (isPreferenceYes(context, style.preference)) {
            listener.onResult(ConfirmType.ok);
            return;
        }
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        // No bottom padding; the dialog's buttons follow.
        view.setPadding(pad, pad, pad, 0);
        TextView message = new TextView(context);
        message.setText(msgRes);
        view.addView(message);
        // Created even when not shown; it then stays unchecked, so nothing gets stored.
        final CheckBox always = new CheckBox(context);
        always.setId(R.id.confirm_always);
        if (style.preference != null && style.hideAlways != 0) {
            always.setText(style.hideAlways);
            view.addView(always);
        }
        // Defaults to cancel, so a dismissal without a button (back, tap outside) reports cancel;
        // the array lets the listener write it.
        final ConfirmType[] answer = {ConfirmType.cancel};
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer[0] = which == DialogInterface.BUTTON_POSITIVE ? ConfirmType.ok
                        : which == DialogInterface.BUTTON_NEGATIVE ? ConfirmType.no : ConfirmType.cancel;
                // Only ok with the box ticked is stored; no and cancel are never remembered.
                if (answer[0] == ConfirmType.ok && always.isChecked()) {
                    prefs(context).edit().putBoolean(style.preference, true).apply();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleRes).setView(view)
                .setPositiveButton(style.okRes, click).setNegativeButton(style.noRes, click);
        // A cancelRes of 0 means no neutral button.
        if (style.cancelRes != 0) {
            builder.setNeutralButton(style.cancelRes, click);
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Called on dismiss, which also follows button clicks, so the listener hears once
                // per dialog.
                listener.onResult(answer[0]);
            }
        });
        builder.show();
    }
}

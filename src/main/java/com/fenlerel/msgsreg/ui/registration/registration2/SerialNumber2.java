package com.fenlerel.msgsreg.ui.registration.registration2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The install's registration for one product. It is read from a stored state that only a
 * registration would write; this build makes no key and registers nothing, so it stays unregistered.
 */
public class SerialNumber2 {

    public static final String PREFS = "registration2";

    private static SerialNumber2 instance;

    private final SharedPreferences prefs;
    private final String key;

    private SerialNumber2(Context context, int flags, short productId, short siteId, short version) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        key = "registered_" + productId + "_" + siteId + "_" + version;
    }

    public static SerialNumber2 getInstance() {
        return instance;
    }

    public static synchronized void init(Context context, int flags, short productId, short siteId, short version) {
        instance = new SerialNumber2(context, flags, productId, siteId, version);
    }

    public boolean isRegistered() {
        return prefs.getBoolean(key, false);
    }
}

package com.fenlerel.msgsreg.ui.registration.registration2;

import android.content.Context;

/**
 * The install's registration for one product. The registration service can't be had here and no
 * key is made, so, like a licence server's stand-in, it always answers unregistered.
 */
public class SerialNumber2 {

    private static SerialNumber2 instance;

    public static SerialNumber2 getInstance() {
        return instance;
    }

    public static synchronized void init(Context context, int flags, short productId, short siteId, short version) {
        instance = new SerialNumber2();
    }

    public boolean isRegistered() {
        return false;
    }
}

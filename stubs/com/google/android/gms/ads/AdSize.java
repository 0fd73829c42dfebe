// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which can't be had here: the two sizes used.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which can't be had here: the two sizes used.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    /** Full width, height chosen by the screen (as in the real SDK: -1, -2). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

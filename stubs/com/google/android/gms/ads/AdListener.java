// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which can't be had here: callbacks only.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}

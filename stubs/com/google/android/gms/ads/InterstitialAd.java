// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which can't be had here: an
// interstitial that never loads (AdRequest.ERROR_CODE_NETWORK_ERROR), so there is nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.fail(adUnitId, adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}

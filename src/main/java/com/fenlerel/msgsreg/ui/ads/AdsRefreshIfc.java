/*
 * Callback that lets connectivity changes ask an ad view to reload.
 */
package com.fenlerel.msgsreg.ui.ads;

public interface AdsRefreshIfc {
    void refreshAd();
}

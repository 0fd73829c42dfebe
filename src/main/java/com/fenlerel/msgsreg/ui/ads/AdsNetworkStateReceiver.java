/*
 * Relays connectivity broadcasts to a static list of ad views that can reload. Subscribers join
 * through the one-argument constructor and leave by being removed from the list directly. When a
 * broadcast has extras and the active network is connected or connecting, each subscriber's
 * refreshAd is called in turn.
 */
package com.fenlerel.msgsreg.ui.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenlerel.msgsreg.common.utils.MsgsLogger;

import java.util.ArrayList;
import java.util.List;

public class AdsNetworkStateReceiver extends BroadcastReceiver {

    public static final MsgsLogger logger = MsgsLogger.get(AdsNetworkStateReceiver.class);
    /**
     * Shared by every receiver instance, so a subscriber added through any instance is refreshed
     * by all of them.
     */
    public static List<AdsRefreshIfc> subscribers = new ArrayList<>();

    /**
     * Subscribes nothing; it gives the platform a no-argument constructor for creating the
     * receiver itself.
     */
    public AdsNetworkStateReceiver() {}

    public AdsNetworkStateReceiver(final AdsRefreshIfc subscriber) {
        subscribers.add(subscriber);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        logger.debug("Network connectivity change");
        // Broadcasts without extras are ignored.
        if (intent.getExtras() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            if (ni != null && ni.isConnectedOrConnecting()) {
                logger.debug("Network " + ni.getTypeName() + " connected");
                for (AdsRefreshIfc subscriber : subscribers) {
                    try {
                        subscriber.refreshAd();
                    } catch (Exception ex) {
                        logger.debug("problem triggering subscriber for network change", ex);
                    }
                }
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                logger.debug("There's no network connectivity");
            }
        }
    }
}

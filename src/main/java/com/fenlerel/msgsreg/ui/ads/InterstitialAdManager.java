/*
 * Keeps one process-wide manager, made by create and read by get, which returns null until create
 * has run. Ads load into loadingAd, and the shared listener promotes that ad to currentAd only
 * after it has loaded. showAdIfNecessary advances a counter kept in SharedPreferences. When the
 * threshold is reached and interstitials are enabled, it posts to the UI thread to show the ad,
 * and closing the ad runs the caller's continuation. Showing an ad starts preloading the next one,
 * but initializeAdIfNecessary must run once first, or the show path only runs the continuation.
 */
package com.fenlerel.msgsreg.ui.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fenlerel.msgsreg.ui.registration.TargetConfig;
import com.fenlerel.msgsreg.ui.registration.registration.AdsManager;

/**
 *
 * Class which manages interstitial ad loading and displaying.
 *
 */
public class InterstitialAdManager {

    private static final String TAG = InterstitialAdManager.class.getSimpleName();
    /**
     * Each create call replaces the previous instance.
     */
    private static InterstitialAdManager currentInstance;
    private static final String SHOW_COUNTER_KEY = "ShowCounterKey";

    public static InterstitialAdManager get() {
        return currentInstance;
    }

    public static void create(Context context) {
        currentInstance = new InterstitialAdManager(context);
    }

    private InterstitialAd currentAd;
    private InterstitialAd loadingAd;

    private Handler uiHandler;

    private Context context;
    private Runnable onContinue;

    private InterstitialAdManager(Context context) {
        this.context = context;
        // A Handler made with no arguments binds to the calling thread's looper, so create must
        // run on a thread that has one, such as the main thread.
        uiHandler = new Handler();
    }

    /**
     * Adds one to the stored count and returns true when it reaches the interval, then resets it.
     * If the interval were 3, stored values 0, 1 and 2 would give false, false and true, and the
     * count would go back to 0. An interval of 1 or less returns true on every call.
     */
    private boolean shouldShowAd() {

        SharedPreferences sharedPreferences = context.getSharedPreferences(InterstitialAdManager.class.getSimpleName(), Context.MODE_PRIVATE);
        int showCounter = sharedPreferences.getInt(SHOW_COUNTER_KEY, 0);
        showCounter++;

        boolean ret = false;
        if (showCounter >= TargetConfig.INTERSTITIAL_AD_INTERVAL) {
            showCounter = 0;
            ret = true;
        }
        // The count is written even when the result is false, so it carries over between calls and
        // app launches.
        sharedPreferences.edit().putInt(SHOW_COUNTER_KEY, showCounter).apply();

        return ret;
    }

    public void initializeAdIfNecessary() {
        // Loading is skipped entirely when AdsManager disables interstitials.
        if (AdsManager.shouldShowInterstitialAds(context))
            initializeAd(context);
    }

    private void initializeAd(Context context) {
        // Create the interstitial.
        loadingAd = new InterstitialAd(context);
        loadingAd.setAdUnitId("<INTERSTITIAL_AD_UNIT_ID>");


        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Begin loading your interstitial.
        loadingAd.setAdListener(adListener);
        loadingAd.loadAd(adRequestBuilder.build());
    }


    /**
     * Every InterstitialAd created by initializeAd shares this one listener.
     */
    AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            /** Swap current add if the ad is loaded (ad can be null on start). */
            currentAd = loadingAd;
            Log.d(TAG, "Interstitial ad loaded.");
        }

        @Override
        public void onAdClosed() {
            // Runs the continuation saved by the most recent call that reached the show branch.
            if (onContinue != null) {
                onContinue.run();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.w(TAG, "Interstitial ad failed to load.");
            // A failure leaves currentAd as it was, so the next show depends on whatever ad loaded
            // earlier.
            super.onAdFailedToLoad(errorCode);
        };

    };

    /**
     * Every fifth call, if ads are enabled, shows the preloaded ad or, when none is loaded, runs
     * onContinue; any other call runs onContinue at once.
     */
    public void showAdIfNecessary(final Runnable onContinue) {

        // shouldShowAd() runs first, so the counter advances on every call even when interstitial
        // ads are off.
        if (shouldShowAd() && AdsManager.shouldShowInterstitialAds(context)) {
            // Saved before posting so onAdClosed can resume the caller once the ad is dismissed.
            this.onContinue = onContinue;

            // In this branch the continuation runs later on the UI thread, not during this call.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (currentAd != null && currentAd.isLoaded()) {
                        currentAd.show();
                        // Starts loading the next ad right away; it replaces currentAd only after
                        // it has loaded.
                        initializeAdIfNecessary();
                    } else if (onContinue != null) {
                        onContinue.run();
                    }
                }
            });
        } else if (onContinue != null) {
            onContinue.run();
        }
    }
}

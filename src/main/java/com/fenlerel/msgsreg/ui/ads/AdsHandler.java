/*
 * Builds an ad banner and a fallback image in one container, loads an ad, and switches between the
 * two based on load results. The constructor chooses the ad unit by device maker and the size by
 * AdType, adds both views to the container, and requests the first ad. It then subscribes itself
 * to AdsNetworkStateReceiver, so a connectivity change calls refreshAd again. The host must
 * forward onResume, onPause and onDestroy; onDestroy also drops the subscription.
 */
package com.fenlerel.msgsreg.ui.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.ui.activities.MsgsActivity;
import com.fenlerel.msgsreg.common.utils.MsgsLogger;

import java.util.Locale;

public class AdsHandler extends AdListener implements View.OnClickListener, AdsRefreshIfc {

    public static final MsgsLogger logger = MsgsLogger.get(AdsHandler.class);
    private Context context;

    private AdView adView;
    private ImageView adImageView;
    private FrameLayout adsContainer;
    /**
     * Once set, later load failures leave the last ad on screen instead of bringing the fallback
     * image back.
     */
    private boolean firstAdReceived = false;

    /**
     * Does nothing unless the context is a MsgsActivity.
     */
    public static void invalidate(Context context) {
        if (context instanceof MsgsActivity) {
            ((MsgsActivity) context).invalidateAds();
        }
    }

    public enum AdType {
        PHONE,
        TABLET;
    }

    private static final String SONY_ID = "sony";

    private AdsNetworkStateReceiver refresher;

    public AdsHandler(Context context, FrameLayout adsContainer, AdType type) {
        this.context = context;
        this.adsContainer = adsContainer;

        adView = new AdView(context);
        // Lowercasing with a fixed locale keeps the substring test independent of the device
        // language.
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        logger.debug("manufacturer: " + manufacturer);
        if (manufacturer.contains(SONY_ID)) {
            adView.setAdUnitId("<AD_UNIT_ID_SONY>");
        } else {
            adView.setAdUnitId("<AD_UNIT_ID_DEFAULT>");
        }
        // PHONE gets the fixed-size banner and TABLET the full-width smart banner; the fallback
        // drawable chosen below matches each size.
        if (type == AdType.PHONE) {
            adView.setAdSize(AdSize.BANNER);
        } else {
            adView.setAdSize(AdSize.SMART_BANNER);
        }
        adView.setAdListener(this);

        adImageView = new ImageView(context);
        adImageView.setOnClickListener(this);
        if (type == AdType.PHONE) {
            adImageView.setImageResource(R.drawable.ad320x50);
        } else {
            adImageView.setImageResource(R.drawable.ad728x90);
        }
        adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Both start visible, and the image, added after the ad view, sits on top of it until
        // onAdLoaded hides it.
        adImageView.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        // With no container the views stay detached, but an ad is still requested.
        if (adsContainer != null) {
            adsContainer.addView(adView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            );
            adsContainer.addView(adImageView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            );
        }

        refreshAd();

        // Creating the receiver adds this handler to its static subscriber list, which is how
        // connectivity broadcasts reach refreshAd.
        refresher = new AdsNetworkStateReceiver(this);
    }

    @Override
    public void onAdLoaded() {
        logger.debug("onAdLoaded");
        firstAdReceived = true;
        adImageView.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        logger.debug("onAdFailedToLoad", errorCode);
        // Only before the first success does a failure swap in the fallback image.
        if (!firstAdReceived) {

            adView.setVisibility(View.GONE);
            adImageView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/mobile"));
        // The fallback image is the click target; it opens a fixed web page with ACTION_VIEW.
        context.startActivity(intent);
    }

    public void onResume() {
        adView.resume();
    }

    public void onPause() {
        adView.pause();
    }

    public void onDestroy() {
        adView.destroy();
        // Removing the handler stops later network broadcasts from reloading a destroyed AdView,
        // and the static list no longer holds on to it.
        AdsNetworkStateReceiver.subscribers.remove(this);
    }

    @Override
    public void refreshAd() {

        // The emulator is registered as a test device, so requests from it get test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        adView.loadAd(adRequest);

    }

    /**
     * Hides both views, but a later onAdLoaded shows the ad view again, and a failure before the
     * first success shows the image.
     */
    public void hideAdds() {
        adView.setVisibility(View.GONE);
        adImageView.setVisibility(View.GONE);
    }
}

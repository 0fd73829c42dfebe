/*
 * Decides whether ads, interstitials and the unlock offer appear, all through one shared check.
 * Ads are suppressed on a fixed list of device codes, when OfficeInstalledChecker reports premium,
 * or when the SerialNumber2 instance says the app is registered, tested in that order; otherwise
 * they are shown.
 */
package com.fenlerel.msgsreg.ui.registration.registration;

import android.content.Context;
import android.os.Build;

import com.fenlerel.msgsreg.ui.project.OfficeInstalledChecker;
import com.fenlerel.msgsreg.ui.registration.registration2.SerialNumber2;
import com.fenlerel.msgsreg.common.utils.MsgsLogger;

import java.util.Arrays;
import java.util.List;

public class AdsManager
{
	public static final MsgsLogger logger = MsgsLogger.get(AdsManager.class);

    /**
     * Creates the SerialNumber2 singleton on first use with the same arguments as
     * RegistrationShow.CreateSN, so either path sets it up the same way.
     */
    private static boolean isPurchased(Context ctx)
	{
        SerialNumber2 sn = SerialNumber2.getInstance();
        if(sn == null)
        {
            SerialNumber2.init(ctx, 0, (short) 1176, (short) 0, (short) 2);
            sn = SerialNumber2.getInstance();
        }
        return sn.isRegistered();
	}
    
    public static boolean shouldShowAds(Context ctx)
    {
        logger.debug("adsEnabled");

        return shouldShowAdsCommon(ctx);
    }
    public static boolean shouldShowInterstitialAds(Context ctx)
    {
        return shouldShowAdsCommon(ctx);
    }

    /**
     * The first matching condition returns false, so the registration check, and any SerialNumber2
     * setup, runs only when the first two checks fail.
     */
    private static boolean shouldShowAdsCommon(Context ctx)
    {
        if(isEnergySysPhone())
        {
            logger.debug("isEnergySysPhone", true);
            return false;
        }
        else if(OfficeInstalledChecker.isOfficePremium(ctx))
        {
            logger.debug("isOfficePremium", true);
            return false;
        }
        else if(isPurchased(ctx))
        {
            logger.debug("isPurchased", true);
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Gives the same answer as shouldShowAds, including its debug log.
     */
    public static boolean shouldShowUnlock(Context ctx)
    {
        return shouldShowAds(ctx);
    }
    
    private static boolean isEnergySysPhone()
    {
        List<String> list = Arrays.asList(new String[]{"Energy_Phone_Pro_Qi", 
                "Energy_Phone_Pro",
                "Energy_Tablet_Neo_10",
                "Energy_Tablet_Neo_10_3G",
                "Energy_Tablet_Neo_9",
                "Energy_Phone_Colors",
                "Energy_Neo_7"});
        
        // Build.DEVICE must equal one of the entries exactly, since String.equals is
        // case-sensitive.
        return list.contains(Build.DEVICE);
    }
}

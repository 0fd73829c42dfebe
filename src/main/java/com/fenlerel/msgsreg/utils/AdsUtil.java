/*
 * Decides whether banner ads, interstitial ads and the unlock offer should be shown. Each public
 * check first reads a flag from TargetConfigManager, and only when that flag is on does it run the
 * shared checks in a fixed order: device exclusion list, premium license from LicenseChecker, then
 * the registration state of SerialNumberNew. A match on any of those three suppresses ads, and the
 * first match found is logged at debug level.
 */
package com.fenlerel.msgsreg.utils;

import android.content.Context;
import android.os.Build;

import com.fenlerel.msgsreg.common.utils.MsgsLogger;
import com.fenlerel.msgsreg.utils.configs.TargetConfigManager;
import com.fenlerel.msgsreg.utils.registration.LicenseChecker;
import com.fenlerel.msgsreg.utils.registration.SerialNumberNew;

import java.util.Arrays;
import java.util.List;

public class AdsUtil {

	public static final MsgsLogger	logger	= MsgsLogger.get( AdsUtil.class );

	/**
	 * Returns the SerialNumberNew instance; when getInstance yields null it calls init with fixed
	 * arguments and fetches the instance again, so later calls reuse it.
	 */
	private final static SerialNumberNew getSerialNumber2(Context context)
    {
        SerialNumberNew result = SerialNumberNew.getInstance();
        if ( result == null )
        {
            SerialNumberNew.init( context, 0, (short)1176, (short)0, (short)4 );
            result = SerialNumberNew.getInstance();
        }
        return result;
    }

	public static boolean shouldShowAds( Context context, LicenseChecker licenseChecker )
	{
		boolean result = false;

		if ( !TargetConfigManager.get().shouldShowAds() )
		{
			logger.debug( "TargetConfig.showAdds", TargetConfigManager.get().shouldShowAds() );
		}
		else
		{
			result = shouldShowAdsCommon( context, licenseChecker );
		}
		return result;
	}

	public static boolean shouldShowInterstitialAds( Context context, LicenseChecker licenseChecker )
	{
		boolean result = false;

		if ( !TargetConfigManager.get().shouldShowInterstitialAds() )
		{
			logger.debug( "TargetConfig.showInterstitialAdds", 
					TargetConfigManager.get().shouldShowInterstitialAds() );
		}
		else
		{
			result = shouldShowAdsCommon( context, licenseChecker );
		}
		return result;
	}

	/*
	 * "Unlock" is shown only if ads are shown
	 */
	public static boolean shouldShowUnlock( Context context, LicenseChecker licenseChecker )
	{
		return shouldShowAds( context, licenseChecker );
	}

	/**
	 * The order only decides which reason gets logged: device list, then premium license, then
	 * purchase. Ads are shown only when none of them applies.
	 */
	private static boolean shouldShowAdsCommon(Context context, LicenseChecker licenseChecker)
	{
		boolean result = false;

		if ( isEnergySysPhone() )
		{
			logger.debug( "isEnergySysPhone", true );
		}
		// Don't show ads for users with a premium license
		else if ( isOfficePremium( context, licenseChecker ) )
		{
			logger.debug( "isOfficePremium", true );
		}
		else if ( isPurchased( context ) )
		{
			logger.debug( "isPurchased", true );
		}
		else
		{
			result = true;
		}
		return result;
	}
	private static boolean isPurchased( Context context )
	{
		boolean result = false;
		result = getSerialNumber2( context ).isRegistered();
		return result;
	}
	private static boolean isOfficePremium( Context context, LicenseChecker licenseChecker )
	{
		// Starts as true, so a RuntimeException from getLicense is logged and the user is still
		// treated as premium, which suppresses ads. A null result or any license type other than 2
		// makes it false.
		boolean result = true;
		try
		{
			LicenseChecker.LicenseResult lic = licenseChecker.getLicense( context );
			// license type 2 is premium
			if ( lic == null || lic.licenseType != 2 )
			{
				result = false;
			}
		}
		catch ( RuntimeException ex )
		{
			logger.error( ex.getMessage() );
		}
		return result;
	}

	private static boolean isEnergySysPhone()
	{
		List<String> strings = Arrays.asList( new String[] {
		// Phones
				"Energy_Phone_Pro_Qi", "Energy_Phone_Pro",
				// Tablets
				"Energy_Tablet_Neo_10", "Energy_Tablet_Neo_10_3G",
				"Energy_Tablet_Neo_9",
				"Energy_Phone_Colors", "Energy_Neo_7", } );
		// Build.DEVICE must equal one of the listed codenames exactly; any other device passes
		// this check.
		return strings.contains( Build.DEVICE );
	}
}

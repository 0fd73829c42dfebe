/*
 * Settings for licence checks, the buy page, ads and links, read as static fields. Final fields
 * are fixed, while the non-final ones can be reassigned at run time.
 */
package com.fenlerel.msgsreg.ui.registration;

import com.fenlerel.msgsreg.R;

public class TargetConfig {

	/**
	 * Formatted with String.format: arguments 1 and 2 fill the query, and PRODUCT_ID is appended
	 * when the class is initialized.
	 */
	public static final String CHECK_KEY_URL = "https://licensing.example/check_keys.php?imei=%1$s&key=%2$s&platform=16&pid="
			+ TargetConfig.PRODUCT_ID;

	/**
	 * Placeholders 3 and 4 continue the numbering of CHECK_KEY_URL, so both strings can take one
	 * argument list.
	 */
	public static final String CHECK_ADDITIONAL_PARAMETERS = "device=%3$s&manufacturer=%4$s&";

	public static final short PRODUCT_ID = 1176;
	public static final String APP_NAME = "Example Photo App";

	public static final short SITE_ID = 0;
	public static final short VERSION = 2;

	public static final String PRODUCT_BUY_URL = "http://www.store.example/mobile/android/category/photo-1176.html?";

	/**
	 * Takes thirteen positional arguments; arguments 5 and 12 are %d and need integer values.
	 */
	public static final String PRODUCT_BUY_PARAMETERS = "lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&IMEI=%6$s&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d&source=%13$s&platform=16";

	public static final boolean showAdds = true;
	public static final boolean showInterstitialAds = true;
	public static final int INTERSTITIAL_AD_INTERVAL = 5;

	public static boolean showFenleRelLinks = true;
	public static boolean autoCheckForUpdates = true;

	public static final int LOGO_ICON = R.drawable.logo_launcher;

	public static boolean requireOfficePremium = false;
	public static String officePremiumBuyLink = "";
	public static String officePremiumBuyLinkWeb = "";

	public static String chanel = "msps_reg";
}

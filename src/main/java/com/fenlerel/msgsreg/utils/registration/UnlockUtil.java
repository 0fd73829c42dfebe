/*
 * Sends the user to the app's listing in whichever store TargetConfigManager selects. showUnlock
 * picks a pair of native and web URLs for each known unlock type, and startUnlock tries the native
 * store link first and falls back to the web page.
 */
package com.fenlerel.msgsreg.utils.registration;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fenlerel.msgsreg.utils.AdsUtil;
import com.fenlerel.msgsreg.utils.configs.TargetConfigManager;

public class UnlockUtil {

  public static void showUnlock( Activity context, Runnable OnRegistrationConverstationOver ) {
    
    // Each listed case returns right after starting the activity; any other unlock type leaves the
    // user where they are.
    switch ( TargetConfigManager.get().getUnlockType() )
    {
    case Google:
      startUnlock(context, "https://play.google.com/store/apps/details?id=com.fenlerel.m!s!g!s", "market://details?id=com.fenlerel.m!s!g!s");
      return;
    case Samsung:
      startUnlock(context, "http://www.samsungapps.com/appquery/appDetail.as?appId=com.fenlerel.m!s!g!s", "samsungapps://ProductDetail/com.fenlerel.m!s!g!s");
      return;
    case Amazon:
      startUnlock(context, "http://www.amazon.com/gp/mas/dl/android?p=com.fenlerel.m!s!g!s", "amzn://apps/android?p=com.fenlerel.m!s!g!s");
      return;
    default:
      return;
    }


  }

  // Opens the store app, falling back to the store web page
  private static void startUnlock( Activity context, String webURL, String nativeAppURL ) {
    try
    {
      // Every '!' is stripped from both URLs before parsing; replaceAll takes a regex, and '!' has
      // no special meaning there.
      webURL = webURL.replaceAll( "!", "" );
      nativeAppURL = nativeAppURL.replaceAll( "!", "" );

      Log.e( UnlockUtil.class.getSimpleName(), "will redirect to " + nativeAppURL + " or " + webURL );

      Intent intent = new Intent();
      intent.setData( Uri.parse( nativeAppURL ) );
      intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_INCLUDE_STOPPED_PACKAGES );
      // If no activity handles the native scheme, startActivity throws ActivityNotFoundException
      // and the web URL is opened with the same flags instead.
      context.startActivity( intent );
    }
    catch ( ActivityNotFoundException e )
    {
      Intent intent = new Intent();
      intent.setData( Uri.parse( webURL ) );
      intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_INCLUDE_STOPPED_PACKAGES );
      context.startActivity( intent );
    }
  }

  /**
   * Delegates to AdsUtil, so the unlock offer appears exactly when ads would be shown.
   */
  public static boolean shouldShowUnlock( Context context, LicenseChecker licenseChecker ) {
    return AdsUtil.shouldShowUnlock( context, licenseChecker );
  }

}

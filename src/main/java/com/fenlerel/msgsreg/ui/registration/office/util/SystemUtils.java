/*
 * Small static queries about the device: network connectivity, whether a package is installed, the
 * app's own version code, and whether any activity can open a web link.
 */
package com.fenlerel.msgsreg.ui.registration.office.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

public class SystemUtils
{
	/**
	 * Returns true only if the active network is connected. A null active network counts as
	 * offline, and errors are only logged.
	 */
	public static boolean haveNetworkConnection(Context context)
	{
		// Assume a connection if the network state cannot be queried
		boolean haveConnection = true;
		try
		{
			ConnectivityManager conMan = (ConnectivityManager) context
					.getSystemService("connectivity");
			NetworkInfo netInfo = conMan.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected())
			{
				haveConnection = true;
			}
			else
			{
				haveConnection = false;
			}
		}
		catch (Throwable e)
		{
			Log.e(SystemUtils.class.getName(),"error",e);
		}

		return haveConnection;
	}

	/**
	 * The uri argument is used as a package name; a NameNotFoundException from the lookup gives
	 * false.
	 */
	public static boolean isAppInstalled(Context ctx, String uri)
	{
		PackageManager pm = ctx.getPackageManager();
		boolean installed = false;
		try
		{
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			installed = false;
		}
		return installed;
	}

	public static boolean isGooglePlayInstalled(Context ctx)
	{
		return isAppInstalled(ctx, "com.android.vending");
	}

	/**
	 * Get the current package version.
	 */
	public static int getVersionCode(Context ctx)
	{
		// Stays 0 if the lookup of the app's own package fails.
		int version = 0;
		try
		{
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			version = pInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}
	
	public static boolean hasBrowserApplication(Context ctx) {
		String url = "http://www.vendor.example";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		// Only checks whether some installed activity would handle ACTION_VIEW for an http URL; no
		// activity is started.
		if (i.resolveActivity(ctx.getPackageManager()) == null) {
		    return false;
		}
		return true;
	}
}

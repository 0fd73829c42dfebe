/*
 * Thin wrappers over platform build information and API differences, reached through one shared
 * instance created eagerly.
 */
package com.fenlerel.msgsreg.ui.registration.android.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.lang.reflect.Method;

public class VersionCompatibilityUtils {

	public static final VersionCompatibilityUtils instance = new VersionCompatibilityUtils();

	public static VersionCompatibilityUtils get() {
		return instance;
	}

	public static int getAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	public String getDeviceName() {
		return Build.DEVICE;
	}

	public String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public boolean isExternalStorageRemovable() {
		boolean result = true;
		try {
			// Reflection checks for the method first. If the lookup throws, the catch keeps the
			// default true, so storage is treated as removable.
			Method method = Environment.class
					.getMethod("isExternalStorageRemovable");
			if (method != null)
				result = Environment.isExternalStorageRemovable();

		} catch (Throwable err) {
		}
		return result;
	}

	public void invalidateOptionsMenu(Activity ownerActivity) {

		if (ownerActivity != null) {
			// Sherlock activities use their own menu invalidation, and any other activity goes
			// through ActivityCompat; a null activity is ignored.
			if (ownerActivity instanceof SherlockFragmentActivity)
				((SherlockFragmentActivity) ownerActivity).invalidateOptionsMenu();
			else
				ActivityCompat.invalidateOptionsMenu(ownerActivity);
		}
	}
}

/*
 * Shows a registration dialog when the app is not yet registered, and creates the shared
 * SerialNumber2 instance on first use. ShowDialog returns true only when it actually showed the
 * dialog; a finishing activity or a registered serial number both give false.
 */
package com.fenlerel.msgsreg.ui.registration.office;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenlerel.msgsreg.ui.registration.registration.RegistrationDialog;
import com.fenlerel.msgsreg.ui.registration.registration2.SerialNumber2;

public class RegistrationShow
{
	public static boolean ShowDialog(Activity activity, Intent intent)
	{
		return ShowDialog(activity, intent, null);
	}
	
	public static boolean ShowDialog(Activity activity, Intent intent, DialogInterface.OnDismissListener onDismissListener)
	{
		boolean r = false;
		if (!activity.isFinishing())
		{
			SerialNumber2 sn = CreateSN(activity);
			if (!sn.isRegistered())
			{
				Dialog dialog = RegistrationDialog.create(activity, sn, onDismissListener);
				dialog.show();
				r = true;
			}
		}
		return r;
	}

	/**
	 * Synchronized so two first calls cannot both see a null instance and both run init; later
	 * calls return the existing instance.
	 */
	public static synchronized SerialNumber2 CreateSN(Context context)
	{
		SerialNumber2 r = SerialNumber2.getInstance();
		if (r == null)
		{
			SerialNumber2.init(context, 0, (short) 1176, (short) 0,
					(short) 2);
			
			r = SerialNumber2.getInstance();
		}
		return r;
	}
}

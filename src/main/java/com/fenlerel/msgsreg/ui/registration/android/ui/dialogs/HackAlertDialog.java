package com.fenlerel.msgsreg.ui.registration.android.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.fenlerel.msgsreg.ui.registration.android.ui.VersionCompatibilityUtils;

import java.lang.reflect.Method;

public class HackAlertDialog extends AlertDialog
{
	protected HackAlertDialog(Context context)
	{
		super(context);
	}

	/**
	 * Reads the theme resource id of a dialog context via reflection.
	 * @return the theme id, or 0 if it cannot be read
	 */
	public static int getTheme(Context context)
	{
		int r = 0;
		try
		{
			// A throwaway dialog is built only to get the themed context the platform wraps around
			// the given one. The method is then looked up reflectively on that context's class.
			Context c = new HackAlertDialog(context).getContext();
			Method m = c.getClass().getMethod("getThemeResId");
			r = (Integer) m.invoke(c);
		}
		catch (Throwable e)
		{
		}
		return r;
	}
	
	public static Builder createBuilder(Context context)
	{
		// The two-argument Builder constructor exists only from API 11.
		if (VersionCompatibilityUtils.getAPILevel() >= 11)
			return new AlertDialog.Builder(context, getTheme(context));
		else
			return new AlertDialog.Builder(context);
	}
}

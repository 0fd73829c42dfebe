/*
 * Shows plain, message-only alert dialogs for errors, built through HackAlertDialog.createBuilder
 * so they take the dialog theme on API level 11 and above.
 */
package com.fenlerel.msgsreg.ui.registration.office.exceptions;

import android.app.Activity;
import android.content.Context;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.ui.registration.android.ui.dialogs.HackAlertDialog;

public class ErrorManager
{

	public static void ShowNoInternetError(Context context, Object vModel)
	{
		HackAlertDialog.createBuilder(context)
				.setMessage(context.getString(R.string.err_no_internet)).show();
	}

	public static void ShowError(Activity ownerActivity, Throwable e)
	{
		HackAlertDialog.createBuilder(ownerActivity)
				.setMessage(e.getMessage())
				.show();
	}
}

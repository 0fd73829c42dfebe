/*
 * Shows an upgrade dialog at most once per rolling 24 hours, offering to open a store page,
 * cancel, or enter a redeem code. showGoProDialog is the entry point: it calls the listener at
 * once when the config disables the splash, when the unlock offer should not be shown, or when the
 * dialog was shown within the last 24 hours, and otherwise builds the dialog. The go-pro and
 * cancel buttons send an analytics event and dismiss the dialog, and any dismissal calls
 * onGoProFinished, so the listener learns when the flow ends. The show time is stored in
 * SharedPreferences and read back by the daily check.
 */
package com.fenlerel.msgsreg.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.analytics.AnalyticsHandler;
import com.fenlerel.msgsreg.common.utils.MsgsLogger;
import com.fenlerel.msgsreg.utils.configs.TargetConfigManager;
import com.fenlerel.msgsreg.utils.registration.UnlockUtil;

/**
 * Provides a dialog with three actions
 * 1. Go pro - will direct user to the store
 * 2. Cancel - will dismiss the dialog and proceed with the app
 * 3. Redeem - opens the redeem code dialog
 */
public class GoProDialog implements DialogInterface.OnDismissListener, DlgRedeemCode.Listener {

	public static final MsgsLogger logger = MsgsLogger.get( GoProDialog.class );
	private static final String PREFERENCESNAME = GoProDialog.class.getSimpleName();
	private static final String LASTTIMESHOWN = "lasttimeshown";
	private Activity activity;
	private Dialog dialog;
	private AnalyticsHandler analyticsHandler;
	private AdsManager manager;
	private Listener listener;
	private enum Event
	{
		closed, gopro, redeem
	}

	private void sendEvent( Event event )
	{
		analyticsHandler.sendEvent( DlgRedeemCode.class.getSimpleName(), event );
	}

	@Override
	public void onRedeemCodeAccepted()
	{
		// Resumes the ads manager once a code is accepted; the dismiss that follows runs onDismiss
		// and so notifies the listener.
		manager.onResume();
		dialog.dismiss();
	}

	public interface Listener
	{
		void onGoProFinished();
	}

	public GoProDialog( Activity context, AnalyticsHandler handler, AdsManager manager,
			Listener listener )
	{
		this.manager = manager;
		this.activity = context;
		this.analyticsHandler = handler;
		this.listener = listener;
	}

	public Context getContext()
	{
		return activity;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public void show()
	{
		View v = LayoutInflater.from( getContext() ).inflate( R.layout.dlg_gopro, null );

		v.findViewById( R.id.ok ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				onGoPro();
			}
		} );

		v.findViewById( R.id.cancel ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v )
			{
				onCancel();
			}
		} );
		v.findViewById( R.id.redeem ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v )
			{
				onRedeem();
			}
		} );

		// dialog is only assigned here, so onGoPro, onCancel and onRedeemCodeAccepted depend on
		// show having run first.
		dialog = new Dialog( getContext() );
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );

		dialog.setContentView( v, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT ) );

		dialog.setOnDismissListener( this );
		dialog.show();
		
		if ( !TargetConfigManager.get().showRedeemCodeDlg() )
		{
			v.findViewById( R.id.redeem ).setVisibility( View.GONE );
		}
		// Stores the time on every show, which starts the 24-hour window read by
		// isSplashAlreadyShownToday.
		markShownNow();
	}

	private void onRedeem()
	{
		sendEvent( Event.redeem );

		// The redeem dialog gets this object as its listener, and this dialog stays open until a
		// code is accepted.
		new DlgRedeemCode( getActivity(), this ).show();
	}

	private void markShownNow()
	{
		SharedPreferences p = getContext().getSharedPreferences( PREFERENCESNAME, 0 );
		p.edit().putLong( LASTTIMESHOWN, System.currentTimeMillis() ).commit();
	}

	private void onGoPro()
	{
		sendEvent( Event.gopro );

		dialog.dismiss();
		// The dismiss comes first, so the listener is notified before the store opens; the
		// callback passed here does nothing.
		UnlockUtil.showUnlock( getActivity(), new Runnable() {

			@Override
			public void run()
			{

			}
		} );
	}

	private void onCancel()
	{
		sendEvent( Event.closed );
		dialog.dismiss();
	}

	@Override
	public void onDismiss( DialogInterface dialog )
	{
		listener.onGoProFinished();
	}

	public static void showGoProDialog( Activity context, AnalyticsHandler handler,
			AdsManager manager, Listener listener )
	{
		boolean show = TargetConfigManager.get().showGoProSlpash();

		if ( !show )
		{
			listener.onGoProFinished();
			return;
		}

		// check for ad showing etc.
		boolean shouldShowUnlock = UnlockUtil.shouldShowUnlock( context, manager.getLicenseChecker() );
		if ( !shouldShowUnlock )
		{
			listener.onGoProFinished();
			return;
		}
 
		if ( isSplashAlreadyShownToday( context ) )
		{
			listener.onGoProFinished();
			return;
		}

		new GoProDialog( context, handler, manager, listener ).show();
	}

	private static boolean isSplashAlreadyShownToday( Activity context )
	{
		SharedPreferences p = context.getSharedPreferences( PREFERENCESNAME, 0 );
		// The window is rolling, not a calendar day: the limit is 86,400,000 ms, and a dialog
		// shown 23 hours ago gives 82,800,000, which is less, so this returns true. A missing
		// value defaults to 0, so on first run the difference is huge and it returns false.
		long lasttimeshown = p.getLong( LASTTIMESHOWN, 0 );
		// show only once a day
		return ( System.currentTimeMillis() - lasttimeshown ) < 1000 * 60 * 60 * 24;
	}
}

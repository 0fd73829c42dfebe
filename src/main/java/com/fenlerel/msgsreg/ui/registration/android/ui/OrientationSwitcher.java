/*
 * A FrameLayout that holds one inflated registration layout. When the orientation flips, it
 * removes that layout and adds it again, then tells an optional listener the new mode. Only the
 * constructors that take an attribute set inflate the layout.
 */
package com.fenlerel.msgsreg.ui.registration.android.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlerel.msgsreg.R;

public class OrientationSwitcher extends FrameLayout {

	private View _portrateView;

	/**
	 * Starts false after load and is compared with each new configuration, so that only a real
	 * flip triggers the swap.
	 */
	private boolean _inLandscapeMode;

	private OrientationSwitcherListener _listener;

	public OrientationSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		load(context, attrs);
	}

	public OrientationSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		load(context, attrs);
	}

	public OrientationSwitcher(Context context) {
		super(context);
	}

	private void load(Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false, so the view is added explicitly and can be removed and added
		// again later.
		_portrateView = inflater.inflate(R.layout.registration_p, this, false);

		addView(_portrateView);
		_inLandscapeMode = false;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		boolean inLandscapeMode = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (inLandscapeMode != _inLandscapeMode) {

			removeAllViews();
			if (inLandscapeMode) {
				addView(_portrateView);
			} else {
				addView(_portrateView);
			}

			_inLandscapeMode = inLandscapeMode;

			if (_listener != null) {
				// Called only after the state field is updated, and it passes the same view in
				// either mode.
				_listener.onViewChanged(_portrateView, inLandscapeMode);
			}
		}
	}

	public void setOnOrientationChangedListener(
			OrientationSwitcherListener listener) {
		_listener = listener;
	}

	public interface OrientationSwitcherListener {

		void onViewChanged(View view, boolean useLandscape);
	}
}

/*
 * Hosts a WebFragment that shows either a URL or an HTML string passed in the launching intent,
 * and mirrors the page's history and title in the action bar. The static show methods build the
 * intent, and onCreate hands its extra to the fragment. The fragment takes MyWebViewClient from
 * this activity in onAttach. After each finished page load, that client writes the back and
 * forward flags and the title into fields, which updateTitle and updateDirectionIcons then apply.
 * Menu items exist only after onCreateOptionsMenu, so the fields hold the state until then.
 */
package com.fenlerel.msgsreg.ui.project;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fenlerel.msgsreg.R;

public class WebActivity extends SherlockFragmentActivity {

	/**
	 * Intent extra keys. A link under HOME_LINK_ATTR is used in preference to HTML under
	 * HOME_DATA_ATTR when both are present.
	 */
	public static final String HOME_LINK_ATTR = "HOME_LINK_ATTR";
	public static final String HOME_DATA_ATTR = "HOME_DATA_ATTR";

	private MenuItem mBackMenuItem;
	private MenuItem mForwardMenuItem;
	/**
	 * Written by MyWebViewClient after a page load and read by updateDirectionIcons; both start
	 * false, so the arrows begin disabled.
	 */
	private boolean mCanGoBack = false;
	private boolean mCanGoForward = false;
	private String mTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setupActionBar();

		// setContentView has already created the fragment from the layout. If its WebView does not
		// exist yet, showHomePage does nothing and the fragment's onStart loads the page later.
		WebFragment webFragment = (WebFragment) getSupportFragmentManager()
				.findFragmentById(R.id.webFragment);
		if (webFragment != null) {

			String link = getIntent().getStringExtra(HOME_LINK_ATTR);
			if (link != null)
				webFragment.setHomeLink(link);
			else {
				webFragment.setHomeData(getIntent().getStringExtra(HOME_DATA_ATTR));
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The flag is fixed to false, so each start adds FLAG_FULLSCREEN and hides the status bar.
		boolean isStatusBarVisible = false;
		if (isStatusBarVisible) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.ab_activity_web, menu);

		// Kept so later page loads can enable or dim the arrows; until this runs they are null and
		// updateDirectionIcons skips them.
		mBackMenuItem = menu.findItem(R.id.menuOptionBack);
		mForwardMenuItem = menu.findItem(R.id.menuOptionForward);
		updateDirectionIcons();
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the state stored in fields rather than querying the WebView.
		updateTitle();
		updateDirectionIcons();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int lId = item.getItemId();
		boolean isDone = true;

		// The up button closes the activity. Ids not handled here go to the superclass, and its
		// result is returned.
		if (lId == android.R.id.home)
			finish();
		else if (lId == R.id.menuOptionBack) {
			WebFragment wf = (WebFragment) getSupportFragmentManager()
					.findFragmentById(R.id.webFragment);
			if (wf != null)
				wf.goBack();
		} else if (lId == R.id.menuOptionForward) {
			WebFragment wf = (WebFragment) getSupportFragmentManager()
					.findFragmentById(R.id.webFragment);
			if (wf != null)
				wf.goForward();
		} else
			isDone = super.onOptionsItemSelected(item);

		return isDone;
	}

	/**
	 * Creates a new client on each call; WebFragment takes it in onAttach.
	 */
	public WebViewClient getWebViewClient() {
		return new MyWebViewClient();
	}

	private void setupActionBar() {
		ActionBar sherlockActionBar = getSupportActionBar();
		sherlockActionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void updateTitle() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle(mTitle);
	}

	public void updateDirectionIcons() {
		// Drawable alpha runs from 0 to 255, so enabled arrows are fully opaque and disabled ones
		// are drawn at 120, a little under half.
		int enableValue = 255;
		int disableValue = 120;

		if (mBackMenuItem != null) {

			if (mCanGoBack) {

				mBackMenuItem.setEnabled(true);
				mBackMenuItem.getIcon().setAlpha(enableValue);
			} else {
				mBackMenuItem.setEnabled(false);
				mBackMenuItem.getIcon().setAlpha(disableValue);
			}
		}
		if (mForwardMenuItem != null) {

			if (mCanGoForward) {
				mForwardMenuItem.setEnabled(true);
				mForwardMenuItem.getIcon().setAlpha(enableValue);
			} else {
				mForwardMenuItem.setEnabled(false);
				mForwardMenuItem.getIcon().setAlpha(disableValue);
			}
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

			// Runs when a page finishes loading, so the flags and title follow the WebView's
			// current page.
			mCanGoBack = view.canGoBack();
			mCanGoForward = view.canGoForward();
			mTitle = view.getTitle();

			updateTitle();
			updateDirectionIcons();

		}
	}

	/**
	 * showAsset and showWeb build the same intent, passing the URL as the home link.
	 */
	public static void showAsset(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.setClass(context, WebActivity.class);
		intent.putExtra(HOME_LINK_ATTR, url);
		context.startActivity(intent);
	}

	public static void showWeb(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.setClass(context, WebActivity.class);
		intent.putExtra(HOME_LINK_ATTR, url);
		context.startActivity(intent);
	}

	public static void showData(Context context, String data) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.setClass(context, WebActivity.class);
		intent.putExtra(HOME_DATA_ATTR, data);
		context.startActivity(intent);
	}
}

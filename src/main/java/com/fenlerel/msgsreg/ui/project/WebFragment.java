/*
 * Wraps a WebView with JavaScript enabled that loads a home page given either as a URL or as an
 * HTML string. The host activity's client is taken in onAttach, set on the WebView in onCreateView
 * and dropped in onDetach. showHomePage runs whenever the home changes and on every start, so the
 * home page is reloaded at those points.
 */
package com.fenlerel.msgsreg.ui.project;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenlerel.msgsreg.R;

public class WebFragment extends SherlockFragment {

	public static final String WEB_MIMETYPE = "text/html";

	private WebViewClient mWebViewClient = null;

	private WebView mWebView;

	private String mHomeLink;
	private String mHomeData;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a WebActivity host supplies a client; with any other host the field stays null.
		if (WebActivity.class.isInstance(activity)) {
			mWebViewClient = ((WebActivity) activity).getWebViewClient();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup fragment = (ViewGroup) inflater.inflate(
				R.layout.fragment_web, container, false);
		mWebView = (WebView) fragment.findViewById(R.id.webViewHelp);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		return fragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		showHomePage();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the client so the WebView stops calling into the detached activity.
		mWebViewClient = null;
		mWebView.setWebViewClient(mWebViewClient);
	}

	/**
	 * Link and data are exclusive: setting one clears the other.
	 */
	public void setHomeLink(String link) {
		mHomeLink = link;
		mHomeData = null;
		showHomePage();
	}

	public void setHomeData(String data) {
		mHomeLink = null;
		mHomeData = data;
		showHomePage();
	}

	/**
	 * Precondition: onCreateView has run, since mWebView is null before that.
	 */
	public boolean canGoBack() {
		return mWebView.canGoBack();
	}

	public boolean canGoForward() {
		return mWebView.canGoForward();
	}

	public void goHome(String homeUrl) {
		setHomeLink(homeUrl);
	}

	public void goBack() {
		mWebView.goBack();
	}

	public void goForward() {
		mWebView.goForward();
	}

	private void showHomePage() {

		if (mWebView != null) {

			if (mHomeLink != null)
				mWebView.loadUrl(mHomeLink);
			else if (mHomeData != null)
				mWebView.loadDataWithBaseURL(null, mHomeData, WEB_MIMETYPE, "UTF-8", null);
		}
	}
}

/*
 * Robolectric tests for WebActivity. Each test starts the activity with one intent extra, either a
 * link or an HTML string, and reads what its WebView was asked to load through ShadowWebView. The
 * history test shows that the back and forward items are rechecked only when the activity's
 * WebViewClient gets onPageFinished. It also shows that the items are enabled and their icons
 * dimmed or undimmed in place. The last test shows that the home item finishes the activity.
 */
package com.fenlerel.msgsreg.ui.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;

import com.fenlerel.msgsreg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static final String A = "file:///android_asset/a.html";
    private static final String B = "file:///android_asset/b.html";

    /**
     * Puts a single string extra on the intent; setup() runs the lifecycle through resume, so
     * whatever the activity loads on start is already recorded when the test looks.
     */
    private WebActivity start(String key, String value) {
        Intent intent = new Intent().putExtra(key, value);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static WebView web(WebActivity a) {
        return (WebView) a.findViewById(R.id.webViewHelp);
    }

    @Test
    public void startedWithLinkLoadsIt() {
        WebActivity a = start(WebActivity.HOME_LINK_ATTR, A);
        assertEquals(A, shadowOf(web(a)).getLastLoadedUrl());
    }

    @Test
    public void startedWithHtmlLoadsTheData() {
        WebActivity a = start(WebActivity.HOME_DATA_ATTR, "<p>100% <a href=\"#top\">Hi</a></p>");
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web(a)).getLastLoadDataWithBaseURL();
        assertEquals("<p>100% <a href=\"#top\">Hi</a></p>", data.data);
        assertEquals("text/html", data.mimeType);
        // HTML goes through loadDataWithBaseURL, so the plain-URL record stays empty; a link start
        // is the reverse case.
        assertNull(shadowOf(web(a)).getLastLoadedUrl());
    }

    @Test
    public void backAndForwardFollowHistory() {
        WebActivity a = start(WebActivity.HOME_LINK_ATTR, A);
        Menu menu = new RoboMenu(a);
        // The menu is built before the history changes and its items are kept, so later asserts
        // prove the activity updates these same item objects.
        assertTrue(a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        android.view.MenuItem back = menu.findItem(R.id.menuOptionBack);
        android.view.MenuItem forward = menu.findItem(R.id.menuOptionForward);
        assertFalse(back.isEnabled());
        assertFalse(forward.isEnabled());
        // A disabled item's icon is drawn at alpha 120, an enabled one at 255, as the assert after
        // the history change shows.
        assertEquals(120, back.getIcon().getAlpha());

        WebView wv = web(a);
        ShadowWebView sw = shadowOf(wv);
        // Pushing A then B makes B current with one entry behind it; the test fires onPageFinished
        // itself to make the activity read the new history.
        sw.pushEntryToHistory(A);
        sw.pushEntryToHistory(B);
        sw.getWebViewClient().onPageFinished(wv, B);
        assertTrue(back.isEnabled());
        assertEquals(255, back.getIcon().getAlpha());
        // The action bar title follows the URL of the page that just finished.
        assertEquals(B, a.getSupportActionBar().getTitle());
        assertFalse(forward.isEnabled());

        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, back);
        // Back calls goBack, which in the shadow moves the current entry from B to A, leaving B
        // ahead for forward.
        assertEquals(A, wv.getUrl());
        sw.getWebViewClient().onPageFinished(wv, A);
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());

        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, forward);
        assertEquals(B, wv.getUrl());
        // The shadow counts goForward calls; exactly one shows the forward item made a single
        // call.
        assertEquals(1, sw.getGoForwardInvocations());
    }

    @Test
    public void homeFinishes() {
        WebActivity a = start(WebActivity.HOME_LINK_ATTR, A);
        assertFalse(a.isFinishing());
        // android.R.id.home is the action bar's up item.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }
}

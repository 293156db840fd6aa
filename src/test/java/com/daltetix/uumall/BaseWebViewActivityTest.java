/*
 * Opens BaseWebViewActivity with a URL extra and checks what it loads, its bridge, the progress
 * bar, the back key and link handling.
 */
package com.daltetix.uumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {

    @Test
    public void loadsItsUrlShowsProgressAndGoesBack() {
        // isHomePage is a static shared by every test; false here makes the back key go through
        // the page history.
        BaseWebViewActivity.isHomePage = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class)
                .putExtra("url", "https://shop.example/detail");
        BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        // The "url" extra is the page loaded at setup.
        assertEquals("https://shop.example/detail", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("android") instanceof BaseJavaScriptInterface);
        // The bridge registered as "android" reports version code "1".
        assertEquals("1", ((BaseJavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("android")).getVersionCode());

        // The progress bar is the WebView's first child.
        ProgressBar bar = (ProgressBar) activity.webView.getChildAt(0);
        // Progress below 100 shows the bar at that value; 100 hides it.
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, bar.getVisibility());

        shadowOf(activity.webView).setCanGoBack(true);
        // With history, back calls goBack once and the activity stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.webView).setCanGoBack(false);
        // Without history, the same key finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class)
                .putExtra("url", "https://shop.example/detail");
        BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // A link on the same host is handled by loading it in the WebView, with no activity
        // started.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://shop.example/cart"));
        assertEquals("https://shop.example/cart", shadowOf(activity.webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A link to another host is also handled, but it is not loaded; it starts an ACTION_VIEW
        // intent carrying that URL instead.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://elsewhere.example/"));
        assertEquals("https://shop.example/cart", shadowOf(activity.webView).getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/", browser.getDataString());
    }
}

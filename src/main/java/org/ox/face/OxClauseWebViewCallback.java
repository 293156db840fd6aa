/*
 * Lets a caller set up the clause page's WebView client, given the page's title view and WebView.
 */
package org.ox.face;

import android.webkit.WebView;
import android.widget.TextView;

/**
 * 协议页面 WebView 的自定义回调
 */
public interface OxClauseWebViewCallback {
    void overrideWebViewClient(TextView titleView, WebView webView);
}

/*
 * Records, in call order, every URL or javascript: script loaded through this shadow, and lets
 * tests find the newest call to a page function and unescape its single string argument. The list
 * is static, so it gathers loads from all shadowed WebViews for the life of the JVM.
 */
package com.daltetix.uumall;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Keeps every URL and script the WebView is sent (Robolectric's keeps the last only). */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {

    public static final List<String> LOADED = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Recorded before delegating, so the parent shadow still keeps its own last-URL record.
        LOADED.add(url);
        super.loadUrl(url);
    }

    /** The last script sent to the page that calls the given function. */
    public static String lastCall(String function) {
        // Walks backward so the newest match wins. The required "(" keeps onScan from matching a
        // script that calls onScanned. Returns null when nothing matches.
        for (int i = LOADED.size() - 1; i >= 0; i--) {
            if (LOADED.get(i).startsWith("javascript:" + function + "(")) {
                return LOADED.get(i);
            }
        }
        return null;
    }

    /** The string f receives from "javascript:f('...')". */
    public static String arg(String script) {
        String quoted = script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < quoted.length(); i++) {
            char c = quoted.charAt(i);
            if (c == '\\') {
                char n = quoted.charAt(++i);
                if (n == 'u') {
                    sb.append((char) Integer.parseInt(quoted.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 't' ? '\t' : n);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

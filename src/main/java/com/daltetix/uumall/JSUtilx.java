/*
 * Runs page JavaScript functions in a WebView by loading "javascript:" URLs of the form name(arg).
 * String and Object arguments are turned into text with String.valueOf, escaped by escapeJsString
 * and wrapped in single quotes. Boolean and int arguments are inserted bare, and the one-argument
 * form calls with empty parentheses. The named helpers fix the function name for loading, pay,
 * cache size, console logging and push messages. Each performJs overload returns silently when the
 * WebView is null.
 */
package com.daltetix.uumall;

import android.webkit.WebView;

public class JSUtilx {
    private static final String SHOW_LOADING = "showLoding";
    private static final String PAY = "pay";
    private static final String SET_CACHE_SIZE = "setCacheSize";
    private static final String CONSOLE_LOG = "console.log";


    public static void performJsShowLoding(WebView webview, boolean isShow) {
        performJs(webview, SHOW_LOADING, isShow);
    }

    public static void performJsPay(WebView webview, boolean isSuccess) {
        performJs(webview, PAY, isSuccess);
    }

    public static void performJsSetCacheSize(WebView webview, String size) {
        performJs(webview, SET_CACHE_SIZE, size);
    }

    public static void performJsConsoleLog(WebView webview, String message) {
        // The prefix is joined with no separator, e.g. message "x" logs "from android console
        // logx".
        performJs(webview, CONSOLE_LOG, "from android console log" + message);
    }

    /**
     * Object variant: a null message becomes the text "null" through string concatenation.
     */
    public static void performJsConsoleLog(WebView webview, Object message) {
        performJs(webview, CONSOLE_LOG, "from android console log" + message);
    }

    public static void performJsTransPushMsg(WebView webview, String push) {
        // A dotted name, so the script calls silentMessageCallback as a method of window.shell.
        performJs(webview, "window.shell.silentMessageCallback", push);
    }

    public static void performJs(WebView webview, String jsMethod , String param) {
        if (webview == null) {
            return;
        }
        // String.valueOf turns a null param into "null", so escapeJsString never receives null;
        // e.g. it's is sent as 'it\'s'.
        webview.loadUrl("javascript:" + jsMethod + "('" + escapeJsString(String.valueOf(param)) + "')");
    }

    public static void performJs(WebView webview, String jsMethod , Object param) {
        if (webview == null) {
            return;
        }
        webview.loadUrl("javascript:" + jsMethod + "('" + escapeJsString(String.valueOf(param)) + "')");
    }

    private static String escapeJsString(String value) {
        // Sixteen extra chars of capacity leave room for some escapes; the builder grows if more
        // are needed.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }


    public static void performJs(WebView webview, String jsMethod) {
        if (webview == null) {
            return;
        }
        webview.loadUrl("javascript:" + jsMethod + "()");
    }

    /**
     * The boolean is written unquoted, e.g. pay(true), so the page receives a real boolean.
     */
    public static void performJs(WebView webview, String jsMethod , boolean param) {
        if (webview == null) {
            return;
        }
        webview.loadUrl("javascript:" + jsMethod + "(" + param + ")");
    }

    /**
     * The int is written unquoted, e.g. setX(42), so the page receives a number.
     */
    public static void performJs(WebView webview, String jsMethod , int param) {
        if (webview == null) {
            return;
        }
        webview.loadUrl("javascript:" + jsMethod + "(" + param + ")");
    }

    public static void performJsTest(WebView view, String method, int param) {
        view.loadUrl("javascript:" + method + "(" + param + ")");
    }


}

/*
 * Base for objects exposed to WebView JavaScript. share and shareMiniProgram forward the raw JSON
 * string to the listener when one is set; when none is set, the call is dropped without any reply.
 */
package com.daltetix.uumall;

import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

/**
 * 网页 js 接口的公共部分：持有页面所在的 Activity，分享类调用交给 BaseJavascriptInterfaceListener
 */
class CommonJavascriptInterface {

    /**
     * Stays null until setActivity is called.
     */
    protected FragmentActivity mActivity;

    protected BaseJavascriptInterfaceListener baseJavascriptInterfaceListener;

    public void setActivity(FragmentActivity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void share(String json) {
        if (baseJavascriptInterfaceListener != null) {
            baseJavascriptInterfaceListener.share(json);
        }
    }

    @JavascriptInterface
    public void shareMiniProgram(String json) {
        if (baseJavascriptInterfaceListener != null) {
            baseJavascriptInterfaceListener.shareMiniProgram(json);
        }
    }
}

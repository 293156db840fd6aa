/*
 * Application subclass that publishes itself as a static singleton and lazily creates one shared
 * Volley request queue. On create it registers the WeChat API object that SplashActivity.wxLogin
 * sends requests through, then initializes the image loader.
 */
package com.daltetix.uumall;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AndroidApplication extends Application {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private static AndroidApplication instance;
    private static RequestQueue volleyQueue;
    public static IWXAPI iwxapi;

    public static AndroidApplication getInstance() {
        return instance;
    }

    public static RequestQueue getVolleyQueue() {
        // Created on first call rather than in onCreate, so the first call must come after
        // onCreate has set instance; before that, Volley would get a null context.
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(instance);
        }
        return volleyQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance, SharedPreferencesUtil and SystemUtil can use the
        // application context from here on.
        instance = this;
        // 不校验微信客户端的签名
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        iwxapi.registerApp(WX_APP_ID);
        ImageLoaderUtilx.getInstance(this);
    }
}

/*
 * Hosts a web page in a ProgressWebView and connects it to native code. onCreate enables
 * JavaScript and DOM storage and installs a WebViewClient that keeps same-host links in this view
 * and hands other links to an outside app. It also registers a BaseJavaScriptInterface under the
 * name "android", with a listener that handles status bar and home page requests and logs share
 * requests. The page URL comes from the "url" intent extra, and later results arriving through
 * EventBus are sent back to the page by Event. isHomePage, set through setHomePage, decides
 * whether Back closes the activity or steps back in the WebView history.
 */
package com.daltetix.uumall;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.daltetix.uumall.jsbean.BaseObj;
import com.daltetix.uumall.jsbean.HomePageObj;
import com.daltetix.uumall.jsbean.JSCallBackObj;
import com.daltetix.uumall.jsbean.StatusBarObj;
import com.daltetix.uumall.widget.ProgressWebView;

import event.EventBusMessage;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.GsonUtilx;

public class BaseWebViewActivity extends BaseActivity {
    /**
     * Static, so it is shared by all instances; see exit() for how it is armed and cleared.
     */
    private static boolean isExit;
    private ProgressBar web_progressbar;
    /**
     * Static, so a value set by one instance's page applies to every BaseWebViewActivity until it
     * is changed.
     */
    protected static boolean isHomePage;
    protected ProgressWebView webView;
    private HomePageObj homePageObj;
    protected BaseJavaScriptInterface baseJsInterface;

    /**
     * EventBus delivers this on the main thread while the activity is registered, from onCreate to
     * onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventBusMessage message) {

        int eventCode = message.getEvent_code();

        // Only event code 61001 is handled, and only when the message's code is non-empty. Its
        // data must be a BaseObj or the cast throws ClassCastException.
        if (eventCode == 61001) {
            if (!TextUtils.isEmpty(message.getCode())) {
                BaseObj data = (BaseObj) message.getData();
                if (webView != null) {
                    JSUtilx.performJs(webView, data.getCallback(), GsonUtilx.GsonString(JSCallBackObj.createSucessWithParams(message.getData())));

                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_web_view_activity);

        webView = findViewById(R.id.webview);
        // Must be matched by the unregister in onDestroy, since registering keeps a reference to
        // this activity in the default EventBus.
        EventBus.getDefault().register(this);

        webView.getSettings().setJavaScriptEnabled(true);//支持js
        webView.getSettings().setAppCacheEnabled(true);//开启H5缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);//开启DOM缓存
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //本站的链接依然用本WebView加载，别的网站交给浏览器打开，不让它们调用 android 对象
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(view.getUrl()).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        // If no app can handle the intent, the exception is swallowed and the
                        // click has no effect.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        //没有能打开它的应用
                    }
                }
                // Returning true stops the WebView's own load, so each URL is handled only by the
                // branch above.
                return true;
            }

        });

        baseJsInterface = new BaseJavaScriptInterface(this);
        // Most callbacks are left empty. Only share, shareMiniProgram, setHomePage and
        // setStatusBar do any work.
        baseJsInterface.setJavascriptInterfaceListener(new BaseJavaScriptInterface.JavascriptInterfaceListener() {



            @Override
            public void setPaddingBottom(int bottom) {


            }

            @Override
            public void share(String json) {
                JSUtilx.performJsConsoleLog(webView, "from android json" + json);
            }

            @Override
            public void shareMiniProgram(String json) {
                JSUtilx.performJsConsoleLog(webView, "from android json" + json);
            }

            @Override
            public void onUpdate(String updateUrl) {

            }

            @Override
            public void setHomePage(final String json) {
                // Parsing and the reply run on the UI thread. isHomePage changes only when the
                // JSON parses and carries a callback name.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        homePageObj = new Gson().fromJson(json, HomePageObj.class);
                        if (homePageObj != null && homePageObj.getCallback() != null) {
                            isHomePage = homePageObj.isHome();
                            JSUtilx.performJs(webView, homePageObj.getCallback(), new Gson().toJson(JSCallBackObj.createSucessWithParams(homePageObj)));
                        }
                    }
                });
            }

            @Override
            public void orderPay(String json) {

            }

            @Override
            public void playAliVideo(String json) {

            }

            @Override
            public void getCacheSize(String json) {

            }

            @Override
            public void clearAppCache(String json) {

            }

            @Override
            public void getLocation(String json) {

            }

            @Override
            public void getXGPushToken(String json) {
            }

            @Override
            public void setFullScreen(String json) {
            }

            @Override
            public void setStatusBar(String json) {
                try {
                    // Any exception here, such as a color string that Color.parseColor rejects, is
                    // caught and reported to the page console.
                    StatusBarObj statusBarObj = new Gson().fromJson(json, StatusBarObj.class);
                    StatusBarCompat.setStatusBarColor(BaseWebViewActivity.this, Color.parseColor(statusBarObj.getBackground()));
                    StatusBarCompat.setLightStatusBar(getWindow(), statusBarObj.getText());
                } catch (Exception e) {
                    JSUtilx.performJs(webView, "console.log", "from android setStatusBarColor exception");
                }

            }


            @Override
            public void qqLogin(String json) {
            }

            @Override
            public void wxLogin(String json) {
            }

            @Override
            public void loginIM(String json) {
            }

            @Override
            public void openChat(String json) {
            }
        });
        // The bridge needs the WebView for its callbacks, so it is set before the interface is
        // exposed and the first URL loads.
        baseJsInterface.setWebview(webView);
        // Pages reach the bridge's @JavascriptInterface methods as window.android.
        webView.addJavascriptInterface(baseJsInterface, "android");
        initData();

    }

    private void initData() {

        String url = getIntent().getStringExtra("url");//获取web开启Activity地址
        // Without the extra, nothing is loaded and the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        if (webView != null) {
            // Child views are removed before destroy() releases the WebView.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On Back, the activity closes if there is no history. If there is history, it closes
            // when the page marked itself as home, and otherwise steps back one page.
            if ((webView != null) && (!webView.canGoBack())) {
                finish();
            } else {
                if (isHomePage) {
                    finish();
                } else {
                    if ((webView != null) && webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            }
        }
        // Returns false for every key, so the event is reported as not handled.
        return false;
    }

    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(BaseWebViewActivity.this, "在按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer timer = new Timer();
            // The TimerTask runs on the Timer's own thread and clears the flag after 2000 ms. A
            // second call before then finishes the activity.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }

}

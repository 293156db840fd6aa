/*
 * Exposes Java methods to page JavaScript in a WebView. Each @JavascriptInterface method takes a
 * string, usually JSON, and either forwards it to the registered JavascriptInterfaceListener or
 * handles it here. The methods that handle a request here parse the JSON into a bean and compute a
 * result. They then call the page back through JSUtilx.performJs, using the callback name from
 * that bean and a JSCallBackObj serialized by GsonUtilx. The host calls setWebview and
 * setJavascriptInterfaceListener after construction; until then, forwards are skipped and several
 * page callbacks are not sent. Bridge calls arrive off the main thread, so setStatusBar and
 * getDeviceInfo post their view work to the activity's UI thread.
 */
package com.daltetix.uumall;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.DeviceUtilx;
import com.daltetix.uumall.jsbean.BaseObj;
import com.daltetix.uumall.jsbean.JSCallBackObj;
import com.daltetix.uumall.jsbean.OpenWindowObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.ClientUtilx;
import util.GsonUtilx;

class BaseJavaScriptInterface extends CommonJavascriptInterface {
    /**
     * WebView used to run page callbacks; it is null until setWebview is called, which is why most
     * callers check it first.
     */
    WebView webview;

    private static final String TAG = "MJavaScriptInterface";

    /**
     * Last parsed request beans. Each is overwritten by the next call of its method, so these
     * fields hold only the most recent request.
     */
    OpenWindowObj openWindowObj;
    BaseObj detectWXAppInstallObj;//检测微信app
    BaseObj detectQQAppInstallObj;//检测QQapp
    BaseObj deviceInfoObj;//设备信息
    BaseObj closeWindowObj;//关闭窗口

    /**
     * Stores the activity in the superclass, where it is read as mActivity. Several methods return
     * early while it is null.
     */
    public BaseJavaScriptInterface(FragmentActivity activity) {
        super.setActivity(activity);
    }

    public void setWebview(WebView webview) {
        this.webview = webview;
    }

    //浏览网页的图片的时候
    @JavascriptInterface
    public void openImage(String img) {
        Log.i("TAG", "响应点击事件!");
        Intent intent = new Intent();
        intent.putExtra("image", img);
    }

    @JavascriptInterface
    private void setFullScreen(String json) {
    }

    @JavascriptInterface
    public void setUpdateUrl(String updateUrl) {


        // Null, empty and strings of ten characters or fewer are ignored. For example, a
        // 10-character string fails the length test and onUpdate is not called, while an
        // 11-character one passes.
        if ((updateUrl != null) &&
                !updateUrl.equals("") &&
                updateUrl.length() > 10) {

            if (mJavascriptInterfaceListener != null) {
                mJavascriptInterfaceListener.onUpdate(updateUrl);
            }
        }

    }

    @JavascriptInterface
    public String getVersionName() {
        // Returned synchronously to the page as the call's value.
        return DeviceUtilx.getVerName(mActivity);
    }


    @JavascriptInterface
    public String getVersionCode() {
        // Appending the empty string turns the numeric version code into the String this bridge
        // method returns.
        return SystemUtil.VersionCode() + "";
    }


    /**
     * 设置状态栏   js传入字符串
     *
     * @param json
     */
    @JavascriptInterface
    public void setStatusBar(final String json) {
        try {
            // The listener's status bar change is posted to the UI thread because bridge calls
            // come in on another thread; nothing happens while mActivity is null.
            if (mActivity != null) mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mJavascriptInterfaceListener != null) {
                        mJavascriptInterfaceListener.setStatusBar(json);
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while posting land here. A failure inside the posted Runnable
            // happens later on the UI thread and is not caught by this block.
            if (webview != null)
                JSUtilx.performJs(webview, "console.log", "from android setStatusBarColor exception");
        }
    }

    @JavascriptInterface
    public void test() {
        // Reports a bottom padding to the listener: the action bar height from DeviceUtilx when a
        // navigation bar is detected, otherwise 0.
        if (DeviceUtilx.checkDeviceHasNavigationBar(mActivity)) {
            int actionBarHeight = DeviceUtilx.getActionBarHeight(mActivity);
            if (mJavascriptInterfaceListener != null) {
                mJavascriptInterfaceListener.setPaddingBottom(actionBarHeight);
            }
        } else {
            if (mJavascriptInterfaceListener != null) {
                mJavascriptInterfaceListener.setPaddingBottom(0);
            }

        }


    }

    @JavascriptInterface
    public void setHomePage(String json) {
        // Forwarders like this pass the page's string unchanged to the listener and drop it
        // silently when no listener is set. The listener decides how to parse it and whether to
        // call back.
        if (mJavascriptInterfaceListener != null) {
            mJavascriptInterfaceListener.setHomePage(json);
        }
    }

    /**
     * 版本检测  后台js的版本号
     * @param json
     */
    @JavascriptInterface
    public void detectVersion(String json) {
        // Reaches the same onUpdate as setUpdateUrl, but without setUpdateUrl's length check.
        if (mJavascriptInterfaceListener != null) {
            mJavascriptInterfaceListener.onUpdate(json);
        }
    }

    @JavascriptInterface
    public void orderPay(String json) {
        if (mJavascriptInterfaceListener != null) {
            mJavascriptInterfaceListener.orderPay(json);
        }
    }

    @JavascriptInterface
    public void playAliVideo(String json) {
        if (mJavascriptInterfaceListener != null) {
            mJavascriptInterfaceListener.playAliVideo(json);
        }
    }

    @JavascriptInterface
    public void getAppCache(String json) {
        if (mJavascriptInterfaceListener != null) {
            // The page-facing name getAppCache is routed to the listener method getCacheSize.
            mJavascriptInterfaceListener.getCacheSize(json);
        }
    }

    @JavascriptInterface
    public void clearAppCache(String json) {
        if (mJavascriptInterfaceListener != null) {
            mJavascriptInterfaceListener.clearAppCache(json);
        }
    }

    @JavascriptInterface
    public void getLocation(String json) {
        if (mJavascriptInterfaceListener != null) {
            mJavascriptInterfaceListener.getLocation(json);
        }
    }

    @JavascriptInterface
    public void getXGPushToken(String json) {
        if (mJavascriptInterfaceListener != null) {
            mJavascriptInterfaceListener.getXGPushToken(json);
        }
    }

    /**
     * QQ登录
     *
     * @param json
     */
    @JavascriptInterface
    public void qqLogin(String json) {
        if (mJavascriptInterfaceListener != null) {
            mJavascriptInterfaceListener.qqLogin(json);
        }
    }

    /**
     * WX登录
     *
     * @param json
     */
    @JavascriptInterface
    public void wxLogin(String json) {
        if (mJavascriptInterfaceListener != null) {
            mJavascriptInterfaceListener.wxLogin(json);
        }
    }

    @JavascriptInterface
    public void detectWXAppInstall(final String json) {
        if (mActivity == null) {
            return;
        }
        // The request supplies the callback name. The answer is a boolean from ClientUtilx,
        // wrapped together with the request by createSucessWithParamsData.
        detectWXAppInstallObj = GsonUtilx.GsonToBean(json, BaseObj.class);
        boolean weixinAvilible = ClientUtilx.isWeixinAvilible(mActivity);
        // The check still runs when no WebView is set, but then no answer reaches the page.
        if(webview!=null){
            JSUtilx.performJs(webview, detectWXAppInstallObj.getCallback()
                    , GsonUtilx.GsonString(JSCallBackObj.createSucessWithParamsData(detectWXAppInstallObj, weixinAvilible)));
        }
    }



    @JavascriptInterface
    public void detectQQAppInstall(final String json) {
        if (mActivity == null) {
            return;
        }
        // Same flow as detectWXAppInstall, using ClientUtilx.isQQClientAvailable for the boolean.
        detectQQAppInstallObj = GsonUtilx.GsonToBean(json, BaseObj.class);
        boolean qqClientAvailable = ClientUtilx.isQQClientAvailable(mActivity);
        if(webview!=null){
            JSUtilx.performJs(webview, detectQQAppInstallObj.getCallback(),
                    GsonUtilx.GsonString(JSCallBackObj.createSucessWithParamsData(detectQQAppInstallObj, qqClientAvailable)));
        }
    }

    @JavascriptInterface
    public void getDeviceInfo(final String json) {

        if (mActivity == null) {
            return;
        }
        deviceInfoObj = GsonUtilx.GsonToBean(json, BaseObj.class);
        // Each entry pairs a display label, a key and a value. Numeric values become strings by
        // appending the empty string.
        final List<InfoBean> info = new ArrayList<InfoBean>();

        info.add(new InfoBean("app的签名", "appSignature", SystemUtil.AppSignature()));
        info.add(new InfoBean("app的名称", "appName", SystemUtil.AppName()));
        info.add(new InfoBean("app的版本号", "versionCode", SystemUtil.VersionCode() + ""));
        info.add(new InfoBean("app的版本号名", "versionName", SystemUtil.VersionName()));
        info.add(new InfoBean("app的包名", "packageName", SystemUtil.PackgeName()));
        info.add(new InfoBean("手机的IMEI号", "imei", SystemUtil.IMEI()));
        info.add(new InfoBean("手机的IMSI", "imsi", SystemUtil.IMSI()));
        info.add(new InfoBean("手机的号码", "num", SystemUtil.Num()));
        info.add(new InfoBean("手机产品的序列号", "sn", SystemUtil.SN()));
        info.add(new InfoBean("手机的sim号", "sim", SystemUtil.SIM()));
        info.add(new InfoBean("手机的ID", "id", SystemUtil.ID()));
        info.add(new InfoBean("手机的mac地址", "mac", SystemUtil.MAC()));
        info.add(new InfoBean("系统国家", "country", SystemUtil.Country()));
        info.add(new InfoBean("系统语言", "language", SystemUtil.Language()));
        info.add(new InfoBean("屏幕的高", "screenHeight", SystemUtil.Height() + ""));
        info.add(new InfoBean("屏幕的宽", "screenWidth", SystemUtil.Width() + ""));
        info.add(new InfoBean("系统版本名", "RELEASE", Build.VERSION.RELEASE));
        info.add(new InfoBean("系统版本号", "SDK_INT", Build.VERSION.SDK_INT + ""));
        info.add(new InfoBean("系统型号", "MODEL", Build.MODEL));
        info.add(new InfoBean("系统定制商", "BRAND", Build.BRAND));
        info.add(new InfoBean("系统的主板", "BOARD", Build.BOARD));
        info.add(new InfoBean("手机制造商", "PRODUCT", Build.PRODUCT));
        info.add(new InfoBean("BUILD.HOST", "HOST", Build.HOST));
        // Build.TIME is a millisecond timestamp; four spaces are appended to it during the string
        // conversion.
        info.add(new InfoBean("BUILD时间", "TIME", Build.TIME + "    "));
        info.add(new InfoBean("BUILD.USER", "USER", Build.USER));
        info.add(new InfoBean("系统硬件执照商", "MANUFACTURER", Build.MANUFACTURER));

        // Indexed by each bean's getKey(). A repeated key would overwrite the earlier entry, since
        // a HashMap keeps one value per key.
        final Map<String, Object> mapInfo = new HashMap<String, Object>();
        for (int i = 0; i < info.size(); i++) {
            mapInfo.put(info.get(i).getKey(), info.get(i));
        }

        // The map goes back to the page wrapped in a JSCallBackObj. The list is also written to
        // the page console in the order it was built. Both steps run on the UI thread.
        if (webview != null)
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSUtilx.performJs(webview, deviceInfoObj.getCallback(),
                            GsonUtilx.GsonString(JSCallBackObj.createSucessWithParamsData(deviceInfoObj, mapInfo)));
                    JSUtilx.performJsConsoleLog(webview, GsonUtilx.GsonString(info));
                }
            });

    }

    @JavascriptInterface
    public void loginTencentIM(String json) {
        if (mJavascriptInterfaceListener != null) {
            // Routed to the listener method loginIM; openTencentChat below likewise maps to
            // openChat.
            mJavascriptInterfaceListener.loginIM(json);
        }
    }

    /**
     * 打开腾讯IM聊天页面
     *
     * @param json
     */
    @JavascriptInterface
    public void openTencentChat(String json) {
        if (mJavascriptInterfaceListener != null) {
            mJavascriptInterfaceListener.openChat(json);
        }
    }


    /**
     * 打开一个新窗口
     *
     * @param json
     */
    @JavascriptInterface
    public void openWindow(String json) {

        if (mActivity == null) {
            return;
        }
        // The parsed URL is passed to a new BaseWebViewActivity as the "url" extra, which that
        // activity's initData loads.
        openWindowObj = GsonUtilx.GsonToBean(json, OpenWindowObj.class);


        Intent intent = new Intent(mActivity, BaseWebViewActivity.class);
        intent.putExtra("url", openWindowObj.getUrl());

        if (openWindowObj.getStartMode() == 0) {

            mActivity.startActivity(intent);
        } else {
            mActivity.startActivity(intent);


        }

        // After the new activity is requested, the opener page gets its request echoed back
        // through createSucessWithParams.
        if (openWindowObj != null && openWindowObj.getCallback() != null) {
            JSUtilx.performJs(webview, openWindowObj.getCallback(), GsonUtilx.GsonString(JSCallBackObj.createSucessWithParams(openWindowObj)));
        }

    }

    /**
     * 关闭窗口
     *
     * @param json
     */
    @JavascriptInterface
    public void closeWindow(String json) {
        if (mActivity == null) {
            return;
        }
        closeWindowObj = GsonUtilx.GsonToBean(json, BaseObj.class);
        // finish() only schedules the activity to close, so the callback below can still be sent
        // to this WebView.
        mActivity.finish();
        if (closeWindowObj != null && closeWindowObj.getCallback() != null) {
            JSUtilx.performJs(webview, closeWindowObj.getCallback(), GsonUtilx.GsonString(JSCallBackObj.createSucessWithParams(closeWindowObj)));
        }

    }

    /**
     * Callbacks the host activity implements to act on forwarded page requests. The interface also
     * inherits share and shareMiniProgram from BaseJavascriptInterfaceListener.
     */
    public interface JavascriptInterfaceListener extends BaseJavascriptInterfaceListener {

        void onUpdate(String updateUrl);

        void setHomePage(String json);

        void orderPay(String json);

        void playAliVideo(String json);

        void getCacheSize(String json);

        void clearAppCache(String json);

        void getLocation(String json);

        void getXGPushToken(String json);

        void setFullScreen(String json);

        void setStatusBar(String json);

        void qqLogin(String json);

        void wxLogin(String json);

        void loginIM(String json);

        void openChat(String json);

        /**
         * Receives the value computed in test(): the action bar height, or 0.
         */
        void setPaddingBottom(int bottom);

    }

    /**
     * Null until setJavascriptInterfaceListener is called; every use below checks it first.
     */
    private JavascriptInterfaceListener mJavascriptInterfaceListener;

    public JavascriptInterfaceListener getJavascriptInterfaceListener() {
        return mJavascriptInterfaceListener;
    }

    public void setJavascriptInterfaceListener(JavascriptInterfaceListener javascriptInterfaceListener) {
        // The listener is stored twice: here, and in the inherited baseJavascriptInterfaceListener
        // field, so both point at one object. Replacing it through this setter keeps the two in
        // step.
        this.mJavascriptInterfaceListener = javascriptInterfaceListener;
        baseJavascriptInterfaceListener = javascriptInterfaceListener;
    }
}

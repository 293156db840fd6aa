/*
 * Serves as the script bridge for SplashActivity's WebView: page script calls the
 * @JavascriptInterface methods with a JSON string. Most methods forward that string unchanged to
 * the JavascriptInterfaceListener and do nothing when no listener is set. The others parse the
 * JSON with GsonUtilx into a BaseObj or OpenWindowObj and keep it in a field. They do the work
 * themselves (app install checks, device info, opening or closing windows, QR scanning) and reply
 * by calling the page function named by the object's callback through JSUtilx. Bridge calls arrive
 * on a WebView background thread, so UI and WebView work is posted with runOnUiThread. setWebview
 * must be called before any reply path that checks the webview field can run.
 */
package com.daltetix.uumall;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.DeviceUtilx;
import com.daltetix.uumall.jsbean.BaseObj;
import com.daltetix.uumall.jsbean.JSCallBackObj;
import com.daltetix.uumall.jsbean.OpenWindowObj;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.ClientUtilx;
import util.GsonUtilx;

class MJavaScriptInterface extends CommonJavascriptInterface {

    private static final String TAG = "MJavaScriptInterface";

    /**
     * The install checks and getDeviceInfo reply through mActivity.webView, while openWindow and
     * closeWindow reply through the webview field set by setWebview.
     */
    SplashActivity mActivity;

    /**
     * Parsed requests are kept in fields so Runnables posted later can read their callback names.
     * A new call to the same method overwrites the field.
     */
    BaseObj detectWXAppInstallObj;

    BaseObj detectQQAppInstallObj;

    BaseObj deviceInfoObj;

    OpenWindowObj openWindowObj;

    WebView webview;

    BaseObj closeWindowObj;

    BaseObj scanQRcodeObj;

    private JavascriptInterfaceListener mJavascriptInterfaceListener;
    /**
     * Each method receives the page's JSON string unchanged, except onUpdate (a URL or JSON
     * string) and setPaddingBottom (a pixel height).
     */
    public interface JavascriptInterfaceListener extends BaseJavascriptInterfaceListener{
        void onUpdate(String version);
        void setStatusBar(String json);
        void setFullScreen(String json);
        void setHomePage(String homePage);
        void orderPay(String json);
        void startAliLive(String json);
        void playAliLive(String json);
        void playAliVideo(String json);
        void clearAppCache(String json);
        void getCacheSize(String json);
        void getLocation(String json);
        void getXGPushToken(String json);
        void qqLogin(String json);
        void wxLogin(String json);
        void loginIM(String json);
        void logoutIM(String json);
        void openChat(String json);
        void openChatList(String json);
        void setPaddingBottom(int bottom);
    }

    public JavascriptInterfaceListener getJavascriptInterfaceListener() {
        return mJavascriptInterfaceListener;
    }
    /**
     * Sets both this class's listener and the base class's listener, so calls handled in
     * CommonJavascriptInterface reach the same object.
     */
    public void setJavascriptInterfaceListener(JavascriptInterfaceListener javascriptInterfaceListener) {
        this.mJavascriptInterfaceListener = javascriptInterfaceListener;
        this.baseJavascriptInterfaceListener = javascriptInterfaceListener;
    }

    /**
     * Hands the activity to the base class as well, so both layers use the same SplashActivity.
     */
    public MJavaScriptInterface(SplashActivity activity) {
        this.mActivity = activity;
        super.setActivity(activity);
    }
    public void setWebview(WebView web) {
        this.webview = web;
    }

    @JavascriptInterface
    public void openImage(String img) {
        Log.i("TAG", "响应点击事件!");
        Intent intent = new Intent();
        intent.putExtra("image", img);
    }

    @JavascriptInterface
    public void setUpdateUrl(String url) {
        if (url != null && !url.equals("") && url.length() > 10 && mJavascriptInterfaceListener != null) {
            mJavascriptInterfaceListener.onUpdate(url);
        }
    }

    @JavascriptInterface
    public String getVersionName() {
        // Returned synchronously, so the page receives the version name as the call's return
        // value.
        return DeviceUtilx.getVerName(mActivity);
    }

    @JavascriptInterface
    public String getVersionCode() {
        return SystemUtil.VersionCode() + "";
    }

    @JavascriptInterface
    public void setStatusBar(final String json) {
        try {
            if (mActivity != null) {
                // The listener runs later on the UI thread. Only exceptions thrown while posting
                // reach the catch below, which reports them through console.log.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mJavascriptInterfaceListener != null) {
                            mJavascriptInterfaceListener.setStatusBar(json);
                        }
                    }
                });
            }

        } catch (Exception e) {

            if (webview != null) {
                JSUtilx.performJs(webview, "console.log", "from android setStatusBarColor exception");
            }
        }
    }

    @JavascriptInterface
    public void test() {
        // Reports the action bar height as bottom padding when the device has a navigation bar,
        // and 0 otherwise. The listener is called directly on the bridge thread.
        if(DeviceUtilx.checkDeviceHasNavigationBar(mActivity)){
            int height = DeviceUtilx.getActionBarHeight(mActivity);
            if (mJavascriptInterfaceListener != null)
            mJavascriptInterfaceListener.setPaddingBottom(height);
        }  else {
            if (mJavascriptInterfaceListener != null)
            mJavascriptInterfaceListener.setPaddingBottom(0);
        }


    }

    @JavascriptInterface
    public void setHomePage(String json) {
        if(mJavascriptInterfaceListener != null) {
            mJavascriptInterfaceListener.setHomePage(json);
        }
    }



    /**
     * Unlike setUpdateUrl, this forwards the whole JSON to onUpdate with no length check.
     */
    @JavascriptInterface
    public void detectVersion(final String json) {
        if (mJavascriptInterfaceListener != null) {
            mJavascriptInterfaceListener.onUpdate(json);
        }
    }

    @JavascriptInterface
    public void orderPay(final String json){
        if(mJavascriptInterfaceListener != null){
            mJavascriptInterfaceListener.orderPay(json);
        }
    }

    @JavascriptInterface
    public void startAliLive(final String json){
        if(mJavascriptInterfaceListener != null){
            mJavascriptInterfaceListener.startAliLive(json);
        }
    }
    @JavascriptInterface
    public void playAliLive(final String json){
        if(mJavascriptInterfaceListener != null){
            mJavascriptInterfaceListener.playAliLive(json);
        }
    }
    @JavascriptInterface
    public void playAliVideo(final String json){
        if(mJavascriptInterfaceListener != null){
            mJavascriptInterfaceListener.playAliVideo(json);
        }
    }
    /**
     * The page-side name getAppCache maps to the listener's getCacheSize.
     */
    @JavascriptInterface
    public void getAppCache(final String json){
        if(mJavascriptInterfaceListener != null){
            mJavascriptInterfaceListener.getCacheSize(json);
        }
    }
    @JavascriptInterface
    public void clearAppCache(final String json){
        if(mJavascriptInterfaceListener != null){
            mJavascriptInterfaceListener.clearAppCache(json);
        }
    }

    @JavascriptInterface
    private void setFullScreen(String json) {
    }


    @JavascriptInterface
    public void getLocation(String json) {
        if(mJavascriptInterfaceListener != null) {
            mJavascriptInterfaceListener.getLocation(json);
        }
    }

    @JavascriptInterface
    public void getXGPushToken(String json){
        if(mJavascriptInterfaceListener != null){
            mJavascriptInterfaceListener.getXGPushToken(json);
        }
    }

    @JavascriptInterface
    public void qqLogin(String json){
        if(mJavascriptInterfaceListener != null){
            mJavascriptInterfaceListener.qqLogin(json);
        }
    }
    @JavascriptInterface
    public void wxLogin(String json){
        if(mJavascriptInterfaceListener != null){
            mJavascriptInterfaceListener.wxLogin(json);
        }
    }

    @JavascriptInterface
    public void detectWXAppInstall(final String json){

        if (mActivity != null){
            // The callback named in the request receives createSucessWithParamsData(request,
            // isInstall), so the page gets true or false inside a success envelope.
            detectWXAppInstallObj = GsonUtilx.GsonToBean(json, BaseObj.class);
            boolean isInstall = ClientUtilx.isWeixinAvilible(mActivity);
                if(webview != null) {
                    // This call is made on the bridge thread, not posted to the UI thread.
                    JSUtilx.performJs(mActivity.webView, detectWXAppInstallObj.getCallback(), GsonUtilx.GsonString(JSCallBackObj
                            .createSucessWithParamsData(detectWXAppInstallObj, isInstall)));
                }

        }
    }

    @JavascriptInterface
    public void detectQQAppInstall(final String json){

        if (mActivity != null){
            detectQQAppInstallObj = GsonUtilx.GsonToBean(json, BaseObj.class);
            boolean isInstall = ClientUtilx.isQQClientAvailable(mActivity);
            if(webview != null) {
                JSUtilx.performJs(mActivity.webView, detectQQAppInstallObj.getCallback(), GsonUtilx.GsonString(JSCallBackObj
                        .createSucessWithParamsData(detectQQAppInstallObj, isInstall)));
            }

        }
    }
    @JavascriptInterface
    public void getDeviceInfo(String json) {
        if (mActivity != null){
            deviceInfoObj = GsonUtilx.GsonToBean(json, BaseObj.class);
            // Each InfoBean carries a display label, a key and a value. The numeric values are
            // converted to strings with + "".
            List<InfoBean> infoBeans = new ArrayList<>();
            infoBeans.add(new InfoBean("app的签名", "appSignature", SystemUtil.AppSignature()));
            infoBeans.add(new InfoBean("app的名称", "appName", SystemUtil.AppName()));
            infoBeans.add(new InfoBean("app的版本号", "versionCode", SystemUtil.VersionCode() + ""));
            infoBeans.add(new InfoBean("app的版本号名", "versionName", SystemUtil.VersionName()));
            infoBeans.add(new InfoBean("app的包名", "packageName", SystemUtil.PackgeName()));
            infoBeans.add(new InfoBean("手机的IMEI号", "imei", SystemUtil.IMEI()));
            infoBeans.add(new InfoBean("手机的IMSI", "imsi", SystemUtil.IMSI()));
            infoBeans.add(new InfoBean("手机的号码", "num", SystemUtil.Num()));
            infoBeans.add(new InfoBean("手机产品的序列号", "sn", SystemUtil.SN()));
            infoBeans.add(new InfoBean("手机的sim号", "sim", SystemUtil.SIM()));
            infoBeans.add(new InfoBean("手机的ID", "id", SystemUtil.ID()));
            infoBeans.add(new InfoBean("手机的mac地址", "mac", SystemUtil.MAC()));
            infoBeans.add(new InfoBean("系统国家", "country", SystemUtil.Country()));
            infoBeans.add(new InfoBean("系统语言", "language", SystemUtil.Language()));
            infoBeans.add(new InfoBean("屏幕的高", "screenHeight", SystemUtil.Height() + ""));
            infoBeans.add(new InfoBean("屏幕的宽", "screenWidth", SystemUtil.Width() + ""));
            infoBeans.add(new InfoBean("系统版本名", "RELEASE", Build.VERSION.RELEASE));
            infoBeans.add(new InfoBean("系统版本号", "SDK_INT", Build.VERSION.SDK_INT + ""));
            infoBeans.add(new InfoBean("系统型号", "MODEL", Build.MODEL));
            infoBeans.add(new InfoBean("系统定制商", "BRAND", Build.BRAND));
            infoBeans.add(new InfoBean("系统的主板", "BOARD", Build.BOARD));
            infoBeans.add(new InfoBean("手机制造商", "PRODUCT", Build.PRODUCT));
            infoBeans.add(new InfoBean("BUILD.HOST", "HOST", Build.HOST));
            infoBeans.add(new InfoBean("BUILD时间", "TIME", Build.TIME + "    "));
            infoBeans.add(new InfoBean("BUILD.USER", "USER", Build.USER));
            infoBeans.add(new InfoBean("系统硬件执照商", "MANUFACTURER", Build.MANUFACTURER));
            // Entries are keyed by getKey(), so a repeated key would keep only the last bean. The
            // map is final so the Runnable below can capture it.
            final Map<String, Object> mapInfo = new HashMap<>();
            for (int i = 0; i < infoBeans.size(); i++) {
                mapInfo.put(infoBeans.get(i).getKey(), infoBeans.get(i));
            }


             if (webview != null) {
                 // Posted to the UI thread because WebView.loadUrl is called there. The page
                 // callback receives the map, and the full list is also logged to the page
                 // console.
                 mActivity.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         JSUtilx.performJs(mActivity.webView, deviceInfoObj.getCallback(), GsonUtilx.GsonString(JSCallBackObj
                                 .createSucessWithParamsData(deviceInfoObj, mapInfo)));
                         JSUtilx.performJsConsoleLog(webview, GsonUtilx.GsonString(infoBeans));
                     }
                 });

            }

        }

    }

    /**
     * This and the next three methods forward Tencent IM requests (login, logout, open chat, open
     * chat list) to the listener unchanged.
     */
    @JavascriptInterface
    public void loginTencentIM(String json) {
        if(mJavascriptInterfaceListener != null){
            mJavascriptInterfaceListener.loginIM(json);
        }
    }
    @JavascriptInterface
    public void logoutTencentIM(String json) {
        if(mJavascriptInterfaceListener != null){
            mJavascriptInterfaceListener.logoutIM(json);
        }
    }

    @JavascriptInterface
    public void openTencentChat(String json){
        if(mJavascriptInterfaceListener != null){
            mJavascriptInterfaceListener.openChat(json);
        }
    }

    @JavascriptInterface
    public void openTencentChatList(String json){
        if(mJavascriptInterfaceListener != null){
            mJavascriptInterfaceListener.openChatList(json);
        }
    }



    @JavascriptInterface
    public void openWindow(final String json)  {

        if(mActivity != null) {
            // startMode selects the launch flags. 0 adds NEW_TASK. 1 adds SINGLE_TOP and
            // BROUGHT_TO_FRONT. 2 adds MULTIPLE_TASK. 3 replaces all flags with CLEAR_TOP and then
            // adds SINGLE_TOP. Any other value starts with no flags.
            openWindowObj = GsonUtilx.GsonToBean(json, OpenWindowObj.class);

                Intent intent = new Intent(mActivity, BaseWebViewActivity.class);
                intent.putExtra("url", openWindowObj.getUrl());
                switch (openWindowObj.getStartMode()) {
                    case 0:
                        // 正常模式
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(intent);
                        break;
                    case 1:
                        // 一次性Activity
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        mActivity.startActivity(intent);
                        break;
                    case 2:
                        // 可回退Activity
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        mActivity.startActivity(intent);
                        break;
                    case 3:
                        // SingleTop模式 --- 若目标Activity的实例已经存在于任务栈的栈顶，则再次访问时不会重新创建，
                        // 而会调用其 onNewIntent() 方法
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mActivity.startActivity(intent);
                        break;
                    default:
                        mActivity.startActivity(intent);
                        break;
                }

            // The reply is sent only after startActivity returns, and only when a callback name
            // was given. It uses createSucessWithParams without extra data.
            if (openWindowObj != null && openWindowObj.getCallback() != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSUtilx.performJs(webview, openWindowObj.getCallback(), GsonUtilx.GsonString(JSCallBackObj
                                .createSucessWithParams(openWindowObj)));
                    }
                });

            }

        }
    }

    @JavascriptInterface
    public void closeWindow(String json) {
        if(mActivity != null) {

            closeWindowObj = GsonUtilx.GsonToBean(json, BaseObj.class);
            // The activity is asked to finish first, and the page reply is posted to the UI thread
            // afterwards.
            mActivity.finish();
            if (closeWindowObj != null && closeWindowObj.getCallback() != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSUtilx.performJs(webview, closeWindowObj.getCallback(), GsonUtilx.GsonString(JSCallBackObj
                                .createSucessWithParams(closeWindowObj)));
                    }
                });

            }
        }
    }

    /**
     * 扫描二维码
     * @param json
     */
    @JavascriptInterface
    public void scanQRcode(String json) {
        // The request is kept in scanQRcodeObj. The scan result returns to mActivity through
        // startActivityForResult with SplashActivity.REQUEST_SCAN, not through a reply here.
        scanQRcodeObj = GsonUtilx.GsonToBean(json, BaseObj.class);

        // Asks for camera and external-storage read permissions. If granted, it opens
        // CaptureActivity with a default ZxingConfig. If denied, it opens this app's system
        // settings page and shows a toast.
        AndPermission.with(mActivity)
                .permission("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // 权限已授予，打开扫码页面
                        Intent intent = new Intent(mActivity, CaptureActivity.class);
                        // ZxingConfig是扫码页面的配置类
                        ZxingConfig config = new ZxingConfig();

                        intent.putExtra("zxingConfig", config);
                        mActivity.startActivityForResult(intent, SplashActivity.REQUEST_SCAN);

                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // 用户否定了请求，跳转到应用详情设置页
                        // 这个Uri必须是Uri.parse("package:应用包名")格式。
                        Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                        // NEW_TASK lets the settings screen open as its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(intent);

                        Toast.makeText(mActivity,"没有权限无法扫描呦", Toast.LENGTH_LONG).show();

                    }
                }).start();

    }


}

/*
 * Launch screen that hosts the app's web content. On first launch it shows a privacy dialog and
 * loads the home URL only after consent is stored; later launches load the URL directly. It
 * registers an MJavaScriptInterface as the page's global android object and acts as its listener,
 * so page calls land in the overrides here: some go on to the base class's listener and several do
 * nothing. Results return to the page through JSUtilx: WeChat login through EventBus events, QR
 * scans through onActivityResult, and cache size after clearing. Push messages arrive as
 * broadcasts, and their NotificationBean is passed to the page as JSON.
 */
package com.daltetix.uumall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;

import com.daltetix.uumall.jsbean.BaseObj;
import com.daltetix.uumall.jsbean.JSCallBackObj;
import com.daltetix.uumall.privacy.IosNormalDialogV2;
import com.daltetix.uumall.privacy.IosNormalDialogV3;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yzq.zxinglibrary.common.Constant;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import androidlib.updatelibrary.update.UpdateIOSStyleForWebDialog;
import androidlib.updatelibrary.update.UpdateProvider;
import base.NotificationBean;
import base.UrlConst;
import dialog.OnButtonListener;
import dialog.blurdialogfragment.BaseBlurDialogFragment;
import event.EventBusMessage;

import util.GsonUtilx;

/**
 * 启动页：首次启动先征得隐私政策同意，之后在 WebView 里打开首页，网页通过 android 对象调用原生
 */
public class SplashActivity extends BaseWebViewActivity implements MJavaScriptInterface.JavascriptInterfaceListener {

    /**
     * Request code that onActivityResult checks for the agreement page.
     */
    private static final int REQUEST_PRIVACY = 2;

    /**
     * Both actions also serve as the extra key for the NotificationBean, because the receiver
     * reads the extra named after the intent's action.
     */
    public static final String MSG_PASSTHROUGH_ACTION = "com.daltetix.jzms.activity.MSG_PASSTHROUGH_ACTION";
    public static final String MSG_NOTIFICATION_ACTION = "com.daltetix.jzms.activity.MSG_NOTIFICATION_ACTION";
    /**
     * Request code of the QR scan. On RESULT_OK, the scanned text goes to the callback stored in
     * mJavaScriptInterface.scanQRcodeObj.
     */
    static final int REQUEST_SCAN = 10001;

    private MJavaScriptInterface mJavaScriptInterface;
    /**
     * Request from the latest wxLogin. Event replies only while it is non-null, and always to its
     * callback, so a second wxLogin before the first answers replaces it.
     */
    private BaseObj wxLoginObj;

    /**
     * 推送接收器转来的消息（华为透传、魅族通知点击）交给网页
     */
    private final BroadcastReceiver pushMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Because the key equals the action, a sender must put the bean under
            // MSG_PASSTHROUGH_ACTION or MSG_NOTIFICATION_ACTION to match the action it sends; a
            // missing extra gives null here.
            NotificationBean notificationBean = (NotificationBean) intent.getSerializableExtra(intent.getAction());
            JSUtilx.performJsTransPushMsg(webView, GsonUtilx.GsonString(notificationBean));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which must already have created webView, because the
        // interface and the registration below both use it.
        mJavaScriptInterface = new MJavaScriptInterface(this);
        mJavaScriptInterface.setJavascriptInterfaceListener(this);
        mJavaScriptInterface.setWebview(webView);
        // Page scripts see this object as the global android. Their calls arrive on a WebView
        // thread, which is why the overrides below post UI work with runOnUiThread.
        webView.addJavascriptInterface(mJavaScriptInterface, "android");
        IntentFilter pushMsgFilter = new IntentFilter(MSG_PASSTHROUGH_ACTION);
        pushMsgFilter.addAction(MSG_NOTIFICATION_ACTION);
        // The flag overload exists from API 33; with RECEIVER_NOT_EXPORTED, only broadcasts from
        // this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pushMsgReceiver, pushMsgFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushMsgReceiver, pushMsgFilter);
        }

        // Consent flag, set to 1 once the privacy dialog is accepted. The Integer default 0 makes
        // get read it with getInt, which matches the Integer that put stores.
        if (SharedPreferencesUtil.get("IM_LOGIN_FILE", "WarmPrompt", 0) == 1) {
            webView.loadUrl(UrlConst.URL_HOME);
        } else {
            showPrivacyDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy to pair with the registration in onCreate; otherwise
        // the receiver would outlive the activity.
        unregisterReceiver(pushMsgReceiver);
        super.onDestroy();
    }

    /**
     * 微信登录结果：60001 带授权 code，60002 带错误码，回传给 wxLogin 指定的 callback
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void Event(EventBusMessage message) {
        super.Event(message);
        // No wxLogin has been made yet, so there is no callback to answer.
        if (wxLoginObj == null) {
            return;
        }
        if (message.getEvent_code() == 60001) {
            // Echoes the stored request as params and message.getCode() as data. wxLoginObj is not
            // cleared, so a later event with either code answers the same callback again.
            JSUtilx.performJs(webView, wxLoginObj.getCallback(), GsonUtilx.GsonString(JSCallBackObj.createSucessWithParamsData(wxLoginObj, message.getCode())));
        } else if (message.getEvent_code() == 60002) {
            JSUtilx.performJs(webView, wxLoginObj.getCallback(), GsonUtilx.GsonString(JSCallBackObj.createFailWithParamsData(wxLoginObj, message.getCode())));
        }
    }

    /**
     * 隐私政策弹窗：同意后记下并打开首页，不同意再确认一次
     */
    private void showPrivacyDialog() {
        IosNormalDialogV2 dialog = BaseBlurDialogFragment.newInstance(new IosNormalDialogV2(), 5, 5.0F, true, false);
        dialog.setButtonListener(new OnButtonListener() {
            @Override
            public void onComfirmClick(Object object) {
                // Stored as Integer 1 so the getInt check in onCreate sees consent next time; the
                // home page loads now because onCreate skipped it.
                SharedPreferencesUtil.put("IM_LOGIN_FILE", "WarmPrompt", 1);
                webView.loadUrl(UrlConst.URL_HOME);
            }

            @Override
            public void onCanceClick() {
                // Declining is not final: the second dialog offers a re-read or leaving.
                showPrivacyDialogAgain();
            }
        });
        dialog.show(getSupportFragmentManager(), "privacy");
    }

    private void showPrivacyDialogAgain() {
        IosNormalDialogV3 dialog = BaseBlurDialogFragment.newInstance(new IosNormalDialogV3(), 5, 5.0F, true, false);
        dialog.setComfirm(getString(R.string.privacy_read_again));
        dialog.setButtonListener(new OnButtonListener() {
            @Override
            public void onComfirmClick(Object object) {
                // Goes back to the first dialog, so the user can alternate between the two until
                // accepting or leaving.
                showPrivacyDialog();
            }

            @Override
            public void onCanceClick() {
                // A second decline closes the launch screen without loading any page.
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "privacy_again");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PRIVACY && resultCode == RESULT_OK) {
            // 协议页点了继续，已经记下同意并重新打开了启动页
            finish();
        }
        // The scanned text comes in data under Constant.CODED_CONTENT; a cancelled scan is not
        // RESULT_OK, so nothing is sent back to the page.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            // 扫码结果回传给网页
            BaseObj scanObj = mJavaScriptInterface.scanQRcodeObj;
            // Skipped when the page passed no callback name, because the reply needs a function to
            // call.
            if (scanObj != null && scanObj.getCallback() != null) {
                JSUtilx.performJs(webView, scanObj.getCallback(), GsonUtilx.GsonString(
                        JSCallBackObj.createSucessWithParamsData(scanObj, data.getStringExtra(Constant.CODED_CONTENT))));
            }
        }
    }

    /**
     * 网页发来的新版本信息 {"versionName","content","downloadUrl","isForce"}（1强制 0非强制），或只有下载地址
     */
    @Override
    public void onUpdate(final String version) {
        // Called from JavaScript off the UI thread, while the dialog must be shown on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String versionName = "";
                String content = "";
                // Starts as the whole argument, so a plain URL, which is not JSON, still reaches
                // the dialog as the download address; versionName and content then stay "" and
                // isForce stays 0.
                String downloadUrl = version;
                int isForce = 0;
                try {
                    // The opt getters give "" or 0 for a missing key, so parsed JSON without
                    // downloadUrl, e.g. {"versionName":"2.0","isForce":1}, replaces the raw
                    // argument with an empty address.
                    JSONObject versionObj = new JSONObject(version);
                    versionName = versionObj.optString("versionName");
                    content = versionObj.optString("content");
                    downloadUrl = versionObj.optString("downloadUrl");
                    isForce = versionObj.optInt("isForce");
                } catch (JSONException e) {
                    // setUpdateUrl 只传下载地址
                }
                new UpdateIOSStyleForWebDialog().show(SplashActivity.this,
                        getString(R.string.android_auto_update_notify_ticker), versionName, content, downloadUrl, isForce, new UpdateIOSStyleForWebDialog.DowloadListenner() {
                            @Override
                            public void onSuccess(File file) {
                                // 下载好的安装包交给系统安装器
                                Uri uri = UpdateProvider.getUriForFile(SplashActivity.this,
                                        getPackageName() + ".updateprovider", file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                // The read grant is what lets the installer open the content URI
                                // that UpdateProvider builds for the file.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        });
    }

    @Override
    public void setStatusBar(String json) {
        // Handed to the listener of the base class's own JS interface, so the base activity's
        // handling applies.
        baseJsInterface.getJavascriptInterfaceListener().setStatusBar(json);
    }

    @Override
    public void setFullScreen(String json) {
    }

    @Override
    public void setHomePage(String homePage) {
        baseJsInterface.getJavascriptInterfaceListener().setHomePage(homePage);
    }

    @Override
    public void share(String json) {
        baseJsInterface.getJavascriptInterfaceListener().share(json);
    }

    @Override
    public void shareMiniProgram(String json) {
        baseJsInterface.getJavascriptInterfaceListener().shareMiniProgram(json);
    }

    @Override
    public void orderPay(String json) {
    }

    @Override
    public void startAliLive(String json) {
    }

    @Override
    public void playAliLive(String json) {
    }

    @Override
    public void playAliVideo(String json) {
    }

    @Override
    public void clearAppCache(String json) {
        // WebView methods must be called on the UI thread, so the clearing is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.clearCache(true);
                deleteContents(getCacheDir());
            }
        });
        // Its runnable is queued after the clearing one on the UI thread, so the page receives the
        // size measured after deletion.
        getCacheSize(json);
    }

    @Override
    public void getCacheSize(String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sends the page a size already formatted for display with locale units, not a
                // byte count.
                JSUtilx.performJsSetCacheSize(webView, Formatter.formatFileSize(SplashActivity.this, sizeOf(getCacheDir())));
            }
        });
    }

    /**
     * Recursively sums file lengths. A directory whose listFiles returns null counts as 0, and the
     * size of a directory's own entry is never added.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything below dir but keeps dir itself. Children are emptied first because
     * File.delete fails on a non-empty directory; failed deletes are ignored.
     */
    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    @Override
    public void getLocation(String json) {
    }

    @Override
    public void getXGPushToken(String json) {
    }

    @Override
    public void qqLogin(String json) {
    }

    @Override
    public void wxLogin(String json) {
        // Stored before the request is sent so that Event knows which callback to answer.
        wxLoginObj = GsonUtilx.GsonToBean(json, BaseObj.class);
        SendAuth.Req req = new SendAuth.Req();
        // Asks WeChat for user-info authorization; the result is expected back in Event as code
        // 60001 or 60002.
        req.scope = "snsapi_userinfo";
        // Uses the API object registered in AndroidApplication.onCreate.
        AndroidApplication.iwxapi.sendReq(req);
    }

    @Override
    public void loginIM(String json) {
    }

    @Override
    public void logoutIM(String json) {
    }

    @Override
    public void openChat(String json) {
    }

    @Override
    public void openChatList(String json) {
    }

    @Override
    public void setPaddingBottom(final int bottom) {
        // Changes view layout, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pads the WebView's parent, not the WebView, and keeps the other three paddings;
                // bottom is used as pixels without conversion.
                View page = (View) webView.getParent();
                page.setPadding(page.getPaddingLeft(), page.getPaddingTop(), page.getPaddingRight(), bottom);
            }
        });
    }
}

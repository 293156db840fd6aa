/*
 * Stands in for the China Mobile one-key sign-in SDK (com.cmic.sso.sdk): loginAuth opens the
 * SDK's login page (LoginAuthActivity) with the masked number, and its login button answers with
 * a token for the number (back answers 200020, cancelled); the page stays open until
 * quitAuthActivity. mobileAuth answers with a token at once. The answers come from the device
 * state a run sets (servers.OperatorNetwork): 200022 no SIM, 200023 no mobile data, 200024 not a
 * China Mobile SIM, 200025 no number, 200026 no app credentials.
 */
package com.cmic.sso.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.activity.LoginAuthActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import servers.OperatorNetwork;

public class AuthnHelper {
    private static AuthnHelper instance;
    private static boolean debugMode;

    private Context context;
    private boolean smsAuthOn;
    private AuthThemeConfig themeConfig = new AuthThemeConfig.Builder().build();
    private final Map<String, AuthRegisterViewConfig> registeredViews = new LinkedHashMap<>();
    private String scrip;
    private String pendingAppId;
    private TokenListener pendingListener;
    private int pendingRequestCode;
    private Activity page;

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void SMSAuthOn(boolean on) {
        smsAuthOn = on;
    }

    public void setAuthThemeConfig(AuthThemeConfig config) {
        themeConfig = config;
    }

    public AuthThemeConfig getAuthThemeConfig() {
        return themeConfig;
    }

    public void addAuthRegistViewConfig(String viewTag, AuthRegisterViewConfig config) {
        registeredViews.put(viewTag, config);
    }

    public Map<String, AuthRegisterViewConfig> getAuthRegistViewConfigs() {
        return registeredViews;
    }

    /** Drops the number fetched for an earlier request. */
    public void delScrip() {
        scrip = null;
    }

    public void loginAuth(String appId, String appKey, TokenListener listener, int requestCode) {
        int code = check(appId, appKey);
        if (code != 103000) {
            answer(listener, requestCode, code, null);
            return;
        }
        scrip = OperatorNetwork.phoneNumber(context);
        pendingAppId = appId;
        pendingListener = listener;
        pendingRequestCode = requestCode;
        log("login page for " + OperatorNetwork.mask(scrip) + (smsAuthOn ? ", sms login on" : ""));
        Intent intent = new Intent(context, LoginAuthActivity.class);
        intent.putExtra("securityphone", OperatorNetwork.mask(scrip));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void mobileAuth(String appId, String appKey, TokenListener listener, int requestCode) {
        int code = check(appId, appKey);
        String phone = OperatorNetwork.phoneNumber(context);
        answer(listener, requestCode, code, code == 103000 ? OperatorNetwork.issueToken("1", phone, appId) : null);
    }

    public void quitAuthActivity() {
        if (page != null) {
            page.finish();
        }
    }

    /** The stand-in has no SMS page; nothing is open to quit. */
    public void quitSmsActivity() {
        log("no sms page open");
    }

    /** Called by the login page when it opens and closes. */
    public void onPage(Activity activity, boolean open) {
        if (open) {
            page = activity;
        } else if (page == activity) {
            page = null;
        }
    }

    /** The login page's button: a token for the number the page shows; the page stays until quitAuthActivity. */
    public void onLogin() {
        if (pendingListener != null) {
            answer(pendingListener, pendingRequestCode, 103000, OperatorNetwork.issueToken("1", scrip, pendingAppId));
            pendingListener = null;
        }
    }

    /** The login page was left without logging in. */
    public void onCancel(Activity activity) {
        if (pendingListener != null) {
            answer(pendingListener, pendingRequestCode, 200020, null);
            pendingListener = null;
        }
        activity.finish();
    }

    private int check(String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return 200026;
        }
        switch (OperatorNetwork.check(context, "1")) {
            case OperatorNetwork.NO_SIM:
                return 200022;
            case OperatorNetwork.NO_DATA:
                return 200023;
            case OperatorNetwork.OTHER_OPERATOR:
                return 200024;
            case OperatorNetwork.NO_NUMBER:
                return 200025;
            default:
                return 103000;
        }
    }

    private void answer(final TokenListener listener, final int requestCode, int code, String token) {
        final JSONObject result = new JSONObject();
        OperatorNetwork.put(result, "resultCode", code);
        OperatorNetwork.put(result, "token", token);
        log("answer " + result);
        OperatorNetwork.answer(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenComplete(requestCode, result);
            }
        });
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d("AuthnHelper", message);
        }
    }
}

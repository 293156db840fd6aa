/*
 * Stands in for the China Unicom one-key sign-in SDK (com.unicom.xiaowo.login): getLoginPhone
 * answers an access code and the masked number, getLoginToken turns an access code issued to that
 * app for this number into an access token, getAccessCode answers a token. The answers come from
 * the device state a run sets (servers.OperatorNetwork): resultCode "1" no SIM, "2" no mobile
 * data, "3" not a China Unicom SIM, "4" no number, "5" access code not valid, "6" no app
 * credentials.
 */
package com.unicom.xiaowo.login;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import servers.OperatorNetwork;

public class UniAuthHelper {
    private static UniAuthHelper instance;

    private Context context;
    private String timeouts = "";

    public static synchronized UniAuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UniAuthHelper();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Timeouts in ms; the options object is taken as it comes. */
    public void init(int connTimeout, int readTimeout, int totalTimeout, Object config) {
        timeouts = connTimeout + "/" + readTimeout + "/" + totalTimeout + " ms";
    }

    public void getLoginPhone(String appId, String appKey, ResultListener listener) {
        String code = check(appId, appKey);
        JSONObject data = new JSONObject();
        if ("0".equals(code)) {
            String phone = OperatorNetwork.phoneNumber(context);
            OperatorNetwork.put(data, "accessCode", OperatorNetwork.issueToken("3", phone, appId));
            OperatorNetwork.put(data, "mobile", OperatorNetwork.mask(phone));
        }
        answer(listener, code, data);
    }

    public void getAccessCode(String appId, String appKey, ResultListener listener) {
        String code = check(appId, appKey);
        JSONObject data = new JSONObject();
        if ("0".equals(code)) {
            OperatorNetwork.put(data, "accessCode", OperatorNetwork.issueToken("3", OperatorNetwork.phoneNumber(context), appId));
        }
        answer(listener, code, data);
    }

    public void getLoginToken(String appId, String appKey, String accessCode, ResultListener listener) {
        String code = check(appId, appKey);
        JSONObject data = new JSONObject();
        if ("0".equals(code)) {
            String phone = OperatorNetwork.phoneNumber(context);
            if (OperatorNetwork.issuedTo(accessCode, appId, phone) && "3".equals(OperatorNetwork.operatorOfToken(accessCode))) {
                OperatorNetwork.put(data, "access_token", OperatorNetwork.issueToken("3", phone, appId));
            } else {
                code = "5";
            }
        }
        answer(listener, code, data);
    }

    private String check(String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return "6";
        }
        return String.valueOf(OperatorNetwork.check(context, "3"));
    }

    private void answer(final ResultListener listener, String code, JSONObject data) {
        JSONObject json = new JSONObject();
        OperatorNetwork.put(json, "resultCode", code);
        OperatorNetwork.put(json, "resultMsg", "0".equals(code) ? "成功" : "失败 (" + timeouts + ")");
        if ("0".equals(code)) {
            OperatorNetwork.put(json, "resultData", data);
        }
        final String text = json.toString();
        OperatorNetwork.answer(new Runnable() {
            @Override
            public void run() {
                listener.onResult(text);
            }
        });
    }
}

/*
 * Stands in for the China Telecom one-key sign-in SDK (cn.com.chinatelecom.account.api):
 * requestPreLogin answers an access code and the masked number, requestLogin turns an access code
 * issued to this app for this number into an access token, requestVerification answers a token.
 * The answers come from the device state a run sets (servers.OperatorNetwork): result -8100 no
 * SIM, -8001 no mobile data, -8002 not a China Telecom SIM, -8003 no number, -8004 access code not
 * valid, -8005 not initialised.
 */
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import servers.OperatorNetwork;

public final class CtAuth {
    private static CtAuth instance;

    private Context context;
    private String appId;
    private String appKey;
    private TraceLogger logger;

    public static synchronized CtAuth getInstance() {
        if (instance == null) {
            instance = new CtAuth();
        }
        return instance;
    }

    public void init(Context context, String appId, String appKey, TraceLogger logger) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        this.logger = logger;
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        int result = check();
        JSONObject data = new JSONObject();
        if (result == 0) {
            String phone = OperatorNetwork.phoneNumber(context);
            OperatorNetwork.put(data, "accessCode", OperatorNetwork.issueToken("2", phone, appId));
            OperatorNetwork.put(data, "number", OperatorNetwork.mask(phone));
        }
        answer("requestPreLogin", setting, listener, result, "data", data);
    }

    public void requestLogin(String accessCode, CtSetting setting, ResultListener listener) {
        int result = check();
        JSONObject data = new JSONObject();
        if (result == 0) {
            String phone = OperatorNetwork.phoneNumber(context);
            if (OperatorNetwork.issuedTo(accessCode, appId, phone) && "2".equals(OperatorNetwork.operatorOfToken(accessCode))) {
                OperatorNetwork.put(data, "accessToken", OperatorNetwork.issueToken("2", phone, appId));
            } else {
                result = -8004;
            }
        }
        answer("requestLogin", setting, listener, result, "responseData", data);
    }

    public void requestVerification(CtSetting setting, ResultListener listener) {
        int result = check();
        JSONObject data = new JSONObject();
        if (result == 0) {
            OperatorNetwork.put(data, "accessCode", OperatorNetwork.issueToken("2", OperatorNetwork.phoneNumber(context), appId));
        }
        answer("requestVerification", setting, listener, result, "data", data);
    }

    private int check() {
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            return -8005;
        }
        switch (OperatorNetwork.check(context, "2")) {
            case OperatorNetwork.NO_SIM:
                return -8100;
            case OperatorNetwork.NO_DATA:
                return -8001;
            case OperatorNetwork.OTHER_OPERATOR:
                return -8002;
            case OperatorNetwork.NO_NUMBER:
                return -8003;
            default:
                return 0;
        }
    }

    private void answer(String request, CtSetting setting, final ResultListener listener, int result, String dataKey, JSONObject data) {
        JSONObject json = new JSONObject();
        OperatorNetwork.put(json, "result", result);
        OperatorNetwork.put(json, "msg", result == 0 ? "成功" : "失败");
        if (result == 0) {
            OperatorNetwork.put(json, dataKey, data);
        }
        final String text = json.toString();
        if (logger != null) {
            logger.info("CtAuth", request + " (" + setting + ") " + text);
        }
        OperatorNetwork.answer(new Runnable() {
            @Override
            public void run() {
                listener.onResult(text);
            }
        });
    }
}

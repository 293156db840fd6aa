/*
 * Adapts the CtAuth SDK to ISdkHelper. init registers the app with CtAuth and routes its trace
 * output to AspLog. Both request methods build a CtSetting from MergeAuthHelper's timeouts, parse
 * the JSON string given to ResultListener and report through AuthCallback with operator type "2".
 * A successful login pre-request does not call back; it starts AspLoginActivity with the masked
 * number and access code instead. That launch uses the Context saved in init, so init must run
 * before loginTokenImpl.
 */
package com.obnolio.loginmobileauth.SdkHelper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;
import cn.com.chinatelecom.account.api.TraceLogger;

import com.obnolio.loginmobileauth.AspLoginActivity;
import com.obnolio.loginmobileauth.MergeAuthHelper;
import com.obnolio.loginmobileauth.Utils.ActivityUtils;
import com.obnolio.loginmobileauth.Utils.AspLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CtccSdkHelper extends ISdkHelper {
    /**
     * Kept from init so startActivity can be called later; it may not be an Activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is set on the intent below.
     */
    private Context context;

    @Override
    public void init(Context context, String appId, String appKey) {
        this.context = context;
        // Every TraceLogger level is written through AspLog.i; the Throwable given to warn is not
        // logged.
        CtAuth.getInstance().init(context, appId, appKey, new TraceLogger() {
            @Override
            public void debug(String tag, String message) {
                AspLog.i("CtccSdkHelper","ctcc debug ---> s : " + tag + " s1 " + message);
            }

            @Override
            public void info(String tag, String message) {
                AspLog.i("CtccSdkHelper","ctcc info ---> s : " + tag + " s1 " + message);
            }

            @Override
            public void warn(String tag, String message, Throwable throwable) {
                AspLog.i("CtccSdkHelper","ctcc warn ---> s : " + tag + " s1 " + message);
            }
        });

    }

    @Override
    public void loginTokenImpl(AuthCallback callback) {
        MergeAuthHelper helper = MergeAuthHelper.getInstance();
        // Timeouts are read on every call, so changes made in MergeAuthHelper apply to the next
        // request.
        CtSetting ctSetting = new CtSetting(helper.getConnTimeout(), helper.getReadTimeout(),
                helper.getTotalTimeout());
        CtAuth.getInstance().requestPreLogin(ctSetting, new ResultListener() {
            @Override
            public void onResult(String result) {
                // Stays 900010 unless both "result" and "data" are present. Then neither 0 nor
                // -8100 matches and the callback gets 900100; for example, {"result":0} alone
                // reports 900100.
                int resultCode = 900010;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String dataJson = null;
                        if (jsonObject.has("result") && jsonObject.has("data")) {
                            resultCode = jsonObject.optInt("result");
                            dataJson = jsonObject.optString("data");
                        }
                        // Code 0 with data containing accessCode hands off to AspLoginActivity
                        // rather than calling back; the extras carry the masked number, the access
                        // code and operator type "2".
                        if (resultCode == 0 && !TextUtils.isEmpty(dataJson)) {
                            JSONObject dataObj = new JSONObject(dataJson);
                            if (dataObj.has("accessCode")) {
                                String accessCode = dataObj.optString("accessCode");
                                String maskPhone = dataObj.optString("number");
                                Intent intent = new Intent(context, AspLoginActivity.class);
                                intent.putExtra("secure_phone", maskPhone);
                                intent.putExtra("accessCode", accessCode);
                                intent.putExtra("operatorType", "2");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }else if (resultCode == -8100){
                            // -8100 is translated to 900005, and every other code becomes 900100.
                            callback.onAuthResult(900005,null,"2");
                        }else {
                            callback.onAuthResult(900100,null,"2");
                        }
                        AspLog.i("CtccSdkHelper","ctcc requestPreLogin ---> result : " + resultCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON error reports whatever resultCode was reached: 900010 if the
                        // outer string is not JSON, or 0 if "result" was 0 but "data" was not
                        // valid JSON.
                        callback.onAuthResult(resultCode,null,"2");
                    }
                } else {
                    // A null or empty result string reports 900010 without any parsing.
                    callback.onAuthResult(900010,null,"2");
                }
            }
        });
    }

    @Override
    public void verifyTokenImpl(AuthCallback callback) {
        MergeAuthHelper helper = MergeAuthHelper.getInstance();
        CtSetting ctSetting = new CtSetting(helper.getConnTimeout(), helper.getReadTimeout(),
                helper.getTotalTimeout());
        CtAuth.getInstance().requestVerification(ctSetting, new ResultListener() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    int resultCode = 900010;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String dataJson = null;
                        if (jsonObject.has("result")) {
                            resultCode = jsonObject.optInt("result");
                            if (jsonObject.has("data")) {
                                dataJson = jsonObject.optString("data");
                            }
                        }
                        // Success also needs a non-empty "data"; result 0 without it is reported
                        // as 900100, as on the login path.
                        if (resultCode == 0 && !TextUtils.isEmpty(dataJson)) {
                            JSONObject dataObj = new JSONObject(dataJson);
                            if (dataObj.has("accessCode")) {
                                String accessCode = dataObj.optString("accessCode");
                                callback.onAuthResult(0,accessCode,"2");
                            }
                        }else if (resultCode == -8100){
                            callback.onAuthResult(900005,null,"2");
                        }else {
                            callback.onAuthResult(900100,null,"2");
                        }
                        AspLog.i("CtccSdkHelper","ctcc requestVerification ---> result : " + resultCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onAuthResult(resultCode,null,"2");
                    }
                } else {
                    // An empty or null result reports 900100 here, not the 900010 used on the
                    // login path.
                    callback.onAuthResult(900100,null,"2");
                }
            }
        });
    }

    /**
     * Finishes whichever activity ActivityUtils currently holds. A null view does nothing, and any
     * exception is logged instead of thrown.
     */
    public void closeAuthorizationPage() {
        try {
            ActivityUtils.ActivityView authView = ActivityUtils.getInstance().getView();
            if (authView!=null) authView.finishActivity();
        } catch (Exception e) {
            e.printStackTrace();
            AspLog.i("CtccSdkHelper","关闭授权页失败");
        }
    }


}

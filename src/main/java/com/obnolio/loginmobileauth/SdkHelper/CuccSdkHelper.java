/*
 * Adapts the UniAuthHelper SDK to ISdkHelper. init stores the Context and puts the credentials in
 * the inherited mAppId and mAppKey. Each request first re-initialises the SDK with
 * MergeAuthHelper's timeouts and a new UniAuthConfig. A login result with resultCode "0" starts
 * AspLoginActivity with the phone, access code, credentials and operator type "3" instead of
 * calling back. Any other login outcome, and every verify result, goes to AuthCallback with
 * operator type "3".
 */
package com.obnolio.loginmobileauth.SdkHelper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obnolio.loginmobileauth.AspLoginActivity;
import com.obnolio.loginmobileauth.MergeAuthHelper;
import com.obnolio.loginmobileauth.Utils.ActivityUtils;
import com.obnolio.loginmobileauth.Utils.AspLog;
import com.obnolio.loginmobileauth.Utils.UniAuthConfig;
import com.unicom.xiaowo.login.ResultListener;
import com.unicom.xiaowo.login.UniAuthHelper;

import org.json.JSONObject;

public class CuccSdkHelper extends ISdkHelper {
    private Context context;
    private UniAuthHelper uniAuthHelper;

    @Override
    public void init(Context context, String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
        this.context = context;
        uniAuthHelper = UniAuthHelper.getInstance(context);
    }

    @Override
    public void loginTokenImpl(AuthCallback callback) {
        MergeAuthHelper helper = MergeAuthHelper.getInstance();
        // Called before every request, so timeouts changed in MergeAuthHelper take effect on the
        // next call.
        uniAuthHelper.init(helper.getConnTimeout(),helper.getReadTimeout(),helper.getTotalTimeout(), new UniAuthConfig());
        uniAuthHelper.getLoginPhone(mAppId, mAppKey, new ResultListener() {
            @Override
            public void onResult(String result) {
                // Defaults used if parsing fails before resultCode and resultMsg are read; the
                // closing log then shows 900009 and "error".
                int resultCode = 900009;
                String uniResultCode = String.valueOf(900009);
                String uniResultMsg = "error";
                String accessCode = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns an empty string for a missing key. A missing resultCode
                    // therefore never equals "0", and a missing resultData leaves accessCode and
                    // mobile null.
                    uniResultCode = jsonObject.optString("resultCode");
                    uniResultMsg = jsonObject.optString("resultMsg");
                    String data = jsonObject.optString("resultData");
                    String mobile = null;
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject dataObj = new JSONObject(data);
                        accessCode = dataObj.optString("accessCode");
                        mobile = dataObj.optString("mobile");
                    }

                    if (TextUtils.equals("0", uniResultCode)) {
                        resultCode = 0;
                        // The credentials are passed along because the launched activity receives
                        // them only through these extras.
                        Intent intent = new Intent(context, AspLoginActivity.class);
                        intent.putExtra("secure_phone", mobile);
                        intent.putExtra("accessCode", accessCode);
                        intent.putExtra("operatorType", "3");
                        intent.putExtra("appId",mAppId);
                        intent.putExtra("appKey",mAppKey);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else {
                        // Every non-zero code collapses to 900009; the parsed accessCode is still
                        // passed and may be null.
                        callback.onAuthResult(900009,accessCode,"3");
                    }
                } catch (Exception e) {
                    // Any exception, such as a non-JSON result, reports resultCode as far as it
                    // was set: 900009, or 0 if the code was already set just before the activity
                    // launch.
                    e.printStackTrace();
                    callback.onAuthResult(resultCode,accessCode,"3");
                }
                AspLog.i("CuccSdkHelper","loginTokenImpl resultCode "+uniResultCode+" resultMsg "+uniResultMsg);
            }
        });
    }

    /**
     * Requests an access code without launching an activity. resultCode "0" maps to 0 and every
     * other value to 900009, and the access code is passed either way.
     */
    @Override
    public void verifyTokenImpl(AuthCallback callback) {
        MergeAuthHelper helper = MergeAuthHelper.getInstance();
        uniAuthHelper.init(helper.getConnTimeout(),helper.getReadTimeout(),helper.getTotalTimeout(),new UniAuthConfig());
        uniAuthHelper.getAccessCode(mAppId, mAppKey, new ResultListener() {
            @Override
            public void onResult(String result) {
                int resultCode = 900009;
                String uniResultCode = String.valueOf(900009);
                String uniResultMsg = "error";
                String accessCode = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    uniResultCode = jsonObject.optString("resultCode");
                    uniResultMsg = jsonObject.optString("resultMsg");
                    String data = jsonObject.optString("resultData");
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject dataObj = new JSONObject(data);
                        accessCode = dataObj.optString("accessCode");
                    }
                    if (TextUtils.equals("0", uniResultCode)){
                        resultCode = 0;
                    }
                    callback.onAuthResult(resultCode,accessCode,"3");
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onAuthResult(resultCode,accessCode,"3");
                }
                AspLog.i("CuccSdkHelper","verifyTokenImpl resultCode "+uniResultCode+" resultMsg "+uniResultMsg);
            }
        });
    }

    /**
     * Same as the other helpers: finishes the activity ActivityUtils holds, if any, and only logs
     * a failure.
     */
    public void closeAuthorizationPage() {
        try {
            ActivityUtils.ActivityView authView = ActivityUtils.getInstance().getView();
            if (authView!=null) authView.finishActivity();
        } catch (Exception e) {
            e.printStackTrace();
            AspLog.i("CuccSdkHelper","关闭授权页失败");
        }
    }

}

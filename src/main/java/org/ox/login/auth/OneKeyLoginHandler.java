/*
 * Drives the one-key login flow: it initializes the third-party auth SDK once, then for each login
 * either opens the login screen directly from a phone entry cached per IMSI or asks the SDK for an
 * operator token. getToken receives that token and hands it to LoginFacade.requestPhoneByOperator.
 * Failures are mapped through ResultCodeMapper, sent to the task and reported to the verify
 * endpoint. The singleton keeps the taskId and context from the latest startLogin, and every
 * callback reports to that taskId, so a new login changes the target of any pending callbacks.
 */
package org.ox.login.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obnolio.loginmobileauth.AspLoginActivity;
import com.obnolio.loginmobileauth.MergeAuthHelper;
import com.obnolio.loginmobileauth.MergeAuthInterface;
import com.obnolio.loginmobileauth.View.UIConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.core.SdkConfig;
import org.ox.core.SdkLogger;
import org.ox.core.net.HttpClient;
import org.ox.core.net.RequestCallback;
import org.ox.core2.SdkManager;
import org.ox.core.session.LoginFacade;
import org.ox.core.session.launch.AuthLauncher;
import org.ox.core.util.EnvInfo;
import org.ox.core.util.JsonUtils;
import org.ox.core.util.StringUtils;

public class OneKeyLoginHandler implements MergeAuthInterface.TokenListener {
    /**
     * Set by startLogin and read by all later callbacks; empty until the first login.
     */
    private String taskId = "";
    private Context context;
    /**
     * Static and set only from the init callback on success, so calls made before that callback
     * arrives start init again.
     */
    private static boolean initialized;
    private static OneKeyLoginHandler instance;
    public static boolean enabled = true;


    private OneKeyLoginHandler() {
    }

    public static synchronized OneKeyLoginHandler getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginHandler();
        }
        return instance;
    }

    /**
     * Skips init once an earlier init has reported code 0; otherwise calls the helper's init,
     * which reports its result asynchronously.
     */
    public void initSdk(Context context, String supplierAppId, String supplierAppKey) {
        if (initialized) {
            return;
        }

        MergeAuthHelper.getInstance().init(context, supplierAppId, supplierAppKey, new MergeAuthInterface.InitListener() {
            @Override
            public void initResult(int code) {
                SdkLogger.debug("login sdk init code:" + code);//0表示成功
                if (code == 0) {
                    initialized = true;
                }
            }
        });
    }

    /**
     * Reads supplier_app_id and supplier_app_key from the JSON; a missing key passes null, and
     * unparseable data skips init entirely.
     */
    public void initWithSupplierData(Context context, String supplierData) {
        JSONObject data = JsonUtils.parseJson(supplierData);
        if(data!=null){
            String supplierAppId = data.optString("supplier_app_id", null);
            String supplierAppKey = data.optString("supplier_app_key", null);
            initSdk(context, supplierAppId, supplierAppKey);
        }
    }


    public void startTokenLogin(MergeAuthInterface.TokenListener listener) {
        // With SdkManager.timeout T, the three timeouts become T, T and 2T, e.g. 5000, 5000 and
        // 10000 for T = 5000.
        MergeAuthHelper.getInstance().setTimeout(SdkManager.timeout, SdkManager.timeout, 2*SdkManager.timeout);
        MergeAuthHelper.getInstance().loginAuth(listener);
    }

    public void setUiConfig(UIConfig config) {
        MergeAuthHelper.getInstance().setAuthUIConfig(config);
    }

    /**
     * Records context and taskId for the callbacks, fixes the UI to SMS off, privacy state on and
     * logo hidden, then chooses a path.
     */
    public void startLogin(Context context, String taskId) {
        this.context = context;
        this.taskId = taskId;


        setUiConfig(new UIConfig.Builder()
                .setSmsOn(false)
                .setPrivacyState(true)
                .setLogoHidden(true)
                .build());

        // The IMSI keys the entry that requestPhoneByOperator caches after a 00000 reply; if there
        // is no entry, the entry does not parse, or it has no phone value, the flow falls back to
        // token login.
        String imsi = EnvInfo.getImsi(context,SdkManager.getInstance().getTelephonyManager());
        String phoneScriptJson = (String) SdkManager.getValue(imsi);
        if(!TextUtils.isEmpty(phoneScriptJson)){
            Map<String,String> phoneScript = JsonUtils.parseMap(phoneScriptJson);
            SdkLogger.writeInner("authLogin", "phoneScript:" + phoneScript);
            if(phoneScript!=null) {
                String phone = phoneScript.get("");
                String operatorType = phoneScript.get("operator_type");
                if(!TextUtils.isEmpty(phone)) {
                    // A cached phone skips the token request: the login activity gets the masked
                    // and full phone, the IMSI, the operator type and the taskId directly.
                    AuthLauncher authLauncher = new AuthLauncher();
                    Intent intent = new Intent(context, AspLoginActivity.class);
                    intent.putExtra("secure_phone", StringUtils.maskPhone(phone));
                    intent.putExtra("userIMSI", imsi);
                    intent.putExtra("operatorType", operatorType);
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("userPhone", phone);
                    intent.putExtra("accessCode", "");
                    authLauncher.launch(context, intent);
                }else{
                    startTokenLogin(this);
                }
            }else{
                startTokenLogin(this);
            }
        }else{
            startTokenLogin(this);
        }
    }

    /**
     * Success needs resultCode 0 and a non-empty accessToken; the token and operator type then go
     * to the server to fetch the phone, tagged Zw_Onekey_Total.
     */
    @Override
    public void getToken(JSONObject args) {
        SdkLogger.writeInner("asp_login_manager", " getToken resultCode: " + args.optInt("resultCode"));
        int resultCode = args.optInt("resultCode");
        String accessToken = args.optString("accessToken");
        String operatorType = args.optString("operatorType");

        if (resultCode == 0 && !TextUtils.isEmpty(accessToken)) {
            Map<String, String> data = new HashMap<>();
            data.put("dev_token", accessToken);
            data.put("operator_type", operatorType);
            LoginFacade.getInstance().requestPhoneByOperator(taskId, data, null, "Zw_Onekey_Total");
        } else if (resultCode == 900014) {
            //do nothing
        } else {
            // Code 900014 is ignored: nothing is sent to the task and loading is not stopped.
            // Other failures are mapped, sent with no msg, and reported to the verify endpoint
            // with the raw code and the full args. This includes resultCode 0 with an empty
            // accessToken, which is mapped to 00000.
            String code = ResultCodeMapper.mapResultCode(String.valueOf(resultCode));
            LoginAuthManager.getInstance().stopLoading();
            LoginFacade.getInstance().callbackError(taskId, code, null);

            verifyOneKey(resultCode+"", args.toString(), operatorType);
        }
    }

    /**
     * Fire-and-forget failure report with verify_type 0. Both outcomes are only logged, and any
     * exception while building the request is swallowed, so it never changes the error already
     * sent to the task.
     */
    private void verifyOneKey(final String verifyCode, final String resultMsg, final String operatorType) {
        try {
            String url = SdkConfig.withBaseUrl(SdkManager.getUrl("path_verify_by_one_key"));
            HashMap<String, Object> params = new HashMap<>();
            SdkManager.putCommonParams(params);
            params.put("request_id", System.currentTimeMillis());
            params.put("verify_type", "0");
            params.put("operator_type", operatorType);
            params.put("supplier_tag", "Zw_Onekey_Total");
            params.put("verify_code", verifyCode);
            params.put("result_msg", resultMsg);

            HttpClient client = new HttpClient();
            client.post(url)
                    .encryptBody(new JSONObject(params).toString()).execute(new RequestCallback() {
                @Override
                public void onFailure(String code, String result) {
                    SdkLogger.writeInner("verify_by_one_key", "result: " + result);
                }

                @Override
                public void onSuccess(String result) {
                    SdkLogger.writeInner("verify_by_one_key", "result: " + result);
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Success report for the cached-phone path: verify_type 1 and code 00000, with the taskId
     * instead of a timestamp as request_id; the server reply becomes the task result.
     */
    public void onPhoneScriptSuccess(String phone, String imsi, String operatorType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("request_id", taskId);
        params.put("", phone);
        params.put("imsi", imsi);
        params.put("verify_type", "1");
        params.put("operator_type", operatorType);
        params.put("verify_code", "00000");
        params.put("supplier_tag", "Zw_Onekey_Total");
        params.put("result_msg", "phoneScript login success");

        postVerifyByOneKey(params);
    }


    /**
     * Adds the common params into the caller's map before posting. Loading stops on both outcomes,
     * and an HTTP failure goes to the task with its code and body.
     */
    private void postVerifyByOneKey(HashMap<String, Object> params) {
        String url = SdkConfig.withBaseUrl(SdkManager.getUrl("path_verify_by_one_key"));

        SdkManager.putCommonParams(params);

        HttpClient client = new HttpClient();
        client.post(url)
                .encryptBody(new JSONObject(params).toString()).execute(new RequestCallback() {
            @Override
            public void onFailure(String code, String result) {
                SdkLogger.writeInner("verify_by_one_key", "result: " + result);
                LoginAuthManager.getInstance().stopLoading();
                onVerifyResult(code, result);
            }

            @Override
            public void onSuccess(String result) {
                SdkLogger.writeInner("verify_by_one_key", "result: " + result);
                LoginAuthManager.getInstance().stopLoading();
                JSONObject data = JsonUtils.parseJson(result);
                // Only selected fields are copied; optString defaults to null and org.json drops
                // null values, so absent fields are left out of the task result instead of being
                // sent empty.
                if(data!=null) {
                    String code =  data.optString("code");
                    String phone =  data.optString("", null);
                    String verifyToken =  data.optString("verify_token", null);
                    String requestId =  data.optString("request_id", null);
                    String orderBill =  data.optString("order_bill", null);
                    String msg = data.optString("msg", null);
                    try {
                        JSONObject sdkResult =  new JSONObject();
                        sdkResult.put("code", code);
                        sdkResult.put("", phone);
                        sdkResult.put("verify_token", verifyToken);
                        sdkResult.put("order_bill", orderBill);
                        sdkResult.put("request_id", requestId);
                        sdkResult.put("msg", msg);
                        LoginFacade.getInstance().sendResultJson(taskId, sdkResult);
                    }catch (JSONException e) {

                    }
                }else{
                    // A body that is not JSON is reported as 00031, with the raw body as msg.
                    onVerifyResult("00031", result);
                }
            }
        });
    }

    /**
     * Uses the taskId of the latest startLogin.
     */
    public void onVerifyResult(String code, String result) {
        LoginFacade.getInstance().callbackError(taskId, code, result);
    }
}

/*
 * Singleton entry point for one-key phone login: it holds the app context and theme, checks
 * permissions and network before handing a task to OneKeyLoginHandler, and posts the operator
 * token to the server to get the phone result. Every outcome for a task is written to the
 * SdkManager data store under its taskId and then announced through notifyCallback. Callers must
 * call setContext before initSdk, checkLoginPrerequisites or handleLoginRequest, because those all
 * read the field and it starts as null. requestPhoneByOperator also caches the returned data per
 * IMSI, and OneKeyLoginHandler.startLogin reads that cache on the next login.
 */
package org.ox.core.session;

import android.content.Context;
import android.text.TextUtils;

import com.obnolio.loginmobileauth.MergeAuthHelper;
import com.cmic.sso.sdk.auth.AuthnHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.base.OxLoginThemeConfig;
import org.ox.core.MessageUtils;
import org.ox.core.SdkConfig;
import org.ox.core.SdkLogger;
import org.ox.core.net.HttpClient;
import org.ox.core.net.RequestCallback;
import org.ox.core2.SdkManager;
import org.ox.login.auth.LoginAuthManager;
import org.ox.login.auth.OneKeyLoginHandler;
import org.ox.core.util.EnvInfo;
import org.ox.core.util.JsonUtils;
import org.ox.core.util.NetworkUtils;
import org.ox.core.util.PermissionUtils;
import org.ox.face.OxAuthLoginActivityCallbacks;
import org.ox.face.OxClauseWebViewCallback;

public class LoginFacade {
    /**
     * Read by the checks, SDK init, IMSI lookup and login launch; null until setContext.
     */
    private Context context = null;
    private OxLoginThemeConfig themeConfig;
    private static LoginFacade instance;

    private LoginFacade() {

    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized LoginFacade getInstance() {
        if (instance == null) {
            instance = new LoginFacade();
        }
        return instance;
    }

    public void setContext(Context context){
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Applies the same debug flag to both third-party auth helpers.
     */
    public void setDebug(boolean debug) {
        AuthnHelper.setDebugMode(debug);
        MergeAuthHelper.getInstance().setDebug(debug);
    }

    public void setThemeConfig(OxLoginThemeConfig config){
        this.themeConfig = config;
    }

    /**
     * Creates a default theme on first access, so callers such as handleLoginRequest never get
     * null; after setThemeConfig(null), the next call creates a fresh default.
     */
    public OxLoginThemeConfig getThemeConfig(){
        if (themeConfig == null) themeConfig = new OxLoginThemeConfig();
        return themeConfig;
    }

    public void setAuthCallbacks(OxAuthLoginActivityCallbacks callbacks) {
        LoginAuthManager.getInstance().setLoginCallbacks(callbacks);
    }

    public void setClauseCallback(OxClauseWebViewCallback callback) {
        LoginAuthManager.getInstance().setClauseCallback(callback);
    }

    public void initSdk() {
        LoginAuthManager.getInstance().init(context);
    }

    public void release() {
        LoginAuthManager.getInstance().finishAuthActivity();
    }

    /**
     * Returns at once on a failed prerequisite, because checkLoginPrerequisites has already
     * reported the error for this task.
     */
    public void handleLoginRequest(String taskId) {
        if (!checkLoginPrerequisites(taskId)) {
            return;
        }

        String dataStr = SdkManager.getInstance().getDataStore().getParam(taskId).getStrData();
        JSONObject data = JsonUtils.parseJson(dataStr);
        if(data!=null){
            // window_type 0 selects the activity model and 1 the dialog model; a missing key (-1),
            // any other value or unparseable data leaves the current window model unchanged.
            int windowType = data.optInt("window_type", -1);
            if (windowType == 0) {
                getThemeConfig().setAuthWindowModel(OxLoginThemeConfig.WINDOW_MODEL_ACTIVITY);
            } else if (windowType == 1) {
                getThemeConfig().setAuthWindowModel(OxLoginThemeConfig.WINDOW_MODEL_DIALOG);
            }
        }

        // Login starts whatever the window type; OneKeyLoginHandler keeps this context and taskId
        // for its callbacks.
        OneKeyLoginHandler.getInstance().startLogin(this.context, taskId);
    }


    /**
     * Checks run in a fixed order and only the first failure is reported: network-state permission
     * (45005), phone-state permission (45006), network availability (45004), then mobile data
     * state 0 (45003) or 2 (45002). Each failure writes a result for taskId and returns false;
     * true means nothing was sent. For example, a device with both permissions and a network but
     * mobile data state 2 gets 45002.
     */
    public boolean checkLoginPrerequisites(String taskId) {
        Map<String, String> resultMap = new HashMap<>();

        if (!PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            resultMap.put("code", "45005");
            resultMap.put("msg", MessageUtils.getMessage(""));
            sendResultMap(taskId, resultMap);
            return false;
        }

        if (!PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            resultMap.put("code", "45006");
            resultMap.put("msg", MessageUtils.getMessage(""));
            sendResultMap(taskId, resultMap);
            return false;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            resultMap.put("code", "45004");
            resultMap.put("msg", MessageUtils.getMessage(""));
            sendResultMap(taskId, resultMap);
            return false;
        }

        int netType = NetworkUtils.getMobileDataState(context);
        if (netType == 0) {
            resultMap.put("code", "45003");
            resultMap.put("msg", MessageUtils.getMessage(""));
            sendResultMap(taskId, resultMap);
            return false;
        }

        if (netType == 2) {
            resultMap.put("code", "45002");
            resultMap.put("msg", MessageUtils.getMessage(""));
            sendResultMap(taskId, resultMap);
            return false;
        }

        return true;
    }

    public void initSupplierSdk() {
        // The stored supplierData is passed on as is; OneKeyLoginHandler parses it and does
        // nothing if it is not valid JSON.
        String supplierData =(String) SdkManager.getValue("supplierData");
        OneKeyLoginHandler.getInstance().initWithSupplierData(getContext(), supplierData);
    }

    /**
     * Posts the caller's data with the common params, a millisecond timestamp as request_id and an
     * optional supplier tag. A readable IMSI goes into the extra map, and that map is sent only if
     * it is non-empty. On success the caller's data map is written to, so it must be mutable.
     */
    public void requestPhoneByOperator(final String taskId, final Map<String, String> data, Map<String, String> appendData, String supplierTag) {
        String url = SdkConfig.withBaseUrl(SdkManager.getUrl("path_get_tel_by_operator"));
        String imsi = "";
        HashMap<String, Object> params = new HashMap<>();
        SdkManager.putCommonParams(params);
        params.put("request_id", System.currentTimeMillis());
        params.putAll(data);
        if(supplierTag!=null)
            params.put("supplier_tag", supplierTag);

        if (null == appendData) {
            appendData = new HashMap<>();
        }
        // If the IMSI lookup fails, the error is logged and the request still goes out without it.
        try {
            imsi = EnvInfo.getImsi(context, SdkManager.getInstance().getTelephonyManager());
            if (imsi != null) {
                appendData.put("imsi", imsi);
            }
        } catch (Throwable e) {
            SdkLogger.writeError("imsi", "data null", e);
        }
        if (!appendData.isEmpty())
            params.put("extra", appendData);

        // effectively final copy for the callback
        final String savedImsi = imsi;
        HttpClient client = new HttpClient();
        client.post(url)
                .encryptBody(new JSONObject(params).toString()).execute(new RequestCallback() {
            @Override
            public void onFailure(String code, String error) {
                callbackError(taskId, code, error);
                LoginAuthManager.getInstance().stopLoading();
            }
            // Loading stops before any branch, so it ends on every success path, including the
            // refresh and parse-failure paths.
            @Override
            public void onSuccess(String result) {
                JSONObject resultData = JsonUtils.parseJson(result);
                LoginAuthManager.getInstance().stopLoading();
                if(resultData!=null) {
                    // Codes 15001 and 15002 make SdkManager refresh, and 10110 is reported to the
                    // task in place of the server reply.
                    if(resultData.optString("code").equals("15001")||resultData.optString("code").equals("15002")){
                        SdkManager.getInstance().refresh();
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put("code", "10110");
                        resultMap.put("msg", "Network request error.");
                        sendResultJson(taskId, new JSONObject(resultMap));
                        return;
                    }
                    // On 00000 with a non-empty response value and a saved IMSI, the request data
                    // plus that IMSI is cached as JSON under the IMSI key and the phone script is
                    // cleared; startLogin later looks this entry up by IMSI.
                    if(resultData.optString("code").equals("00000")
                            && !TextUtils.isEmpty(resultData.optString(""))
                            && !TextUtils.isEmpty(savedImsi)){
                        data.put("imsi", savedImsi);
                        data.put("",resultData.optString(""));
                        SdkManager.putValue(savedImsi, new JSONObject(data).toString());
                        SdkManager.clearPhoneScript();
                    }
                    sendResultJson(taskId, resultData);
                }else{
                    callbackError(taskId, "-1", "result exception");
                }
            }
        });
    }

    /**
     * org.json drops a key put with a null value, so a null error gives an object with only code,
     * which is what getToken's failure path produces.
     */
    public void callbackError(String taskId, String code, String error) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("msg", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendResultJson(taskId, obj);
    }

    /**
     * Stores the result before notifying, so the listener woken for taskId can read it from the
     * data store.
     */
    public void sendResultMap(String taskId, Map<String, String> map) {
        SdkManager.getInstance().getDataStore().putJson(taskId, new JSONObject(map));
        SdkManager.getInstance().notifyCallback(taskId);
    }

    public void sendResultJson(String taskId, JSONObject obj) {
        SdkManager.getInstance().getDataStore().putJson(taskId, obj);
        SdkManager.getInstance().notifyCallback(taskId);
    }
}

/*
 * Runs a one-tap mobile-number login and token verification flow that chooses a carrier SDK helper
 * from the SIM operator. initWithPackage posts a config request on a two-thread executor, and a
 * successful reply fills appCredentials with an id/key pair per operator ("1", "2", "3") plus a
 * separate verify pair. login and verifyToken check the network, SIM and mobile data, and
 * checkAppId then posts a check request that may replace the stored pair. On success it calls
 * startSdk on the UI thread, which builds a helper and asks it for a token. Every outcome goes to
 * the caller's TokenListener through notifyResult, and the init outcome goes to
 * MergeAuthHelper.initResult.
 */
package com.obnolio.loginmobileauth;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.obnolio.loginmobileauth.SdkHelper.ISdkHelper;
import com.obnolio.loginmobileauth.SdkHelper.CmccSdkHelper;
import com.obnolio.loginmobileauth.SdkHelper.CtccSdkHelper;
import com.obnolio.loginmobileauth.SdkHelper.CuccSdkHelper;
import com.obnolio.loginmobileauth.SdkHelper.StringPair;
import com.obnolio.loginmobileauth.Utils.AspLog;
import com.obnolio.loginmobileauth.Utils.ConstUtils;
import com.obnolio.loginmobileauth.Utils.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthImpl {
    /**
     * Each flag copies the one above, so all three are true. Each one gates creation of its helper
     * in startSdk.
     */
    private static final Boolean cmccEnabled = true;
    private static final Boolean cuccEnabled = cmccEnabled;
    private static final Boolean ctccEnabled = cuccEnabled;

    /**
     * The verify pair used only when the SIM operator is "2" and the mode is "2". It starts as
     * "1"/"1" and is replaced by the ext field of a config reply or by newAppId/newAppKey from a
     * check reply.
     */
    private String verifyAppId = "1";
    private String verifyAppKey = "1";
    /**
     * Keyed by operator string "1", "2" or "3". fetchConfig and check replies write it on executor
     * threads, and startSdk reads it on the UI thread, so it is a synchronized map.
     */
    private Map<String, StringPair> appCredentials = Collections.synchronizedMap(new HashMap<String, StringPair>());
    private CuccSdkHelper cuccHelper;
    private CmccSdkHelper cmccHelper;
    private CtccSdkHelper ctccHelper;
    /**
     * Holds the most recently created helper and is never cleared, so a later call with an
     * operator outside "1" to "3" reuses it.
     */
    private ISdkHelper sdkHelper;
    /**
     * The host app's id, sent in every request header. appKey below is the last argument to every
     * sign.
     */
    private String appId;
    private String packageName;
    private String appKey;
    /**
     * Becomes true only when a config reply has result "0". release resets it.
     */
    private boolean initialized;
    private String userIp;
    private String userImei;
    private String userImsi;
    /**
     * A two-thread pool that runs the config fetch and each check request off the caller's thread.
     */
    private ScheduledExecutorService executor;

    /**
     * Collects device identifiers once. Each empty value is replaced by a fixed placeholder, so
     * request bodies and signs never get an empty field from these.
     */
    public AuthImpl(Context context, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        String ip = DeviceInfo.getIpAddress(context);
        if (TextUtils.isEmpty(ip)) {
            ip = "ip";
        }
        String imei = DeviceInfo.getImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = "imei";
        }
        String imsi = DeviceInfo.getImsi(context);
        if (TextUtils.isEmpty(imsi)) {
            imsi = "imsi";
        }
        userIp = ip;
        userImei = imei;
        userImsi = imsi;
        executor = Executors.newScheduledThreadPool(2);
    }

    /**
     * Clears the credentials, stops the executor and blanks the identity fields. init must run
     * again before initWithPackage or login, because only init and the constructor create a new
     * executor.
     */
    public void release() {
        if (appCredentials != null && !appCredentials.isEmpty()) {
            appCredentials.clear();
        }
        if (!executor.isShutdown()) {
            // shutdownNow interrupts a config or check request that is still running, and drops
            // any queued ones.
            executor.shutdownNow();
        }

        initialized = false;
        packageName = "";
        userIp = "";
        userImei = "";
        userImsi = "";
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Does the same setup as the constructor, for reuse after release. It replaces the executor
     * reference without shutting down the old one.
     */
    public void init(Context context, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        String ip = DeviceInfo.getIpAddress(context);
        if (TextUtils.isEmpty(ip)) {
            ip = "ip";
        }
        String imei = DeviceInfo.getImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = "imei";
        }
        String imsi = DeviceInfo.getImsi(context);
        if (TextUtils.isEmpty(imsi)) {
            imsi = "imsi";
        }
        userIp = ip;
        userImei = imei;
        userImsi = imsi;
        executor = Executors.newScheduledThreadPool(2);
    }

    /**
     * packageName has to be set before the task runs, because buildConfigRequest puts it in the
     * body and in the sign. The result comes back asynchronously through
     * MergeAuthHelper.initResult, not from this method.
     */
    public void initWithPackage(String packageName) {
        this.packageName = packageName;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The default socket factory is installed first so that the HttpsURLConnection
                    // opened by post uses it.
                    initSslContext();
                    fetchConfig();
                } catch (NoSuchAlgorithmException | KeyManagementException | IOException | JSONException e) {
                    e.printStackTrace();
                    // Errors from TLS setup, or thrown by fetchConfig outside its own handler (for
                    // example a JSON build error), are reported as 900006. Network errors do not
                    // reach this catch, because post swallows them and returns null.
                    MergeAuthHelper.getInstance().initResult(900006);
                }
            }
        });
    }

    /**
     * The checks run in this order: network, then SIM, then mobile data. For example, a device
     * with a network but no SIM gets 900005, without the mobile-data check. Only when all three
     * pass does checkAppId run with type "1".
     */
    public void login(Context context, final MergeAuthInterface.TokenListener tokenListener) {
        if (!DeviceInfo.isNetworkAvailable(context)) {
            notifyResult(900003, null, null, tokenListener);
        } else {
            if (DeviceInfo.hasSimCard(context)) {
                if (!DeviceInfo.isMobileDataEnabled(context)) {
                    notifyResult(900007, null, null, tokenListener);
                } else {
                    checkAppId(context, tokenListener, "1");
                }
            } else {
                notifyResult(900005, null, null, tokenListener);
            }
        }
    }

    /**
     * Matches login except that checkAppId gets type "2", which later sends startSdk to
     * verification and, for operator "2", selects the verify pair.
     */
    public void verifyToken(Context context, final MergeAuthInterface.TokenListener tokenListener) {
        if (!DeviceInfo.isNetworkAvailable(context)) {
            notifyResult(900003, null, null, tokenListener);
        } else {
            if (DeviceInfo.hasSimCard(context)) {
                if (!DeviceInfo.isMobileDataEnabled(context)) {
                    notifyResult(900007, null, null, tokenListener);
                } else {
                    checkAppId(context, tokenListener, "2");
                }
            } else {
                notifyResult(900005, null, null, tokenListener);
            }
        }
    }

    /**
     * Runs on the UI thread. It resolves the id and key for the operator and builds a fresh helper
     * for each call. It then starts login or verification on sdkHelper, and the helper's callback
     * result goes straight to notifyResult.
     */
    private void startSdk(final Context context, final String operator, final String mode, final MergeAuthInterface.TokenListener tokenListener) {
        DeviceInfo.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String appId = null;
                String appKey = null;
                int failedCode;
                // Defaults to "2" so the verify-pair failure reports "2". In the other branch the
                // switch resets it for operators "3" and default.
                String operatorType = "2";
                // CTCC verification uses its own id and key
                if (TextUtils.equals(operator, "2") && TextUtils.equals(mode, "2")) {
                    appId = verifyAppId;
                    appKey = verifyAppKey;
                    failedCode = 900013;
                    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                        AspLog.e("AuthImpl", " ctcc verify " + "init sdk " + " id key null");
                        notifyResult(failedCode, null, operatorType, tokenListener);
                        return;
                    }
                } else {
                    StringPair stringPair = appCredentials.get(operator);
                    if (stringPair != null) {
                        appId = stringPair.getFirst();
                        appKey = stringPair.getSecond();
                    }
                    // If appCredentials has no usable pair for the operator, the failure is reported
                    // with that operator's code, and no helper is created or called.
                    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                        AspLog.i("AuthImpl", " initSdk get id key failed");
                        switch (operator) {
                            case "2":
                                failedCode = 900013;
                                break;
                            case "3":
                                failedCode = 900012;
                                operatorType = "3";
                                break;
                            default:
                                failedCode = 900011;
                                operatorType = "1";
                                break;
                        }

                        notifyResult(failedCode, null, operatorType, tokenListener);
                        return;
                    }
                }
                String helperType;
                switch (operator) {
                    case "1": {
                        helperType = "1";
                        break;
                    }
                    case "2": {
                        helperType = "2";
                        break;
                    }
                    case "3": {
                        helperType = "3";
                        break;
                    }
                    default: {
                        helperType = "";
                        break;
                    }
                }
                // An operator outside "1" to "3" maps to "" and creates no helper. The request below
                // then uses whatever sdkHelper was left from an earlier call, or reports 900004 if
                // none was ever set.
                switch (helperType) {
                    case "1": {
                        if (cmccEnabled) {
                            // A new helper replaces any earlier one for the same operator, so
                            // releaseHelpers and resume only reach the latest instance.
                            cmccHelper = new CmccSdkHelper();
                            cmccHelper.init(context, appId, appKey);
                            sdkHelper = cmccHelper;
                        } else {
                            notifyResult(900011, null, "1", tokenListener);
                        }
                        break;
                    }
                    case "2": {
                        if (ctccEnabled) {
                            ctccHelper = new CtccSdkHelper();
                            ctccHelper.init(context, appId, appKey);
                            sdkHelper = ctccHelper;
                        } else {
                            notifyResult(900013, null, "2", tokenListener);
                        }
                        break;
                    }
                    case "3": {
                        if (cuccEnabled) {
                            cuccHelper = new CuccSdkHelper();
                            cuccHelper.init(context, appId, appKey);
                            sdkHelper = cuccHelper;
                        } else {
                            notifyResult(900012, null, "3", tokenListener);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Only mode "1" logs in. Any other value goes to verification.
                if (TextUtils.equals(mode, "1")) {
                    requestLogin(tokenListener);
                } else {
                    requestVerify(tokenListener);
                }
            }
        });
    }


    /**
     * Forwards the helper's code, token and operator type to the listener unchanged. The 900004
     * path covers the case where no helper has been created in this instance.
     */
    private void requestLogin(final MergeAuthInterface.TokenListener tokenListener) {
        if (sdkHelper == null) {
            AspLog.i("AuthImpl", "mISdkHelper null");
            notifyResult(900004, null, null, tokenListener);
            return;
        }
        sdkHelper.loginTokenImpl(new ISdkHelper.AuthCallback() {
            @Override
            public void onAuthResult(int resultCode, String mobileToken, String operatorType) {
                AspLog.i("AuthImpl", "sdk login result " + resultCode + " operaType " + operatorType);
                notifyResult(resultCode, mobileToken, operatorType, tokenListener);
            }
        });
    }

    /**
     * Same as requestLogin but uses the helper's verification call. The token it returns is passed
     * to the listener as accessToken.
     */
    private void requestVerify(final MergeAuthInterface.TokenListener tokenListener) {
        if (sdkHelper == null) {
            AspLog.i("AuthImpl", "mISdkHelper null");
            notifyResult(900004, null, null, tokenListener);
            return;
        }
        sdkHelper.verifyTokenImpl(new ISdkHelper.AuthCallback() {
            @Override
            public void onAuthResult(int resultCode, String authToken, String operatorType) {
                AspLog.i("AuthImpl", "sdk verify result " + resultCode);
                notifyResult(resultCode, authToken, operatorType, tokenListener);
            }
        });
    }

    /**
     * Runs synchronously on the executor thread. postRequest blocks on the network and then calls
     * the handler below on the same thread. A failed or non-200 post produces a null response,
     * which this handler treats as an empty reply.
     */
    private void fetchConfig() throws IOException, JSONException {
        String request = buildConfigRequest();
        String url = "https://tnc.aplusunion.com/tnc/client/threeFuse/config4appid";
        postRequest(url, request, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                String result = String.valueOf(900006);
                try {
                    JSONObject msgResp = null;
                    JSONObject msgHeader = null;
                    JSONObject msgBody = null;
                    if (!TextUtils.isEmpty(response)) {
                        msgResp = new JSONObject(response).optJSONObject("msgResp");
                        // A response with no "msgResp" object leaves msgBody null, so it is
                        // reported as 900006 too.
                        if (msgResp != null) {
                            msgHeader = msgResp.optJSONObject("msgHeader");
                            msgBody = msgResp.optJSONObject("msgBody");
                        }
                        if (msgBody != null) {
                            result = msgBody.optString("result");
                        }
                    }
                    // All three objects must be present and result must be exactly "0". Any other
                    // result string, such as "1", goes to the else branch.
                    if (msgHeader != null && msgResp != null && msgBody != null && TextUtils.equals(result, "0")) {
                        String cmccAppId = msgBody.optString("cmccAppId");
                        String cmccAppKey = msgBody.optString("cmccAppKey");
                        // A pair is stored only when both id and key are non-empty. Otherwise any
                        // earlier entry for that operator stays in the map.
                        if (!TextUtils.isEmpty(cmccAppId) && !TextUtils.isEmpty(cmccAppKey)) {
                            StringPair stringPair = new StringPair(cmccAppId, cmccAppKey);
                            appCredentials.put("1", stringPair);
                        }

                        String ctccAppId = msgBody.optString("ctccAppId");
                        String ctccAppKey = msgBody.optString("ctccAppKey");
                        if (!TextUtils.isEmpty(ctccAppId) && !TextUtils.isEmpty(ctccAppKey)) {
                            StringPair stringPair = new StringPair(ctccAppId, ctccAppKey);
                            appCredentials.put("2", stringPair);
                        }

                        String cuccAppId = msgBody.optString("cuccAppId");
                        String cuccAppKey = msgBody.optString("cuccAppKey");

                        if (!TextUtils.isEmpty(cuccAppId) && !TextUtils.isEmpty(cuccAppKey)) {
                            StringPair stringPair = new StringPair(cuccAppId, cuccAppKey);
                            appCredentials.put("3", stringPair);
                        }
                        String ext = msgBody.optString("ext");
                        if (!TextUtils.isEmpty(ext)) {
                            // ext holds the CTCC verify id after the first ':' (up to ',') and its key after the last ':'
                            try {
                                // For example, ext "id:abc,key:xyz" gives idStart 2, idEnd 6 and
                                // keyStart 10, so the id is substring(3,6) = "abc" and the key is
                                // substring(11,14) = "xyz". If ',' is missing or comes before the
                                // first ':', the first substring throws and both verify values
                                // keep their previous contents.
                                int idStart = ext.indexOf(":");
                                int idEnd = ext.indexOf(",");
                                int keyStart = ext.lastIndexOf(":");
                                int keyEnd = ext.length();
                                verifyAppId = ext.substring(idStart + 1, idEnd);
                                verifyAppKey = ext.substring(keyStart + 1, keyEnd);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AspLog.w("AuthImpl", "ctcc requestId verity id key failed");
                            }

                        } else {
                            AspLog.w("AuthImpl", "ctcc requestId verity id key null");
                        }
                        // Set even when ext is absent or cannot be parsed, because the verify pair
                        // is optional for this success.
                        initialized = true;
                        MergeAuthHelper.getInstance().initResult(0);
                    } else {
                        // Any non-zero result is passed to initResult as an integer. A missing or
                        // non-numeric result is reported as 900006 by the handler below.
                        MergeAuthHelper.getInstance().initResult(Integer.parseInt(result));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    MergeAuthHelper.getInstance().initResult(900006);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread to read the SIM operator and build the signed request, then
     * posts it on the executor. A reply with result "0" either stores new credentials (checkFlag
     * "1") or keeps the current ones, and in both cases it continues to startSdk. Every failure
     * goes to tokenListener.
     */
    public void checkAppId(final Context context, final MergeAuthInterface.TokenListener tokenListener, final String type) {
        final String operator = DeviceInfo.getSimOperator(context);
        AspLog.i("AuthImpl", "sim operator " + operator);
        final int failedCode;
        String appId;
        String appKey;
        final String operatorTypeCode;
        if (appCredentials.isEmpty()) {
            AspLog.i("AuthImpl", "checkAppId get old id key null");
        }
        // With no stored pair, or an empty id or key, "1"/"1" is sent as the old credentials, so
        // the server still receives a value.
        StringPair stringPair = appCredentials.get(operator);
        if (stringPair != null) {
            appId = stringPair.getFirst();
            appKey = stringPair.getSecond();
        } else {
            appId = "1";
            appKey = "1";
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            appId = "1";
            appKey = "1";
            AspLog.i("AuthImpl", " checkAppId 2 get id key failed");
        }
        final String checkBody;
        // Only operator "2" with type "2" switches to the verify pair. Any operator other than "2"
        // and "3", including a null one, takes the code 900011 and type "1" branch.
        if (TextUtils.equals(operator, "2")) {
            if (TextUtils.equals(type, "2")) {
                appId = verifyAppId;
                appKey = verifyAppKey;
            }
            failedCode = 900013;
            operatorTypeCode = "2";
        } else if (TextUtils.equals(operator, "3")) {
            failedCode = 900012;
            operatorTypeCode = "3";
        } else {
            failedCode = 900011;
            operatorTypeCode = "1";
        }

        try {
            // The request is built before submitting the task, so a JSON error is reported at once
            // with 900002 and nothing is posted.
            checkBody = buildCheckRequest(appId, appKey, operatorTypeCode, type);
        } catch (JSONException e) {
            e.printStackTrace();
            AspLog.e("AuthImpl", "build checked params failed");
            notifyResult(900002, null, null, tokenListener);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = "https://tnc.aplusunion.com/tnc/client/threeFuse/check4appid";
                try {
                    postRequest(url, checkBody, new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            String result = String.valueOf(900006);
                            try {
                                JSONObject msgResp = null;
                                JSONObject msgHeader = null;
                                JSONObject msgBody = null;
                                if (!TextUtils.isEmpty(response)) {
                                    msgResp = new JSONObject(response).optJSONObject("msgResp");
                                    if (msgResp != null) {
                                        msgHeader = msgResp.optJSONObject("msgHeader");
                                        msgBody = msgResp.optJSONObject("msgBody");
                                    }
                                    if (msgBody != null) {
                                        result = msgBody.optString("result");
                                    }
                                }
                                if (msgResp != null && msgHeader != null && msgBody != null && TextUtils.equals(result, "0")) {
                                    String checkFlag = msgBody.optString("checkFlag");
                                    if (TextUtils.equals(checkFlag, "1")) {
                                        String appId = msgBody.optString("newAppId");
                                        String appKey = msgBody.optString("newAppKey");
                                        // New values for the operator "2" verify case go to the
                                        // verify pair instead of appCredentials. startSdk reads
                                        // them from there.
                                        if (TextUtils.equals(operator, "2") && TextUtils.equals(type, "2")) {
                                            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                                                verifyAppId = appId;
                                                verifyAppKey = appKey;
                                                startSdk(context, operator, type, tokenListener);
                                            } else {
                                                // Here and in the other failure calls of this
                                                // handler, the raw SIM operator string is passed as
                                                // operatorType, not operatorTypeCode.
                                                notifyResult(failedCode, null, operator, tokenListener);
                                            }

                                        } else if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                                            StringPair stringPair = new StringPair(appId, appKey);
                                            if (appCredentials.containsKey(operator)) {
                                                appCredentials.remove(operator);
                                            }
                                            // The new pair replaces any earlier entry for this
                                            // operator before startSdk reads it back.
                                            appCredentials.put(operator, stringPair);
                                            startSdk(context, operator, type, tokenListener);
                                        } else {
                                            notifyResult(failedCode, null, operator, tokenListener);
                                        }
                                    } else {
                                        // With any other checkFlag, the stored credentials are
                                        // used as they are. If there are none, startSdk reports
                                        // that operator's failure code.
                                        startSdk(context, operator, type, tokenListener);
                                    }
                                } else {
                                    // On a failed check, the server's result string is passed on
                                    // as the result code. It defaults to 900006 when the response
                                    // is empty or has no msgBody. A missing or non-numeric result
                                    // is reported as 900002 by the handler below.
                                    int resultCode = Integer.parseInt(result);
                                    notifyResult(resultCode, null, operator, tokenListener);
                                }
                                // Logged only when the handling above throws nothing.
                                AspLog.i("AuthImpl", "url " + url + " result " + result);
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                notifyResult(900002, null, operator, tokenListener);
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    AspLog.e("AuthImpl", "https failed ");
                    notifyResult(900002, null, operator, tokenListener);
                }
            }
        });
    }


    /**
     * Passing null key managers, trust managers and random source to init selects the platform
     * defaults. The resulting factory becomes the default for every later HttpsURLConnection in
     * the process, not only the ones this class opens.
     */
    private void initSslContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.getServerSessionContext().setSessionTimeout(0);
        sslContext.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    /**
     * Receives the raw body, which is null when the post fails.
     */
    interface ResponseCallback {
        void onResponse(String response) throws JSONException;
    }

    /**
     * Blocks until the response arrives and then calls callback on the same thread. The callback
     * always runs, even when post returns null.
     */
    private void postRequest(String url, String body, ResponseCallback callback) throws IOException, JSONException {
        callback.onResponse(post(new URL(url), body));
    }

    /**
     * Returns the body decoded as UTF-8 only for HTTP 200. A different status or an IOException
     * gives null. Connect and read each time out after 10000 ms. An empty or null body sends no
     * bytes.
     */
    private static String post(URL url, String body) {
        HttpsURLConnection connection;
        String response = null;
        InputStream inputStream = null;
        try {
            connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type",
                    "application/json");
            connection.connect();
            if (!TextUtils.isEmpty(body)) {
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body.getBytes("UTF-8"));
                outputStream.flush();
                outputStream.close();
            }
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            } else {
                AspLog.e("AuthImpl", "https failed code " + responseCode);
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            if (inputStream != null) {
                // Copies the stream in 1024-byte chunks until read returns -1, so bodies of any
                // length are collected whole.
                byte[] data = new byte[1024];
                int len;
                while ((len = inputStream.read(data)) != -1) {
                    result.write(data, 0, len);
                }
                connection.disconnect();
                response = result.toString("UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * Builds the nested msgReq, msgHeader and msgBody JSON for the config call. Empty system time,
     * uuid and model are replaced by placeholders, so both the body and the sign use the same
     * non-empty values.
     */
    private String buildConfigRequest() throws JSONException {
        String systemTime = DeviceInfo.getSystemTime();
        if (TextUtils.isEmpty(systemTime)) {
            systemTime = "1234";
        }
        String clientState = DeviceInfo.getUuid();
        if (TextUtils.isEmpty(clientState)) {
            clientState = "uuid";
        }

        String ua = Build.MODEL;
        if (TextUtils.isEmpty(ua))
            ua = "ua";
        JSONObject req = new JSONObject();
        JSONObject msgReq = new JSONObject();
        JSONObject msgHeader = new JSONObject();
        msgHeader.put("msgType", "config4appidReq");
        msgHeader.put("version", "1.0");
        msgHeader.put("appType", "100");
        msgHeader.put("appId", appId);

        JSONObject msgBody = new JSONObject();
        msgBody.put("systemTime", systemTime);
        msgBody.put("userIP", userIp);
        msgBody.put("userIMEI", userImei);
        msgBody.put("userIMSI", userImsi);
        msgBody.put("uaType", "1");
        msgBody.put("ua", ua);
        msgBody.put("packageName", this.packageName);
        msgBody.put("clientState", clientState);
        msgBody.put("ext", "key:1");
        // Sign type 1 covers the device identifiers, the ext value, the state, the time and the
        // package, with null in the four check-only slots. The host appKey is the last argument.
        String sign = ConstUtils.buildSign(1, userIp, ua, userImei, userImsi, "key:1", clientState, systemTime, packageName, null, null, null, null, this.appKey);

        msgBody.put("sign", sign);

        msgReq.put("msgHeader", msgHeader);
        msgReq.put("msgBody", msgBody);
        req.put("msgReq", msgReq);

        return req.toString();
    }


    /**
     * Has the same shape as buildConfigRequest but a different msgType. The body carries the old
     * id and key, the operator type code, and operType as capabilityType, and it leaves out IMEI,
     * IMSI and ua.
     */
    private String buildCheckRequest(String oldAppId, String oldAppKey, String operatorType, String operType) throws JSONException {
        String systemTime = DeviceInfo.getSystemTime();
        if (TextUtils.isEmpty(systemTime)) {
            systemTime = "1234";
        }
        String clientState = DeviceInfo.getUuid();
        if (TextUtils.isEmpty(clientState)) {
            clientState = "uuid";
        }

        String ua = Build.MODEL;
        if (TextUtils.isEmpty(ua)) {
            ua = "ua";
        }
        JSONObject req = new JSONObject();
        JSONObject msgReq = new JSONObject();
        JSONObject msgHeader = new JSONObject();
        msgHeader.put("msgType", "check4appidReq");
        msgHeader.put("version", "1.0");
        msgHeader.put("appType", "100");
        // The header always carries the host's appId field, not oldAppId.
        msgHeader.put("appId", appId);

        JSONObject msgBody = new JSONObject();
        msgBody.put("systemTime", systemTime);
        msgBody.put("userIP", userIp);
        msgBody.put("packageName", packageName);
        msgBody.put("clientState", clientState);
        msgBody.put("oldAppId", oldAppId);
        msgBody.put("oldAppKey", oldAppKey);
        msgBody.put("operatorType", operatorType);
        msgBody.put("ext", "key:1");
        msgBody.put("capabilityType", operType);
        // Sign type 2 passes null for ua, IMEI and IMSI and adds the old id, old key, operator
        // type and capability type ahead of the host appKey.
        String sign = ConstUtils.buildSign(2, userIp, null, null, null, "key:1",
                clientState, systemTime, packageName, oldAppId, oldAppKey, operatorType, operType, this.appKey);

        msgBody.put("sign", sign);

        msgReq.put("msgHeader", msgHeader);
        msgReq.put("msgBody", msgBody);
        req.put("msgReq", msgReq);

        return req.toString();
    }


    /**
     * Does nothing when the listener is null. Otherwise it builds the result on the UI thread, so
     * the listener always runs there. org.json removes a key that is put with a null value, so a
     * null token or operator type leaves that key out of the object.
     */
    static void notifyResult(final int resultCode, final String accessToken,
                              final String operatorType, final MergeAuthInterface.TokenListener tokenListener) {
        if (tokenListener == null) {
            return;
        }
        DeviceInfo.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("resultCode", resultCode);
                    jsonObject.put("accessToken", accessToken);
                    jsonObject.put("operatorType", operatorType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even if a put failed, in which case the listener may get an object with
                // fewer keys.
                tokenListener.getToken(jsonObject);
            }
        });
    }

    /**
     * Closes the auth pages of whichever helpers have been created. Each field holds only the
     * latest instance made by startSdk, and the fields are not cleared afterwards.
     */
    public void releaseHelpers() {
        if (cmccHelper != null) {
            cmccHelper.closeAuthPage();
        }

        if (ctccHelper != null) {
            ctccHelper.closeAuthorizationPage();
        }

        if (cuccHelper != null) {
            cuccHelper.closeAuthorizationPage();
        }
    }

    /**
     * Only the cmcc helper gets an SMS-page close on resume. Before startSdk has created it for
     * operator "1", this does nothing.
     */
    public void resume() {
        if (cmccHelper != null) {
            cmccHelper.closeSmsPage();
        }
    }
}

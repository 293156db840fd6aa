/*
 * Initializes the SDK on a background task in three network steps that must run in order. First it
 * fetches the server list, which sets the verification server; then it fetches the SDK config from
 * that server; then it posts the init request, built from the caller's app_id and app_secret plus
 * device and environment data. A successful init stores the session expiry, app token, clock
 * difference, uid and decoded supplier data through SdkManager, then reports 00000. Each outcome
 * reaches the caller through reportResult, and setRequestParam must be called before the task
 * runs.
 */
package org.ox.core.action;

import android.content.Context;

import java.util.HashMap;

import org.dalneza.BackgroundTask;
import org.json.JSONException;
import org.json.JSONObject;
import org.ox.base.OxRequestParam;
import org.ox.base.OxRequestResult;
import org.ox.core.SdkConfig;
import org.ox.core.SdkLogger;
import org.ox.core.net.HttpClient;
import org.ox.core.session.LoginFacade;
import org.ox.core.util.DeviceInfo;
import org.ox.core.util.EnvInfo;
import org.ox.core.util.JsonUtils;
import org.ox.core.util.PackageUtils;
import org.ox.core.util.StringUtils;
import org.ox.core.util.codec.CryptoUtils;
import org.ox.core.util.codec.Digest;
import org.ox.core.util.codec.IdGenerator;
import org.ox.core2.SdkManager;
import org.ox.face.OxNotifier;

/*
 初始化SDK，获取SDK启动必须参数
 */
public class InitTask extends BackgroundTask {
  /**
   * Holds the caller's init JSON in strData. It is parsed for the credentials and echoed back in
   * the result with them removed.
   */
  private OxRequestParam requestParam;
  private OxNotifier listener;

  public void setListener(OxNotifier notifier) {
    this.listener = notifier;
  }

  public void setRequestParam(OxRequestParam param) {
    this.requestParam = param;
  }

  @Override
  public void call(Object arg) {
    checkServersAndConfig();
  }

  /*
   获取服务器列表信息和SDK配置信息，两者任一失败，则返回初始化错误。
   */
  private void checkServersAndConfig() {
    boolean serverSuccess = fetchServerList();
    boolean configSuccess = true;
    // Config is fetched only after the server list, because its URL is built from the verification
    // server that step sets.
    if (serverSuccess) configSuccess = fetchSdkConfig();
    if (!serverSuccess || !configSuccess) {
      reportResult("10110", "Network request error.");
    } else {
      parseAndInit();
    }
  }

  private boolean fetchServerList() {
    boolean result = false;
    try {
      String url = "https://index.config-host.example:6002/server_list.html";
      String ret = new HttpClient().get(url).doRequest();
      if (!ret.equals("error")) {
        JSONObject jsonRt = JsonUtils.parse(ret);
        if (jsonRt != null) {
          String code = jsonRt.optString("code");
          // getJSONObject throws when server_address_list is absent, and the catch turns that into
          // a false return.
          JSONObject serverList = jsonRt.getJSONObject("server_address_list");
          if ("00000".equals(code)) {
            SdkConfig.verificationServer = serverList.optString("svc_verification");
            SdkConfig.reportServer = serverList.optString("svc_report");
          }
          // Success needs only a parseable body with a server list. The servers are updated only
          // for code 00000; otherwise the previous values stay.
          result = true;
        }
      }
    } catch (Exception e) {
      SdkLogger.writeError("InitThread", "ServerInfo result Exception", e);
    }
    return result;
  }

  private boolean fetchSdkConfig() {
    boolean result = false;
    String url = SdkConfig.withBaseUrl(SdkConfig.fetchConfigPath);
    String ret = new HttpClient().get(url).doRequest();
    try {
      if (!ret.equals("error")) {
        JSONObject jsonRt = JsonUtils.parse(ret);
        if (jsonRt != null) {
          JSONObject face = jsonRt.optJSONObject("face");
          if (face != null) {
            // StringUtils.orDefault is given the current value as the fallback, and optString
            // returns an empty string for a missing field. The float defaults render as text such
            // as 2048.0, which parseFloat reads back as 2048.
            String maxFileSize = "" + SdkConfig.faceFileMaxSize;
            maxFileSize = StringUtils.orDefault(face.optString("face_file_max_size"), maxFileSize);
            // A non-numeric value throws here; the catch returns false and init reports 10110,
            // keeping any limits assigned before the failure.
            SdkConfig.faceFileMaxSize = Long.parseLong(maxFileSize);

            String maxHeight = "" + SdkConfig.faceHeightMaxPx;
            maxHeight = StringUtils.orDefault(face.optString("face_height_px_max_size"), maxHeight);
            SdkConfig.faceHeightMaxPx = Float.parseFloat(maxHeight);
            String maxWidth = "" + SdkConfig.faceWidthMaxPx;
            maxWidth = StringUtils.orDefault(face.optString("face_width_px_max_size"), maxWidth);
            SdkConfig.faceWidthMaxPx = Float.parseFloat(maxWidth);
          }
          JSONObject sdkStatus = jsonRt.optJSONObject("sdk_status");
          if (sdkStatus != null) {
            SdkConfig.sdkStatus = StringUtils.orDefault(sdkStatus.optString("sdk_status"), "0");
          }
          JSONObject path = jsonRt.optJSONObject("path");
          SdkManager.updateApiPaths(path);
          result = true;
        }
      }
    } catch (Exception e) {
      SdkLogger.writeError("InitThread", "requestFetchConfig error", e);
    }
    return result;
  }

  /*
   检查公司提供的SDK初始化必须参数，并发送初始化请求
   */
  private void parseAndInit() {
    try {
      JSONObject data = JsonUtils.parse(requestParam.getStrData());
      if (data == null) {
        reportResult("00001", "Missing key parameters or parameter error.");
      } else {
        // The supplier SDK is initialised before init and again in saveInitData once new supplier
        // data arrives.
        LoginFacade.getInstance().initSupplierSdk();
        requestInit(data);
      }
    } catch (Exception e) {
      reportResult("00001", "Missing key parameters or parameter error.");
    }
  }

  /*
   发送初始化请求
   */
  private void requestInit(JSONObject data) {
    String url = SdkConfig.withBaseUrl(SdkManager.getUrl("path_sdk_init"));
    Context context = SdkManager.getInstance().getContext();
    HashMap<String, Object> map = new HashMap<>();
    String appId = data.optString("app_id");
    String appSecret = data.optString("app_secret");
    String deviceInfo = DeviceInfo.getDeviceInfo(context);
    String deviceId = DeviceInfo.getDeviceId();
    String envInfo = EnvInfo.getEnvInfo(context, SdkManager.getInstance().getTelephonyManager());
    String otherInfo = DeviceInfo.getOtherInfo(context);

    // Checked only after the device and environment data above are gathered. An empty id or secret
    // ends init with 00001 and stores nothing.
    if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(appSecret)) {
      reportResult("00001", "Missing key parameters or parameter error.");
      return;
    }
    SdkManager.putValue("app_id", appId);
    SdkManager.putValue("app_secret", appSecret);
    String uid = (String) SdkManager.getValue("uid");
    String currentTime = String.valueOf(System.currentTimeMillis());
    // The hash covers app id, secret and the same millisecond timestamp that is sent as
    // current_time; the secret itself is not put in the body.
    String appSignature = Digest.hash(appId + appSecret + currentTime);

    map.put("os_type", "a");
    map.put("bundle_id", SdkManager.getInstance().getContext().getPackageName());
    map.put("version", "2.0");
    map.put("app_id", appId);
    map.put("uid", uid == null || "".equals(uid) ? "" : uid);
    map.put("app_signature", appSignature);
    map.put("current_time", currentTime);
    map.put("request_id", IdGenerator.buildTimestampId());
    map.put("device_info", deviceInfo);
    map.put("client_other_info", otherInfo + "$$" + envInfo + "$$" + deviceId);
    map.put("supplier_tag", "Zw_Onekey_Total");
    map.put("package_sign", PackageUtils.getPackageSign(context));

    HttpClient client = new HttpClient();
    client.post(url).setJsonBody(new JSONObject(map).toString());
    String ret = client.doRequest();
    SdkLogger.writeInner("initSDk", "result received");
    JSONObject result = JsonUtils.parse(ret);

    if (result != null) {
      String code = result.optString("code");
      if ("00000".equals(code)) {
        // The caller is notified only once the token and expiry are stored, so a callback that
        // immediately issues a request sees them.
        saveInitData(result);
        reportResult("00000", "init success");
        onInitSuccess();
      } else {
        // A failing server code is passed on with no message.
        reportResult(code, null);
      }
    } else {
      // A reply that JsonUtils.parse cannot turn into an object reports 10110.
      reportResult("10110", null);
    }
  }
/*
 保存初始化返回的数据和运营商配置信息
 */
  private void saveInitData(JSONObject result) {
    String activeTime = result.optString("active_time");
    int serverTime = result.optInt("server_time", 0);
    String appToken = result.optString("app_token");
    String uid = result.optString("uid");

    SdkManager.putValue("isInited", true);
    // Stored as an absolute expiry in epoch seconds. With active_time 7200, the session counts as
    // valid for 7200 seconds from now, which ActionThread checks before each request.
    SdkManager.putValue("activeTime", (System.currentTimeMillis() / 1000) + Long.valueOf(activeTime));
    SdkManager.putValue("appToken", appToken);
    // serverTime is an int. Multiplying by 1000L makes the product a long, so epoch seconds do not
    // overflow when turned into milliseconds. For server_time 1000 and a local clock of 999500 ms,
    // the difference is 500.
    if (serverTime != 0) {
      // server_time is in seconds, the local clock and the stored difference in milliseconds; a
      // missing server_time yields a difference of 0.
      SdkManager.putValue("time_diff", Long.valueOf(serverTime * 1000L - System.currentTimeMillis()));
    } else {
      SdkManager.putValue("time_diff", Long.valueOf(0));
    }
    SdkManager.putValue("uid", uid);

    String secretData = result.optString("onekey_info");
    // onekey_info is decoded with CryptoUtils.decodeShiftedBase64 before parsing. If the result is
    // not JSON, the previous supplierData and aes_key stay in place.
    String supplierRt = CryptoUtils.decodeShiftedBase64(secretData);
    SdkLogger.writeInner("InitThread", "fetchOnKeyConfig result received");
    JSONObject jsonRt = JsonUtils.parse(supplierRt);
    if (jsonRt != null) {
      SdkManager.putValue("supplierData", jsonRt.toString());
      SdkManager.putValue("aes_key", jsonRt.optString("aes_key"));
      LoginFacade.getInstance().initSupplierSdk();
    }
    SdkManager.clearPhoneScript();
  }
/*
 初始化成功后的处理
 */
  private void onInitSuccess() {
    SdkManager.getInstance().startDebugLog();
  }
/*
 初始化结果的回调
 */
  private void reportResult(String code, String msg) {
    JSONObject result = new JSONObject();
    try {
      result.put("code", code);
      // org.json drops a key put with a null value, so results given a null msg carry only code.
      result.put("msg", msg);
      notifyResult(result);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void notifyResult(JSONObject result) {
    SdkLogger.debugTagged("oxInit", "result:" + result);
    // Falls back to the SDK-wide notifier when no listener was set, and keeps that fallback for
    // later calls.
    if (listener == null) listener = SdkManager.getInstance().getNotifier();
    if (listener != null) {
      JSONObject request = new JSONObject();
      try {
        // The caller's request is echoed back without app_id and app_secret; if strData is not
        // JSON, an empty object is echoed instead.
        request = new JSONObject(requestParam.getStrData());
        request.remove("app_id");
        request.remove("app_secret");
      } catch (Exception e) {
      }
      OxRequestParam param = new OxRequestParam();
      param.setActionType("init_sdk");
      param.setExtra(requestParam.getExtra());
      param.setStrData(request.toString());

      OxRequestResult requestResult = new OxRequestResult();
      requestResult.setActionType("init_sdk");
      requestResult.setStrData(result.toString());
      requestResult.setParam(param);

      listener.onActionResult(requestResult);
    } else {
      SdkLogger.debug("oxNotifier is null");
    }
  }
}

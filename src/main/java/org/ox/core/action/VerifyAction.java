/*
 * Performs one verification request over HTTP and stores its JSON result under the request id
 * before firing the SDK callback. execute validates the request's strData. sendRequest turns it
 * into a parameter map with common parameters, a carried-over SMS order id and a request_id.
 * postVerify sends that map as an encrypted POST whose asynchronous reply lands in handleResponse.
 * Order ids returned by verify_by_sms_start are kept in SdkManager so a later verify_by_sms_check
 * can send them back.
 */
package org.ox.core.action;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.base.OxRequestParam;
import org.ox.core.SdkConfig;
import org.ox.core.SdkLogger;
import org.ox.core.net.HttpClient;
import org.ox.core.net.RequestCallback;
import org.ox.core.util.ContextUtils;
import org.ox.core.util.JsonUtils;
import org.ox.core.util.StringUtils;
import org.ox.core2.SdkManager;

public class VerifyAction {
  private OxRequestParam param;
  private String requestId;

  public VerifyAction(String requestId, OxRequestParam param) {
    this.requestId = requestId;
    this.param = param;
  }

  /*
   鉴权任务执行的入口
   */
  public void execute() {
    if (validateParam()) {
      sendRequest();
    }
  }
  /*
   校验请求参数
   */
  private boolean validateParam() {
    try {
      JSONObject jsonRt = JsonUtils.parse(param.getStrData());
      // Data that does not parse as JSON is replaced by an object holding only request_id, so the
      // request still goes out; only an exception here fails with 10112.
      if (jsonRt == null) {
        jsonRt = new JSONObject();
        jsonRt.put("request_id", requestId);
        param.setStrData(jsonRt.toString());
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      replyError("10112", "JSON format error.");
      return false;
    }
  }

  /*
  根据action type 构造不同的请求地址，不同的参数，封装好请求信息，
  执行请求并处理返回结果
   */
  private void sendRequest() {
    String actionType = param.getActionType();
    // The endpoint path is looked up as path_ followed by the action type, for example
    // path_verify_by_sms_check.
    String url = SdkConfig.withBaseUrl(SdkManager.getUrl("path_" + param.getActionType()));
    HashMap<String, Object> map = (HashMap<String, Object>) JsonUtils.toMap(param.getStrData());
    if (map != null) {
      SdkManager.putCommonParams(map);
      addVerifyOrderId(actionType, map);
      // A request_id in the caller's data takes precedence; the task's own id is added only when
      // it is missing.
      if (map.get("request_id") == null) {
        map.put("request_id", requestId);
      }
      postVerify(url, map, null);
    } else {
      replyError("10112", "JSON format error.");
    }
  }
/*
 短信鉴权的verify order id的存储处理
 有些类别的返回字段中可能包含verify order id，SDK需要记录下来，并在其他任务字段中使用。
 */
  private void addVerifyOrderId(String actionType, HashMap<String, Object> map) {
    if ("verify_by_sms_check".equals(actionType)) {
      // Sends back the order id saved from an earlier verify_by_sms_start response.
      map.put("verify_order_id", SdkManager.getValue("param_sms_order_id"));
    }
  }

  private void saveOrderId(String actionType, String orderId) {
    if ("verify_by_sms_start".equals(actionType)) {
      SdkManager.putValue("param_sms_order_id", orderId);
    } else if ("verify_by_sai".equals(actionType)) {
      SdkManager.putValue("param_sai_order_id", orderId);
    }
  }

  /*
   网络访问鉴权任务
   */
  private void postVerify(String url, HashMap<String, Object> params, HashMap<String, byte[]> files) {
    final String actionType = param.getActionType();
    HttpClient client = new HttpClient();
    client.post(url);
    client.encryptBody(new JSONObject(params).toString());
    // The reply arrives through the callback. Any transport failure is reported as 10110, whatever
    // the error text.
    client.execute(new RequestCallback() {
      @Override
      public void onFailure(String code, String err) {
        SdkLogger.debugTagged("verifyAction", "error:" + err);
        JSONObject result = new JSONObject();
        try {
          result.put("code", "10110");
          result.put("msg", "Network request error.");
          replyResult(result);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onSuccess(String result) {
        handleResponse(result);
      }
    });
  }

  /*
   网络请求结果处理
   */
  private void handleResponse(String result) {
    try {
      SdkLogger.debugTagged("verifyAction", "type: " + param.getActionType() + " result received");
      JSONObject json = JsonUtils.parse(result);
      if (json != null) {
        // Codes 15001 and 15002 trigger an SDK refresh, and the caller gets 10110 instead of the
        // server's reply.
        if (json.optString("code").equals("15001") || json.optString("code").equals("15002")) {
          SdkManager.getInstance().refresh();
          replyError("10110", "Network request error.");
        } else {
          String orderId = json.optString("verify_order_id");
          // optString returns an empty string, never null, so an empty order id overwrites the saved
          // one; the saved tel is replaced only by a tel in the response.
          if (orderId != null) {
            saveOrderId(param.getActionType(), orderId);
          }
          String tel = json.optString("tel");
          if (!StringUtils.isEmpty(tel)) {
            ContextUtils.savePreference("spre_key_last_verifier_tel", tel);
          }
          replyResult(json);
        }
      } else {
        // A reply that does not parse reports 00031.
        replyError("00031", "verify failed.");
      }
    } catch (Exception e) {
      SdkLogger.logError("verifyAction", "JSON format error...", e);
      replyError("10110", "Network request error.");
    }
  }

  private void replyError(String code, String msg) {
    JSONObject result = new JSONObject();
    try {
      result.put("code", code);
      result.put("msg", msg);
      replyResult(result);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void replyResult(JSONObject result) {
    // Stored before notifyCallback so the callback can read the result by requestId.
    SdkManager.getInstance().getDataStore().putJson(requestId, result);
    SdkManager.getInstance().notifyCallback(requestId);
  }
}

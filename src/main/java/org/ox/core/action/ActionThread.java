/*
 * Runs one queued SDK request on a background task. It reads the request's parameters from the
 * shared data store by id, makes sure the SDK session is initialized and unexpired, then hands the
 * request to the one-key login handler or to VerifyAction. When the session is missing or expired,
 * it re-runs initialization with the stored app_init_params and resumes the request from the init
 * callback. Each failure path stores a JSON result under the request id and then fires the SDK
 * callback.
 */
package org.ox.core.action;

import org.dalneza.BackgroundTask;
import org.json.JSONException;
import org.json.JSONObject;
import org.ox.base.OxRequestParam;
import org.ox.base.OxRequestResult;
import org.ox.core.SdkLogger;
import org.ox.core.util.JsonUtils;
import org.ox.core2.SdkManager;
import org.ox.face.OxNotifier;

public class ActionThread extends BackgroundTask {
  private String requestId;

  public ActionThread(String requestId) {
    this.requestId = requestId;
  }

  @Override
  public void call(Object arg) {
    dispatchRequest(requestId);
  }

  /*
   判断网络请求参数并分发任务
   */
  public void dispatchRequest(String requestId) {
    // The parameters must already be stored under requestId when this task runs.
    OxRequestParam param = SdkManager.getInstance().getDataStore().getParam(requestId);
    String actionType = param.getActionType();

    try {
      if (actionType == null) {
        JSONObject jsonRt = new JSONObject();
        jsonRt.put("code", "-1");
        jsonRt.put("msg", "[actionType] request type is null");
        saveResultAndReply(requestId, jsonRt);
      } else {
        routeRequest(requestId, param);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void routeRequest(String requestId, OxRequestParam param) {
    if (!SdkManager.getInstance().isInited()) {
      restartSdk(requestId, param);
    } else {
      Object activeTime = SdkManager.getValue("activeTime");
      // activeTime is the expiry in epoch seconds that InitTask stores. The request runs directly
      // only while the current second is before it and an app token exists; otherwise
      // initialization is redone first.
      if (activeTime != null && (System.currentTimeMillis() / 1000) < (Long) activeTime && SdkManager.getValue("appToken") != null) {
        runAction(requestId, param);
      } else {
        restartSdk(requestId, param);
      }
    }
  }
/*
 不同类别的请求走不同的请求分支
 */
  private void runAction(String requestId, OxRequestParam param) {
    // verify_by_onekey goes to the device manager; every other action type becomes an HTTP call
    // through VerifyAction.
    if (param.getActionType().equals("verify_by_onekey")) {
      SdkManager.getInstance().getDeviceManager().handleLoginRequest(requestId);
    } else {
      VerifyAction action = new VerifyAction(requestId, param);
      action.execute();
    }
  }

  /*
   调用初始化请求
   */
  private void restartSdk(String requestId, OxRequestParam param) {
    SdkLogger.writeInner("ActionThread", "SDK restart...");
    try {
      OxRequestParam initParams = SdkManager.getInstance().getDataStore().getParam("app_init_params");
      if (initParams == null) {
        JSONObject jsonRt = new JSONObject();
        jsonRt.put("code", "-1");
        jsonRt.put("msg", "SDK initialization failed.");
        saveResultAndReply(requestId, jsonRt);
      } else {
        // The request resumes asynchronously from the init callback, which captures param and
        // requestId for that purpose.
        SdkManager.getInstance().startInit(initParams, new OxNotifier() {
          @Override
          public void onActionResult(OxRequestResult result) {
            onRestartResult(result, param, requestId);
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
/*
 初始化成功后，根据返回值判断是否可以发送认证一键登录任务
 */
  private void onRestartResult(OxRequestResult result, OxRequestParam param, String requestId) {
    try {
      SdkLogger.writeInner("ActionThread", "refreshSdk result:" + result.toString());
      JSONObject jsonInit = JsonUtils.parse(result.getStrData());
      if (jsonInit != null) {
        String code = jsonInit.optString("code");
        // Both 00000 and 1 count as a usable init. Any other code is stored as the request's own
        // result, so the caller sees the init failure code.
        if (code.equals("00000") || code.equals("1")) {
          runAction(requestId, param);
        } else {
          saveResultAndReply(requestId, jsonInit);
        }
      } else {
        JSONObject jsonRt = new JSONObject();
        jsonRt.put("code", "14023");
        jsonRt.put("msg", "SDK initialization failed.");
        saveResultAndReply(requestId, jsonRt);
      }
    } catch (Exception e) {
      JSONObject jsonRt = new JSONObject();
      try {
        jsonRt.put("code", "14023");
        jsonRt.put("msg", "SDK initialization failed.");
        saveResultAndReply(requestId, jsonRt);
      } catch (JSONException e1) {
        e1.printStackTrace();
      }
    }
  }

  private void saveResultAndReply(String requestId, JSONObject result) {
    // The result is stored before notifyCallback so the callback can read it by requestId.
    SdkManager.getInstance().getDataStore().putJson(requestId, result);
    SdkManager.getInstance().notifyCallback(requestId);
  }
}

/*
 * Receives callbacks from the WeChat SDK and turns login and share results into EventBus messages
 * for other parts of the app. onCreate hands the launching intent to the shared IWXAPI instance,
 * which calls back into onReq or onResp on this activity. onResp posts a message and closes the
 * activity. getAccessToken and getWeiXinUserInfo form a chained Volley flow: an authorization code
 * is exchanged for a token, and the token's success listener then requests the user's profile.
 */
package com.dorlaren.housework.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import base.WeChatToken;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.daltetix.uumall.AndroidApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import event.EventBusMessage;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    public static final String TAG = "WXEntryActivity";

    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this dispatch neither onReq nor onResp is ever called, and the activity would
        // stay open with nothing to show.
        AndroidApplication.iwxapi.handleIntent(getIntent(), this);

    }

	@Override
	public void onReq(BaseReq baseReq) {
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only login and share responses are handled; any other response type skips both branches
        // and simply reaches the final finish().
        if (baseResp instanceof SendAuth.Resp) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                String authCode = ((SendAuth.Resp) baseResp).code;

                Log.d(TAG, "onResp: code received");


                // Subscribers receive the one-time authorization code under 60001 and can pass it
                // to getAccessToken.
                EventBus.getDefault().post(new EventBusMessage(60001, authCode));
                finish();


                Log.i("WXTest", "wxentrycode received");
            } else {
                Log.i("WXTest", "wxentrycode = " + "cancle");
                // The SDK error code is sent as text, so an errCode of -4 arrives as the string
                // "-4".
                EventBus.getDefault().post(new EventBusMessage(60002, "" + baseResp.errCode));
            }

        } else if (baseResp instanceof SendMessageToWX.Resp) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {

                // Both share outcomes use 60003, and subscribers tell them apart only by the
                // payload "ok" or "cancle".
                EventBus.getDefault().post(new EventBusMessage(60003, "ok"));
                finish();


                Log.i("WXTest", "wxentrycode = " + "ok");
            } else {
                Log.i("WXTest", "wxentrycode = " + "cancle");
                EventBus.getDefault().post(new EventBusMessage(60003, "cancle"));
            }

        }
        // Every path through onResp ends here, so the activity closes whatever the result.
        finish();
    }


    /**
     * Builds the OAuth token URL around the given code. A non-empty response is parsed by Gson
     * into a WeChatToken, which starts the profile request. A failed request ends the chain
     * without posting anything.
     */
    public void getAccessToken(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + "YOUR_WECHAT_APP_ID"
                + "&secret=" + "YOUR_WECHAT_APP_SECRET"
                + "&code=" + code
                + "&grant_type=authorization_code&connect_redirect=1";
        StringRequest getAccessTokenRequest = new StringRequest(
                url, new Response.Listener<String>() {
            @Override
            //获取数据成功会调用这里
            public void onResponse(String response) {
                Log.e("------------->", "异步");


                if (!TextUtils.isEmpty(response)){
                    Log.d(TAG, "getAccessToken: response received");
                    WeChatToken token = new Gson().fromJson(response, WeChatToken.class);
                    if(token!=null) getWeiXinUserInfo(token);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        // Volley can cancel all requests carrying this tag at once through the queue's cancelAll.
        getAccessTokenRequest.setTag("WECHAT_ACCESS_TOKEN");
        //每一个请求都要加入请求队列
        AndroidApplication.getVolleyQueue().add(getAccessTokenRequest);
    }


    public void getWeiXinUserInfo(WeChatToken token) {
        // Both the access token and the openid from the same token response are needed to identify
        // whose profile is returned.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
                + token.getAccess_token() + "&openid=" + token.getOpenid();
        JsonObjectRequest getUserInfoRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject userInfo) {
                        //用户信息<userInfo>,自行处理

                        Log.d(TAG, "run: " + userInfo.toString());

                        try {
                            final String name = userInfo.getString("nickname");
                            // Takes the nickname's ISO-8859-1 bytes and reads them again as UTF-8.
                            // This recovers multi-byte characters such as Chinese when the
                            // response text was decoded as Latin-1.
                            String nickname = new String(name.getBytes("ISO-8859-1"), "utf-8");//获取微信昵称

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        getUserInfoRequest.setTag("WECHAT_USERINFO");
        AndroidApplication.getVolleyQueue().add(getUserInfoRequest);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }
}

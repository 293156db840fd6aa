/*
 * Follows a page's WeChat login request from the bridge call to the page callback. The app must
 * launch WeChat with a SendAuth request, and an answer delivered through WXEntryActivity must
 * reach the page as a javascript:onWxLogin(...) call. Success carries code 0 and the authorization
 * code; a refused login carries code -1 and the SDK error code as text.
 */
package com.daltetix.uumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorlaren.housework.wxapi.WXEntryActivity;
import com.dorlaren.housework.wxapi.WeChatAnswer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashWeChatLoginTest {
    private SplashActivity splash;

    @Before
    public void startWithConsent() {
        SharedPreferencesUtil.put("IM_LOGIN_FILE", "WarmPrompt", 1);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MJavaScriptInterface android = (MJavaScriptInterface) shadowOf(splash.webView).getJavascriptInterface("android");
        // Each test starts with the login already requested, naming onWxLogin as the page's
        // callback.
        android.wxLogin("{\"callback\":\"onWxLogin\"}");
    }

    private String pageAfterWeChatAnswers(SendAuth.Resp resp) {
        // Creating WXEntryActivity from the intent WeChatAnswer builds, then draining the looper,
        // lets the answer reach the splash's page before its last URL is read.
        Intent intent = WeChatAnswer.intentFor(resp);
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(splash.webView).getLastLoadedUrl();
    }

    @Test
    public void wxLoginAsksWeChatAndTheCodeReachesTheCallback() {
        // The launch is read from the application's shadow, not the splash's.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "081aBcDe";
        String script = pageAfterWeChatAnswers(resp);
        assertTrue(script, script.startsWith("javascript:onWxLogin('"));
        // The quotes are backslash-escaped because the JSON sits inside the script's single-quoted
        // string.
        assertTrue(script, script.contains("\\\"code\\\":0") && script.contains("\\\"data\\\":\\\"081aBcDe\\\""));
    }

    @Test
    public void aRefusedLoginReachesTheCallbackAsAFailure() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        String script = pageAfterWeChatAnswers(resp);
        assertTrue(script, script.startsWith("javascript:onWxLogin('"));
        // -4 is the value of ERR_AUTH_DENIED, passed through as text.
        assertTrue(script, script.contains("\\\"code\\\":-1") && script.contains("\\\"data\\\":\\\"-4\\\""));
    }
}

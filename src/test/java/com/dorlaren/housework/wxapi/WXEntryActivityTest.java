/*
 * Checks how WXEntryActivity turns WeChat SDK responses into EventBus messages and finishes
 * itself, and that its access-token call ends in user info. The test instance subscribes to the
 * default EventBus around each test and collects every EventBusMessage in posted, so assertions
 * see exactly what the activity posted during that test. Responses arrive through WeChatAnswer,
 * which builds the intent with the SDK's own code.
 */
package com.dorlaren.housework.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import event.EventBusMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import servers.WeChatOAuthServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Filled by onMessage in posting order; JUnit creates a new instance for each test, so every
     * test starts with an empty list.
     */
    private final List<EventBusMessage> posted = new ArrayList<>();

    @Subscribe
    public void onMessage(EventBusMessage message) {
        posted.add(message);
    }

    /**
     * Registering before each test and unregistering after keeps a finished test's instance from
     * receiving later posts.
     */
    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the intent for resp, checks that the manifest resolves it to an alias whose target is
     * WXEntryActivity, then launches the activity with it. The tests read posted right after this
     * returns, so the post must happen during setup.
     */
    private WXEntryActivity answer(BaseResp resp) {
        Intent intent = WeChatAnswer.intentFor(resp);
        // WeChat addresses <package>.wxapi.WXEntryActivity; the manifest's alias leads it here
        assertEquals(WXEntryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.targetActivity);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void authSuccessPostsTheCodeAndFinishes() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "081aBcDe";
        WXEntryActivity activity = answer(resp);

        assertEquals(1, posted.size());
        assertEquals(60001, posted.get(0).getEvent_code());
        assertEquals("081aBcDe", posted.get(0).getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void authFailurePostsTheErrorCode() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        WXEntryActivity activity = answer(resp);

        assertEquals(60002, posted.get(0).getEvent_code());
        // ERR_AUTH_DENIED is posted as its decimal text, -4, in place of an auth code.
        assertEquals("-4", posted.get(0).getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSuccessAndCancelPostOkAndCancle() {
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        answer(ok);
        SendMessageToWX.Resp cancel = new SendMessageToWX.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(cancel);

        // Both share answers post the same event code and differ only in the code text, in the
        // order they were answered.
        assertEquals(2, posted.size());
        assertEquals(60003, posted.get(0).getEvent_code());
        assertEquals("ok", posted.get(0).getCode());
        assertEquals(60003, posted.get(1).getEvent_code());
        assertEquals("cancle", posted.get(1).getCode());
    }

    @Test
    public void accessTokenLeadsToTheUserInfoOfThatToken() throws Exception {
        WeChatOAuthServer server = WeChatOAuthServer.start();
        try {
            // Built without running the lifecycle, so no response intent is handled; only the
            // token call is exercised.
            WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).get();
            activity.getAccessToken("081aBcDe");
            String userInfo = null;
            // Polls up to 200 rounds, each advancing the main looper by 50 ms and sleeping 50 ms,
            // until a WXEntryActivity log message starts with "run: "; the text after that prefix
            // is the user-info JSON.
            for (int i = 0; i < 200 && userInfo == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(WXEntryActivity.TAG)) {
                    if (item.msg.startsWith("run: ")) {
                        userInfo = item.msg.substring(5);
                    }
                }
            }
            // If no such message appeared, userInfo is still null and this construction fails the
            // test.
            JSONObject json = new JSONObject(userInfo);
            assertFalse(json.has("errcode"));
            assertTrue(json.getString("openid").startsWith("o"));
        } finally {
            server.stop();
        }
    }
}

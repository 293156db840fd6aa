/*
 * Drives a running page through a WeChat login and then a series of push broadcasts under
 * Robolectric, printing what each step causes. run first calls the page's android JavaScript
 * bridge to start login and prints the WeChat request it started. It then feeds a WeChat SDK
 * response back through WXEntryActivity, and when that response carries a code it exchanges the
 * code against a local OAuth server. Next it sends each configured push broadcast to the app's own
 * package, idles the main looper and prints the IM offline push token where relevant.
 * PageShadow.LOADED is the shared record of page scripts: each step notes its size before acting,
 * so print shows only that step's scripts.
 */
package com.daltetix.uumall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dorlaren.housework.wxapi.WXEntryActivity;
import com.dorlaren.housework.wxapi.WeChatAnswer;
import com.huawei.hms.support.api.push.PushReceiver;
import com.tencent.android.mzpush.MZPushMessageReceiver;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import servers.WeChatOAuthServer;

/**
 * AppRun's WeChat login and push steps. Settings (optional):
 * -Dwx.answer=code:CODE|error:ERRCODE|none  WeChat's answer to the page's android.wxLogin (default code:081aBcDe);
 * -Dapp.push="hw.token:T;hw.msg:JSON;mz.register:PUSHID;mz.click:TEXT"  the push channels' broadcasts, in order.
 */
final class WeChatAndPushSteps {
    /**
     * Entries are separated by semicolons and split on their first colon only, so a value such as
     * the JSON message may itself contain colons, but no value may contain a semicolon.
     */
    private static final String DEFAULT_PUSH = "hw.token:hw-0a1b2c;hw.msg:{\"content\":\"订单已发货\"};"
            + "mz.register:mz-3d4e5f;mz.click:优惠券到账";

    static void run(SplashActivity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String answer = System.getProperty("wx.answer", "code:081aBcDe");
        if (!"none".equals(answer)) {
            SendAuth.Resp resp = new SendAuth.Resp();
            // "error:-4" gives errCode -4 and no code, and "code:X" gives errCode 0 and code X.
            // Any other text gives errCode 0 with no code, so no token exchange follows. The text
            // after "error:" must parse as an integer.
            resp.errCode = answer.startsWith("error:") ? Integer.parseInt(answer.substring(6)) : 0;
            resp.code = answer.startsWith("code:") ? answer.substring(5) : null;
            // Recorded before the bridge call so print lists only the scripts the page ran during
            // this login.
            int before = PageShadow.LOADED.size();
            // The object registered under the name android is called directly, the way page script
            // would call it.
            MJavaScriptInterface android = (MJavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("android");
            android.wxLogin("{\"callback\":\"onWxLogin\"}");
            System.out.println("[page] android.wxLogin({\"callback\":\"onWxLogin\"})");
            // wxLogin must have started an activity here; its intent is the request to WeChat, and
            // its extras rebuild the SendAuth request whose scope is printed.
            Intent toWeChat = shadowOf(app).getNextStartedActivity();
            System.out.println("  opens WeChat: " + toWeChat.getComponent().flattenToShortString()
                    + " scope=" + new SendAuth.Req(toWeChat.getExtras()).scope);
            Intent callback = WeChatAnswer.intentFor(resp);
            System.out.println("[wechat] answers errCode=" + resp.errCode + " code=" + resp.code + " to " + callback.getComponent().getClassName());
            // setup takes the activity through its lifecycle with the callback intent as its
            // launch intent.
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
            // Runs the main-looper work posted while the response was handled, so the resulting
            // page scripts are in PageShadow.LOADED before print reads them.
            idle();
            System.out.println("  WXEntryActivity " + (entry.isFinishing() ? "finished" : "still open"));
            print(before);
            if (resp.code != null) {
                // The token exchange needs the local OAuth server running; the server is stopped
                // once the wait ends, whether or not user info arrived.
                WeChatOAuthServer server = WeChatOAuthServer.start();
                entry.getAccessToken(resp.code);
                // Polls up to 100 rounds, each advancing the main looper's clock by 100 ms and
                // sleeping 100 ms of real time, about ten seconds in all, until WXEntryActivity
                // logs its user info.
                for (int i = 0; i < 100 && !userInfoLogged(); i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                    Thread.sleep(100);
                }
                server.stop();
            }
        }
        // Each entry becomes one broadcast; an entry without a colon is skipped.
        for (String push : System.getProperty("app.push", DEFAULT_PUSH).split(";")) {
            int colon = push.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String kind = push.substring(0, colon).trim();
            String value = push.substring(colon + 1);
            Intent intent;
            // The four branches pick four actions, and any kind other than the first three,
            // including a misspelt one, is sent as an mz notification click.
            if (kind.equals("hw.token")) {
                intent = new Intent(PushReceiver.ACTION_TOKEN).putExtra("device_token", value).putExtra("belongId", "1");
            } else if (kind.equals("hw.msg")) {
                // The message JSON is sent as UTF-8 bytes, not as a string extra.
                intent = new Intent(PushReceiver.ACTION_PUSH_MESSAGE).putExtra("msg_data", value.getBytes(StandardCharsets.UTF_8));
            } else if (kind.equals("mz.register")) {
                intent = new Intent(MZPushMessageReceiver.ACTION_REGISTER).putExtra("push_id", value).putExtra("expire_time", 86400);
            } else {
                intent = new Intent(MZPushMessageReceiver.ACTION_MESSAGE).putExtra("method", "notification_clicked").putExtra("content", value);
            }
            int before = PageShadow.LOADED.size();
            // setPackage limits delivery to receivers in the app's own package.
            app.sendBroadcast(intent.setPackage(app.getPackageName()));
            idle();
            System.out.println("[push] " + kind + " " + value);
            TIMOfflinePushToken token = TIMManager.getInstance().getOfflinePushToken();
            if (kind.endsWith("token") || kind.endsWith("register")) {
                System.out.println("  IM offline push token: " + (token == null ? "none" : token.getBussid() + " / " + token.getToken()));
            }
            print(before);
        }
    }

    /**
     * Returns true at the first WeChat entry log message starting with "run: " and prints the rest
     * of it as user info. ShadowLog keeps earlier messages too, so a match from before this login
     * would also count.
     */
    private static boolean userInfoLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(WXEntryActivity.TAG)) {
            if (item.msg.startsWith("run: ")) {
                System.out.println("  WXEntryActivity user info: " + item.msg.substring(5));
                return true;
            }
        }
        return false;
    }

    /**
     * Prints the scripts added since index before; subList throws if LOADED has become shorter
     * than before.
     */
    private static void print(int before) {
        for (String script : PageShadow.LOADED.subList(before, PageShadow.LOADED.size())) {
            System.out.println("  page runs " + script);
        }
    }

    /**
     * Runs the main-looper tasks that are due now, without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

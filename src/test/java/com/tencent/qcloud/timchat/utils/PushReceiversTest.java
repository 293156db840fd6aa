/*
 * Sends push broadcasts to the app's own receivers and checks what they do with them. A channel
 * token is expected to reach the IM manager under the business id of its channel. A Huawei
 * pass-through message or a Meizu notification click is expected to become a script loaded into
 * the splash page's web view and to be re-broadcast within the package. A Huawei message that is
 * not JSON is expected to go no further than its own broadcast.
 */
package com.tencent.qcloud.timchat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.daltetix.uumall.SharedPreferencesUtil;
import com.daltetix.uumall.SplashActivity;
import com.huawei.hms.support.api.push.PushReceiver;
import com.tencent.android.mzpush.MZPushMessageReceiver;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Restricting the broadcast to this package means only the app's receivers get it, and idling
     * the main looper runs them before the caller asserts.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the preference, then builds and fully sets up the splash page, and returns its web
     * view's shadow so a test can read the last script loaded into it.
     */
    private ShadowWebView page() {
        SharedPreferencesUtil.put("IM_LOGIN_FILE", "WarmPrompt", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return shadowOf((WebView) splash.findViewById(com.daltetix.uumall.R.id.webview));
    }

    /**
     * Returns the first recorded broadcast with that action, or null. The record also holds the
     * broadcasts a test sent itself.
     */
    private Intent broadcastSent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void channelTokensAreReportedToIMWithTheirBusinessIds() {
        // The IM manager keeps only the latest token, so each channel is checked right after its
        // own broadcast.
        send(new Intent(PushReceiver.ACTION_TOKEN).putExtra("device_token", "hw-token-1").putExtra("belongId", "1"));
        TIMOfflinePushToken huawei = TIMManager.getInstance().getOfflinePushToken();
        assertEquals(4329, huawei.getBussid());
        assertEquals("hw-token-1", huawei.getToken());

        send(new Intent(MZPushMessageReceiver.ACTION_REGISTER).putExtra("push_id", "mz-push-1").putExtra("expire_time", 86400));
        TIMOfflinePushToken meizu = TIMManager.getInstance().getOfflinePushToken();
        assertEquals(4330, meizu.getBussid());
        assertEquals("mz-push-1", meizu.getToken());
    }

    @Test
    public void huaweiPassThroughReachesThePage() {
        ShadowWebView page = page();
        // The payload arrives as the UTF-8 bytes of a JSON object.
        send(new Intent(PushReceiver.ACTION_PUSH_MESSAGE)
                .putExtra("msg_data", "{\"content\":\"订单已发货\"}".getBytes(StandardCharsets.UTF_8)));
        // The content shows up in the script as JSON with backslash-escaped quotes, tagged as
        // pushType 2 and as pass-through.
        String script = page.getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:window.shell.silentMessageCallback('"));
        assertTrue(script, script.contains("\\\"json\\\":\\\"订单已发货\\\"") && script.contains("\\\"pushType\\\":2")
                && script.contains("\\\"passthrough\\\":true"));
        // The forwarded broadcast must be limited to this app's package.
        assertEquals(app.getPackageName(), broadcastSent(SplashActivity.MSG_PASSTHROUGH_ACTION).getPackage());
    }

    @Test
    public void huaweiMessageThatIsNotJsonIsDropped() {
        send(new Intent(PushReceiver.ACTION_PUSH_MESSAGE).putExtra("msg_data", "订单已发货".getBytes(StandardCharsets.UTF_8)));
        // This finds the test's own broadcast, so it only confirms the message was sent, while the
        // next line shows nothing was forwarded.
        assertNotNull(broadcastSent(PushReceiver.ACTION_PUSH_MESSAGE));
        assertNull(broadcastSent(SplashActivity.MSG_PASSTHROUGH_ACTION));
    }

    @Test
    public void meizuNotificationClickReachesThePage() {
        ShadowWebView page = page();
        // A click on a Meizu notification carries its text as content, and the page is expected to
        // get it as desc with pushType 3 and not as pass-through.
        send(new Intent(MZPushMessageReceiver.ACTION_MESSAGE).putExtra("method", "notification_clicked")
                .putExtra("content", "优惠券到账"));
        String script = page.getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:window.shell.silentMessageCallback('"));
        assertTrue(script, script.contains("\\\"desc\\\":\\\"优惠券到账\\\"") && script.contains("\\\"pushType\\\":3")
                && script.contains("\\\"passthrough\\\":false"));
        assertEquals(app.getPackageName(), broadcastSent(SplashActivity.MSG_NOTIFICATION_ACTION).getPackage());
    }
}

/*
 * Drives a page's QR-scan request through SplashActivity. The bridge call starts the permission
 * prompt, and answering it opens either the capture screen or the app settings. On grant, the
 * capture screen's image-pick request is answered with a generated QR picture, and its result is
 * handed back to the splash, which must call the page's callback with the decoded text. On deny,
 * the splash must open its own app-details settings page and show a toast.
 */
package com.daltetix.uumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.yanzhenjie.permission.PermissionActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityScanTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SplashActivity activity;

    @Before
    public void scanFromPage() {
        // Storing the consent flag first makes the splash skip the privacy dialog and load the
        // page with its bridge at once.
        SharedPreferencesUtil.put("IM_LOGIN_FILE", "WarmPrompt", 1);
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((MJavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("android"))
                .scanQRcode("{\"callback\":\"onScan\"}");
    }

    /**
     * Consumes the prompt intent and requires that the prompt asked for exactly two permissions.
     */
    private void answerPrompt(boolean grant) {
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(2, UpdateAndScanSteps.answerPrompt(activity, ask, grant).length);
    }

    @Test
    public void grantedScanSendsDecodedTextToPage() throws Exception {
        answerPrompt(true);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The result is later delivered against this same intent, so its request code and
        // zxingConfig extra are what the splash sees again.
        assertEquals(10001, scan.requestCode);
        assertNotNull(scan.intent.getSerializableExtra("zxingConfig"));

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The capture screen starts by asking to pick an image. Answering that pick with the
        // picture's file URI gives it a QR code to decode without a camera.
        Intent pick = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.fromFile(UpdateAndScanSteps.qrPicture("https://m.uumall.example/goods/42", folder.getRoot()));
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // The capture result is passed back by hand under the original request intent, and that
        // delivery is what calls the page.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        String script = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:onScan('"));
        assertTrue(script, script.contains("https://m.uumall.example/goods/42"));
    }

    @Test
    public void deniedScanOpensAppSettingsWithToast() {
        answerPrompt(false);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:com.daltetix.uumall"), settings.getData());
        assertEquals("没有权限无法扫描呦", ShadowToast.getTextOfLatestToast());
    }
}

package com.daltetix.uumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yanzhenjie.permission.PermissionActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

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
    private MJavaScriptInterface page;

    @Before
    public void start() {
        SharedPreferencesUtil.put("IM_LOGIN_FILE", "WarmPrompt", 1);
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        page = (MJavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("android");
    }

    /** The user answers the system's permission prompt that the request opens. */
    private void answerPrompt(boolean grant) {
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(asked);
        }
        shadowOf(activity).getNextStartedActivity();
        prompt.onRequestPermissionsResult(1, asked, new int[asked.length]);
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void grantedScanSendsDecodedTextToPage() throws Exception {
        page.scanQRcode("{\"callback\":\"onScan\"}");
        answerPrompt(true);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(10001, scan.requestCode);
        assertNotNull(scan.intent.getSerializableExtra("zxingConfig"));

        BitMatrix matrix = new QRCodeWriter().encode("https://m.uumall.example/goods/42", BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File picture = folder.newFile("qr.png");
        ImageIO.write(image, "png", picture);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        Intent pick = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        String script = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:onScan('"));
        assertTrue(script, script.contains("https://m.uumall.example/goods/42"));
    }

    @Test
    public void deniedScanOpensAppSettingsWithToast() {
        page.scanQRcode("{\"callback\":\"onScan\"}");
        answerPrompt(false);
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:com.daltetix.uumall"), settings.getData());
        assertEquals("没有权限无法扫描呦", ShadowToast.getTextOfLatestToast());
    }
}

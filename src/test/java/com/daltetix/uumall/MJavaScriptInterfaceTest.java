package com.daltetix.uumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;

import com.DeviceUtilx;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowViewConfiguration;

/** The main page's android object, answering through the page's callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class MJavaScriptInterfaceTest {

    private SplashActivity activity;
    private MJavaScriptInterface android;

    @Before
    public void start() {
        PageShadow.LOADED.clear();
        BaseWebViewActivity.isHomePage = false;
        SharedPreferencesUtil.put("IM_LOGIN_FILE", "WarmPrompt", 1);
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        android = (MJavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("android");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The JSON the page's callback receives. */
    private static JsonObject answer(String callback) {
        idle();
        return JsonParser.parseString(PageShadow.arg(PageShadow.lastCall(callback))).getAsJsonObject();
    }

    @Test
    public void versionAndDeviceInfo() {
        assertEquals("1.0", android.getVersionName());
        assertEquals("1", android.getVersionCode());
        android.getDeviceInfo("{\"callback\":\"onInfo\"}");
        JsonObject info = answer("onInfo");
        assertEquals("onInfo", info.getAsJsonObject("params").get("callback").getAsString());
        JsonObject data = info.getAsJsonObject("data");
        assertEquals(new HashSet<>(Arrays.asList("appSignature", "appName", "versionCode", "versionName",
                "packageName", "imei", "imsi", "num", "sn", "sim", "id", "mac", "country", "language",
                "screenHeight", "screenWidth", "RELEASE", "SDK_INT", "MODEL", "BRAND", "BOARD", "PRODUCT",
                "HOST", "TIME", "USER", "MANUFACTURER")), data.keySet());
        assertEquals("com.daltetix.uumall", data.getAsJsonObject("packageName").get("value").getAsString());
    }

    @Test
    public void detectsWeChatAndQq() {
        android.detectWXAppInstall("{\"callback\":\"onWx\"}");
        assertFalse(answer("onWx").get("data").getAsBoolean());
        android.detectQQAppInstall("{\"callback\":\"onQq\"}");
        assertFalse(answer("onQq").get("data").getAsBoolean());

        for (String name : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        android.detectWXAppInstall("{\"callback\":\"onWx\"}");
        assertTrue(answer("onWx").get("data").getAsBoolean());
        android.detectQQAppInstall("{\"callback\":\"onQq\"}");
        assertTrue(answer("onQq").get("data").getAsBoolean());
    }

    @Test
    public void openWindowModesSetTheFlags() {
        int[] flags = {
                Intent.FLAG_ACTIVITY_NEW_TASK,
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT,
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                0};
        for (int mode = 0; mode < flags.length; mode++) {
            android.openWindow("{\"callback\":\"onOpen\",\"url\":\"https://shop.example/p" + mode + "\",\"startMode\":" + mode + "}");
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(BaseWebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("https://shop.example/p" + mode, intent.getStringExtra("url"));
            assertEquals(flags[mode], intent.getFlags());
            assertEquals(mode, answer("onOpen").getAsJsonObject("params").get("startMode").getAsInt());
        }
    }

    @Test
    public void closeWindowFinishesAndAnswers() {
        android.closeWindow("{\"callback\":\"onClose\"}");
        assertTrue(activity.isFinishing());
        assertEquals(0, answer("onClose").get("code").getAsInt());
    }

    @Test
    public void statusBarColourAndLightText() throws InterruptedException {
        android.setStatusBar("{\"background\":\"#CF372C\",\"text\":true}");
        idle();
        assertEquals(0xFFCF372C, activity.getWindow().getStatusBarColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        android.setStatusBar("{\"background\":\"#FFFFFF\",\"text\":false}");
        idle();
        assertEquals(0xFFFFFFFF, activity.getWindow().getStatusBarColor());
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // the page's calls come on the bridge's own thread; a colour that can't be read leaves the bar as it is
        Thread bridge = new Thread(() -> android.setStatusBar("{\"background\":\"red-ish\"}"));
        bridge.start();
        bridge.join();
        idle();
        assertEquals(0xFFFFFFFF, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void homePageDecidesWhatBackDoes() {
        shadowOf(activity.webView).setCanGoBack(true);
        android.setHomePage("{\"callback\":\"onHome\",\"home\":false}");
        assertFalse(answer("onHome").getAsJsonObject("params").get("home").getAsBoolean());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        android.setHomePage("{\"callback\":\"onHome\",\"home\":true}");
        assertTrue(answer("onHome").getAsJsonObject("params").get("home").getAsBoolean());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bottomPaddingFollowsTheNavigationBar() {
        View page = (View) activity.webView.getParent();
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        android.test();
        idle();
        assertTrue(DeviceUtilx.getActionBarHeight(activity) > 0);
        assertEquals(DeviceUtilx.getActionBarHeight(activity), page.getPaddingBottom());
        ShadowViewConfiguration.setHasPermanentMenuKey(true);
        android.test();
        idle();
        assertEquals(0, page.getPaddingBottom());
    }

    @Test
    public void cacheSizeAndClearing() throws Exception {
        File cached = new File(activity.getCacheDir(), "page/a.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3000]);
        }
        android.getAppCache("{}");
        idle();
        assertEquals(Formatter.formatFileSize(activity, 3000), PageShadow.arg(PageShadow.lastCall("setCacheSize")));
        android.clearAppCache("{}");
        idle();
        assertFalse(cached.exists());
        assertTrue(shadowOf(activity.webView).wasClearCacheCalled());
        assertEquals(Formatter.formatFileSize(activity, 0), PageShadow.arg(PageShadow.lastCall("setCacheSize")));
    }

    @Test
    public void shareReachesTheListener() {
        android.share("{\"title\":\"t\"}");
        assertEquals("from android console logfrom android json{\"title\":\"t\"}", PageShadow.arg(PageShadow.lastCall("console.log")));
    }

    @Test
    public void performJsQuotesAwkwardStrings() {
        String awkward = "it's \"x\" \\ a\nb\r\t</script> 100% \u2028\u0001";
        JSUtilx.performJs(activity.webView, "f", awkward);
        String script = PageShadow.lastCall("f");
        assertEquals(awkward, PageShadow.arg(script));
        for (char c : new char[]{'\n', '\r', '<', '>', '%', '\u2028', '\u0001'}) {
            assertEquals(-1, script.indexOf(c));
        }
        assertEquals(2, script.split("(?<!\\\\)'", -1).length - 1);
    }
}

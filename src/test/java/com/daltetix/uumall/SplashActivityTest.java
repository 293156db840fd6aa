/*
 * Checks SplashActivity's start-up branches by reading the state it leaves behind: dialog
 * fragments by tag, the WebView's last loaded URL, intents queued for other screens, and the
 * stored WarmPrompt flag. The flag is read with a default of 0, so 0 means no consent was stored.
 * Consent can come from the splash's privacy dialog or from the PrivacyActivity policy page.
 * Declining leads to a second dialog that either returns to the first or finishes the activity.
 */
package com.daltetix.uumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.daltetix.uumall.privacy.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import base.UrlConst;

/** The start: privacy consent on the first run, the main page on later runs, the policy pages. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Runs the tasks queued on the main looper, so dialog fragments shown or dismissed by a
     * transaction are in place before a test looks for them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SplashActivity start() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        return activity;
    }

    private static Dialog dialog(SplashActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when the fragment is missing or no longer added, so a dismissed dialog
        // reads as null rather than as a stale Dialog.
        return fragment == null || !fragment.isAdded() ? null : fragment.getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunAsksConsentAndConfirmLoadsTheHomePage() {
        SplashActivity activity = start();
        Dialog v2 = dialog(activity, "privacy");
        assertEquals("温馨提示", text(v2, R.id.txt_title));
        assertEquals("不同意", text(v2, R.id.txt_cancle));
        assertEquals("同意", text(v2, R.id.txt_confirm));
        // Before consent, nothing has been loaded into the page.
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());

        Spanned content = (Spanned) ((TextView) v2.findViewById(R.id.txt_content)).getText();
        // The assertions rely on the spans coming back in text order: the registration agreement
        // first, the privacy policy second.
        ClickableSpan[] links = content.getSpans(0, content.length(), ClickableSpan.class);
        assertEquals("《星禾用户注册协议》", content.subSequence(content.getSpanStart(links[0]), content.getSpanEnd(links[0])).toString());
        assertEquals("《星禾隐私政策》", content.subSequence(content.getSpanStart(links[1]), content.getSpanEnd(links[1])).toString());
        // Tapping the policy link opens PrivacyActivity for result with request code 2 and the
        // policy address in the "url" extra.
        links[1].onClick(v2.findViewById(R.id.txt_content));
        ShadowActivity.IntentForResult policy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PrivacyActivity.class.getName(), policy.intent.getComponent().getClassName());
        assertEquals("http://portal.example/#/privacy", policy.intent.getStringExtra("url"));
        assertEquals(2, policy.requestCode);

        // Confirming must dismiss the dialog, store the flag as 1 and load the home URL.
        v2.findViewById(R.id.txt_confirm).performClick();
        idle();
        assertNull(dialog(activity, "privacy"));
        assertEquals(1, (int) SharedPreferencesUtil.get("IM_LOGIN_FILE", "WarmPrompt", 0));
        assertEquals(UrlConst.URL_HOME, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void declineAsksAgainThenReturnsOrCloses() {
        SplashActivity activity = start();
        dialog(activity, "privacy").findViewById(R.id.txt_cancle).performClick();
        idle();
        Dialog v3 = dialog(activity, "privacy_again");
        assertEquals("您需要同意本隐私政策\n才能继续使用软件", text(v3, R.id.txt_title));
        assertEquals("退出软件", text(v3, R.id.txt_cancle));
        assertEquals("再次查看", text(v3, R.id.txt_confirm));

        // Choosing to look again closes only the second dialog. The first is still there, since
        // its decline button is clicked again below, and declining on privacy_again a second time
        // finishes the activity.
        v3.findViewById(R.id.txt_confirm).performClick();
        idle();
        assertNull(dialog(activity, "privacy_again"));
        dialog(activity, "privacy").findViewById(R.id.txt_cancle).performClick();
        idle();
        dialog(activity, "privacy_again").findViewById(R.id.txt_cancle).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentedStartLoadsThePageAtOnce() {
        SharedPreferencesUtil.put("IM_LOGIN_FILE", "WarmPrompt", 1);
        SplashActivity activity = start();
        assertNull(dialog(activity, "privacy"));
        assertEquals(UrlConst.URL_HOME, shadowOf(activity.webView).getLastLoadedUrl());
        // The bridge is registered under the name "android", which the other tests use to make
        // page calls.
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("android") instanceof MJavaScriptInterface);
    }

    @Test
    public void policyPageContinueStoresConsentAndRestartsTheSplash() {
        SplashActivity splash = start();
        // open starts the policy page with the address in its "url" extra, and the page loads that
        // address into wb_View.
        PrivacyActivity.open(splash, "http://portal.example/#/privacy");
        Intent open = shadowOf(splash).getNextStartedActivity();
        PrivacyActivity policy = Robolectric.buildActivity(PrivacyActivity.class, open).setup().get();
        assertEquals("http://portal.example/#/privacy", shadowOf((WebView) policy.findViewById(R.id.wb_View)).getLastLoadedUrl());

        // Continue stores consent on the policy page itself, starts a fresh SplashActivity and
        // finishes with RESULT_OK.
        policy.findViewById(R.id.tv_goOn).performClick();
        assertEquals(1, (int) SharedPreferencesUtil.get("IM_LOGIN_FILE", "WarmPrompt", 0));
        assertEquals(SplashActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(policy).getResultCode());
        assertTrue(policy.isFinishing());

        // The result is handed to the splash by hand under the intent that opened the policy page.
        // RESULT_OK makes the old splash finish.
        shadowOf(splash).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void policyPageCloseCancels() {
        SplashActivity splash = start();
        PrivacyActivity.open(splash, "http://portal.example/#/service-term");
        Intent open = shadowOf(splash).getNextStartedActivity();
        PrivacyActivity policy = Robolectric.buildActivity(PrivacyActivity.class, open).setup().get();
        // Closing stores nothing and cancels. After the cancel result, the splash stays open with
        // its privacy dialog still showing.
        policy.findViewById(R.id.view_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(policy).getResultCode());
        assertEquals(0, (int) SharedPreferencesUtil.get("IM_LOGIN_FILE", "WarmPrompt", 0));
        shadowOf(splash).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertFalse(splash.isFinishing());
        assertTrue(dialog(splash, "privacy").isShowing());
    }
}

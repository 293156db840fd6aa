/*
 * Runs the app from SplashActivity under Robolectric and prints what a user would see. The consent
 * dialog is answered according to app.consent; then each bridge call listed in app.calls is
 * invoked on the page's "android" object by reflection, printing the call's return value, the
 * scripts the page ran and any activity it started. app.url replaces the home URL before the
 * activity is built.
 */
package com.daltetix.uumall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import base.UrlConst;

/** Starts the app from SplashActivity and prints what it shows; README "The app" gives the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class AppRun {

    /**
     * Calls are separated by semicolons; each is a bare method name or name:json, where the JSON
     * is passed as the single String argument.
     */
    private static final String DEFAULT_CALLS = "getVersionName;"
            + "getDeviceInfo:{\"callback\":\"onDeviceInfo\"};"
            + "detectWXAppInstall:{\"callback\":\"onWx\"};"
            + "setHomePage:{\"callback\":\"onHome\",\"home\":true};"
            + "setStatusBar:{\"background\":\"#CF372C\",\"text\":false};"
            + "getAppCache:{\"callback\":\"onCache\"};"
            + "openWindow:{\"callback\":\"onOpen\",\"url\":\"https://example.com/detail\",\"startMode\":2}";

    @Test
    public void run() throws Exception {
        // Must be set before buildActivity, because the splash screen reads the home URL during
        // setup.
        UrlConst.URL_HOME = System.getProperty("app.url", UrlConst.URL_HOME);
        // "yes", the default, accepts at once; "back" declines, then accepts from the second
        // dialog; "no" declines both times.
        String consent = System.getProperty("app.consent", "yes");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        idle();
        ShadowWebView page = shadowOf(activity.webView);

        printDialog("consent dialog", dialog(activity, "privacy"));
        if ("back".equals(consent) || "no".equals(consent)) {
            // Declining the first dialog brings up a second one tagged "privacy_again".
            dialog(activity, "privacy").findViewById(R.id.txt_cancle).performClick();
            idle();
            Dialog again = dialog(activity, "privacy_again");
            printDialog("second dialog", again);
            // "no" declines again and "back" confirms, which brings back the first dialog.
            int button = "no".equals(consent) ? R.id.txt_cancle : R.id.txt_confirm;
            System.out.println("[app] taps " + text(again, button));
            again.findViewById(button).performClick();
            idle();
            // A final decline closes the splash activity, so the run ends there.
            if (activity.isFinishing()) {
                System.out.println("[app] the app closes");
                return;
            }
            printDialog("consent dialog again", dialog(activity, "privacy"));
        }
        // Every path that did not end above accepts here, which loads the page.
        System.out.println("[app] taps " + text(dialog(activity, "privacy"), R.id.txt_confirm));
        dialog(activity, "privacy").findViewById(R.id.txt_confirm).performClick();
        idle();
        System.out.println("[app] page loaded: " + page.getLastLoadedUrl());

        // The bridge object is the one the activity registered under the name "android".
        MJavaScriptInterface android = (MJavaScriptInterface) page.getJavascriptInterface("android");
        for (String call : System.getProperty("app.calls", DEFAULT_CALLS).split(";")) {
            // Skips empty entries, such as one left after a trailing semicolon.
            if (call.trim().isEmpty()) {
                continue;
            }
            int colon = call.indexOf(':');
            String name = (colon < 0 ? call : call.substring(0, colon)).trim();
            // Records how many scripts had run, so only the scripts this call caused are printed
            // below.
            int before = PageShadow.LOADED.size();
            Object result;
            if (colon < 0) {
                // The no-argument or String overload is found by name; an unknown name throws
                // NoSuchMethodException, which ends the run.
                Method method = MJavaScriptInterface.class.getMethod(name);
                result = method.invoke(android);
            } else {
                Method method = MJavaScriptInterface.class.getMethod(name, String.class);
                result = method.invoke(android, call.substring(colon + 1));
            }
            // Work the call posted to the main thread runs before anything is printed.
            idle();
            System.out.println("[page] android." + name + (colon < 0 ? "()" : "(" + call.substring(colon + 1) + ")"));
            if (result != null) {
                System.out.println("  returns " + result);
            }
            UpdateAndScanSteps.run(activity);
            for (String script : PageShadow.LOADED.subList(before, PageShadow.LOADED.size())) {
                System.out.println("  page runs " + script);
            }
            // getNextStartedActivity takes one started intent off the shadow's queue per call, so
            // an activity started later shows up on a later iteration.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("  opens " + started.getComponent().getShortClassName() + " url="
                        + started.getStringExtra("url") + " flags=0x" + Integer.toHexString(started.getFlags()));
            }
        }
        // Final state: status bar colour in hex, the bottom padding of the WebView's parent, and
        // whether the main window is finishing.
        System.out.println("[app] status bar colour #" + Integer.toHexString(activity.getWindow().getStatusBarColor())
                + ", page bottom padding " + ((android.view.View) activity.webView.getParent()).getPaddingBottom()
                + (activity.isFinishing() ? ", the main window is closed" : ""));
        WeChatAndPushSteps.run(activity);
        // Drives the activity through pause, stop and destroy so teardown code runs too.
        controller.pause().stop().destroy();
    }

    private static void printDialog(String what, Dialog dialog) {
        System.out.println("[app] " + what + ":\n  title:   " + text(dialog, R.id.txt_title) + "\n  content: "
                + text(dialog, R.id.txt_content) + "\n  buttons: [" + text(dialog, R.id.txt_cancle) + "] ["
                + text(dialog, R.id.txt_confirm) + "]");
    }

    /**
     * Dialogs are found by fragment tag; an absent tag makes the cast result null and the
     * getDialog call throws.
     */
    private static Dialog dialog(SplashActivity activity, String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Runs everything queued on the main looper, so posted UI work has finished before the next
     * step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

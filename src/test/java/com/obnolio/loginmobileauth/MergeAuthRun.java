/*
 * Runs MergeAuthHelper's init and loginAuth once for each operator digit in the operators
 * property, against a local fusion config server, printing each step. For each SIM it opens
 * whichever login page appeared, LoginAuthActivity or else AspLoginActivity, taps login and prints
 * the result, and on success the number the token belongs to. It then releases the helpers and
 * reports whether the page closed. The server is stopped in finally even if a step throws.
 */
package com.obnolio.loginmobileauth;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmic.sso.sdk.activity.LoginAuthActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.FusionConfigServer;
import servers.OperatorNetwork;

/**
 * Example: MergeAuthHelper.init against the fusion config service, then loginAuth on a phone with
 * a China Mobile, a China Telecom and a China Unicom SIM in turn, tapping the login button of the
 * page that opens. -Dphone=<number>, -Doperators=<list of 1/2/3>, -DappId=, -DappKey=.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeAuthRun {

    @Test
    public void run() throws Exception {
        String number = System.getProperty("phone", "13912345678");
        String appId = System.getProperty("appId", "300012345601");
        String appKey = System.getProperty("appKey", "5f96247e91aaa7e2");
        String[] sims = {Phone.CHINA_MOBILE, Phone.CHINA_TELECOM, Phone.CHINA_UNICOM};
        FusionConfigServer server = FusionConfigServer.start();
        try {
            // Each digit indexes sims as digit minus '1', so "2" picks the second entry; only the
            // digits 1 to 3 are valid indexes.
            for (char operator : System.getProperty("operators", "123").toCharArray()) {
                System.out.println("== SIM " + sims[operator - '1'] + ", number " + number);
                Phone.set(sims[operator - '1'], number, true, true);
                System.out.println("init: " + Phone.init(appId, appKey));
                // A new reference for each SIM, so a result left over from an earlier SIM can't
                // satisfy this wait.
                final AtomicReference<JSONObject> result = new AtomicReference<>();
                MergeAuthHelper.getInstance().loginAuth(Phone.listener(result, new ArrayList<JSONObject>()));
                Phone.await(result);
                LoginAuthActivity cmccPage = Phone.open(LoginAuthActivity.class);
                // AspLoginActivity is looked up only when no LoginAuthActivity opened; otherwise
                // page stays null.
                AspLoginActivity page = cmccPage == null ? Phone.open(AspLoginActivity.class) : null;
                if (cmccPage != null) {
                    System.out.println("China Mobile page shows: " + texts(cmccPage.getWindow().getDecorView()));
                    cmccPage.findViewById(LoginAuthActivity.LOGIN_BUTTON_ID).performClick();
                } else if (page != null) {
                    System.out.println("login page shows: " + texts(page.getWindow().getDecorView()));
                    Phone.agreeAndLogin(page);
                }
                JSONObject answer = Phone.await(result);
                System.out.println("loginAuth: " + answer);
                // Only a result code of 0 comes with a token to decode; phoneOf reads which number
                // that token was issued for.
                if (answer != null && answer.optInt("resultCode", -1) == 0) {
                    System.out.println("token is for number " + OperatorNetwork.phoneOf(answer.optString("accessToken")));
                }
                // Released after every SIM, so the page that was shown can be checked as finishing
                // before the next SIM is set.
                MergeAuthHelper.getInstance().releaseHelpers();
                Activity shown = cmccPage != null ? cmccPage : page;
                if (shown != null) {
                    System.out.println("releaseHelpers, page closed: " + shown.isFinishing());
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Collects TextView texts depth-first as "[text] " pieces and skips empty ones. A TextView's
     * own children are not visited, and a view that is neither a TextView nor a ViewGroup yields
     * an empty string. A group holding texts A and B gives "[A] [B] ".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : "[" + text + "] ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}

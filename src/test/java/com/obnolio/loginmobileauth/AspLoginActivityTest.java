/*
 * Checks AspLoginActivity, the page that MergeAuthHelper's login opens for a CHINA_TELECOM SIM.
 * Before each test the fusion config server runs, Phone sets that SIM with both flags true, init
 * must return 0, loginAuth starts and the page is opened. answer holds the most recent listener
 * result and answers every result in order, so tests can check both what arrived and how many
 * times.
 */
package com.obnolio.loginmobileauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servers.FusionConfigServer;

/** The login page that a China Telecom SIM's login opens. */
@RunWith(RobolectricTestRunner.class)
public class AspLoginActivityTest {
    private FusionConfigServer server;
    /**
     * Phone.await reads answer, so tests clear it before waiting for a new result.
     */
    private final AtomicReference<JSONObject> answer = new AtomicReference<>();
    private final List<JSONObject> answers = new ArrayList<>();
    private AspLoginActivity page;
    private View root;

    @Before
    public void openPage() throws Exception {
        server = FusionConfigServer.start();
        Phone.set(Phone.CHINA_TELECOM, MergeAuthHelperTest.NUMBER, true, true);
        assertEquals(0, (int) Phone.init(MergeAuthHelperTest.APP, MergeAuthHelperTest.KEY));
        MergeAuthHelper.getInstance().loginAuth(Phone.listener(answer, answers));
        Phone.await(answer);
        page = Phone.open(AspLoginActivity.class);
        root = page.getWindow().getDecorView();
    }

    @After
    public void stopService() {
        server.stop();
    }

    @Test
    public void loginWithThePrivacyBoxUntickedOnlyAsksToAgree() throws Exception {
        ((View) Phone.find(root, TextView.class, "本机号码一键登录").getParent()).performClick();
        // The click is given 300 ms of real time, then the main looper runs its due tasks, before
        // the latest toast is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast());
        // No listener result at all shows that login did not start without agreement.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void loginWithoutAccessCodeReportsAndClearsTheLoading() throws Exception {
        // Each operator type gets its own page launched with that operatorType; answer is cleared
        // first so await returns this page's result.
        for (String operator : new String[] {"2", "3"}) {
            answer.set(null);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AspLoginActivity.class).putExtra("operatorType", operator);
            AspLoginActivity other = Robolectric.buildActivity(AspLoginActivity.class, intent).setup().get();
            Phone.agreeAndLogin(other);
            // Without an access code the result code depends on the operator type, and afterwards
            // the login button's parent is clickable again.
            assertEquals(operator.equals("2") ? 900010 : 900009, Phone.await(answer).getInt("resultCode"));
            assertTrue(((View) Phone.find(other.getWindow().getDecorView(), TextView.class, "本机号码一键登录").getParent()).isClickable());
        }
    }

    @Test
    public void clauseLinkOpensItsDialog() {
        TextView clause = (TextView) Phone.find(root, TextView.class, "登录即同意中国电信认证服务条款并使用本机号码登录");
        // getSpans returns the clickable spans overlapping characters 5 to 15; the first one is
        // clicked directly, as a tap on the link would be.
        ClickableSpan[] links = ((Spanned) clause.getText()).getSpans(5, 15, ClickableSpan.class);
        links[0].onClick(clause);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = (WebView) Phone.find(dialog.getWindow().getDecorView(), WebView.class, null);
        assertEquals("https://e.189.cn/sdk/agreement/detail.do?hidetop=true", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backReportsCancelOnce() throws Exception {
        // A back press is followed 500 ms later by its repeat, yet only one cancel result may
        // arrive, and the page finishes.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        page.dispatchKeyEvent(down);
        page.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 500, 1));
        Phone.await(answer);
        assertEquals(1, answers.size());
        assertEquals(900014, answers.get(0).getInt("resultCode"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void releaseHelpersClosesThePage() {
        // Releasing the helpers must finish the page that the login opened.
        MergeAuthHelper.getInstance().releaseHelpers();
        assertTrue(page.isFinishing());
    }
}

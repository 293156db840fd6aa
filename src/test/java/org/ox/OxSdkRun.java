/*
 * Runs the SDK end to end on a Robolectric device set from system properties, printing each
 * result, the SMS the platform sent and each login page's texts instead of asserting. Results
 * reach the test through the notifier into a queue. next pumps the main looper while polling that
 * queue, so callbacks posted there are delivered. The platform and fusion config servers start
 * first, and the SIM operator, line number and subscriber id come from ox.sim and ox.phone.
 */
package org.ox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ox.base.OxRequestResult;
import org.ox.core.session.LoginFacade;
import org.ox.core2.SdkManager;
import org.ox.face.OxNotifier;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import servers.OxPlatformServer;

/**
 * The org.ox SDK as a host app uses it: init2, an SMS verification (start, then check with the
 * code the platform sent), then one-key login twice (the operator's page, then the page of the
 * number cached for the SIM). Device: -Dox.sim=46000 (MCC+MNC), -Dox.phone=13812345678,
 * -Dox.tel=13912345678 (the number verified by SMS).
 */
@RunWith(RobolectricTestRunner.class)
public class OxSdkRun {
    /**
     * Every result the notifier hears, in order; next takes them one at a time.
     */
    private final BlockingQueue<OxRequestResult> results = new LinkedBlockingQueue<>();

    @Test
    public void run() throws Exception {
        OxPlatformServer platform = OxPlatformServer.start();
        servers.FusionConfigServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setSimOperator(System.getProperty("ox.sim", "46000"));
        telephony.setLine1Number(System.getProperty("ox.phone", "13812345678"));
        // The subscriber id starts with the same MCC+MNC as the SIM operator, so both agree on the
        // operator.
        telephony.setSubscriberId(System.getProperty("ox.sim", "46000") + "1234567890");
        telephony.setDataEnabled(true);

        SdkManager sdk = SdkManager.getInstance();
        // The app id and secret are the same as OxTestBase's APP_ID and APP_SECRET, which the
        // platform server accepts in OxSdkTest.
        sdk.init2(app, OxTestBase.param("init_sdk", "{\"app_id\":\"ox2026a8f3c1d9e07b45\",\"app_secret\":\"5f028d1fab8d6bee9ebfbb8adfad3b8e\"}"),
                new OxNotifier() {
                    @Override
                    public void onActionResult(OxRequestResult result) {
                        results.add(result);
                    }
                });
        print(next());

        sdk.submitRequest(OxTestBase.param("verify_by_sms_start", "{\"tel\":\"" + System.getProperty("ox.tel", "13912345678") + "\"}"));
        print(next());
        // The platform keeps each SMS as a number and a text; the last one belongs to this start.
        String[] sms = platform.smsOutbox.get(platform.smsOutbox.size() - 1);
        System.out.println("短信 -> " + sms[0] + ": " + sms[1]);
        // Keeps the first run of six digits: leading non-digits and everything after are dropped,
        // so "code 123456, valid" gives 123456.
        String code = sms[1].replaceAll("\\D*(\\d{6}).*", "$1");
        sdk.submitRequest(OxTestBase.param("verify_by_sms_check", "{\"sms_code\":\"" + code + "\"}"));
        print(next());

        for (int round = 0; round < 2; round++) {
            // Each round ticks the agreement, logs in, and closes the page before the next submit.
            sdk.submitRequest(OxTestBase.param("verify_by_onekey", "{\"window_type\":0}"));
            Activity page = OxTestBase.openedPage();
            System.out.println("页面 " + page.getClass().getSimpleName() + ": " + text(page, "umcsdk_text_title_name")
                    + " | " + text(page, "umcsdk_mobile_number") + " | " + text(page, "umcsdk_slogan_tv")
                    + " | " + text(page, "umcsdk_quick_login_text") + " | " + text(page, "umcsdk_login_agreement"));
            ((CheckBox) OxTestBase.view(page, "umcsdk_service_checkbox")).setChecked(true);
            OxTestBase.view(page, "umcsdk_login_btn_lay").performClick();
            print(next());
            LoginFacade.getInstance().release(); // the host closes the login page
            // Idling runs the work release posted to the main looper, so the print below shows
            // whether the page was finished.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("页面已关闭: " + page.isFinishing());
        }
        sdk.release();
        System.out.println("release: 日志调度 " + (org.ox.core2.ProfileManager.getInstance().isRunning() ? "运行中" : "已停止"));
    }

    private OxRequestResult next() throws InterruptedException {
        // Up to 400 rounds of a looper idle plus a 50 ms poll, about 20 s, before failing.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            OxRequestResult result = results.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no result");
    }

    private static String text(Activity page, String id) {
        return ((TextView) OxTestBase.view(page, id)).getText().toString();
    }

    private static void print(OxRequestResult result) {
        // Prints the action type and its raw JSON text.
        System.out.println(result.getActionType() + " -> " + result.getStrData());
    }
}

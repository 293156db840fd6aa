package org.ox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.obnolio.loginmobileauth.AspLoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ox.base.OxLoginThemeConfig;
import org.ox.core.session.LoginFacade;
import org.ox.ui.LoginDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import servers.FusionConfigServer;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest extends OxTestBase {
    /**
     * Set only by tests that start the server; stays null otherwise, which stopFusion checks.
     */
    private FusionConfigServer fusion;

    @After
    public void stopFusion() {
        if (fusion != null) {
            fusion.stop();
        }
    }

    /**
     * Submits a one-key request with no options and keeps only the result code.
     */
    private String code() throws Exception {
        return submit("verify_by_onekey", "{}").getString("code");
    }

    /**
     * A connected network of the given type, to install as the active one in the connectivity
     * shadow.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void prerequisitesAreCheckedInOrder() throws Exception {
        // Each step grants back what the previous one took, so each code shows which check fails:
        // no network-state permission gives 45005, no phone-state permission 45006, no active
        // network 45004, an ethernet network 45003, and wifi with mobile data off 45002.
        init();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals("45005", code());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("45006", code());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("45004", code());
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET));
        assertEquals("45003", code());
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(false);
        assertEquals("45002", code());
    }

    /** The operator's token becomes the number; next time the number cached for the SIM logs in. */
    @Test
    public void operatorTokenThenCachedNumberThenBack() throws Exception {
        // The second page in this test depends on the number cached by this first login, so the
        // steps must run in this order.
        fusion = FusionConfigServer.start();
        init();
        sdk.submitRequest(param("verify_by_onekey", "{\"window_type\":0}"));
        Activity page = openedPage();
        assertTrue(page instanceof LoginAuthActivity);
        // The number is shown masked, keeping the first three and last four digits.
        assertEquals("138****5678", ((TextView) view(page, "umcsdk_mobile_number")).getText().toString());
        ((CheckBox) view(page, "umcsdk_service_checkbox")).setChecked(true);
        view(page, "umcsdk_login_btn_lay").performClick();
        JSONObject result = next();
        assertEquals("00000", result.getString("code"));
        // The verified full number comes back under an empty key.
        assertEquals(PHONE, result.getString(""));

        // No window_type this time; with a number cached for the SIM, the action opens
        // AspLoginActivity instead.
        sdk.submitRequest(param("verify_by_onekey", "{}"));
        page = openedPage();
        assertTrue(page instanceof AspLoginActivity);
        assertEquals("138****5678", ((TextView) view(page, "umcsdk_mobile_number")).getText().toString());
        ((CheckBox) view(page, "umcsdk_service_checkbox")).setChecked(true);
        view(page, "umcsdk_login_btn_lay").performClick();
        result = next();
        assertEquals("00000", result.getString("code"));
        assertEquals(PHONE, result.getString(""));
        // This path also returns a non-empty verify token and an order bill starting with OB.
        assertTrue(result.getString("verify_token").length() > 0 && result.getString("order_bill").startsWith("OB"));

        // window_type 1 selects the dialog layout, recognised below by its half-transparent black
        // background: 0x80000000 is alpha 0x80 on black.
        sdk.submitRequest(param("verify_by_onekey", "{\"window_type\":1}"));
        page = openedPage();
        View pageRoot = ((ViewGroup) page.getWindow().getDecorView()).getChildAt(0);
        assertEquals(0x80000000, ((ColorDrawable) pageRoot.getBackground()).getColor()); // the dialog layout
        // Back goes through the window callback as a key-up, the way the system delivers it, and
        // the cancel comes back as 45009.
        page.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("45009", next().getString("code"));
    }

    @Test
    public void loginPageIsDressedByTheThemeAndOpensClauses() throws Exception {
        // The theme is set before the page is built so the page reads it; OxTestBase clears it
        // after the test.
        OxLoginThemeConfig theme = new OxLoginThemeConfig();
        theme.setNavText("手机号登录");
        theme.setNavColor(0xFF123456);
        theme.setLoginBtnText("确认登录");
        theme.setClauseOne("用户协议", "https://example.com/terms");
        LoginFacade.getInstance().setThemeConfig(theme);
        init("{}"); // registers the page manager; its init fails for want of app_id
        // The page is built by hand with the extras it reads: the masked number, operatorType 2
        // and an access code.
        android.content.Intent intent = new android.content.Intent(app, AspLoginActivity.class);
        intent.putExtra("secure_phone", "133****0000");
        intent.putExtra("operatorType", "2");
        intent.putExtra("accessCode", "code");
        Activity page = org.robolectric.Robolectric.buildActivity(AspLoginActivity.class, intent).setup().get();

        assertEquals("手机号登录", ((TextView) view(page, "umcsdk_text_title_name")).getText().toString());
        assertEquals(0xFF123456, ((ColorDrawable) view(page, "umcsdk_login_title_lay").getBackground()).getColor());
        assertEquals("133****0000", ((TextView) view(page, "umcsdk_mobile_number")).getText().toString());
        // The slogan comes from operatorType 2, not from the theme.
        assertEquals("中国电信提供认证服务", ((TextView) view(page, "umcsdk_slogan_tv")).getText().toString());
        assertEquals("确认登录", ((TextView) view(page, "umcsdk_quick_login_text")).getText().toString());
        TextView clauses = (TextView) view(page, "umcsdk_login_agreement");
        // The agreement line joins the operator's own clause with the theme's clause one.
        assertEquals("同意中国电信认证服务协议以及用户协议,请仔细阅读", clauses.getText().toString());

        Spanned text = (Spanned) clauses.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // One link per clause: the operator's and the theme's.
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            // Only the theme's clause is clicked, picked by the text its span covers.
            if ("用户协议".equals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())) {
                link.onClick(clauses);
            }
        }
        // Clicking a clause shows the SDK's LoginDialog, and the agreement box is ticked
        // afterwards.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((CheckBox) view(page, "umcsdk_service_checkbox")).isChecked());
    }
}

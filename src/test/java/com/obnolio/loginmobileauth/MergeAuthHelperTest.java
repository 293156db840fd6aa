/*
 * Checks MergeAuthHelper's init, loginAuth and verifyToken against a local fusion config server,
 * with Phone setting the device's SIM, number and two flags. Every test runs with the config
 * server up and ends by releasing the helpers and stopping the server. Results come through a
 * listener into answer, which is cleared before each later call so await returns that call's
 * result. assertToken then asks OperatorNetwork whether the token was issued for NUMBER to the
 * expected operator app id.
 */
package com.obnolio.loginmobileauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.sun.net.httpserver.HttpsServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.FusionConfigServer;
import servers.LocalHttpsServer;
import servers.OperatorNetwork;

@RunWith(RobolectricTestRunner.class)
public class MergeAuthHelperTest {
    /**
     * APP, KEY and NUMBER are also used by AspLoginActivityTest for its own login.
     */
    static final String APP = "300012345601";
    static final String KEY = "5f3c9a1d7e2b4c68";
    static final String NUMBER = "13912345678";

    private FusionConfigServer server;
    private final AtomicReference<JSONObject> answer = new AtomicReference<>();
    private final List<JSONObject> answers = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        server = FusionConfigServer.start();
    }

    @After
    public void stopService() {
        // Releasing comes first; as AspLoginActivityTest shows, it also finishes a login page left
        // open by the test.
        MergeAuthHelper.getInstance().releaseHelpers();
        server.stop();
    }

    @Test
    public void initFetchesTheOperatorIdsAndKeys() throws Exception {
        Phone.set(Phone.CHINA_MOBILE, NUMBER, true, true);
        assertEquals(0, (int) Phone.init(APP, KEY));
        assertTrue(MergeAuthHelper.getInstance().isInitialized());
    }

    @Test
    public void initPassesOnTheServiceRefusal() throws Exception {
        Phone.set(Phone.CHINA_MOBILE, NUMBER, true, true);
        // A different app id and a different key are each refused with their own code, and
        // afterwards the helper reports that it is not initialized.
        assertEquals(200101, (int) Phone.init("300012345699", KEY));
        assertEquals(200102, (int) Phone.init(APP, "another key"));
        assertFalse(MergeAuthHelper.getInstance().isInitialized());
    }

    @Test
    public void initWithAnUnreadableAnswerGives900006() throws Exception {
        // The config server is stopped so that an HTTPS server on the same address and port can
        // answer with HTML. init reports 900006 for that unreadable answer, and finally restarts
        // the real server so tearDown can stop it.
        server.stop();
        HttpsServer other = LocalHttpsServer.create(FusionConfigServer.ADDRESS, FusionConfigServer.PORT);
        other.createContext("/", exchange -> LocalHttpsServer.reply(exchange, 200, "text/html", "<html>维护中</html>"));
        other.start();
        try {
            Phone.set(Phone.CHINA_MOBILE, NUMBER, true, true);
            assertEquals(900006, (int) Phone.init(APP, KEY));
        } finally {
            other.stop(0);
            server = FusionConfigServer.start();
        }
    }

    @Test
    public void chinaMobileLogsInThroughItsPage() throws Exception {
        startLogin(Phone.CHINA_MOBILE, APP, KEY);
        LoginAuthActivity page = Phone.open(LoginAuthActivity.class);
        // The page shows the number masked, keeping its first three and last four digits.
        assertNotNull(Phone.find(page.getWindow().getDecorView(), TextView.class, "139****5678"));
        page.findViewById(LoginAuthActivity.LOGIN_BUTTON_ID).performClick();
        assertToken(Phone.await(answer), "1", "300011900101");
    }

    @Test
    public void chinaTelecomLogsInThroughTheLoginPage() throws Exception {
        assertToken(loginThroughLoginPage(Phone.CHINA_TELECOM, APP, KEY), "2", "8138110201");
    }

    @Test
    public void chinaUnicomLogsInThroughTheLoginPage() throws Exception {
        assertToken(loginThroughLoginPage(Phone.CHINA_UNICOM, APP, KEY), "3", "99166000000000000301");
    }

    @Test
    public void loginChecksNetworkThenSimThenMobileData() throws Exception {
        Phone.set(Phone.CHINA_MOBILE, NUMBER, true, true);
        assertEquals(0, (int) Phone.init(APP, KEY));
        // Each argument is evaluated before loginResult runs, so that Phone.set takes effect
        // first. Each flag and SIM combination then stops login at a different check with its own
        // code.
        assertEquals(900003, loginResult(Phone.set(null, NUMBER, false, false)));
        assertEquals(900005, loginResult(Phone.set(null, NUMBER, true, true)));
        assertEquals(900007, loginResult(Phone.set(Phone.CHINA_UNICOM, NUMBER, true, false)));
    }

    @Test
    public void verifyAnswersATokenForEachOperator() throws Exception {
        // Each row gives the SIM, the operatorType expected in the result and the operator app id
        // the token must be issued to; init is repeated for each SIM before verifyToken.
        String[][] cases = {{Phone.CHINA_MOBILE, "1", "300011900101"}, {Phone.CHINA_TELECOM, "2", "8138110202"},
                {Phone.CHINA_UNICOM, "3", "99166000000000000301"}};
        for (String[] sim : cases) {
            Phone.set(sim[0], NUMBER, true, true);
            assertEquals(0, (int) Phone.init(APP, KEY));
            answer.set(null);
            MergeAuthHelper.getInstance().verifyToken(Phone.listener(answer, answers));
            assertToken(Phone.await(answer), sim[1], sim[2]);
        }
    }

    @Test
    public void checkFlagOneReplacesTheOperatorPair() throws Exception {
        // The second app id and key lead to different operator app ids. verifyToken then runs on a
        // CHINA_TELECOM SIM without a new init and still gets the id that belongs to this pair.
        assertToken(loginThroughLoginPage(Phone.CHINA_UNICOM, "300012345602", "9be94ebf1ef5a13c"), "3", "99166000000000000313");
        answer.set(null);
        Phone.set(Phone.CHINA_TELECOM, NUMBER, true, true);
        MergeAuthHelper.getInstance().verifyToken(Phone.listener(answer, answers));
        assertToken(Phone.await(answer), "2", "8138110214");
    }

    /**
     * Sets the SIM with both flags true, requires init to return 0, starts loginAuth and waits
     * once, before any page is opened.
     */
    private void startLogin(String sim, String appId, String appKey) throws Exception {
        Phone.set(sim, NUMBER, true, true);
        assertEquals(0, (int) Phone.init(appId, appKey));
        MergeAuthHelper.getInstance().loginAuth(Phone.listener(answer, answers));
        Phone.await(answer);
    }

    /**
     * Used for the SIMs whose login goes through AspLoginActivity; the page must show the masked
     * number, and agreeing and logging in produces the result that is returned.
     */
    private JSONObject loginThroughLoginPage(String sim, String appId, String appKey) throws Exception {
        startLogin(sim, appId, appKey);
        AspLoginActivity page = Phone.open(AspLoginActivity.class);
        assertNotNull(Phone.find(page.getWindow().getDecorView(), TextView.class, "139****5678"));
        Phone.agreeAndLogin(page);
        return Phone.await(answer);
    }

    /**
     * Callers pass the value of a Phone.set call, so the SIM change happens before answer is
     * cleared and loginAuth runs.
     */
    private int loginResult(Object phone) throws Exception {
        answer.set(null);
        MergeAuthHelper.getInstance().loginAuth(Phone.listener(answer, answers));
        return Phone.await(answer).getInt("resultCode");
    }

    /** 0 with a token the operator issued for this number to the app id it was asked with. */
    private static void assertToken(JSONObject result, String operatorType, String operatorAppId) {
        // optInt's default of -1 makes a missing resultCode fail too, and the whole result becomes
        // the failure message.
        assertEquals(result.toString(), 0, result.optInt("resultCode", -1));
        assertEquals(operatorType, result.optString("operatorType"));
        assertTrue(result.toString(), OperatorNetwork.issuedTo(result.optString("accessToken"), operatorAppId, NUMBER));
    }
}

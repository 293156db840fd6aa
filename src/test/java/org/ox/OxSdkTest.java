/*
 * Checks init and the SMS actions against the platform server. It covers what a successful init
 * stores, and the codes init gives for a wrong secret, a missing app id and a stopped server. It
 * also checks that an SMS check is matched to the code its start sent, and that an expired token
 * makes the next action init again first.
 */
package org.ox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ox.core.util.ContextUtils;
import org.ox.core2.SdkManager;
import org.robolectric.RobolectricTestRunner;

import servers.OxPlatformServer;

@RunWith(RobolectricTestRunner.class)
public class OxSdkTest extends OxTestBase {

    @Test
    public void initStoresTokenUidAndKeys() throws Exception {
        JSONObject result = init();
        assertEquals("init success", result.getString("msg"));
        assertTrue(sdk.isInited());
        assertEquals(32, ((String) SdkManager.getValue("appToken")).length());
        assertEquals(10, ((String) SdkManager.getValue("uid")).length());
        assertEquals("k7Jk3mC3bS9nV9tE", sdk.getAesKey());
        assertTrue(((String) SdkManager.getValue("supplierData")).contains("supplier_app_id"));
        assertTrue(Math.abs((Long) SdkManager.getValue("time_diff")) < 60000); // server_time is in seconds
    }

    @Test
    public void initReportsServerAndLocalErrors() throws Exception {
        // A wrong secret gives 11002, a missing app_id 00001, and a stopped server 10110.
        assertEquals("11002", init("{\"app_id\":\"" + APP_ID + "\",\"app_secret\":\"wrong\"}").getString("code"));
        assertEquals("00001", init("{\"app_secret\":\"" + APP_SECRET + "\"}").getString("code"));
        OxPlatformServer.stop();
        try {
            assertEquals("10110", init("{\"app_id\":\"" + APP_ID + "\",\"app_secret\":\"" + APP_SECRET + "\"}").getString("code"));
        } finally {
            // Restarted in finally so the last check here and later tests still reach a server.
            OxPlatformServer.start();
        }
        // the request inits first and runs once the token is stored
        assertEquals("00000", submit("verify_by_sms_start", "{\"tel\":\"13912345678\"}").getString("code"));
    }

    @Test
    public void smsCheckUsesTheOrderOfTheStart() throws Exception {
        init();
        JSONObject start = submit("verify_by_sms_start", "{\"tel\":\"13912345678\"}");
        assertEquals("00000", start.getString("code"));
        String[] sms = platform.smsOutbox.get(platform.smsOutbox.size() - 1);
        assertEquals("13912345678", sms[0]);
        String code = sms[1].replaceAll("\\D*(\\d{6}).*", "$1");

        // The right code with a leading x is refused with 12002, and the plain code then passes.
        assertEquals("12002", submit("verify_by_sms_check", "{\"sms_code\":\"x" + code + "\"}").getString("code"));
        JSONObject check = submit("verify_by_sms_check", "{\"sms_code\":\"" + code + "\"}");
        assertEquals("00000", check.getString("code"));
        assertEquals("13912345678", check.getString("tel"));
        // A passed check also saves the number under the last-verifier key.
        assertEquals("13912345678", ContextUtils.loadString("spre_key_last_verifier_tel"));
    }

    @Test
    public void expiredTokenRunsInitBeforeTheAction() throws Exception {
        init();
        String token = (String) SdkManager.getValue("appToken");
        // activeTime is compared in seconds; one second in the past makes the stored token
        // expired.
        SdkManager.putValue("activeTime", System.currentTimeMillis() / 1000 - 1);
        int inits = platform.initCount;
        assertEquals("00000", submit("verify_by_sms_start", "{\"tel\":\"13912345678\"}").getString("code"));
        // Exactly one extra init ran, and it replaced the token.
        assertEquals(inits + 1, platform.initCount);
        assertTrue(!token.equals(SdkManager.getValue("appToken")));
    }
}

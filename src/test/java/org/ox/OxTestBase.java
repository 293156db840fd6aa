/*
 * Gives each test a fresh device, a running platform server and helpers that drive the SDK as a
 * host would. setUpDevice starts the server, grants both permissions and sets a ready SIM with
 * operator, number and subscriber id. It also empties the data store. init and submit call the SDK
 * with a notifier that queues each result, and next pumps the main looper until one arrives.
 * openedPage turns the last started intent into a live activity, view finds its widgets by
 * resource name, and after each test the theme singletons are reset.
 */
package org.ox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.obnolio.loginmobileauth.MergeAuthHelper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.ox.base.OxRequestParam;
import org.ox.base.OxRequestResult;
import org.ox.core.session.LoginFacade;
import org.ox.core2.SdkManager;
import org.ox.face.OxNotifier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import servers.OxPlatformServer;

/** A device with a China Mobile SIM and mobile data, the platform server, and the host's notifier. */
public abstract class OxTestBase {
    static final String APP_ID = "ox2026a8f3c1d9e07b45";
    static final String APP_SECRET = "5f028d1fab8d6bee9ebfbb8adfad3b8e";
    static final String PHONE = "13812345678";
    /**
     * Starts with the same MCC+MNC the SIM operator is set to.
     */
    static final String IMSI = "460001234567890";

    /**
     * Results are taken in arrival order, so a result a test never reads is returned by its
     * following next.
     */
    final BlockingQueue<OxRequestResult> results = new LinkedBlockingQueue<>();
    Application app;
    OxPlatformServer platform;
    /**
     * Every test shares one SDK singleton, which is why the store is cleared before each.
     */
    SdkManager sdk = SdkManager.getInstance();

    @Before
    public void setUpDevice() throws Exception {
        platform = OxPlatformServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("46000");
        shadowOf(telephony).setLine1Number(PHONE);
        shadowOf(telephony).setSubscriberId(IMSI);
        shadowOf(telephony).setDataEnabled(true);
        sdk.getDataStore().clear(); // a new process starts with an empty store
    }

    /** The process ends: the singletons the SDK dressed go back to their defaults. */
    @After
    public void resetSingletons() {
        LoginFacade.getInstance().setThemeConfig(null);
        MergeAuthHelper.getInstance().setAuthUIConfig(null);
    }

    static OxRequestParam param(String actionType, String strData) {
        OxRequestParam param = new OxRequestParam();
        param.setActionType(actionType);
        param.setStrData(strData);
        return param;
    }

    JSONObject init(String strData) throws Exception {
        // Each call hands init2 a new notifier feeding the same queue and returns the first result
        // heard.
        sdk.init2(app, param("init_sdk", strData), new OxNotifier() {
            @Override
            public void onActionResult(OxRequestResult result) {
                results.add(result);
            }
        });
        return next();
    }

    JSONObject init() throws Exception {
        // Fails at once unless init succeeds, so callers build on a ready SDK.
        JSONObject result = init("{\"app_id\":\"" + APP_ID + "\",\"app_secret\":\"" + APP_SECRET + "\"}");
        assertEquals("00000", result.getString("code"));
        return result;
    }

    JSONObject submit(String actionType, String strData) throws Exception {
        Thread.sleep(2); // request ids are the submit time in ms
        sdk.submitRequest(param(actionType, strData));
        return next();
    }

    /** The next result the host hears, while the main looper runs. */
    JSONObject next() throws Exception {
        // Up to 300 rounds, about 15 s; idling first lets callbacks posted to the main looper run
        // before each poll.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            OxRequestResult result = results.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                // The result's text is JSON and is parsed for the caller.
                return new JSONObject(result.getStrData());
            }
        }
        throw new AssertionError("no result");
    }

    /** Builds the activity the code last started, as the system would. */
    static Activity openedPage() throws Exception {
        // Polls the same way for about 15 s; each call consumes one started intent, so two starts
        // need two calls.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                @SuppressWarnings("unchecked")
                Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
                // The class named in the intent is built with that intent and taken through
                // setup's create, start and resume.
                return Robolectric.buildActivity(type, intent).setup().get();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no page opened");
    }

    static View view(Activity page, String name) {
        // The id is looked up by name in the page's own package; an unknown name gives id 0.
        return page.getWindow().getDecorView().findViewById(page.getResources().getIdentifier(name, "id", page.getPackageName()));
    }
}

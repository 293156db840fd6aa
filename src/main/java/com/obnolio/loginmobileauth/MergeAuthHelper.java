package com.obnolio.loginmobileauth;

import android.content.Context;

import com.obnolio.loginmobileauth.Utils.AspLog;
import com.obnolio.loginmobileauth.Utils.CustomViewConfig;
import com.obnolio.loginmobileauth.Utils.DeviceInfo;
import com.obnolio.loginmobileauth.View.UIConfig;

import java.util.HashMap;


/**
 * Entry point of the one-key login: init fetches the operator ids and keys through AuthImpl,
 * loginAuth and verifyToken run the operator flows. Results that the login page reports later
 * reach the listener of the last loginAuth through authResult.
 */
public class MergeAuthHelper {
    /**
     * Process-wide instance. It holds only the application context.
     */
    private static MergeAuthHelper instance;

    private Context context;
    private AuthImpl authImpl;
    private MergeAuthInterface.InitListener initListener;
    private MergeAuthInterface.TokenListener tokenListener;
    private UIConfig authUIConfig;
    private HashMap<String, CustomViewConfig> customViewConfigList;
    private int connTimeout = 5000;
    private int readTimeout = 5000;
    private int totalTimeout = 10000;

    private MergeAuthHelper() {
    }

    /**
     * synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized MergeAuthHelper getInstance() {
        if (instance == null) {
            instance = new MergeAuthHelper();
        }
        return instance;
    }

    public void init(Context context, String appId, String appKey, MergeAuthInterface.InitListener listener) {
        // The application context keeps the singleton from holding an Activity.
        this.context = context.getApplicationContext();
        this.initListener = listener;
        // The first init builds AuthImpl. Later calls release the old ids and keys and
        // reinitialise the same object.
        if (authImpl == null) {
            authImpl = new AuthImpl(this.context, appId, appKey);
        } else {
            authImpl.release();
            authImpl.init(this.context, appId, appKey);
        }
        // Fetching starts here, and the outcome comes back through initResult.
        authImpl.initWithPackage(this.context.getPackageName());
    }

    /**
     * Called by AuthImpl on its executor thread; the listener hears it on the UI thread.
     */
    public void initResult(final int code) {
        AspLog.i("MergeAuthHelper", "init result " + code);
        // Read once, so a later init that swaps the listener does not change who hears this
        // result.
        final MergeAuthInterface.InitListener listener = initListener;
        // With no listener the result is only logged.
        if (listener == null) {
            return;
        }
        DeviceInfo.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.initResult(code);
            }
        });
    }

    public boolean isInitialized() {
        // False before the first init.
        return authImpl != null && authImpl.isInitialized();
    }

    public void loginAuth(MergeAuthInterface.TokenListener listener) {
        // Stored before the check, so the early error below reaches this listener.
        tokenListener = listener;
        if (authImpl == null) {
            // 900006 is sent when init was never called.
            authResult(900006, null, null);
            return;
        }
        authImpl.login(context, listener);
    }

    public void verifyToken(MergeAuthInterface.TokenListener listener) {
        if (authImpl == null) {
            // Only this error path replaces tokenListener. A normal verify leaves the loginAuth
            // listener in place for authResult.
            tokenListener = listener;
            authResult(900006, null, null);
            return;
        }
        authImpl.verifyToken(context, listener);
    }

    /**
     * Delivers a result of the login page to the listener of the last loginAuth, in the same form
     * as AuthImpl's own results.
     */
    public void authResult(int resultCode, String accessToken, String operatorType) {
        // After release, or before any loginAuth, the listener passed here is null.
        AuthImpl.notifyResult(resultCode, accessToken, operatorType, tokenListener);
    }

    /**
     * Closes the operator pages that are open.
     */
    public void releaseHelpers() {
        if (authImpl != null) {
            authImpl.releaseHelpers();
        }
    }

    /**
     * Clears the fetched ids and keys; init must run again before the next login.
     */
    public void release() {
        // authImpl itself is kept, so the next init reuses it.
        if (authImpl != null) {
            authImpl.release();
        }
        // Page results that arrive after release have no listener.
        tokenListener = null;
    }

    public UIConfig getAuthUIConfig() {
        // Built lazily with the builder's defaults when none was set.
        if (authUIConfig == null) {
            authUIConfig = new UIConfig.Builder().build();
        }
        return authUIConfig;
    }

    public void setAuthUIConfig(UIConfig config) {
        authUIConfig = config;
    }

    /**
     * Stored as given, with no checks.
     */
    public void setTimeout(int connTimeout, int readTimeout, int totalTimeout) {
        this.connTimeout = connTimeout;
        this.readTimeout = readTimeout;
        this.totalTimeout = totalTimeout;
    }

    public int getConnTimeout() {
        return connTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getTotalTimeout() {
        return totalTimeout;
    }

    public HashMap<String, CustomViewConfig> getCustomViewConfigList() {
        return customViewConfigList;
    }

    public void removeCustomViewConfig() {
        // Set to null, not emptied, so getCustomViewConfigList then returns null.
        customViewConfigList = null;
    }

    public void setDebug(boolean debug) {
        AspLog.setDebug(debug);
    }
}

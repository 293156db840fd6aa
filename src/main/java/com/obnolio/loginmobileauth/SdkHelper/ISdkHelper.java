/*
 * Base for the operator helpers. init, loginTokenImpl and verifyTokenImpl do nothing here and are
 * overridden, and results are delivered through AuthCallback.
 */
package com.obnolio.loginmobileauth.SdkHelper;

import android.content.Context;

public class ISdkHelper {
    public interface AuthCallback {
        void onAuthResult(int resultCode, String authToken, String operatorType);
    }

    public String mAppId;
    public String mAppKey;

    public void init(Context context, String appId, String appKey) {

    }

    public void loginTokenImpl(AuthCallback callback) {

    }

    public void verifyTokenImpl(AuthCallback callback) {

    }

}

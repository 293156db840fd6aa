/*
 * Stands in for the China Mobile one-key sign-in SDK (com.cmic.sso.sdk): the listener of its
 * login and verify requests. The result carries resultCode (103000 = success) and token.
 */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(int requestCode, JSONObject result);
}

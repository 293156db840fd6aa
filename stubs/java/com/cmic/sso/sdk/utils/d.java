/*
 * Stands in for the China Mobile one-key sign-in SDK (com.cmic.sso.sdk): its event report hook
 * (e.g. "authPageOut" when the login page is left); the stand-in writes the event to the log.
 */
package com.cmic.sso.sdk.utils;

import android.util.Log;

public class d {
    public static void a(String event) {
        Log.i("AuthnHelper", "event " + event);
    }
}

/*
 * Wraps android.util.Log at info, warn and error level behind one static switch, and drops each
 * message while that switch is off.
 */
package com.obnolio.loginmobileauth.Utils;

import android.util.Log;

/**
 * Log of the one-key login; silent unless MergeAuthHelper.setDebug(true) switched it on.
 */
public class AspLog {
    /**
     * Shared by every caller, and false until setDebug(true) is called.
     */
    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debug) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }
}

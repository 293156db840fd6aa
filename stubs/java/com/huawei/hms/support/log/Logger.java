/*
 * Replaces the HMS SDK's logger (com.huawei.hms.support.log.Logger): the one call the update
 * dialog makes, handed on to android.util.Log.
 */
package com.huawei.hms.support.log;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}

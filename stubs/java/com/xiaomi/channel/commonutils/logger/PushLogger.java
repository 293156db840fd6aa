/*
 * Replaces the push SDK's logger com.xiaomi.channel.commonutils.logger.PushLogger: debug lines
 * handed on to android.util.Log.
 */
package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

public final class PushLogger {
    private static final String TAG = "PushLogger";

    private PushLogger() {
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}

/*
 * Replaces the push SDK's com.xiaomi.channel.commonutils.android.DeviceUtils: a short device
 * description (maker, model, Android release and API level, screen size).
 */
package com.xiaomi.channel.commonutils.android;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + "); " + dm.widthPixels + "x" + dm.heightPixels;
    }
}

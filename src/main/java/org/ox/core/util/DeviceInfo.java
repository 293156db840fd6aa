/*
 * Builds pipe-separated device description strings from Build fields and the display metrics, and
 * passes device-id creation to IdGenerator.
 */
package org.ox.core.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.ox.core.util.codec.IdGenerator;

/**
 * 设备信息
 */
public class DeviceInfo {

    public static String getDeviceInfo(Context context) {
        // Format is manufacturer|model|Android release|SDK level; the context argument is not
        // read.
        return Build.MANUFACTURER + "|" + Build.MODEL + "|Android " + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
    }

    public static String getDeviceId() {
        return IdGenerator.buildDeviceId();
    }

    /**
     * Ignores the context and returns the same value as the no-argument overload.
     */
    public static String getDeviceId(Context context) {
        return getDeviceId();
    }

    public static String getOtherInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height in pixels, then density in dpi, for example "1080x1920|480".
        return metrics.widthPixels + "x" + metrics.heightPixels + "|" + metrics.densityDpi;
    }
}

/*
 * Static helpers that read app and device facts from a Context: the installed version name,
 * whether a physical menu key is absent, and the theme's action bar height in pixels.
 */
package com;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.ViewConfiguration;

public class DeviceUtilx {

    /**
     * 当前应用的版本名
     */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string rather than null, so callers can use the result without a
            // null check.
            return "";
        }
    }

    /**
     * 没有实体菜单键的手机用屏幕上的虚拟导航栏
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        // Based only on the absence of a permanent menu key; no window or display measurement is
        // made.
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * 主题里 actionBarSize 的像素高度
     */
    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme's complex dimension using the display metrics, e.g. 56dp at
            // density 3.0 gives 168 px.
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        // 0 when the theme does not define the attribute.
        return 0;
    }
}

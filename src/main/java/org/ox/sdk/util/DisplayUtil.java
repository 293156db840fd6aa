/*
 * Gives the authorization page's top and bottom insets in pixels from the platform's bar
 * dimensions. The shared flag fullScreen is set by init from the window flags, so init must run
 * with the page's activity before getTopInset; otherwise the default false applies and the status
 * bar height is returned.
 */
package org.ox.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 授权页的状态栏/导航栏留白; init 时按授权页窗口是否全屏确定顶部留白
 */
public class DisplayUtil {
    private static boolean fullScreen = false;

    public static void init(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        // Only FLAG_FULLSCREEN is checked; other window flags do not change the result.
        fullScreen = (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static int getTopInset(Context context) {
        return fullScreen ? 0 : getDimension(context, "status_bar_height");
    }

    public static int getBottomInset(Context context) {
        // The bottom inset ignores fullScreen and is always the navigation bar height.
        return getDimension(context, "navigation_bar_height");
    }

    private static int getDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // A missing platform resource gives 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

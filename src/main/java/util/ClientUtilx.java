/*
 * Tells whether WeChat or QQ is installed by asking PackageManager for the app's package info.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查手机上是否装了微信、QQ
 */
public class ClientUtilx {

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means the package is not installed.
            return false;
        }
    }
}

/*
 * Reports connectivity from the active network, counting it only when it is actually connected,
 * and maps its type to a label, a yes or no answer, or a numeric state.
 */
package org.ox.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none, so every caller treats it
        // as offline.
        return info != null && info.isConnected() ? info : null;
    }

    /**
     * @return "wifi", "mobile" 或 "none"
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "none";
        }
        // Every connected type other than WiFi, such as Ethernet or Bluetooth, is reported as
        // "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static boolean isNetworkAvailable(Context context) {
        return getActiveNetwork(context) != null;
    }

    /**
     * @return 1: 可用移动数据(含 WiFi 下开启移动数据), 2: 仅 WiFi, 0: 其他
     */
    public static int getMobileDataState(Context context) {
        // Uses the same connected-network check, so no connection returns 0 before the type is
        // examined.
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // On WiFi the answer depends on whether mobile data is switched on: on gives 1, off or
            // no telephony service gives 2.
            return telephonyManager != null && telephonyManager.isDataEnabled() ? 1 : 2;
        }
        // Connected types that are neither mobile nor WiFi, such as Ethernet, give 0.
        return 0;
    }
}

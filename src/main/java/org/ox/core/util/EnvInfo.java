/*
 * Reads SIM operator and IMSI through a TelephonyManager the caller supplies, and accepts a null
 * manager.
 */
package org.ox.core.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡与网络环境信息
 */
public class EnvInfo {

    public static String getEnvInfo(Context context, TelephonyManager telephonyManager) {
        // A null manager gives an empty operator, so the result still has the form
        // "operator|networkType", for example "|wifi".
        String simOperator = telephonyManager == null ? "" : telephonyManager.getSimOperator();
        return simOperator + "|" + NetworkUtils.getNetworkType(context);
    }

    /**
     * @return IMSI, 无 SIM 卡或无权限时为 null
     */
    public static String getImsi(Context context, TelephonyManager telephonyManager) {
        try {
            return telephonyManager == null ? null : telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }
}

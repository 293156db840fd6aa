/*
 * Reads network, SIM and id state through the platform's connectivity and telephony services, and
 * adds helpers for a millisecond timestamp, a dash-free UUID and posting to the main thread. The
 * id readers and isMobileDataEnabled catch any exception, log it through AspLog and fall back to
 * "" or false. The other checks only guard against a null service. Nothing is kept between calls.
 */
package com.obnolio.loginmobileauth.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device state the one-key login needs: network, SIM, mobile data, the SIM's operator as "1"
 * (China Mobile), "2" (China Telecom) or "3" (China Unicom), and the ids sent to the config
 * service. An id the app may not read is returned as "".
 */
public class DeviceInfo {
    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, so when several
     * networks are up, that order decides which one wins; IPv6 addresses are skipped.
     */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            AspLog.w("DeviceInfo", "ip " + e);
        }
        return "";
    }

    /**
     * A null id, the SecurityException thrown when permission is missing, or a null service all
     * become "".
     */
    public static String getImei(Context context) {
        try {
            return nullToEmpty(telephony(context).getImei());
        } catch (Exception e) {
            AspLog.w("DeviceInfo", "imei " + e);
            return "";
        }
    }

    /**
     * Falls back to "" the same way getImei does.
     */
    public static String getImsi(Context context) {
        try {
            return nullToEmpty(telephony(context).getSubscriberId());
        } catch (Exception e) {
            AspLog.w("DeviceInfo", "imsi " + e);
            return "";
        }
    }

    /**
     * True for any connected active network, Wi-Fi included, so it does not show that mobile data
     * is usable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Only SIM_STATE_READY counts, so an absent, locked or still-loading SIM reads as no SIM.
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager manager = telephony(context);
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isMobileDataEnabled(Context context) {
        try {
            return telephony(context).isDataEnabled();
        } catch (Exception e) {
            AspLog.w("DeviceInfo", "mobile data " + e);
            return false;
        }
    }

    /**
     * From the SIM's MCC and MNC; "" when there is no SIM or it is not one of the three.
     */
    public static String getSimOperator(Context context) {
        // Matches the MCC plus MNC string exactly: "46000" gives "1" and "46011" gives "2". A null
        // value becomes "" and falls to the default.
        TelephonyManager manager = telephony(context);
        String mccMnc = manager == null ? "" : nullToEmpty(manager.getSimOperator());
        switch (mccMnc) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "1";
            case "46003":
            case "46005":
            case "46011":
                return "2";
            case "46001":
            case "46006":
            case "46009":
                return "3";
            default:
                return "";
        }
    }

    /**
     * Always posts, even when called on the main thread, so the runnable runs later and never
     * inline.
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static String getSystemTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Gives 32 hex characters: a random UUID with its four dashes removed.
     */
    public static String getUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}

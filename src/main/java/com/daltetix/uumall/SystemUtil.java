/*
 * Static getters for app and device identifiers, each read through the application instance. Reads
 * that can need phone permissions catch SecurityException and return "". orEmpty turns null
 * results into "" as well. A failed package lookup falls back to an empty PackageInfo instead of
 * throwing.
 */
package com.daltetix.uumall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 应用与手机的信息，读不到（没有权限或没有 SIM 卡）时为空串
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class SystemUtil {

    private static Context context() {
        return AndroidApplication.getInstance();
    }

    private static PackageInfo packageInfo(int flags) {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            // An empty PackageInfo has null fields and zero numbers, so VersionCode gives 0,
            // VersionName gives "" and AppSignature gives "".
            return new PackageInfo();
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * 签名证书的 SHA1，十六进制冒号分隔
     */
    public static String AppSignature() {
        // GET_SIGNATURES yields the signing certificates; only the first one is hashed.
        Signature[] signatures = packageInfo(PackageManager.GET_SIGNATURES).signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        try {
            // SHA1 gives 20 bytes, so the result is 20 two-digit groups joined by colons, 59
            // characters in all.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A colon goes before every byte except the first.
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // %02X always prints two uppercase hex digits, e.g. byte -1 gives FF and byte 10
                // gives 0A.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Also the result when the SHA1 algorithm is unavailable.
            return "";
        }
    }

    public static String AppName() {
        return context().getApplicationInfo().loadLabel(context().getPackageManager()).toString();
    }

    public static int VersionCode() {
        return packageInfo(0).versionCode;
    }

    public static String VersionName() {
        return orEmpty(packageInfo(0).versionName);
    }

    public static String PackgeName() {
        return context().getPackageName();
    }

    public static String IMEI() {
        try {
            return orEmpty(telephony().getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String IMSI() {
        try {
            return orEmpty(telephony().getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String Num() {
        try {
            return orEmpty(telephony().getLine1Number());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String SN() {
        try {
            // From API 26 the serial comes from Build.getSerial, which throws SecurityException
            // without phone-state permission; earlier versions read the static field.
            return orEmpty(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL);
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String SIM() {
        try {
            return orEmpty(telephony().getSimSerialNumber());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String ID() {
        // Needs no permission; a null value becomes "".
        return orEmpty(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String MAC() {
        WifiManager wifi = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null WiFi service or null connection info gives "" before the address is read.
        return wifi == null || wifi.getConnectionInfo() == null ? "" : orEmpty(wifi.getConnectionInfo().getMacAddress());
    }

    public static String Country() {
        // ISO country code of the default locale, e.g. "CN"; it is empty when the locale has no
        // country.
        return Locale.getDefault().getCountry();
    }

    public static String Language() {
        return Locale.getDefault().getLanguage();
    }

    public static int Height() {
        // Taken from the current display metrics, so width and height follow the current
        // orientation.
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public static int Width() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }
}

/*
 * Keeps one application context for the process and stores strings in a private preferences file
 * named by PREFERENCES_NAME. init must run before getContext or any save or load call, since those
 * read the static context, which is null until then.
 */
package org.ox.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存应用 Context 及 SDK 的本地存储
 */
public class ContextUtils {
    private static final String PREFERENCES_NAME = "ox_sdk";
    private static Context context;

    /**
     * Stores the application context rather than the argument, so a passed Activity is not kept
     * alive by this static field.
     */
    public static void init(Context context) {
        ContextUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    private static SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        // commit writes to storage before returning, so a following loadString sees the value.
        getPreferences().edit().putString(key, value).commit();
    }

    public static String loadString(String key) {
        // A key that was never saved reads as an empty string, not null.
        return getPreferences().getString(key, "");
    }

    public static void savePreference(String key, String value) {
        saveString(key, value);
    }
}

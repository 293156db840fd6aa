/*
 * Static wrapper that writes and reads values in a private SharedPreferences file chosen on each
 * call, opened through the application instance from AndroidApplication.
 */
package com.daltetix.uumall;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写 SharedPreferences：整数按 int 存取，其他值按字符串
 */
public class SharedPreferencesUtil {

    private static SharedPreferences getSp(String fileName) {
        return AndroidApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void put(String fileName, String key, Object value) {
        SharedPreferences.Editor editor = getSp(fileName).edit();
        // Only Integer keeps its type. Anything else, including Boolean or Long, is stored as
        // String.valueOf text, e.g. true becomes "true" and null becomes "null".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk asynchronously, but a get right after it already sees the new value
        // in memory.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String fileName, String key, T defaultValue) {
        SharedPreferences sp = getSp(fileName);
        // The default's type picks the reader, so get(f, k, 0) only works for a key saved with an
        // Integer; getInt on a key stored as a String throws ClassCastException.
        if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(sp.getInt(key, (Integer) defaultValue));
        }
        // With a non-Integer default, the stored String is cast to T, so T must be String; any
        // other T makes the caller's assignment throw ClassCastException.
        return (T) sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}

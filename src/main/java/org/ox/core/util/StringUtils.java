/*
 * Null-safe string checks, a fallback value for empty strings, and masking of phone numbers.
 */
package org.ox.core.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String orDefault(String value, String defaultValue) {
        return isEmpty(value) ? defaultValue : value;
    }

    /**
     * 手机号脱敏: 13812345678 -> 138****5678
     */
    public static String maskPhone(String phone) {
        // Null or shorter than 7 characters is returned unchanged.
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // The middle part is always replaced by exactly four asterisks, whatever its length:
        // "12345678" becomes "123****5678".
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}

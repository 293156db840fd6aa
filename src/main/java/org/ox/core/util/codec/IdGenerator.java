/*
 * Builds identifier strings from device build fields, the clock, random numbers, SDK-held values
 * and device and package info. buildRequestId needs SdkManager to hold app_id and time_diff
 * already, and reuses randomFourDigits and shiftCharsForward. buildHashedKey chains
 * buildSessionKey into Digest.digest. No state is kept between calls.
 */
package org.ox.core.util.codec;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.UUID;

import org.ox.core2.SdkManager;
import org.ox.core.util.DeviceInfo;
import org.ox.core.util.PackageUtils;

public class IdGenerator {

    public static String buildDeviceId() {
        StringBuilder deviceId = new StringBuilder();
        // Each Build string contributes only its length mod 10, e.g. a 6-char BRAND adds digit 6;
        // the hash of the 8-char result becomes the UUID's high 64 bits.
        deviceId.append("35").append(Build.BOARD.length() % 10)
                .append(Build.BRAND.length() % 10)
                .append(Build.DEVICE.length() % 10)
                .append(Build.MANUFACTURER.length() % 10)
                .append(Build.MODEL.length() % 10)
                .append(Build.PRODUCT.length() % 10);

        String serial;
        try {
            Field field = Build.class.getField("SERIAL");
            serial = field.get(null).toString();
        } catch (Exception e) {
            // If SERIAL can't be read, the fixed word serial is hashed instead, so the low 64 bits
            // match on every such device.
            serial = "serial";
        }
        return new UUID(deviceId.toString().hashCode(), serial.hashCode()).toString();
    }

    public static String buildTimestampId() {
        Random rand = new Random();
        int randomNum = rand.nextInt(8999);
        // nextInt(8999) yields 0..8998, so the suffix is 1000..9998 and always fills the four
        // places freed by multiplying by 10000; e.g. millis 123 with draw 5 gives 1231005.
        long simpleOrderId = System.currentTimeMillis() * 10000L + (1000 + randomNum);
        return String.valueOf(simpleOrderId);
    }

    // rotates part of the app id plus the corrected time by a random offset, then shifts each char by one
    public static String buildRequestId() {
        String requestId = "";
        try {
            StringBuilder builder = new StringBuilder();
            // A null time_diff, or app_id text shorter than index + 6 chars, throws inside the try
            // and the method returns an empty string.
            String appId = String.valueOf(SdkManager.getValue("app_id"));
            Long diff = (Long) SdkManager.getValue("time_diff");

            int random = randomFourDigits();
            // An offset of 0..13, so app_id needs up to 19 chars; e.g. 1017 % 14 = 9 takes chars 9
            // through 14.
            int index = random % 14;
            long time = System.currentTimeMillis() + diff;
            String timeStr = String.valueOf(time).substring(5);
            builder.append(appId.substring(index, index + 6)).append(timeStr);
            // builder holds 6 + timeStr.length() chars, so this is a left rotation by index; with
            // a 13-digit time, timeStr has 8 digits and the 14-char builder is rotated by 9 in the
            // example above.
            String result = builder.substring(index, timeStr.length() + 6) + builder.substring(0, index);

            // The four-digit random stays in clear after the 2.0 prefix, so the rotation offset is
            // random % 14 of those digits.
            requestId = "2.0" + random + shiftCharsForward(result);
        } catch (Exception e) {
        }
        return requestId;
    }

    public static int randomFourDigits() {
        Random random = new Random();
        return random.nextInt(8999) + 1000;
    }

    public static String shiftCharsForward(String s) {
        char[] chars = s.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char ch : chars) {
            // The char is narrowed to a byte first, so codes above 127 wrap; e.g. '9' becomes ':'
            // and 'a' becomes 'b'.
            builder.append((char) ((byte) ch + 1));
        }
        return builder.toString();
    }

    public static String randomUuidCompact() {
        String uuidStr = UUID.randomUUID().toString();
        int length = uuidStr.length();
        char[] chars = new char[32];
        int index = 0;
        // Walks the 36-char UUID backwards, skipping its four hyphens, so exactly 32 chars fill
        // the array and the result is the hex digits in reverse order.
        for (int i = length; i > 0; i--) {
            char ch = uuidStr.charAt(i - 1);
            if (ch != '-') {
                chars[index++] = ch;
            }
        }
        return String.valueOf(chars).trim();
    }

    public static String buildSessionKey(Context context) {
        String devInfo = DeviceInfo.getDeviceInfo(context);
        return devInfo + PackageUtils.getPackageName(context) + "$" + System.currentTimeMillis();
    }

    public static String buildHashedKey(Context context) {
        // Takes the first 56 chars of the session key, so a shorter key throws
        // StringIndexOutOfBoundsException.
        return Digest.digest(buildSessionKey(context).substring(0, 56));
    }
}

package com.obnolio.loginmobileauth.Utils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signature of the fusion config requests: HMAC-SHA256 keyed with the app's appKey over the
 * sign type and every field the request sends, joined with '&' in parameter order; a null field is
 * not part of that request type and is left out. Lower-case hex. The config service checks the
 * same rule.
 */
public class ConstUtils {

    public static String buildSign(int signType, String userIp, String ua, String userImei, String userImsi,
                                   String ext, String clientState, String systemTime, String packageName,
                                   String oldAppId, String oldAppKey, String operatorType,
                                   String capabilityType, String appKey) {
        StringBuilder content = new StringBuilder(String.valueOf(signType));
        String[] fields = {userIp, ua, userImei, userImsi, ext, clientState, systemTime, packageName,
                oldAppId, oldAppKey, operatorType, capabilityType};
        // Null fields are skipped, but an empty string still adds a bare '&', so "" and null sign
        // differently.
        for (String field : fields) {
            if (field != null) {
                content.append('&').append(field);
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // String.valueOf turns a null appKey into the text "null" instead of throwing.
            mac.init(new SecretKeySpec(String.valueOf(appKey).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The 0xff mask keeps negative bytes as two hex digits, so a 32-byte digest always
                // gives 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            AspLog.e("ConstUtils", "sign failed " + e);
            // Callers get "" instead of an exception when HMAC cannot be set up.
            return "";
        }
    }
}

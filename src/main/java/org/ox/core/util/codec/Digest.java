/*
 * Hashes text with MD5 or SHA-256 and renders the result as lowercase hex, through one shared
 * helper.
 */
package org.ox.core.util.codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要: hash 为 MD5, digest 为 SHA-256, 均输出小写十六进制. 平台服务端以同一规则校验 app_signature.
 */
public class Digest {

    public static String hash(String text) {
        return hex("MD5", text);
    }

    public static String digest(String text) {
        return hex("SHA-256", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            // The text is encoded as UTF-8 first, so the same string hashes the same way on every
            // device.
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns each byte into 0..255 so it prints as exactly two hex
                // digits; 0x0a becomes "0a" and -1 becomes "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm gives an empty string instead of an exception.
            return "";
        }
    }
}

/*
 * Static helpers for AES encryption and decryption of strings with a caller-chosen cipher
 * transformation, carried as NO_WRAP Base64 text, plus routines that shift each character code by
 * a fixed amount. encryptAes and decryptAes reverse each other when given the same password and
 * transformation. decodeShifted and unshiftChars subtract from each code, while
 * decodeShiftedBase64 adds five and then Base64-decodes.
 */
package org.ox.core.util.codec;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.ox.core.util.StringUtils;

public class CryptoUtils {

    public static String encryptAes(String clearText, String password, String algorithm)
            throws NoSuchPaddingException, BadPaddingException, NoSuchAlgorithmException,
            IllegalBlockSizeException, UnsupportedEncodingException, InvalidKeyException {
        // With NoPadding the cipher needs whole 16-byte blocks, so any other length returns the
        // marker string 10001 instead of ciphertext; e.g. 20 bytes gives 20 % 16 = 4 and returns
        // early.
        if (algorithm.equals("AES/ECB/NoPadding")){
            int clearTextLength = clearText.getBytes().length;
            if (clearTextLength % 16 != 0){
                return "10001";
            }
        }
        byte[] clear = clearText.getBytes("UTF-8");
        // The password bytes are the key itself, so they must be 16, 24 or 32 bytes long or init
        // throws InvalidKeyException.
        byte[] raw = password.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encodeBase64(encrypted);
    }

    public static String decryptAes(String encrypted, String password, String algorithm)
            throws NoSuchPaddingException, BadPaddingException, NoSuchAlgorithmException,
            IllegalBlockSizeException, UnsupportedEncodingException, InvalidKeyException {
        byte[] enc = decodeBase64(encrypted);
        byte[] raw = password.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(enc);
        return new String(decrypted, "UTF-8");
    }

    public static String encodeBase64(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }

    public static String decodeShifted(String s) {
        return subtractCharCodes(s, 5);
    }

    public static String unshiftChars(String s, int delta) {
        return subtractCharCodes(s, delta);
    }

    // each char is narrowed to a byte before the shift
    private static String subtractCharCodes(String s, int delta) {
        // Empty input returns an empty string, and so does any exception swallowed in the loop;
        // e.g. with delta 5, 'f' (102) becomes 'a' (97).
        if (StringUtils.isEmpty(s)) {
            return "";
        }
        String str = "";
        try {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                b.append((char) ((byte) s.charAt(i) - delta));
            }
            str = b.toString();
        } catch (Exception e) {
        }
        return str;
    }

    public static String decodeShiftedBase64(String s) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; ; i++) {
            if (i >= s.length()) {
                return new String(Base64.decode(builder.toString().getBytes(), 0));
            }
            // Adds 5 per char, the reverse of decodeShifted, then decodes with flag 0 (DEFAULT)
            // and builds the string in the platform default charset.
            builder.append((char) ((byte) s.charAt(i) + '\005'));
        }
    }
}

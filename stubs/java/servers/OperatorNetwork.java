/*
 * Stands in for the three mobile operators' network side that their one-key sign-in SDKs talk to
 * (the stand-ins in com.cmic.sso.sdk, cn.com.chinatelecom.account.api, com.unicom.xiaowo.login).
 * It reads the device state a run sets (SIM state and operator, active network and mobile data
 * through the one-key login's own DeviceInfo, the line-1 number through TelephonyManager), issues tokens for the number, and turns a token back into the number (for the server
 * replacements that exchange operator tokens for phone numbers).
 */
package servers;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obnolio.loginmobileauth.Utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public final class OperatorNetwork {
    public static final int OK = 0;
    public static final int NO_SIM = 1;
    public static final int NO_DATA = 2;
    public static final int OTHER_OPERATOR = 3;
    public static final int NO_NUMBER = 4;

    private OperatorNetwork() {
    }

    /** "1" China Mobile, "2" China Telecom, "3" China Unicom, "" otherwise (by the SIM's MCC+MNC). */
    public static String operatorOf(Context context) {
        return DeviceInfo.getSimOperator(context);
    }

    /** The number of the SIM, without a +86 prefix; "" when the device knows none. */
    public static String phoneNumber(Context context) {
        String number;
        try {
            // The number comes from the SIM's line-1 entry here, while the operators' services
            // find it themselves from the mobile data connection.
            number = telephony(context).getLine1Number();
        } catch (SecurityException e) {
            number = null;
        }
        if (number == null) {
            return "";
        }
        number = number.replaceAll("[^0-9]", "");
        return number.startsWith("86") && number.length() == 13 ? number.substring(2) : number;
    }

    /**
     * Whether the operator can see this device's number: a ready SIM of that operator, a
     * connected network with mobile data on, and a number.
     */
    public static int check(Context context, String operatorType) {
        if (!DeviceInfo.hasSimCard(context)) {
            return NO_SIM;
        }
        if (!DeviceInfo.isNetworkAvailable(context) || !DeviceInfo.isMobileDataEnabled(context)) {
            return NO_DATA;
        }
        if (!operatorType.equals(operatorOf(context))) {
            return OTHER_OPERATOR;
        }
        return phoneNumber(context).isEmpty() ? NO_NUMBER : OK;
    }

    /** 138****0000 */
    public static String mask(String phone) {
        if (phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** A one-off token naming the operator, the number and the app it was issued to. */
    public static String issueToken(String operatorType, String phone, String appId) {
        // Anyone can Base64-decode the number from this token, and it never expires, unlike the
        // operators' tokens.
        String payload = operatorType + "|" + phone + "|" + appId + "|" + UUID.randomUUID();
        return Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8));
    }

    /** The number a token of issueToken was issued for; null for anything else. */
    public static String phoneOf(String token) {
        String[] parts = decode(token);
        return parts == null ? null : parts[1];
    }

    /** The operator type ("1", "2", "3") a token was issued by; null for anything else. */
    public static String operatorOfToken(String token) {
        String[] parts = decode(token);
        return parts == null ? null : parts[0];
    }

    /** Whether the token was issued to that app for that number. */
    public static boolean issuedTo(String token, String appId, String phone) {
        String[] parts = decode(token);
        return parts != null && parts[2].equals(appId) && parts[1].equals(phone);
    }

    /** Answers on the main thread, as the operator SDKs call back there. */
    public static void answer(Runnable runnable) {
        DeviceInfo.runOnUiThread(runnable);
    }

    /** JSONObject.put for the answers, whose keys are never null. */
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] decode(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        try {
            String[] parts = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).split("\\|");
            return parts.length == 4 && parts[0].matches("[123]") ? parts : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}

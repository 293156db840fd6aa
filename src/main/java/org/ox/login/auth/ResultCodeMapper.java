/*
 * Translates raw result codes from the auth SDK into this SDK's five-digit codes, and passes
 * through any code it does not know.
 */
package org.ox.login.auth;

import java.util.HashMap;

public class ResultCodeMapper {

    /**
     * Filled once in the static block and only read afterwards; the keys are strings, so callers
     * must format codes the same way, e.g. "004" and "4" are different keys.
     */
    private static HashMap<String, String> codeMap = new HashMap<>();

    static {
        codeMap.put("0", "00000");

        codeMap.put("", "45004");
        codeMap.put("", "45003");
        codeMap.put("", "45002");
        codeMap.put("", "45009");

        codeMap.put("", "65032");
        codeMap.put("", "65033");
        codeMap.put("", "65001");
        codeMap.put("", "65002");
        codeMap.put("", "65003");
        codeMap.put("", "65004");
        codeMap.put("", "65005");
        codeMap.put("", "65006");
        codeMap.put("", "65007");
        codeMap.put("", "65008");
        codeMap.put("", "65009");
        codeMap.put("", "65010");
        codeMap.put("", "65011");
        codeMap.put("", "65012");
        codeMap.put("", "65013");
        codeMap.put("", "65014");
        codeMap.put("", "65015");
        codeMap.put("", "65016");
        codeMap.put("", "65017");
        codeMap.put("", "65018");
        codeMap.put("", "65019");
        codeMap.put("", "65020");
        codeMap.put("", "65021");
        codeMap.put("", "65022");
        codeMap.put("", "65023");
        codeMap.put("", "65024");
        codeMap.put("", "65025");
        codeMap.put("", "65026");
        codeMap.put("", "65027");
        codeMap.put("", "65028");
        codeMap.put("", "65029");
        codeMap.put("004", "65030");
        codeMap.put("005", "65031");
        codeMap.put("", "65034");
        codeMap.put("", "65035");
        codeMap.put("", "65036");
        codeMap.put("", "65037");
        codeMap.put("", "65038");
        codeMap.put("", "65039");
        codeMap.put("", "65040");
        codeMap.put("", "65041");
        codeMap.put("", "65042");
        codeMap.put("", "65043");
        codeMap.put("", "65044");
        codeMap.put("", "65045");

    }

    /**
     * Looks up the exact string: "0" gives 00000, "004" gives 65030, and an unmapped value such as
     * "12345" comes back unchanged, so a non-null input never yields null.
     */
    public static String mapResultCode(String resultCode) {
        String mappedCode = codeMap.get(resultCode);
        return mappedCode == null ? resultCode : mappedCode;
    }
}

package com.obnolio.loginmobileauth;

import org.json.JSONObject;

/**
 * Callbacks of MergeAuthHelper: the init outcome and the login or verify result.
 */
public interface MergeAuthInterface {

    /**
     * Told whether fetching the operator ids and keys succeeded.
     */
    interface InitListener {
        /**
         * 0 means the operator ids and keys were fetched; any other value is the failure code.
         */
        void initResult(int code);
    }

    /**
     * One listener serves both the login result and the verify result.
     */
    interface TokenListener {
        /**
         * The result carries resultCode, and accessToken and operatorType when there are any.
         */
        void getToken(JSONObject result);
    }
}

/*
 * Holds six string constants that label SDK actions such as init, one-key verification and SMS
 * verification; each value is the constant's name in lower case.
 */
package org.ox.base;

public class OxActionType {
    public static final String INIT_SDK = "init_sdk";

    public static final String VERIFY_BY_ONEKEY = "verify_by_onekey";
    public static final String VERIFY_BY_SMS_START = "verify_by_sms_start";
    public static final String VERIFY_BY_SMS_CHECK = "verify_by_sms_check";

    public static final String CHECK_FACTOR3_NAME_ID_MOB = "check_factor3_name_id_mob";

    public static final String SECOND_NUMBER_CHECK = "second_number_check";
}

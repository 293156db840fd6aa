// Replaces AndPermission's com.yanzhenjie.permission.Permission: the readable names of permissions,
// one per permission group (the permission_name_* strings).
package com.yanzhenjie.permission;

import android.content.Context;

import androidlib.permission.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Permission {

    private static final int[] NAMES = {R.string.permission_name_calendar, R.string.permission_name_camera,
            R.string.permission_name_contacts, R.string.permission_name_install, R.string.permission_name_location,
            R.string.permission_name_microphone, R.string.permission_name_phone, R.string.permission_name_sensors,
            R.string.permission_name_sms, R.string.permission_name_storage};

    private static final List<List<String>> GROUPS = Arrays.asList(
            group("READ_CALENDAR", "WRITE_CALENDAR"),
            group("CAMERA"),
            group("READ_CONTACTS", "WRITE_CONTACTS", "GET_ACCOUNTS"),
            group("REQUEST_INSTALL_PACKAGES"),
            group("ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION"),
            group("RECORD_AUDIO"),
            group("READ_PHONE_STATE", "CALL_PHONE", "READ_CALL_LOG", "WRITE_CALL_LOG", "ADD_VOICEMAIL", "USE_SIP",
                    "PROCESS_OUTGOING_CALLS"),
            group("BODY_SENSORS"),
            group("SEND_SMS", "RECEIVE_SMS", "READ_SMS", "RECEIVE_WAP_PUSH", "RECEIVE_MMS"),
            group("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE"));

    private static List<String> group(String... names) {
        List<String> permissions = new ArrayList<>();
        for (String name : names) {
            permissions.add("android.permission." + name);
        }
        return permissions;
    }

    /**
     * The names of the groups of the given permissions, each once, in the order of the permissions.
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> texts = new ArrayList<>();
        for (String permission : permissions) {
            for (int i = 0; i < GROUPS.size(); i++) {
                if (GROUPS.get(i).contains(permission) && !texts.contains(context.getString(NAMES[i]))) {
                    texts.add(context.getString(NAMES[i]));
                }
            }
        }
        return texts;
    }
}

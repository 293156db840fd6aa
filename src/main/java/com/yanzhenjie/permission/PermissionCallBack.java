/*
 * Callback with two methods, each given a list of permission strings: one for denied and one for
 * granted.
 */
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionCallBack {
    void onDenied(List<String> permissions);

    void onGranted(List<String> permissions);
}

// Replaces AndPermission (com.yanzhenjie.permission, not served by a registry): the entry point of
// a permission request.
package com.yanzhenjie.permission;

import android.content.Context;

public class AndPermission {

    public static Request with(Context context) {
        return new Request(context);
    }
}

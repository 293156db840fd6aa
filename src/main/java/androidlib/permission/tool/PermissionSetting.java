/*
 * Keeps the Context passed to the constructor in a final field and exposes nothing else.
 */
package androidlib.permission.tool;

import android.content.Context;

/**
 * 权限设置页
 */
public final class PermissionSetting {

    private final Context mContext;

    public PermissionSetting(Context context) {
        this.mContext = context;
    }
}

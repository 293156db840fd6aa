/*
 * Looks up a string resource named by the key in the app's package, using the context held by
 * ContextUtils, and returns the key itself when there is no context, no key or no such resource.
 */
package org.ox.core;

import android.content.Context;

import org.ox.core.util.ContextUtils;

/**
 * 提示信息: 按名称读取字符串资源, 没有该资源时返回名称本身
 */
public class MessageUtils {

    public static String getMessage(String key) {
        Context context = ContextUtils.getContext();
        if (context != null && key != null) {
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        return key;
    }
}

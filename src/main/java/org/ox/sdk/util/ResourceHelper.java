/*
 * Resolves resource ids by name within the app's own package, returning 0 when nothing matches.
 * The typed getters only fix the type string passed to getIdentifier.
 */
package org.ox.sdk.util;

import android.content.Context;

/**
 * 按名称查找应用包内的资源 id
 */
public class ResourceHelper {
    private final Context context;

    public ResourceHelper(Context context) {
        // The application context is kept so a passed Activity is not held by this helper.
        this.context = context.getApplicationContext();
    }

    public int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public int getViewId(String name) {
        return getIdentifier(name, "id");
    }

    public int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public int getAnimId(String name) {
        return getIdentifier(name, "anim");
    }
}

package com.obnolio.loginmobileauth.Utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up the drawables that the UI config names.
 */
public class ResourceUtils {

    /**
     * Throws Resources.NotFoundException for an empty or unknown name, so callers fall back to
     * their built-in image.
     */
    public static int getResourceId(Context context, String name) {
        int id = getImageResId(context, name);
        if (id == 0) {
            // Resources.NotFoundException is unchecked, so callers need not declare it.
            throw new Resources.NotFoundException("drawable " + name);
        }
        return id;
    }

    /**
     * 0 for an empty or unknown name.
     */
    public static int getImageResId(Context context, String name) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        Resources resources = context.getResources();
        // Drawable is tried before mipmap, so a name present in both resolves to the drawable.
        int id = resources.getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            id = resources.getIdentifier(name, "mipmap", context.getPackageName());
        }
        return id;
    }
}

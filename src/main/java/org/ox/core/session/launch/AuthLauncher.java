/*
 * Starts the given intent from any context, adding FLAG_ACTIVITY_NEW_TASK to the caller's intent
 * when the context is not an Activity, because Android requires a new task in that case.
 */
package org.ox.core.session.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 启动授权页
 */
public class AuthLauncher {

    public void launch(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

/*
 * Callback base class for the authorization page. Subclasses must supply layout-success and
 * layout-error handlers; the six lifecycle methods are empty by default, so a subclass overrides
 * only the ones it needs.
 */
package org.ox.face;

import android.app.Activity;
import android.view.View;

/**
 * 授权页生命周期及布局回调
 */
public abstract class OxAuthLoginActivityCallbacks {

    public abstract void onLayoutError(String message, Exception e);

    public abstract void onLayoutCompleted(Activity activity, View pageContentView);

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}

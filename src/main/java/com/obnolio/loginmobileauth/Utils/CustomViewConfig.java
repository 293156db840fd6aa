package com.obnolio.loginmobileauth.Utils;

import android.view.View;

/**
 * A view added to the login page: root view id 1 puts it in the nav bar, any other in the content.
 */
public class CustomViewConfig {
    private View view;
    private int rootViewId;
    private CustomViewInterface customInterface;

    public CustomViewConfig(View view, int rootViewId, CustomViewInterface customInterface) {
        this.view = view;
        this.rootViewId = rootViewId;
        this.customInterface = customInterface;
    }

    public View getView() {
        return view;
    }

    /**
     * A value of 1 places the view in the nav bar. Every other value, 0 included, places it in the
     * content.
     */
    public int getRootViewId() {
        return rootViewId;
    }

    public CustomViewInterface getCustomInterface() {
        return customInterface;
    }

    /**
     * Drops the view and callback references but keeps rootViewId, so the getters then return null
     * next to the old id.
     */
    public void clear() {
        view = null;
        customInterface = null;
    }
}

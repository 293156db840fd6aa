package com.obnolio.loginmobileauth.Utils;

import android.content.Context;

/**
 * Click callback of a view added to the login page.
 */
public interface CustomViewInterface {
    /**
     * Invoked when the added view is clicked, and handed a Context.
     */
    void onClick(Context context);
}

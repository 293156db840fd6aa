/*
 * Stands in for the China Mobile one-key sign-in SDK (com.cmic.sso.sdk): the click callback of a
 * view registered on its login page.
 */
package com.cmic.sso.sdk.utils.rglistener;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}

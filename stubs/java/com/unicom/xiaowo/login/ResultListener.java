/*
 * Stands in for the China Unicom one-key sign-in SDK (com.unicom.xiaowo.login): the listener of
 * its requests, answered with a JSON text.
 */
package com.unicom.xiaowo.login;

public interface ResultListener {
    void onResult(String result);
}

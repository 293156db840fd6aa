/*
 * Stands in for the China Telecom one-key sign-in SDK (cn.com.chinatelecom.account.api): the
 * listener of its requests, answered with a JSON text.
 */
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}

/*
 * Stand-in for Tencent IM's result callback (the IM SDK and its service are absent here).
 */
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String msg);

    void onSuccess();
}

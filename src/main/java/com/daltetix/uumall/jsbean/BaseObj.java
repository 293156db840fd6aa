package com.daltetix.uumall.jsbean;

/**
 * 网页调用原生时传入的 json，callback 为结果回传的 js 方法名
 */
public class BaseObj {

    /**
     * Null when the page sent no callback.
     */
    private String callback;

    public String getCallback() {
        return callback;
    }
}

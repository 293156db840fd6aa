/*
 * JSON argument of openWindow: a target url and a startMode, both read through getters; startMode
 * is 0 when the key is absent.
 */
package com.daltetix.uumall.jsbean;

/**
 * openWindow 的参数：要打开的地址和启动模式（0-3）
 */
public class OpenWindowObj extends BaseObj {

    private String url;
    private int startMode;

    public String getUrl() {
        return url;
    }

    public int getStartMode() {
        return startMode;
    }
}

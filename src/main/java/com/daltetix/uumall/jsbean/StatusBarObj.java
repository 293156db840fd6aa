/*
 * JSON argument of setStatusBar: color text and a text flag, read through getters. Unlike the
 * other argument objects it does not extend BaseObj, so it carries no callback.
 */
package com.daltetix.uumall.jsbean;

/**
 * setStatusBar 的参数：状态栏背景色（#RRGGBB）和是否用深色文字
 */
public class StatusBarObj {

    private String background;
    private boolean text;

    public String getBackground() {
        return background;
    }

    public boolean getText() {
        return text;
    }
}

/*
 * JSON argument of setHomePage: adds a home flag to the callback from BaseObj, and the flag stays
 * false when the key is absent.
 */
package com.daltetix.uumall.jsbean;

/**
 * setHomePage 的参数：当前页是否首页（首页按返回键直接退出）
 */
public class HomePageObj extends BaseObj {

    private boolean home;

    public boolean isHome() {
        return home;
    }
}

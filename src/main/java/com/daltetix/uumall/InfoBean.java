/*
 * Immutable triple of display name, key and value, all set by the constructor; only the key can be
 * read, through getKey.
 */
package com.daltetix.uumall;

/**
 * 一条设备信息：说明、键、值
 */
public class InfoBean {

    private String name;
    private String key;
    private String value;

    public InfoBean(String name, String key, String value) {
        this.name = name;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}

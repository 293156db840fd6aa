/*
 * Holds one content string, exposed only through a getter.
 */
package com.tencent.qcloud.timchat.utils;

/**
 * 华为透传消息的 JSON 内容
 */
public class HwPassthroughMsgContent {
    private String content;

    public String getContent() {
        return content;
    }
}

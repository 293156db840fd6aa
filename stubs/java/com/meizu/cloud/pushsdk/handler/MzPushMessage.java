/*
 * Stand-in for the Meizu push SDK's clicked-notification message: the content the notification
 * carried (set by the MZPushMessageReceiver stand-in from the broadcast).
 */
package com.meizu.cloud.pushsdk.handler;

import java.io.Serializable;

public class MzPushMessage implements Serializable {
    private final String content;

    public MzPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}

/*
 * Serializable holder for one push message, filled only through setters. It has no getters:
 * SplashActivity's receiver reads it as a Serializable intent extra and turns it into JSON with
 * GsonUtilx for the web page.
 */
package base;

import java.io.Serializable;

/**
 * 推送消息：透传内容或通知描述，推送类型（2 华为透传，3 魅族通知点击），是否透传，原始消息
 */
public class NotificationBean implements Serializable {
    private String json;
    private String desc;
    private int pushType;
    private boolean passthrough;
    /**
     * Must hold a Serializable value or null, because the whole bean travels as a Serializable
     * intent extra and Java serialization fails on any non-serializable field.
     */
    private Object source;

    public void setJson(String json) {
        this.json = json;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setPassthrough(boolean passthrough) {
        this.passthrough = passthrough;
    }

    public void setSource(Object source) {
        this.source = source;
    }
}

/*
 * Pairs an int event code with a string code, both fixed by the constructor, and has a getter for
 * an attached data object.
 */
package event;

/**
 * EventBus 消息：事件码加一段文字
 */
public class EventBusMessage {

    private int event_code;
    private String code;
    private Object data;

    public EventBusMessage(int event_code, String code) {
        this.event_code = event_code;
        this.code = code;
    }

    public int getEvent_code() {
        return event_code;
    }

    public String getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}

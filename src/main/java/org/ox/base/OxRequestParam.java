/*
 * Mutable bean for one request: a category string, its JSON data string and an untyped extra
 * object, each null until it is set.
 */
package org.ox.base;

/**
 * 请求参数: actionType 为请求类别 (OxActionType), strData 为 JSON 格式的请求数据
 */
public class OxRequestParam {
    private String actionType;
    private String strData;
    /**
     * Holds any object; nothing here restricts its type.
     */
    private Object extra;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getStrData() {
        return strData;
    }

    public void setStrData(String strData) {
        this.strData = strData;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}

/*
 * Mutable bean for a request's outcome: it pairs the category and the JSON result string with the
 * OxRequestParam that produced them, and every field starts null.
 */
package org.ox.base;

/**
 * 请求结果: strData 为 JSON 格式的结果, param 为对应的请求参数
 */
public class OxRequestResult {
    private String actionType;
    private String strData;
    /**
     * The param is held by reference rather than copied, so later changes to it show up here.
     */
    private OxRequestParam param;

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

    public OxRequestParam getParam() {
        return param;
    }

    public void setParam(OxRequestParam param) {
        this.param = param;
    }
}

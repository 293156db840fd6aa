package com.daltetix.uumall.jsbean;

/**
 * 回传给网页的结果：code、msg，原样带回的请求 params，以及结果 data
 */
public class JSCallBackObj {

    public static final int CODE_SUCCESS = 0;

    private int code;
    private String msg;
    private Object params;
    private Object data;

    public static JSCallBackObj createSucessWithParams(Object params) {
        return createSucessWithParamsData(params, null);
    }

    public static JSCallBackObj createSucessWithParamsData(Object params, Object data) {
        JSCallBackObj obj = new JSCallBackObj();
        obj.code = CODE_SUCCESS;
        obj.msg = "success";
        obj.params = params;
        obj.data = data;
        return obj;
    }
}

// Replaces OkGo 2.x's com.lzy.okgo.request.BaseRequest: url and tag of a request; execute() runs it
// on okhttp3 and hands the response to the callback.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import okhttp3.Call;
import okhttp3.Request;

public abstract class BaseRequest<R extends BaseRequest> {

    protected String url;
    protected Object tag;

    public BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    protected abstract Request.Builder builder();

    public void execute(FileCallback callback) {
        callback.onBefore(this);
        Call call = OkGo.getOkHttpClient().newCall(builder().url(url).tag(tag).build());
        call.enqueue(callback);
    }
}

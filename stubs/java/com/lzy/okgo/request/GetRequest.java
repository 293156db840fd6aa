// Replaces OkGo 2.x's com.lzy.okgo.request.GetRequest: an HTTP GET.
package com.lzy.okgo.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder builder() {
        return new Request.Builder().get();
    }
}

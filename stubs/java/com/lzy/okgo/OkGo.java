// Replaces OkGo 2.x (com.lzy.okgo, not served by a registry): the entry point of the GET download
// the update dialog starts, over okhttp3.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public class OkGo {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }
}

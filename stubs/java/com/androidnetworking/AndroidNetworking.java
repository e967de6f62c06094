// Replacement for the networking library's entry point (com.androidnetworking), written from this
// app's callers: form POST requests sent with OkHttp.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static OkHttpClient client;

    public static synchronized void initialize(Context context) {
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        initialize(null);
        return new ANRequest.PostRequestBuilder(client, url);
    }
}

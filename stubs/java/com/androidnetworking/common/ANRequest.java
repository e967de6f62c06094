// Replacement for the networking library's request and its builder (com.androidnetworking), written
// from this app's callers: a form-encoded POST sent with OkHttp; the answer, as text or parsed with
// Gson, goes to the listener on the main looper, and so does any error.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private final OkHttpClient client;
    private final String url;
    private final FormBody form;

    private ANRequest(OkHttpClient client, String url, FormBody form) {
        this.client = client;
        this.url = url;
        this.form = form;
    }

    public void getAsString(final StringRequestListener listener) {
        send(new Answer() {
            @Override
            public void onBody(String body) {
                listener.onResponse(body);
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public <T> void getAsObject(final Class<T> type, final ParsedRequestListener<T> listener) {
        send(new Answer() {
            @Override
            public void onBody(String body) {
                T parsed;
                try {
                    parsed = new Gson().fromJson(body, type);
                } catch (RuntimeException e) {
                    listener.onError(new ANError("unparsable answer: " + e.getMessage(), e));
                    return;
                }
                listener.onResponse(parsed);
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    private interface Answer {
        void onBody(String body);

        void onError(ANError error);
    }

    private void send(final Answer answer) {
        final Request request;
        try {
            request = new Request.Builder().url(url).post(form).build();
        } catch (IllegalArgumentException e) {
            post(() -> answer.onError(new ANError(e.toString(), e)));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(() -> answer.onError(new ANError(e.toString(), e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String body = response.body().string();
                    final int code = response.code();
                    if (response.isSuccessful()) {
                        post(() -> answer.onBody(body));
                    } else {
                        // A non-2xx answer becomes an error whose message carries the code and
                        // body, unlike the library's ANError, which keeps the error code and error
                        // body in their own fields.
                        post(() -> answer.onError(new ANError("HTTP " + code + ": " + body, null)));
                    }
                } catch (IOException e) {
                    post(() -> answer.onError(new ANError(e.toString(), e)));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class PostRequestBuilder {
        private final OkHttpClient client;
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();

        public PostRequestBuilder(OkHttpClient client, String url) {
            this.client = client;
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        /** Kept for the callers; OkHttp sends requests in the order they are made. */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(client, url, form.build());
        }
    }
}

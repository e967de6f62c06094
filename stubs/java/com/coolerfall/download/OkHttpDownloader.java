// Replacement for the download manager library's OkHttp downloader (com.coolerfall.download),
// written from this app's callers: it holds the OkHttpClient the downloads go through.
package com.coolerfall.download;

import okhttp3.OkHttpClient;

public class OkHttpDownloader {
    final OkHttpClient client;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpDownloader create(OkHttpClient client) {
        return new OkHttpDownloader(client);
    }
}

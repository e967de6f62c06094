// Replacement for the download manager library (com.coolerfall.download), written from this app's
// callers, which build it and cancel by id: it holds the builder's values, and cancel(id) cancels
// the downloader's calls tagged with that id, if any runs or waits.
package com.coolerfall.download;

import android.content.Context;

import okhttp3.Call;

public class DownloadManager {
    private final Context context;
    private final OkHttpDownloader downloader;
    private final int threadPoolSize;

    private DownloadManager(Builder builder) {
        context = builder.context;
        downloader = builder.downloader;
        threadPoolSize = builder.threadPoolSize;
    }

    /** Returns true when a download of that id was running or waiting and is now cancelled. */
    public boolean cancel(int downloadId) {
        boolean cancelled = false;
        if (downloader != null) {
            for (Call call : downloader.client.dispatcher().runningCalls()) {
                cancelled |= cancelIfTagged(call, downloadId);
            }
            for (Call call : downloader.client.dispatcher().queuedCalls()) {
                cancelled |= cancelIfTagged(call, downloadId);
            }
        }
        return cancelled;
    }

    private static boolean cancelIfTagged(Call call, int downloadId) {
        if (Integer.valueOf(downloadId).equals(call.request().tag())) {
            call.cancel();
            return true;
        }
        return false;
    }

    public static class Builder {
        private Context context;
        private OkHttpDownloader downloader;
        private int threadPoolSize = 3;

        public Builder context(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        /**
         * Stored but unused here; the library sizes its download thread pool with it.
         */
        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}

// Stand-in for the media player library (com.google.android.exoplayer2), written from this app's
// callers: the factory for local data; it keeps the user agent it is given.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}

// Stand-in for the media player library (com.google.android.exoplayer2), written from this app's
// callers: the factory for data over HTTP; it keeps the user agent it is given.
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }
}

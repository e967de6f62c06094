// Stand-in for the media player library (com.google.android.exoplayer2), written from this app's
// callers: the data source type, whose Factory the media source takes.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}

// Stand-in for the media player library (com.google.android.exoplayer2), written from this app's
// callers: the type of the container readers' factory.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}

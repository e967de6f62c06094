// Stand-in for the media player library (com.google.android.exoplayer2), written from this app's
// callers: the type of what the player plays.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}

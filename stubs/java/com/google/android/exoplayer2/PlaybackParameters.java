// Stand-in for the media player library (com.google.android.exoplayer2), written from this app's
// callers: the playback parameters type its listeners name.
package com.google.android.exoplayer2;

public class PlaybackParameters {
}

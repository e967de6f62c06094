// Stand-in for the media player library (com.google.android.exoplayer2), written from this app's
// callers: the track groups type its listeners name.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}

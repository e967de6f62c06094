// Stand-in for the media player library (com.google.android.exoplayer2), written from this app's
// callers: the error type its listeners name; the stand-in never raises it.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
}

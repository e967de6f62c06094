// Stand-in for the media player library (com.google.android.exoplayer2), written from this app's
// callers: the track selections type its listeners name.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}

// Stand-in for the media player library (com.google.android.exoplayer2), written from this app's
// callers: the type of the track selector handed to the player factory.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}

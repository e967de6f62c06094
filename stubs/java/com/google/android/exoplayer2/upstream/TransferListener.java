// Stand-in for the media player library (com.google.android.exoplayer2), written from this app's
// callers: the transfer listener type a bandwidth meter returns.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}

// Stand-in for the media player library (com.google.android.exoplayer2), written from this app's
// callers: the bandwidth meter the app implements.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;

public interface BandwidthMeter {
    long getBitrateEstimate();

    void addEventListener(Handler eventHandler, EventListener eventListener);

    void removeEventListener(EventListener eventListener);

    TransferListener getTransferListener();

    interface EventListener {
    }
}

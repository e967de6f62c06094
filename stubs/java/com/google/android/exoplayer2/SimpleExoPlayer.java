// Stand-in for the media player library (com.google.android.exoplayer2), written from this app's
// callers. It decodes nothing: it keeps play-when-ready, the repeat mode and the position, and after
// prepare() it tells its listeners, on the main looper, that it is ready (STATE_READY), until release().
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int repeatMode;
    private int windowIndex;
    private long positionMs;

    SimpleExoPlayer() {
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, STATE_READY);
            }
        });
    }

    /**
     * Listeners are not told here; the library calls onRepeatModeChanged when the mode changes.
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Ends the player: it tells its listeners nothing more. */
    public void release() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }
}

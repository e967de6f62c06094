/*
 * Draws an audio file's loudness as vertical bars and reports touches to a listener. setSoundFile
 * records the file together with its lowest and highest frame gain, which onDraw uses to scale
 * each bar. setParameters moves the selection, kept in frames, and triggers a redraw. The
 * conversion methods move between seconds, milliseconds and frames using the file's sample rate
 * and samples per frame, and all return 0 before a file is set.
 */
package com.galbetix.photoanimation.photovideomaker.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galbetix.photoanimation.photovideomaker.Soundfile.CheapSoundFile;

/**
 * Draws the frame gains of a CheapSoundFile, with the part between the start and the end marker
 * in a brighter colour. Positions are counted in waveform pixels, one per frame; onDraw fits them
 * to the view's width. Touches and flings are passed to the listener in view coordinates.
 */
public class WaveformView extends View {

    /**
     * Touch callbacks receive x in view pixels. waveformDraw is called at the end of every onDraw.
     */
    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();
    }

    private final Paint mSelectedPaint = new Paint();
    private final Paint mUnselectedPaint = new Paint();
    private final Paint mMarkerPaint = new Paint();
    private final GestureDetector mGestureDetector;
    private CheapSoundFile mSoundFile;
    private WaveformListener mListener;
    /**
     * Lowest and highest gain over all frames, set in setSoundFile, between which bar heights are
     * scaled.
     */
    private int mMinGain;
    private int mMaxGain;
    /**
     * Selection in frames. When colouring bars, the start is inclusive and the end exclusive.
     */
    private int mSelectionStart;
    private int mSelectionEnd;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectedPaint.setColor(Color.rgb(0x4F, 0xC3, 0xF7));
        mUnselectedPaint.setColor(Color.rgb(0x60, 0x60, 0x60));
        mMarkerPaint.setColor(Color.rgb(0xFF, 0xEB, 0x3B));
        // Three density-independent pixels wide, e.g. 9 px at density 3.0.
        mMarkerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (mListener != null) {
                    // Only the horizontal velocity is passed on.
                    mListener.waveformFling(vx);
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    /** Shows the file's gains, with the whole file selected. */
    public void setSoundFile(CheapSoundFile soundFile) {
        mSoundFile = soundFile;
        int[] gains = soundFile.getFrameGains();
        // The min starts at Integer.MAX_VALUE and the max at 0, so real gains replace them. With
        // no frames they stay as they are, and onDraw falls back to full-height bars.
        mMinGain = Integer.MAX_VALUE;
        mMaxGain = 0;
        for (int i = 0; i < soundFile.getNumFrames(); i++) {
            mMinGain = Math.min(mMinGain, gains[i]);
            mMaxGain = Math.max(mMaxGain, gains[i]);
        }
        // A new file starts with every frame selected.
        setParameters(0, soundFile.getNumFrames());
    }

    /** Sets the start and end markers, in waveform pixels. */
    public void setParameters(int start, int end) {
        mSelectionStart = start;
        mSelectionEnd = end;
        // Causes onDraw to run so the markers and bar colours follow the new selection.
        invalidate();
    }

    public int millisecsToPixels(int msecs) {
        // For example, 1500 ms at 44100 Hz with 1152 samples per frame gives 57.42 + 0.5,
        // truncated to 57.
        return secondsToFrames(msecs / 1000.0);
    }

    public double pixelsToSeconds(int pixels) {
        if (mSoundFile == null) {
            return 0;
        }
        // The inverse of secondsToFrames without rounding, e.g. 77 × 1152 / 44100 = 2.011 s.
        return (double) pixels * mSoundFile.getSamplesPerFrame() / mSoundFile.getSampleRate();
    }

    public int secondsToFrames(double seconds) {
        if (mSoundFile == null) {
            return 0;
        }
        // Adding 0.5 before truncating rounds non-negative values to the nearest frame.
        return (int) (seconds * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame() + 0.5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view does not claim touches, so they reach the views behind it.
        if (mListener == null) {
            return false;
        }
        // Fed first, so a fling on the up event is reported before waveformTouchEnd.
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mListener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                mListener.waveformTouchEnd();
                break;
        }
        // Claiming the down event keeps the move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (mSoundFile != null && width > 0) {
            int frames = mSoundFile.getNumFrames();
            int[] gains = mSoundFile.getFrameGains();
            float center = height / 2f;
            for (int x = 0; x < width; x++) {
                // The loudest frame under this column sets the bar's height.
                int first = (int) ((long) x * frames / width);
                // With fewer frames than columns the span would be empty, so at least one frame is
                // taken. For example, 100 frames over 400 columns map columns 0 to 3 all to frame
                // 0.
                int last = Math.max(first + 1, (int) ((long) (x + 1) * frames / width));
                int gain = 0;
                // The frame bound keeps the scan inside the gains array.
                for (int f = first; f < last && f < frames; f++) {
                    gain = Math.max(gain, gains[f]);
                }
                // Scaled to 0..1 between the min and max gain. When all gains are equal, every bar
                // is full height.
                float level = mMaxGain > mMinGain ? (float) (gain - mMinGain) / (mMaxGain - mMinGain) : 1f;
                // A 5% floor keeps silent frames visible as a thin bar.
                float half = Math.max(0.05f, level) * center;
                // A column is highlighted according to its first frame only.
                Paint paint = first >= mSelectionStart && first < mSelectionEnd ? mSelectedPaint : mUnselectedPaint;
                canvas.drawLine(x, center - half, x, center + half, paint);
            }
            // Frames are mapped back to view pixels, e.g. a start of 250 of 1000 frames on a 400
            // px view is drawn at x 100.
            float startX = (float) mSelectionStart * width / frames;
            float endX = (float) mSelectionEnd * width / frames;
            canvas.drawLine(startX, 0, startX, height, mMarkerPaint);
            canvas.drawLine(endX, 0, endX, height, mMarkerPaint);
        }
        if (mListener != null) {
            // Called even when no file is set.
            mListener.waveformDraw();
        }
    }
}

package com.galbetix.photoanimation.photovideomaker.Utill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Plays a list of image files frame by frame into an ImageView, looping, at a given rate.
 */
public class AnimationsContainer {
    private static AnimationsContainer instance;

    public static AnimationsContainer getInstance(Context context) {
        if (instance == null) {
            instance = new AnimationsContainer();
        }
        return instance;
    }

    public FramesSequenceAnimation createFrameByFrameAnimation(ImageView imageView, ArrayList<String> frames, int fps) {
        return new FramesSequenceAnimation(imageView, frames, fps);
    }

    /**
     * start() starts or resumes the loop from the frame it stopped at; stop() pauses it. Each
     * frame is decoded from its file into one reused bitmap when the sizes allow.
     */
    public class FramesSequenceAnimation {
        private final ArrayList<String> frames;
        private final long delayMillis;
        private final WeakReference<ImageView> imageViewRef;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Bitmap bitmap;
        private int index;
        private boolean running;

        private final Runnable nextFrame = new Runnable() {
            @Override
            public void run() {
                ImageView imageView = imageViewRef.get();
                if (!running || imageView == null || frames.isEmpty()) {
                    running = false;
                    return;
                }
                Bitmap frame = decode(frames.get(index));
                if (frame != null) {
                    bitmap = frame;
                    imageView.setImageBitmap(bitmap);
                }
                index = (index + 1) % frames.size();
                handler.postDelayed(this, delayMillis);
            }
        };

        FramesSequenceAnimation(ImageView imageView, ArrayList<String> frames, int fps) {
            this.imageViewRef = new WeakReference<>(imageView);
            this.frames = frames;
            this.delayMillis = 1000 / fps;
        }

        private Bitmap decode(String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            if (bitmap != null && !bitmap.isRecycled()) {
                options.inBitmap = bitmap;
            }
            try {
                return BitmapFactory.decodeFile(path, options);
            } catch (IllegalArgumentException e) {
                // The frame does not fit the reused bitmap: decode it into a new one.
                options.inBitmap = null;
                return BitmapFactory.decodeFile(path, options);
            }
        }

        public synchronized void start() {
            if (running) {
                return;
            }
            running = true;
            handler.post(nextFrame);
        }

        public synchronized void stop() {
            running = false;
            handler.removeCallbacks(nextFrame);
        }
    }
}

/*
 * Blurs a bitmap with RenderScript and puts the result into an ImageView. Callers chain create,
 * setSourceBitmap, setBlurRadius and setAsync, then call applyTo once; the settings live in that
 * instance. blur shrinks the source to 30% of its size, runs ScriptIntrinsicBlur on the shrunken
 * copy and returns that small result, which the ImageView scales for display. With async on, a
 * BlurTask runs blur off the main thread and sets the bitmap back on it.
 */
package com.galbetix.photoanimation.photovideomaker.Magic.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class CropUtil {
    /**
     * After rounding, a 1000x800 source becomes 300x240.
     */
    private float downscaleRatio = 0.3f;
    private float blurRadius = 8;
    /**
     * ScriptIntrinsicBlur accepts radii above 0 and up to 25.
     */
    private float maxBlurRadius = 25;
    private boolean asyncEnabled = false;
    private Bitmap sourceBitmap;
    private Context context = null;

    private CropUtil(Context context) {
        this.context = context;
    }

    public static CropUtil create(Context context) {
        return new CropUtil(context);
    }

    public Bitmap blur() {
        if (sourceBitmap == null) {
            // With no source, blur returns null; the sync path then clears the view, while the
            // async path leaves the view unchanged.
            return sourceBitmap;
        }
        // Blur a downscaled copy to keep the RenderScript pass cheap.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(sourceBitmap,
                Math.round(sourceBitmap.getWidth() * downscaleRatio),
                Math.round(sourceBitmap.getHeight() * downscaleRatio),
                false);
        // A same-size copy serves as the output buffer, and the blur overwrites its pixels.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);


        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation inAlloc = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation outAlloc = Allocation.createFromBitmap(rs, outputBitmap);
        scriptIntrinsicBlur.setRadius(blurRadius);
        scriptIntrinsicBlur.setInput(inAlloc);
        scriptIntrinsicBlur.forEach(outAlloc);
        outAlloc.copyTo(outputBitmap);
        // Each call creates and destroys its own RenderScript context and allocations, so no
        // native resource outlives the call.
        inAlloc.destroy();
        outAlloc.destroy();
        scriptIntrinsicBlur.destroy();
        rs.destroy();
        return outputBitmap;
    }

    public CropUtil setBlurRadius(float blurRadius) {
        // Out-of-range values become the maximum rather than failing: 30, 0 and -3 all give 25,
        // while 10 stays 10.
        this.blurRadius = (blurRadius >= maxBlurRadius || blurRadius <= 0) ? maxBlurRadius : blurRadius;
        return this;
    }

    public CropUtil setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        return this;
    }

    public CropUtil setAsync(boolean async) {
        this.asyncEnabled = async;
        return this;
    }

    public void applyTo(ImageView view) {
        if (asyncEnabled) {
            new BlurTask(this, view).execute();
        } else {
            try {
                view.setImageBitmap(blur());
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }
        }
    }


    private class BlurTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Held weakly, so a pending task does not keep the view, and the screen holding it, alive.
         */
        private WeakReference<ImageView> viewRef;
        final CropUtil cropUtil;

        public BlurTask(CropUtil cropUtil, ImageView view) {
            this.cropUtil = cropUtil;
            viewRef = new WeakReference<>(view);
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            return blurInBackground(params);
        }


        public Bitmap blurInBackground(Void... params) {
            return cropUtil.blur();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            showResult(bitmap);
        }

        public void showResult(Bitmap result) {
            final ImageView view = viewRef.get();
            // Skips the update when the view has been collected or blur returned null.
            if (view != null && result != null) {
                view.setImageBitmap(result);
            }
        }
    }


}

package com.galbetix.photoanimation.photovideomaker.Utill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decoding and scaling of the photos that become video frames.
 */
public class ScalingUtilities {
    // Photos are decoded at a power-of-two reduction that keeps both sides at most this long.
    private static final int MAX_SIDE = 2048;

    /**
     * Decodes the image at path, reduced to at most MAX_SIDE a side and turned upright as its
     * EXIF orientation says. Returns null when the file cannot be decoded.
     */
    public static Bitmap checkBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Halve until both sides fit. Example: 5000x3000 gives 2500 at 2, then 1250 at 4, so about
        // 1250x750. Sizes that could not be read never pass MAX_SIDE, so sampleSize stays 1.
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // New options, so the real decode is not bounds-only.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // Only the three pure rotations are applied. Any other value, or an unreadable EXIF
            // block, leaves the image as decoded.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Smooth filtering is on. At 90 or 270 degrees, width and height swap.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return its input. The source is recycled only when a new bitmap was
        // made, so the caller never gets a recycled one.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Returns a new width x height bitmap that the source covers: scaled to fill, centred, and
     * cropped at the sides that overflow.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int width, int height) {
        // The larger ratio makes the source cover both sides. Example: 1000x500 into 400x400 gives
        // scale max(0.4, 0.8) = 0.8, drawn 800x400 at left -200, so 200 px are cut from each side.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (width - scaledWidth) / 2;
        float top = (height - scaledHeight) / 2;
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    /**
     * Returns a new width x height bitmap: the background stretched over the whole area, and the
     * whole source fitted inside it, centred, at fitScale times the fitting size and moved down
     * by offsetY pixels. Both inputs are left as they are.
     */
    public static Bitmap ConvetrSameSize(Bitmap source, Bitmap background, int width, int height, float fitScale, float offsetY) {
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(background, null, new RectF(0, 0, width, height), paint);
        // The smaller ratio keeps the whole source inside. Example: 1000x500 into 400x400 with
        // fitScale 1 gives scale 0.4, drawn 400x200 at top 100 plus offsetY. A fitScale above 1
        // lets edges be clipped. The background is stretched regardless of its aspect ratio.
        float scale = fitScale * Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        float fittedWidth = scale * source.getWidth();
        float fittedHeight = scale * source.getHeight();
        float left = (width - fittedWidth) / 2;
        float top = (height - fittedHeight) / 2 + offsetY;
        canvas.drawBitmap(source, null, new RectF(left, top, left + fittedWidth, top + fittedHeight), paint);
        return dest;
    }
}

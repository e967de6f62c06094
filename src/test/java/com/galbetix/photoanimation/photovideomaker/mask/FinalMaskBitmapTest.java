/*
 * Runs every FinalMaskBitmap.EFFECT except the *_SPD ones on a solid red and a solid blue bitmap
 * of the video size. The first frame must be mostly red, the last mostly blue, and frames must
 * have that size. Native graphics plus the ShadowCamera3D shadow let effects that use
 * android.graphics.Camera draw real rotations. mostly() judges a frame by sampling a 10×10 grid
 * rather than every pixel.
 */
package com.galbetix.photoanimation.photovideomaker.mask;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galbetix.photoanimation.photovideomaker.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowCamera3D.class)
public class FinalMaskBitmapTest {

    /** Every full-frame effect goes from the first photo to the second in frames of the video size. */
    @Test
    public void fullFrameEffectsGoFromTheFirstPhotoToTheSecond() {
        // Frames must come out at the size held in sqare_V_width and sqare_V_hight.
        int w = MyApplication.sqare_V_width, h = MyApplication.sqare_V_hight;
        Bitmap red = solid(w, h, Color.RED), blue = solid(w, h, Color.BLUE);
        // The last frame index is one below ANIMATED_FRAME.
        int last = (int) FinalMaskBitmap.ANIMATED_FRAME - 1;
        for (FinalMaskBitmap.EFFECT effect : FinalMaskBitmap.EFFECT.values()) {
            if (effect.name().endsWith("_SPD")) {
                continue; // the *_SPD effects make masks, not frames, and no theme uses them
            }
            // reintRect and initBitmaps are both called before any getMask call for each effect.
            FinalMaskBitmap.reintRect();
            effect.initBitmaps(red, blue);
            Bitmap first = effect.getMask(red, blue, 0);
            Bitmap end = effect.getMask(red, blue, last);
            // The effect's name goes into each message, so a failure shows which effect broke.
            assertEquals(effect + " width", w, first.getWidth());
            assertEquals(effect + " height", h, first.getHeight());
            assertEquals(effect + " first frame", Color.RED, mostly(first));
            assertEquals(effect + " last frame", Color.BLUE, mostly(end));
        }
    }

    static Bitmap solid(int w, int h, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** The colour of at least 90% of a 10×10 grid of sample points, or 0. */
    static int mostly(Bitmap frame) {
        int red = 0, blue = 0;
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                // Samples the centre of each cell of a 10×10 grid. For a 480-wide frame, x runs
                // from 480×1/20 = 24 to 480×19/20 = 456.
                int p = frame.getPixel(frame.getWidth() * (2 * x + 1) / 20, frame.getHeight() * (2 * y + 1) / 20);
                // The thresholds (above 200 in one channel, below 60 in the other) let a sample
                // that is slightly blended still count.
                red += Color.red(p) > 200 && Color.blue(p) < 60 ? 1 : 0;
                blue += Color.blue(p) > 200 && Color.red(p) < 60 ? 1 : 0;
            }
        }
        // Neither colour on 90 of the 100 samples gives 0, which fails the colour assertions.
        return red >= 90 ? Color.RED : blue >= 90 ? Color.BLUE : 0;
    }
}

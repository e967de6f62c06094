package com.galbetix.photoanimation.photovideomaker.Magic.Crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

public class Function {

    /** What the view shows, at its size. */
    public static Bitmap viewToBitmap(View view) {
        // Throws before layout, because createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes the bitmap to path as a JPEG and returns path. */
    public static String saveBitmap(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG has no alpha, so transparent areas do not survive. A failed write is only
            // logged, and path is returned anyway.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("Function", "saveBitmap " + path, e);
        }
        return path;
    }
}

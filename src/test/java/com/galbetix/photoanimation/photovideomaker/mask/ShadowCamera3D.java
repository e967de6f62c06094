package com.galbetix.photoanimation.photovideomaker.mask;

import android.graphics.Camera;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;

/**
 * Host duty: Robolectric's native graphics leave android.graphics.Camera's natives empty, so
 * getMatrix would not touch the matrix. This does what the device's camera does for the calls the
 * app makes: rotations about X and Y, save/restore, and the projection of the rotated plane as
 * seen from the camera's default distance (576 px).
 */
@Implements(Camera.class)
public class ShadowCamera3D {
    private static final double DISTANCE = 576;
    private final ArrayDeque<double[]> saved = new ArrayDeque<>();
    /**
     * A row-major 3×3 rotation, starting as the identity.
     */
    private double[] r = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    @Implementation
    protected void save() {
        saved.push(r.clone());
    }

    @Implementation
    protected void restore() {
        // ArrayDeque.pop throws if restore comes without a matching save.
        r = saved.pop();
    }

    @Implementation
    protected void rotateX(float deg) {
        double c = Math.cos(Math.toRadians(deg)), s = Math.sin(Math.toRadians(deg));
        concat(new double[]{1, 0, 0, 0, c, -s, 0, s, c});
    }

    @Implementation
    protected void rotateY(float deg) {
        double c = Math.cos(Math.toRadians(deg)), s = Math.sin(Math.toRadians(deg));
        concat(new double[]{c, 0, -s, 0, 1, 0, s, 0, c});
    }

    /** The screen point (x, y) is the point (x, -y, 0) of the plane, rotated, then projected. */
    @Implementation
    protected void getMatrix(Matrix matrix) {
        // The bottom row gives the perspective divide: w = 1 + (r6·x − r7·y) / 576. A plane with
        // no tilt keeps w = 1.
        matrix.setValues(new float[]{
                (float) r[0], (float) -r[1], 0,
                (float) -r[3], (float) r[4], 0,
                (float) (r[6] / DISTANCE), (float) (-r[7] / DISTANCE), 1});
    }

    /**
     * r becomes r × m, so the newest rotation acts on the point before the earlier ones.
     */
    private void concat(double[] m) {
        double[] out = new double[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                out[3 * i + j] = r[3 * i] * m[j] + r[3 * i + 1] * m[3 + j] + r[3 * i + 2] * m[6 + j];
            }
        }
        r = out;
    }
}

/*
 * Builds the frames for transitions between two pictures. The roll, cube, strip and slat effects
 * redraw the two sources with Camera rotations, while the _SPD masks grow black shapes over a
 * transparent 400x400 canvas. Each EFFECT constant pairs initBitmaps, which stores its settings in
 * the class's static fields (and for strip effects slices both sources), with getMask, which turns
 * a frame index degreeParts into one new bitmap. For the 3D effects getMask calls setRotateDegree
 * to derive an angle and a seam position, then a draw method reads those fields with camera,
 * matrix and the slices. All of this state is static and shared, so an effect's initBitmaps must
 * run before its getMask calls, and preparing another effect replaces it.
 */
package com.galbetix.photoanimation.photovideomaker.mask;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.galbetix.photoanimation.photovideomaker.MyApplication;

import java.util.Random;

/**
 * Every field and method is static, so only one effect can be prepared and drawn at a time;
 * calling another effect's initBitmaps overwrites the mode, direction, part count, camera, matrix
 * and, for strip effects, the slices.
 */
public class FinalMaskBitmap {
    /**
     * Slices made by the static initBitmaps, partNumber per row: row 0 cut from its first Bitmap
     * argument, row 1 from its second. drawSepartConbine, drawRollInTurn and drawJalousie index it
     * up to partNumber, so it must have been cut with the partNumber currently set.
     */
    private static Bitmap[][] bitmaps;
    /**
     * Seam x in pixels set by setRotateDegree when direction is 0: the first picture's left edge
     * and the second picture's right edge are both placed here. Example: width 480 at 45 of 90
     * degrees gives 240.
     */
    private static float axisX;
    /**
     * Seam y in pixels set by setRotateDegree when direction is 1: the first picture's top edge
     * and the second picture's bottom edge are both placed here, so the second picture occupies
     * the band above it.
     */
    private static float axisY;

    /**
     * Width of one vertical slice, sqare_V_width / partNumber in int arithmetic, and also the x
     * step between drawn slices. A remainder is left out of every slice: 605 / 8 = 75, so the last
     * 5 columns belong to none.
     */
    private static int averageWidth;

    /**
     * Frame count per transition; reintRect reads it each time it sizes the RECT_RANDOM_SPD grid.
     */
    public static float ANIMATED_FRAME = 22.0f;
    /**
     * Highest frame index, 21 with the default of 22; the angle and shape formulas divide by it,
     * so degreeParts equal to it is where an angle or size reaches its end value. It is computed
     * once when the class loads, so assigning ANIMATED_FRAME later does not change it.
     */
    public static int ANIMATED_FRAME_CAL = ((int) ANIMATED_FRAME) - 1;
    /**
     * Mode last prepared or drawn; setRotateDegree chooses its angle range from it and the static
     * initBitmaps chooses its slicing from it, so it must hold the current effect before either
     * runs.
     */
    public static EFFECT rollMode;
    public static int ORIGANAL_FRAME = 8;
    public static int TOTAL_FRAME = 30;
    public static Camera camera = new Camera();
    /**
     * 1 turns pictures about the x axis and moves the seam downward (axisY); 0 turns them about
     * the y axis and moves the seam to the right (axisX). The values match VERTICALE and
     * HORIZONTAL.
     */
    public static int direction = 0;
    static final int HORIZONTAL = 0;

    /**
     * Shared black anti-aliased fill used to draw the sources in all the 3D draw methods and the
     * four ovals of ECLIPSE_IN_SPD; getPaint hands out this same object, so any change made
     * through it reaches those drawings too.
     */
    static final Paint paint = new Paint();

    static {
        // Configures the shared paint once when the class loads; getPaint applies the same three
        // settings again on each call.
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    static final int VERTICALE = 1;
    /**
     * Scratch matrix: every draw step overwrites it with camera.getMatrix and then adds its own
     * translations, so nothing in it carries over from one picture or slice to the next.
     */
    public static Matrix matrix = new Matrix();
    /**
     * Slices per source, 8 or 4 as set by each 3D effect's initBitmaps; it has to be set before
     * the static initBitmaps runs, because that sizes bitmaps, averageWidth and averageHeight from
     * it, and setRotateDegree uses it for the RollInTurn range.
     */
    public static int partNumber = 8;
    /**
     * Angle from setRotateDegree: 0 to 90 for most 3D effects, 0 to 180 for Jalousie and 0 to 300
     * for RollInTurn with eight slices, as degreeParts goes from 0 to ANIMATED_FRAME_CAL.
     */
    private static float rotateDegree;
    /**
     * Equal to rotateDegree after each setRotateDegree call; only used there to scale the seam
     * position.
     */
    private static float rotationStep;
    /**
     * Height of one horizontal slice, sqare_V_hight / partNumber in int arithmetic, and the y step
     * between drawn slices.
     */
    private static int averageHeight;
    /**
     * RECT_RANDOM_SPD grid indexed [column][row], 1 where a cell is already black; it stays null
     * until reintRect runs and keeps its contents across getMask calls.
     */
    static int[][] randRect;

    /**
     * Source of the random row picks for RECT_RANDOM_SPD.
     */
    static Random random = new Random();

    /**
     * Allocates a fresh ANIMATED_FRAME by ANIMATED_FRAME grid with every cell 0, so the next
     * RECT_RANDOM_SPD frame starts over from one black cell per column. It must run before the
     * first RECT_RANDOM_SPD frame and again before any column of the grid has all its cells set.
     */
    public static void reintRect() {
        randRect = new int[(int) ANIMATED_FRAME][(int) ANIMATED_FRAME];
        for (int i = 0; i < randRect.length; i++) {
            for (int j = 0; j < randRect[i].length; j++) {
                randRect[i][j] = 0;
            }
        }
    }

    /**
     * Restores the shared paint to black, anti-aliased fill-and-stroke and returns that same
     * object, not a new one, so edits by the caller affect every drawing that uses it.
     */
    public static Paint getPaint() {
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }

    /**
     * Returns half the diagonal of a width by height box. The sum is divided by 4 in int
     * arithmetic before the square root, so a remainder is dropped; getRad(800, 800) =
     * sqrt(1280000 / 4) = sqrt(320000), about 565.7, which is also the full diagonal of the
     * 400x400 mask canvas.
     */
    static float getRad(int width, int height) {
        return (float) Math.sqrt((double) (((width * width) + (height * height)) / 4));
    }

    /**
     * Turns a frame index into an angle, then into a seam position. The angle's full range depends
     * on rollMode: RollInTurn needs (partNumber - 1) * 30 + 90 degrees so that the last slice,
     * starting 30 degrees after the one before it, can still finish its 90-degree turn; Jalousie
     * flips slats through 180; everything else turns 90. rollMode and partNumber must already hold
     * the current effect's values.
     */
    public static void setRotateDegree(int degreeParts) {
        if (rollMode == EFFECT.RollInTurn_BT || rollMode == EFFECT.RollInTurn_LR || rollMode == EFFECT.RollInTurn_RL || rollMode == EFFECT.RollInTurn_TB) {
            // With eight parts the range is 7 * 30 + 90 = 300; frame 7 gives 300 * 7 / 21 = 100
            // degrees.
            rotateDegree = (((float) ((partNumber - 1) * 30)) + 90.0f) * ((float) degreeParts);
            rotateDegree /= (float) ANIMATED_FRAME_CAL;
        } else if (rollMode == EFFECT.Jalousie_BT || rollMode == EFFECT.Jalousie_LR) {
            // Frame 7 gives 180 * 7 / 21 = 60 degrees; frame 21 gives the full 180.
            rotateDegree = 180.0f * ((float) degreeParts);
            rotateDegree /= (float) ANIMATED_FRAME_CAL;
        } else {
            // Frame 7 gives 90 * 7 / 21 = 30 degrees; frame 21 gives exactly 90.
            rotateDegree = 90.0f * ((float) degreeParts);
            rotateDegree /= (float) ANIMATED_FRAME_CAL;
        }
        // Only one seam is updated per call: direction 1 writes axisY and leaves axisX as it was,
        // direction 0 the reverse.
        if (direction == 1) {
            rotationStep = rotateDegree;
            // The seam moves the same fraction of the height as the angle is of its full turn.
            // Example: height 600 at 30 of 90 degrees gives axisY = 600 * 30 / 90 = 200.
            // RollInTurn is divided by 90, so its axisY passes the height, but drawRollInTurn
            // computes its own per-slice seam instead of reading axisY.
            axisY = (MyApplication.sqare_V_hight * (rotationStep / ((float) (rollMode == EFFECT.Jalousie_BT || rollMode == EFFECT.Jalousie_LR ? 180 : 90)))) / 1.0f;
            return;
        }
        rotationStep = rotateDegree;
        // Same rule across the width: width 480 at 45 of 90 degrees gives axisX = 240, and frame
        // 21 puts the seam at the right edge.
        axisX = (MyApplication.sqare_V_width * (rotationStep / ((float) (rollMode == EFFECT.Jalousie_BT || rollMode == EFFECT.Jalousie_LR ? 180 : 90)))) / 1.0f;
    }

    /**
     * Each constant is one transition. The 3D constants render the two given pictures at
     * sqare_V_width by sqare_V_hight; the _SPD constants ignore both pictures, return a 400x400
     * mask with black where the shape is, and have an empty initBitmaps. The _BT and _RL variants
     * feed setRotateDegree ANIMATED_FRAME_CAL - degreeParts and swap the pictures, either in the
     * draw call or when slicing, so they run the drawing backwards while frame 0 still shows
     * bitmap1 and the last frame bitmap2.
     */
    public enum EFFECT {
        Roll2D_TB("Roll2D_TB") {
            // Passes isRoll2D true, so drawRollWhole3D applies no rotation and only slides:
            // bitmap1 is pushed down to start at axisY and bitmap2 fills the band above it. Frame
            // 0 shows all of bitmap1 and frame 21 all of bitmap2. setRotateDegree reads rollMode
            // here, so initBitmaps must already have set it to this constant.
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                FinalMaskBitmap.setRotateDegree(degreeParts);
                // A new transparent bitmap per frame, sized from MyApplication's working square
                // rather than from the sources; the caller receives and keeps it.
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                FinalMaskBitmap.drawRollWhole3D(bitmap1, bitmap2, new Canvas(dstBitmap), true);
                return dstBitmap;
            }

            // Only records settings, no slicing: vertical direction, this mode, and a new Camera
            // and Matrix so no earlier effect's camera state carries over. partNumber has no
            // effect on drawRollWhole3D.
            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.partNumber = 8;
                FinalMaskBitmap.direction = 1;
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
            }
        },
        Roll2D_BT("Roll2D_BT") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                // Runs the angle backwards and swaps the pictures: at frame 0 the angle is 90 and
                // axisY equals the height, so bitmap2, passed first, starts below the canvas and
                // bitmap1 fills it; at frame 21 axisY is 0 and bitmap2 covers the canvas.
                FinalMaskBitmap.setRotateDegree(FinalMaskBitmap.ANIMATED_FRAME_CAL - degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                FinalMaskBitmap.drawRollWhole3D(bitmap2, bitmap1, new Canvas(dstBitmap), true);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.partNumber = 8;
                FinalMaskBitmap.direction = 1;
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
            }
        },
        Roll2D_LR("Roll2D_LR") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                // Horizontal slide: bitmap1's left edge sits at axisX and bitmap2 lies to the left
                // of it, so bitmap2 enters from the left as axisX grows from 0 to the width.
                FinalMaskBitmap.setRotateDegree(degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                FinalMaskBitmap.drawRollWhole3D(bitmap1, bitmap2, new Canvas(dstBitmap), true);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.partNumber = 8;
                FinalMaskBitmap.direction = 0;
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
            }
        },
        Roll2D_RL("Roll2D_RL") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                // Reversed horizontal slide: frame 0 puts axisX at the width, where bitmap1,
                // passed second, fills the canvas; by frame 21 the seam is back at 0 and only
                // bitmap2 shows.
                FinalMaskBitmap.setRotateDegree(FinalMaskBitmap.ANIMATED_FRAME_CAL - degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                FinalMaskBitmap.drawRollWhole3D(bitmap2, bitmap1, new Canvas(dstBitmap), true);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.partNumber = 8;
                FinalMaskBitmap.direction = 0;
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
            }
        },
        Whole3D_TB("Whole3D_TB") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                // Same seam motion as Roll2D_TB but with isRoll2D false, so both pictures are also
                // tilted about the x axis like two faces of a turning cube. setRotateDegree runs
                // before rollMode is assigned below, so its angle range comes from the mode
                // initBitmaps stored.
                FinalMaskBitmap.setRotateDegree(degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                // Assigned after the angle is derived, so it affects only later readers of
                // rollMode, not this frame's angle.
                FinalMaskBitmap.rollMode = Whole3D_TB;
                FinalMaskBitmap.drawRollWhole3D(bitmap1, bitmap2, canvas, false);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.direction = 1;
                FinalMaskBitmap.partNumber = 8;
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
            }
        },
        Whole3D_BT("Whole3D_BT") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                // Backwards cube turn: at frame 0 the angle is 90, bitmap2 (passed first) is
                // edge-on and bitmap1 lies flat above a seam at the bottom edge, filling the
                // canvas; at frame 21 the angle is 0 and bitmap2 lies flat from the top.
                FinalMaskBitmap.setRotateDegree(FinalMaskBitmap.ANIMATED_FRAME_CAL - degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                FinalMaskBitmap.rollMode = Whole3D_BT;
                FinalMaskBitmap.drawRollWhole3D(bitmap2, bitmap1, canvas, false);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.direction = 1;
                FinalMaskBitmap.partNumber = 8;
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();

            }
        },
        Whole3D_LR("Whole3D_LR") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                // Cube turn about the y axis: bitmap1, hinged on its left edge at axisX, goes from
                // flat to edge-on as rotateDegree rises from 0 to 90, while bitmap2, hinged on its
                // right edge at the same seam, goes from edge-on to flat.
                FinalMaskBitmap.setRotateDegree(degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                FinalMaskBitmap.rollMode = Whole3D_LR;
                FinalMaskBitmap.drawRollWhole3D(bitmap1, bitmap2, canvas, false);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.partNumber = 8;
                FinalMaskBitmap.direction = 0;
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
            }
        },
        Whole3D_RL("Whole3D_RL") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                // Reversed y-axis turn with the pictures swapped, so frame 0 shows bitmap1 flat
                // with the seam at the right edge and frame 21 shows bitmap2.
                FinalMaskBitmap.setRotateDegree(FinalMaskBitmap.ANIMATED_FRAME_CAL - degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                FinalMaskBitmap.rollMode = Whole3D_RL;
                FinalMaskBitmap.drawRollWhole3D(bitmap2, bitmap1, canvas, false);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.partNumber = 8;
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.direction = 0;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
            }
        },
        SepartConbine_TB("SepartConbine_TB") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                // Sets rollMode before setRotateDegree, so the 90-degree range comes from this
                // constant even without a prior initBitmaps; the slices in bitmaps still have to
                // come from this effect's initBitmaps. drawSepartConbine then turns every slice
                // with one shared angle and seam.
                FinalMaskBitmap.rollMode = SepartConbine_TB;
                FinalMaskBitmap.setRotateDegree(degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                FinalMaskBitmap.drawSepartConbine(canvas);
                return dstBitmap;
            }

            // Four parts, and direction must be 1 before the static initBitmaps call below, which
            // reads direction to cut each source into four vertical strips of full height.
            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.partNumber = 4;
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.direction = 1;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
                FinalMaskBitmap.initBitmaps(bitmap1, bitmap2, this);
            }
        },
        SepartConbine_BT("SepartConbine_BT") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                FinalMaskBitmap.rollMode = SepartConbine_BT;
                // Reversed angle on slices cut with bitmap2 as row 0 and bitmap1 as row 1: frame 0
                // (90 degrees) shows bitmap1's strips flat, frame 21 (0 degrees) shows bitmap2's.
                FinalMaskBitmap.setRotateDegree(FinalMaskBitmap.ANIMATED_FRAME_CAL - degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                FinalMaskBitmap.drawSepartConbine(canvas);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.partNumber = 4;
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.direction = 1;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
                // Sources passed swapped, so row 0 holds bitmap2's strips and row 1 bitmap1's.
                FinalMaskBitmap.initBitmaps(bitmap2, bitmap1, this);
            }
        },
        SepartConbine_LR("SepartConbine_LR") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                FinalMaskBitmap.rollMode = SepartConbine_LR;
                FinalMaskBitmap.setRotateDegree(degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                FinalMaskBitmap.drawSepartConbine(canvas);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.partNumber = 4;
                FinalMaskBitmap.rollMode = this;
                // Direction 0 before slicing, so the static initBitmaps cuts four horizontal bands
                // of full width, each turned about the y axis.
                FinalMaskBitmap.direction = 0;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
                FinalMaskBitmap.initBitmaps(bitmap1, bitmap2, this);
            }
        },
        SepartConbine_RL("SepartConbine_RL") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                FinalMaskBitmap.rollMode = SepartConbine_RL;
                // Reversed angle with the bands cut from the swapped sources below, so the
                // transition still starts on bitmap1.
                FinalMaskBitmap.setRotateDegree(FinalMaskBitmap.ANIMATED_FRAME_CAL - degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                FinalMaskBitmap.drawSepartConbine(canvas);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.partNumber = 4;
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.direction = 0;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
                FinalMaskBitmap.initBitmaps(bitmap2, bitmap1, this);
            }
        },
        RollInTurn_TB("RollInTurn_TB") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                // rollMode must be a RollInTurn constant before setRotateDegree so the angle spans
                // (partNumber - 1) * 30 + 90 degrees; drawRollInTurn then staggers that angle from
                // slice to slice.
                FinalMaskBitmap.rollMode = RollInTurn_TB;
                FinalMaskBitmap.setRotateDegree(degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                FinalMaskBitmap.drawRollInTurn(new Canvas(dstBitmap));
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                // Eight vertical strips; this partNumber also fixes the 300-degree span computed
                // in setRotateDegree, since the span grows by 30 per extra slice.
                FinalMaskBitmap.partNumber = 8;
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.direction = 1;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
                FinalMaskBitmap.initBitmaps(bitmap1, bitmap2, this);
            }
        },
        RollInTurn_BT("RollInTurn_BT") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                FinalMaskBitmap.rollMode = RollInTurn_BT;
                // Reversed staggered turn on slices cut from the swapped sources: frame 0 gives
                // 300 degrees, so every slice shows its row 1 face (bitmap1) flat, and frame 21
                // gives 0, leaving bitmap2's slices.
                FinalMaskBitmap.setRotateDegree(FinalMaskBitmap.ANIMATED_FRAME_CAL - degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                FinalMaskBitmap.drawRollInTurn(new Canvas(dstBitmap));
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.partNumber = 8;
                FinalMaskBitmap.direction = 1;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
                // Sources passed swapped, so row 0 holds bitmap2's strips.
                FinalMaskBitmap.initBitmaps(bitmap2, bitmap1, this);
            }
        },
        RollInTurn_LR("RollInTurn_LR") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                FinalMaskBitmap.rollMode = RollInTurn_LR;
                FinalMaskBitmap.setRotateDegree(degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                FinalMaskBitmap.drawRollInTurn(new Canvas(dstBitmap));
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.partNumber = 8;
                // Direction 0, so the static initBitmaps cuts eight horizontal bands that turn one
                // after another about the y axis.
                FinalMaskBitmap.direction = 0;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
                FinalMaskBitmap.initBitmaps(bitmap1, bitmap2, this);
            }
        },
        RollInTurn_RL("RollInTurn_RL") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                FinalMaskBitmap.rollMode = RollInTurn_RL;
                // Reversed horizontal staggered turn; with the swapped slicing below, frame 0
                // still shows bitmap1.
                FinalMaskBitmap.setRotateDegree(FinalMaskBitmap.ANIMATED_FRAME_CAL - degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                FinalMaskBitmap.drawRollInTurn(new Canvas(dstBitmap));
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.partNumber = 8;
                FinalMaskBitmap.direction = 0;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
                FinalMaskBitmap.initBitmaps(bitmap2, bitmap1, this);
            }
        },
        Jalousie_BT("Jalousie_BT") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                // Runs the 180-degree flip backwards: frame 0 gives 180 degrees, where
                // drawJalousie shows row 1 (bitmap1, as initBitmaps swapped the sources)
                // unrotated, and frame 21 gives 0, showing row 0 (bitmap2).
                FinalMaskBitmap.rollMode = Jalousie_BT;
                FinalMaskBitmap.setRotateDegree(FinalMaskBitmap.ANIMATED_FRAME_CAL - degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                FinalMaskBitmap.drawJalousie(new Canvas(dstBitmap));
                return dstBitmap;
            }

            // Direction 1 together with a Jalousie mode makes the static initBitmaps cut eight
            // horizontal slats, the opposite orientation from the other strip effects, because
            // each slat flips about its own horizontal centre line.
            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.partNumber = 8;
                FinalMaskBitmap.direction = 1;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
                FinalMaskBitmap.initBitmaps(bitmap2, bitmap1, this);
            }
        },
        Jalousie_LR("Jalousie_LR") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                FinalMaskBitmap.rollMode = Jalousie_LR;
                // Forward flip: frame 0 shows bitmap1's slats flat, frame 10 (about 85.7 degrees)
                // shows them almost edge-on, and from the 90-degree mark on bitmap2's slats turn
                // toward flat.
                FinalMaskBitmap.setRotateDegree(degreeParts);
                Bitmap dstBitmap = Bitmap.createBitmap(MyApplication.sqare_V_width, MyApplication.sqare_V_hight, Bitmap.Config.ARGB_8888);
                FinalMaskBitmap.drawJalousie(new Canvas(dstBitmap));
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
                FinalMaskBitmap.rollMode = this;
                FinalMaskBitmap.partNumber = 8;
                // Direction 0 with a Jalousie mode gives eight vertical slats, each flipped about
                // its own vertical centre line.
                FinalMaskBitmap.direction = 0;
                FinalMaskBitmap.camera = new Camera();
                FinalMaskBitmap.matrix = new Matrix();
                FinalMaskBitmap.initBitmaps(bitmap1, bitmap2, this);
            }
        },
        /**
         * Quarter circle centred on the bottom-left corner whose radius grows linearly to
         * sqrt(320000), about 565.7, the canvas diagonal, so at frame 21 it reaches the opposite
         * corner and covers everything. Frame 10 gives 565.7 / 21 * 10, about 269.
         */
        CIRCLE_LEFT_BOTTOM_SPD("Circle left bottom_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                // A fresh Paint per call rather than the shared one, so this mask does not change
                // when the shared paint is altered.
                Paint circlePaint = new Paint();
                circlePaint.setColor(Color.BLACK);
                circlePaint.setAntiAlias(true);
                circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                canvas.drawCircle(0.0f, 400.0f, (((float) Math.sqrt(320000.0d)) / ((float) ANIMATED_FRAME_CAL)) * ((float) degreeParts), circlePaint);
                drawText(canvas);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        CIRCLE_RIGHT_BOTTOM_SPD("Circle right bottom_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                Paint circlePaint = new Paint();
                circlePaint.setColor(Color.BLACK);
                circlePaint.setAntiAlias(true);
                circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                // Same growth as the bottom-left circle, centred on the bottom-right corner (400,
                // 400) instead.
                canvas.drawCircle(400.0f, 400.0f, (((float) Math.sqrt(320000.0d)) / ((float) ANIMATED_FRAME_CAL)) * ((float) degreeParts), circlePaint);
                drawText(canvas);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        CIRCLE_IN_SPD("Circle in_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int animationWidth = 400;
                int animationHeight = 400;
                // Paint flag 1 is Paint.ANTI_ALIAS_FLAG.
                Paint canvasPaint = new Paint(1);
                canvasPaint.setColor(Color.BLACK);
                Bitmap dstBitmap = Bitmap.createBitmap(animationWidth, animationHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                // About 565.7, twice the 282.8 from the centre to a corner; the hole therefore
                // stays larger than the canvas, leaving the mask empty, for frames 0 to 10.
                float imageRadius = FinalMaskBitmap.getRad(800, 800);
                float progressStep = (imageRadius / ((float) ANIMATED_FRAME_CAL)) * ((float) degreeParts);
                canvasPaint.setColor(Color.BLACK);
                // Fills the canvas black first. The circle drawn next has color 0 under SRC_OUT,
                // which writes source times (1 - destination alpha); with a fully transparent
                // source that is zero, so every pixel inside the circle becomes transparent.
                canvas.drawColor(Color.BLACK);
                canvasPaint.setColor(0);
                canvasPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                // The hole shrinks by about 26.9 px per frame, from 565.7 at frame 0 to 0 at frame
                // 21, where the mask is all black; frame 15 gives about 161.6.
                canvas.drawCircle((float) (animationWidth / 2), (float) (animationHeight / 2), imageRadius - progressStep, canvasPaint);
                drawText(canvas);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        CIRCLE_OUT_SPD("Circle out_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int animationWidth = 400;
                int animationHeight = 400;
                Paint circlePaint = new Paint();
                circlePaint.setColor(Color.BLACK);
                circlePaint.setAntiAlias(true);
                circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(animationWidth, animationHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                // Black disc from the centre growing about 26.9 px per frame; it reaches the
                // corners, 282.8 px away, at frame 11 and covers the whole canvas from then on.
                canvas.drawCircle((float) (animationWidth / 2), (float) (animationHeight / 2), (FinalMaskBitmap.getRad(800, 800) / ((float) ANIMATED_FRAME_CAL)) * ((float) degreeParts), circlePaint);
                drawText(canvas);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        CROSS_IN_SPD("Cross in_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int animationWidth = 400;
                int animationHeight = 400;
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(animationWidth, animationHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                // Each corner square grows by 400 / 42, about 9.5 px per frame, in both
                // directions, reaching 200 at frame 21 when the four squares meet in the middle;
                // frame 7 gives about 66.7.
                float deltaX = (((float) animationWidth) / (((float) ANIMATED_FRAME_CAL) * 2.0f)) * ((float) degreeParts);
                float deltaY = (((float) animationHeight) / (((float) ANIMATED_FRAME_CAL) * 2.0f)) * ((float) degreeParts);
                Path path = new Path();
                // Four separate subpaths, each starting at its own canvas corner and reaching
                // deltaX along the horizontal edge and deltaY along the vertical one.
                path.moveTo(0.0f, 0.0f);
                path.lineTo(deltaX, 0.0f);
                path.lineTo(deltaX, deltaY);
                path.lineTo(0.0f, deltaY);
                path.lineTo(0.0f, 0.0f);
                path.close();
                path.moveTo((float) animationWidth, 0.0f);
                path.lineTo(((float) animationWidth) - deltaX, 0.0f);
                path.lineTo(((float) animationWidth) - deltaX, deltaY);
                path.lineTo((float) animationWidth, deltaY);
                path.lineTo((float) animationWidth, 0.0f);
                path.close();
                path.moveTo((float) animationWidth, (float) animationHeight);
                path.lineTo(((float) animationWidth) - deltaX, (float) animationHeight);
                path.lineTo(((float) animationWidth) - deltaX, ((float) animationHeight) - deltaY);
                path.lineTo((float) animationWidth, ((float) animationHeight) - deltaY);
                path.lineTo((float) animationWidth, (float) animationHeight);
                path.close();
                path.moveTo(0.0f, (float) animationHeight);
                path.lineTo(deltaX, (float) animationHeight);
                path.lineTo(deltaX, ((float) animationHeight) - deltaY);
                path.lineTo(0.0f, ((float) animationHeight) - deltaY);
                path.lineTo(0.0f, 0.0f);
                path.close();
                canvas.drawPath(path, paint);
                drawText(canvas);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        DIAMOND_IN_SPD("Diamond in_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int animationWidth = 400;
                int animationHeight = 400;
                int centerX = animationWidth / 2;
                int centerY = animationHeight / 2;
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(animationWidth, animationHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                Path path = new Path();
                // Half-diagonals grow by 400 / 21 px per frame; at frame 21 they are 400, so the
                // diamond's edges pass through the canvas corners (|x - 200| + |y - 200| = 400 at
                // (0, 0)) and it covers everything. Frame 7 gives about 133.3.
                float deltaX = (((float) animationWidth) / ((float) ANIMATED_FRAME_CAL)) * ((float) degreeParts);
                float deltaY = (((float) animationHeight) / ((float) ANIMATED_FRAME_CAL)) * ((float) degreeParts);
                // Vertices in order top, right, bottom, left around the centre (200, 200).
                path.moveTo((float) centerX, ((float) centerY) - deltaY);
                path.lineTo(((float) centerX) + deltaX, (float) centerY);
                path.lineTo((float) centerX, ((float) centerY) + deltaY);
                path.lineTo(((float) centerX) - deltaX, (float) centerY);
                path.lineTo((float) centerX, ((float) centerY) - deltaY);
                path.close();
                canvas.drawPath(path, paint);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        DIAMOND_OUT_SPD("Diamond out_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int animationWidth = 400;
                int animationHeight = 400;
                int centerX = animationWidth / 2;
                int centerY = animationHeight / 2;
                // Inverse of DIAMOND_IN_SPD: the canvas is filled black and a diamond is cleared
                // out of it, the transparent colour under SRC_OUT erasing whatever it covers.
                Paint paint = new Paint(1);
                paint.setColor(Color.BLACK);
                paint.setColor(0);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                Bitmap dstBitmap = Bitmap.createBitmap(animationWidth, animationHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                canvas.drawColor(Color.BLACK);
                Path path = new Path();
                // The half-diagonal starts at 400, large enough to clear the whole canvas at frame
                // 0, and shrinks by about 19 px per frame to 0 at frame 21, leaving the canvas all
                // black.
                float deltaX = ((float) animationWidth) - ((((float) animationWidth) / ((float) ANIMATED_FRAME_CAL)) * ((float) degreeParts));
                float deltaY = ((float) animationHeight) - ((((float) animationHeight) / ((float) ANIMATED_FRAME_CAL)) * ((float) degreeParts));
                path.moveTo((float) centerX, ((float) centerY) - deltaY);
                path.lineTo(((float) centerX) + deltaX, (float) centerY);
                path.lineTo((float) centerX, ((float) centerY) + deltaY);
                path.lineTo(((float) centerX) - deltaX, (float) centerY);
                path.lineTo((float) centerX, ((float) centerY) - deltaY);
                path.close();
                paint.setColor(0);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                canvas.drawPath(path, paint);
                drawText(canvas);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        ECLIPSE_IN_SPD("Eclipse in_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int animationWidth = 400;
                int animationHeight = 400;
                Bitmap dstBitmap = Bitmap.createBitmap(animationWidth, animationHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                // Four half-ellipses grow in from the edges: each spans its whole edge and reaches
                // 400 / 42 * degreeParts into the canvas, 200 at frame 21. The left and right
                // ovals take deltaY as that depth and the top and bottom ones deltaX, the same
                // value on this square canvas.
                float deltaX = (((float) animationWidth) / (((float) ANIMATED_FRAME_CAL) * 2.0f)) * ((float) degreeParts);
                float deltaY = (((float) animationHeight) / (((float) ANIMATED_FRAME_CAL) * 2.0f)) * ((float) degreeParts);
                RectF leftOval = new RectF(-deltaY, 0.0f, deltaY, (float) animationHeight);
                RectF topOval = new RectF(0.0f, -deltaX, (float) animationWidth, deltaX);
                RectF rightOval = new RectF(((float) animationWidth) - deltaY, 0.0f, ((float) animationWidth) + deltaY, (float) animationHeight);
                RectF bottomOval = new RectF(0.0f, ((float) animationHeight) - deltaX, (float) animationWidth, ((float) animationHeight) + deltaX);
                // These ovals use the shared static paint rather than a local one, so they take
                // whatever state it holds at the time; getPaint resets that state.
                canvas.drawOval(leftOval, FinalMaskBitmap.paint);
                canvas.drawOval(topOval, FinalMaskBitmap.paint);
                canvas.drawOval(rightOval, FinalMaskBitmap.paint);
                canvas.drawOval(bottomOval, FinalMaskBitmap.paint);
                drawText(canvas);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        FOUR_TRIANGLE_SPD("Four triangle_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int animationWidth = 400;
                int animationHeight = 400;
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(animationWidth, animationHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                // Two bands along the diagonals, each corner leg widening by 400 / 42, about 9.5
                // px per frame, to 200 at frame 21.
                float deltaX = (((float) animationWidth) / (((float) ANIMATED_FRAME_CAL) * 2.0f)) * ((float) degreeParts);
                float deltaY = (((float) animationHeight) / (((float) ANIMATED_FRAME_CAL) * 2.0f)) * ((float) degreeParts);
                Path path = new Path();
                // First band: a hexagon around the top-left to bottom-right diagonal with legs
                // deltaX and deltaY at those corners. At 200 px it leaves only the triangles at
                // the top-right and bottom-left corners open, and the second band, built the same
                // way around the other diagonal, covers exactly those.
                path.moveTo(0.0f, deltaY);
                path.lineTo(0.0f, 0.0f);
                path.lineTo(deltaX, 0.0f);
                path.lineTo((float) animationWidth, ((float) animationHeight) - deltaY);
                path.lineTo((float) animationWidth, (float) animationHeight);
                path.lineTo(((float) animationWidth) - deltaX, (float) animationHeight);
                path.lineTo(0.0f, deltaY);
                path.close();
                path.moveTo(((float) animationWidth) - deltaX, 0.0f);
                path.lineTo((float) animationWidth, 0.0f);
                path.lineTo((float) animationWidth, deltaY);
                path.lineTo(deltaX, (float) animationHeight);
                path.lineTo(0.0f, (float) animationHeight);
                path.lineTo(0.0f, ((float) animationHeight) - deltaY);
                path.lineTo(((float) animationWidth) - deltaX, 0.0f);
                path.close();
                canvas.drawPath(path, paint);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        HORIZONTAL_RECT_SPD("Horizontal rect_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                Bitmap dstBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Ten strips, each 40 px wide at x = 40 * i, fill from their left edge by 40 / 21
                // px per frame; frame 7 gives 13.3 px, cut to 13 by the int cast below, and frame
                // 21 gives the full 40, so neighbouring strips join.
                float rectWidth = (((float) (400 / 10)) / ((float) ANIMATED_FRAME_CAL)) * ((float) degreeParts);
                for (int i = 0; i < 10; i++) {
                    int originWidth = (400 / 10) * i;
                    canvas.drawRect(new Rect(originWidth, 0, (int) (originWidth + rectWidth), 400), paint);
                }
                drawText(canvas);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        HORIZONTAL_COLUMN_DOWNMASK_SPD("Horizontal column downmask_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int animationWidth = 400;
                int animationHeight = 400;
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(animationWidth, animationHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                // 21 / 2.0 = 10.5 frames: the top half of the canvas fills during the first half
                // of the transition and the bottom half during the second.
                float frameSize = FinalMaskBitmap.ANIMATED_FRAME_CAL / 2.0f;
                float degree = (float) degreeParts;
                float halfAnimHeight = ((float) animationHeight) / 2.0f;
                // The top half grows from the left by 400 / 10.5, about 38.1 px per frame,
                // reaching 419 px at frame 11 and so covering the whole top half from then on.
                RectF rect = new RectF(0.0f, 0.0f, (((float) animationWidth) / (FinalMaskBitmap.ANIMATED_FRAME_CAL / 2.0f)) * degree, halfAnimHeight);
                float radius = 0.0f;
                canvas.drawRoundRect(rect, radius, radius, paint);
                // The bottom half starts only when degree is at least 11. Its width uses (21 - 1)
                // / 2 = 10 as the step count and the whole part of degree - 10.5, so frame 11
                // gives 0, frame 15 gives 40 * 4 = 160 from x = 240, and frame 21 gives 40 * 10 =
                // 400.
                if (degree >= frameSize + 0.5f) {
                    canvas.drawRoundRect(new RectF(((float) animationWidth) - ((((float) animationWidth) / ((FinalMaskBitmap.ANIMATED_FRAME_CAL - 1) / 2.0f)) * ((float) ((int) (degree - frameSize)))), halfAnimHeight, (float) animationWidth, (float) animationHeight), radius, radius, paint);
                }
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        LEAF_SPD("LEAF_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
                // Integer division: 400 / 21 is 19, so the control-point offset is 19 *
                // degreeParts, 133 at frame 7 and 399 at frame 21.
                float deltaX = (float) ((400 / FinalMaskBitmap.ANIMATED_FRAME_CAL) * degreeParts);
                float deltaY = (float) ((400 / FinalMaskBitmap.ANIMATED_FRAME_CAL) * degreeParts);
                Canvas canvas = new Canvas(dstBitmap);
                Path path = new Path();
                // Two cubic curves from the bottom-left to the top-right corner, one bowing toward
                // the top-left and one toward the bottom-right. At frame 0 both control points sit
                // at the centre, so the shape collapses onto the diagonal with no area; it fattens
                // as the control points move apart.
                path.moveTo(0.0f, (float) 400);
                path.cubicTo(0.0f, (float) 400, 200.0f - deltaX, 200.0f - deltaY, (float) 400, 0.0f);
                path.cubicTo((float) 400, 0.0f, 200.0f + deltaX, 200.0f + deltaY, 0.0f, (float) 400);
                path.close();
                canvas.drawPath(path, paint);
                drawText(canvas);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        OPEN_DOOR_SPD("OPEN_DOOR_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
                // Again 400 / 21 = 19 in int arithmetic, so deltaX = 19 * degreeParts.
                float deltaX = (float) ((400 / ANIMATED_FRAME_CAL) * degreeParts);
                int centerX = 400 / 2;
                Canvas canvas = new Canvas(dstBitmap);
                Path path = new Path();
                // Outline symmetric about x = 200: deltaX either side along the top and bottom
                // edges, narrowing to deltaX / 2 either side between y = 66 (centerX - 134) and y
                // = 334. Frame 10 gives 190 either side at the edges and 95 in the middle band.
                path.moveTo(200.0f, 0.0f);
                path.lineTo(200.0f - deltaX, 0.0f);
                path.lineTo((200.0f - (deltaX / 2.0f)) + 0.0f, (float) (centerX - 134));
                path.lineTo(200.0f - (deltaX / 2.0f), ((float) 400) - ((float) (centerX - 134)));
                path.lineTo(200.0f - deltaX, ((float) 400) - 0.0f);
                path.lineTo(200.0f + deltaX, ((float) 400) - 0.0f);
                path.lineTo((200.0f + (deltaX / 2.0f)) - 0.0f, ((float) 400) - ((float) (centerX - 134)));
                path.lineTo((200.0f + (deltaX / 2.0f)) - 0.0f, (float) (centerX - 134));
                path.lineTo(200.0f + deltaX, 0.0f);
                path.lineTo(200.0f - deltaX, 0.0f);
                path.close();
                canvas.drawPath(path, paint);
                drawText(canvas);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        PIN_WHEEL_SPD("PIN_WHEEL_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                // Four triangles share the centre; each has one vertex at a corner and one that
                // slides along the next edge by 400 / 21 px per frame, so at frame 21 each
                // triangle spans a full edge and together they cover the canvas. Frame 7 moves the
                // sliding vertex about 133.3 px.
                float deltaX = (((float) 400) / ((float) ANIMATED_FRAME_CAL)) * ((float) degreeParts);
                float deltaY = (((float) 400) / ((float) ANIMATED_FRAME_CAL)) * ((float) degreeParts);
                Path path = new Path();
                path.moveTo(200.0f, 200.0f);
                path.lineTo(0.0f, (float) 400);
                path.lineTo(deltaX, (float) 400);
                path.close();
                path.moveTo(200.0f, 200.0f);
                path.lineTo((float) 400, (float) 400);
                path.lineTo((float) 400, ((float) 400) - deltaY);
                path.close();
                path.moveTo(200.0f, 200.0f);
                path.lineTo((float) 400, 0.0f);
                path.lineTo(((float) 400) - deltaX, 0.0f);
                path.close();
                path.moveTo(200.0f, 200.0f);
                path.lineTo(0.0f, 0.0f);
                path.lineTo(0.0f, deltaY);
                path.close();
                canvas.drawPath(path, paint);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        RECT_RANDOM_SPD("RECT_RANDOM_SPD") {

            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int animationWidth = 400;
                int animationHeight = 400;
                Bitmap dstBitmap = Bitmap.createBitmap(animationWidth, animationHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Cell size is 400 / 21 in int arithmetic, 19 px, and the grid has as many columns
                // and rows as reintRect gave it, so column i covers x from 19 * i to 19 * (i + 1).
                // The mask grows with each call rather than with degreeParts: each call adds one
                // random black cell per column to those kept in randRect.
                float rectWidth = (float) (animationWidth / FinalMaskBitmap.ANIMATED_FRAME_CAL);
                float rectHeight = (float) (animationHeight / FinalMaskBitmap.ANIMATED_FRAME_CAL);
                for (int i = 0; i < FinalMaskBitmap.randRect.length; i++) {
                    // pick a cell of this column that is not filled yet
                    int num;
                    // Draws random rows until one is still 0; the loop only ends while the column
                    // has a free cell, so reintRect has to reset the grid before the calls since
                    // the last reset reach the row count.
                    for (num = FinalMaskBitmap.random.nextInt(FinalMaskBitmap.randRect[i].length); FinalMaskBitmap.randRect[i][num] == 1; num = FinalMaskBitmap.random.nextInt(FinalMaskBitmap.randRect[i].length)) {
                    }
                    FinalMaskBitmap.randRect[i][num] = 1;
                    // Redraws every filled cell of the column, old and new, because each call
                    // starts from a blank bitmap.
                    for (int j = 0; j < FinalMaskBitmap.randRect[i].length; j++) {
                        if (FinalMaskBitmap.randRect[i][j] == 1) {
                            canvas.drawRoundRect(new RectF(((float) i) * rectWidth, ((float) j) * rectHeight, (((float) i) + 1.0f) * rectWidth, (((float) j) + 1.0f) * rectHeight), 0.0f, 0.0f, paint);
                        }
                    }
                }
                drawText(canvas);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        SKEW_LEFT_MEARGE_SPD("SKEW_LEFT_MEARGE_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int width = 400;
                int height = 400;
                Paint paintTrape = new Paint();
                paintTrape.setColor(Color.BLACK);
                paintTrape.setAntiAlias(true);
                paintTrape.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                // Two right triangles in the top-left and bottom-right corners whose legs grow by
                // 400 / 21 px per frame; at frame 21 the legs are 400, each triangle is half the
                // canvas and they meet along the bottom-left to top-right diagonal.
                float deltaX = (((float) width) / ((float) FinalMaskBitmap.ANIMATED_FRAME_CAL)) * ((float) degreeParts);
                float deltaY = (((float) height) / ((float) FinalMaskBitmap.ANIMATED_FRAME_CAL)) * ((float) degreeParts);
                Path path = new Path();
                path.moveTo(0.0f, deltaY + 0.0f);
                path.lineTo(0.0f + deltaX, 0.0f);
                path.lineTo(0.0f, 0.0f);
                path.close();
                path.moveTo(((float) width) - deltaX, (float) height);
                path.lineTo((float) width, ((float) height) - deltaY);
                path.lineTo((float) width, (float) height);
                path.close();
                canvas.drawPath(path, paintTrape);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        SKEW_LEFT_SPLIT_SPD("SKEW_LEFT_SPLIT_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int width = 400;
                int height = 400;
                Paint paintTrape = new Paint();
                paintTrape.setColor(Color.BLACK);
                paintTrape.setAntiAlias(true);
                paintTrape.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                // Hexagon joining the top-left and bottom-right corners: legs of deltaX and deltaY
                // at those two corners linked by a band along the diagonal; at frame 21 the legs
                // are 400 and it covers the canvas.
                float deltaX = (((float) width) / ((float) FinalMaskBitmap.ANIMATED_FRAME_CAL)) * ((float) degreeParts);
                float deltaY = (((float) height) / ((float) FinalMaskBitmap.ANIMATED_FRAME_CAL)) * ((float) degreeParts);

                Path path = new Path();
                path.moveTo(0.0f, 0.0f + deltaY);
                path.lineTo(0.0f, 0.0f);
                path.lineTo(0.0f + deltaX, 0.0f);
                path.lineTo((float) width, (float) height - deltaY);
                path.lineTo((float) width, (float) height);
                path.lineTo(((float) width) - deltaX, (float) height);
                path.lineTo(0.0f, 0.0f + deltaY);
                path.close();
                canvas.drawPath(path, paintTrape);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        SKEW_RIGHT_SPLIT_SPD("SKEW_RIGHT_SPLIT_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int width = 400;
                int height = 400;
                Paint paintTrape = new Paint();
                paintTrape.setColor(Color.BLACK);
                paintTrape.setAntiAlias(true);
                paintTrape.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                // Mirror of SKEW_LEFT_SPLIT_SPD: the hexagon joins the top-right and bottom-left
                // corners along the other diagonal and also covers the canvas at frame 21.
                float deltaX = (((float) width) / ((float) FinalMaskBitmap.ANIMATED_FRAME_CAL)) * ((float) degreeParts);
                float deltaY = (((float) height) / ((float) FinalMaskBitmap.ANIMATED_FRAME_CAL)) * ((float) degreeParts);
                Path path = new Path();
                path.moveTo(((float) width) - deltaX, 0.0f);
                path.lineTo((float) width, 0.0f);
                path.lineTo((float) width, 0.0f + deltaY);
                path.lineTo(0.0f + deltaX, (float) height);
                path.lineTo(0.0f, (float) height);
                path.lineTo(0.0f, ((float) height) - deltaY);
                path.lineTo(((float) width) - deltaX, 0.0f);
                path.close();
                canvas.drawPath(path, paintTrape);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        SKEW_RIGHT_MEARGE_SPD("SKEW_RIGHT_MEARGE_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int width = 400;
                int height = 400;
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                // Right triangles in the bottom-left and top-right corners with legs growing by
                // 400 / 21 px per frame; at frame 21 each is half the canvas and they meet along
                // the top-left to bottom-right diagonal.
                float deltaX = (((float) 400) / ((float) FinalMaskBitmap.ANIMATED_FRAME_CAL)) * ((float) degreeParts);
                float deltaY = (((float) 400) / ((float) FinalMaskBitmap.ANIMATED_FRAME_CAL)) * ((float) degreeParts);
                Path path = new Path();
                path.moveTo(0.0f, ((float) 400) - deltaY);
                path.lineTo(0.0f + deltaX, (float) 400);
                path.lineTo(0.0f, (float) 400);
                path.close();
                path.moveTo(((float) 400) - deltaX, 0.0f);
                path.lineTo((float) 400, 0.0f + deltaY);
                path.lineTo((float) 400, 0.0f);
                path.close();
                canvas.drawPath(path, paint);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        SQUARE_IN_SPD("SQUARE_IN_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int animationWidth = 400;
                int animationHeight = 400;
                Paint squarePaint = new Paint();
                squarePaint.setColor(Color.BLACK);
                squarePaint.setAntiAlias(true);
                squarePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(animationWidth, animationHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBitmap);
                // A border closing inward by 400 / 42 px per frame: full-height strips deltaX wide
                // at the left and right, plus top and bottom strips deltaY tall between them; at
                // frame 21 (200 px) they cover the canvas. The subpaths are left open, and the
                // fill treats each as closed.
                float deltaX = (((float) animationWidth) / (((float) ANIMATED_FRAME_CAL) * 2.0f)) * ((float) degreeParts);
                float deltaY = (((float) animationHeight) / (((float) ANIMATED_FRAME_CAL) * 2.0f)) * ((float) degreeParts);
                Path path = new Path();
                path.moveTo(0.0f, 0.0f);
                path.lineTo(0.0f, (float) animationHeight);
                path.lineTo(deltaX, (float) animationHeight);
                path.lineTo(deltaX, 0.0f);
                path.moveTo((float) animationWidth, (float) animationHeight);
                path.lineTo((float) animationWidth, 0.0f);
                path.lineTo(((float) animationWidth) - deltaX, 0.0f);
                path.lineTo(((float) animationWidth) - deltaX, (float) animationHeight);
                path.moveTo(deltaX, deltaY);
                path.lineTo(deltaX, 0.0f);
                path.lineTo(((float) animationWidth) - deltaX, 0.0f);
                path.lineTo(((float) animationWidth) - deltaX, deltaY);
                path.moveTo(deltaX, ((float) animationHeight) - deltaY);
                path.lineTo(deltaX, (float) animationHeight);
                path.lineTo(((float) animationWidth) - deltaX, (float) animationHeight);
                path.lineTo(((float) animationWidth) - deltaX, ((float) animationHeight) - deltaY);
                canvas.drawPath(path, squarePaint);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        },
        SQUARE_OUT_SPD("SQUARE_OUT_SPD") {
            public Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int degreeParts) {
                int animationWidth = 400;
                int animationHeight = 400;
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Bitmap dstBitmap = Bitmap.createBitmap(animationWidth, animationHeight, Bitmap.Config.ARGB_8888);
                // A centred square whose half-side grows by 400 / 42, about 9.5 px per frame,
                // covering the canvas at frame 21 when the half-side is 200.
                float deltaX = (((float) animationWidth) / (((float) ANIMATED_FRAME_CAL) * 2.0f)) * ((float) degreeParts);
                float deltaY = (((float) animationHeight) / (((float) ANIMATED_FRAME_CAL) * 2.0f)) * ((float) degreeParts);
                new Canvas(dstBitmap).drawRect(new RectF(((float) (animationWidth / 2)) - deltaX, ((float) (animationHeight / 2)) - deltaY, deltaX + ((float) (animationWidth / 2)), ((float) (animationHeight / 2)) + deltaY), paint);
                return dstBitmap;
            }

            public void initBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
            }
        };

        /**
         * Display label passed to the constructor; for some constants it differs from the constant
         * name, e.g. "Circle in_SPD".
         */
        String name;

        /**
         * Builds one new frame bitmap for the frame index in the int argument; the formulas above
         * reach their end values when it equals ANIMATED_FRAME_CAL and start from 0.
         */
        public abstract Bitmap getMask(Bitmap bitmap1, Bitmap bitmap2, int i);

        /**
         * Prepares the shared static state for this effect; the 3D effects need it before their
         * getMask calls, while the _SPD masks leave it empty.
         */
        public abstract void initBitmaps(Bitmap bitmap1, Bitmap bitmap2);

        public void drawText(Canvas canvas) {
            Paint paint = new Paint();
            paint.setTextSize(50.0f);
            paint.setColor(Color.RED);
        }

        private EFFECT(String name) {
            this.name = name;
        }
    }

    /**
     * Copies the region starting at (x, y) with dstRect's width and height out of bitmap; only the
     * rectangle's size is used, and the position comes from x and y. Bitmap.createBitmap throws
     * IllegalArgumentException if the region runs past the source, so sources must be at least the
     * working square size.
     */
    private static Bitmap getPartBitmap(Bitmap bitmap, int x, int y, Rect dstRect) {
        return Bitmap.createBitmap(bitmap, x, y, dstRect.width(), dstRect.height());
    }

    /**
     * Draws the two pictures as a pair hinged on the seam from setRotateDegree. Each picture gets
     * its own camera rotation inside camera.save and restore, so rotations never accumulate, and
     * camera.getMatrix overwrites matrix, so translations are re-added for each picture.
     * preTranslate moves the pivot onto a picture edge and postTranslate places that edge on the
     * seam. With isRoll2D true both rotations are 0 and only the slide remains.
     */
    public static void drawRollWhole3D(Bitmap bitmap1, Bitmap bitmap2, Canvas canvas, boolean isRoll2D) {
        canvas.save();
        if (direction == 1) {
            camera.save();
            if (isRoll2D) {
                camera.rotateX(0.0f);
            } else {
                // bitmap1 turns from flat at 0 to edge-on at 90 as rotateDegree grows.
                camera.rotateX(-rotateDegree);
            }
            camera.getMatrix(matrix);
            camera.restore();
            // Pivot at the centre of bitmap1's top edge: x shifted by half the working width, y
            // unchanged; postTranslate then puts that edge at axisY. Example: height 600 at
            // rotateDegree 30 gives axisY 200, so bitmap1's top edge is drawn 200 px down.
            matrix.preTranslate((float) ((-MyApplication.sqare_V_width) / 2), 0.0f);
            matrix.postTranslate((float) (MyApplication.sqare_V_width / 2), axisY);
            canvas.drawBitmap(bitmap1, matrix, paint);
            camera.save();
            if (isRoll2D) {
                camera.rotateX(0.0f);
            } else {
                // bitmap2 is the complementary face, so its angle runs 90 to 0 while bitmap1's
                // runs 0 to 90.
                camera.rotateX(90.0f - rotateDegree);
            }
            camera.getMatrix(matrix);
            camera.restore();
            // Pivot at the centre of bitmap2's bottom edge, which lands on axisY, so bitmap2 sits
            // above the seam; in the example its bottom edge is at y 200 and it is tilted 60
            // degrees.
            matrix.preTranslate((float) ((-MyApplication.sqare_V_width) / 2), (float) (-MyApplication.sqare_V_hight));
            matrix.postTranslate((float) (MyApplication.sqare_V_width / 2), axisY);
            canvas.drawBitmap(bitmap2, matrix, paint);
        } else {
            camera.save();
            if (isRoll2D) {
                camera.rotateY(0.0f);
            } else {
                // Horizontal case: rotation about the y axis, bitmap1 hinged on its left edge.
                camera.rotateY(rotateDegree);
            }
            camera.getMatrix(matrix);
            camera.restore();
            // Pivot at the middle of bitmap1's left edge (y shifted by half the working height),
            // then moved to x = axisX.
            matrix.preTranslate(0.0f, (float) ((-MyApplication.sqare_V_hight) / 2));
            matrix.postTranslate(axisX, (float) (MyApplication.sqare_V_hight / 2));
            canvas.drawBitmap(bitmap1, matrix, paint);
            camera.save();
            if (isRoll2D) {
                camera.rotateY(0.0f);
            } else {
                // bitmap2 turns from -90 to 0, hinged on its right edge.
                camera.rotateY(rotateDegree - 90.0f);
            }
            camera.getMatrix(matrix);
            camera.restore();
            // Pivot at the middle of bitmap2's right edge, also placed on axisX, so bitmap2 lies
            // to the left of the seam.
            matrix.preTranslate((float) (-MyApplication.sqare_V_width), (float) ((-MyApplication.sqare_V_hight) / 2));
            matrix.postTranslate(axisX, (float) (MyApplication.sqare_V_hight / 2));
            canvas.drawBitmap(bitmap2, matrix, paint);
        }
        canvas.restore();
    }

    /**
     * Cuts bitmap1 into bitmaps[0] and bitmap2 into bitmaps[1], partNumber pieces each, in the
     * orientation the current mode's draw method turns them. partNumber and direction have to be
     * set before the call; mode is stored into rollMode here so the slicing rule below can read
     * it.
     */
    public static void initBitmaps(Bitmap bitmap1, Bitmap bitmap2, EFFECT mode) {
        rollMode = mode;
        // Skipped when both working sides are 0 or less, which leaves bitmaps and the slice sizes
        // as they were.
        if (MyApplication.sqare_V_hight > 0 || MyApplication.sqare_V_width > 0) {
            bitmaps = new Bitmap[2][partNumber];
            // Example: a 600 x 600 working square with 8 parts gives 75 x 75, and slice j starts
            // 75 * j px in.
            averageWidth = MyApplication.sqare_V_width / partNumber;
            averageHeight = MyApplication.sqare_V_hight / partNumber;
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < partNumber; j++) {
                    Bitmap partBitmap;
                    // Jalousie slats lie across their flip axis: direction 1 flips about x, so
                    // slats are full width and averageHeight tall; direction 0 gives vertical
                    // slats averageWidth wide.
                    if (rollMode == EFFECT.Jalousie_BT || rollMode == EFFECT.Jalousie_LR) {
                        if (direction == 1) {
                            partBitmap = i == 0 ? getPartBitmap(bitmap1, 0, averageHeight * j, new Rect(0, averageHeight * j, MyApplication.sqare_V_width, (j + 1) * averageHeight)) : getPartBitmap(bitmap2, 0, averageHeight * j, new Rect(0, averageHeight * j, MyApplication.sqare_V_width, (j + 1) * averageHeight));
                        } else {
                            partBitmap = i == 0 ? getPartBitmap(bitmap1, averageWidth * j, 0, new Rect(averageWidth * j, 0, (j + 1) * averageWidth, MyApplication.sqare_V_hight)) : getPartBitmap(bitmap2, averageWidth * j, 0, new Rect(averageWidth * j, 0, (j + 1) * averageWidth, MyApplication.sqare_V_hight));
                        }
                    } else if (direction == 1) {
                        partBitmap = i == 0 ? getPartBitmap(bitmap1, averageWidth * j, 0, new Rect(averageWidth * j, 0, (j + 1) * averageWidth, MyApplication.sqare_V_hight)) : getPartBitmap(bitmap2, averageWidth * j, 0, new Rect(averageWidth * j, 0, (j + 1) * averageWidth, MyApplication.sqare_V_hight));
                    } else {
                        partBitmap = i == 0 ? getPartBitmap(bitmap1, 0, averageHeight * j, new Rect(0, averageHeight * j, MyApplication.sqare_V_width, (j + 1) * averageHeight)) : getPartBitmap(bitmap2, 0, averageHeight * j, new Rect(0, averageHeight * j, MyApplication.sqare_V_width, (j + 1) * averageHeight));
                    }
                    // i chooses the source: row 0 always comes from bitmap1, row 1 from bitmap2,
                    // as passed to this method.
                    bitmaps[i][j] = partBitmap;
                }
            }
        }
    }

    /**
     * Applies the turn of drawRollWhole3D slice by slice, with every slice sharing one
     * rotateDegree and seam so they move together. Each slice's rotation is centred on that slice,
     * because preTranslate shifts by half the slice's own size before the camera matrix and
     * postTranslate shifts it back plus the slice offset.
     */
    public static void drawSepartConbine(Canvas canvas) {
        for (int i = 0; i < partNumber; i++) {
            Bitmap front = bitmaps[0][i];
            Bitmap behind = bitmaps[1][i];
            canvas.save();
            if (direction == 1) {
                camera.save();
                camera.rotateX(-rotateDegree);
                camera.getMatrix(matrix);
                camera.restore();
                matrix.preTranslate((float) (-front.getWidth() / 2), 0.0f);
                // Restores the half-width shift and adds the slice offset averageWidth * i, so
                // slice 2 of four on a 600-wide square lands at x = 300, with its top edge at
                // axisY.
                matrix.postTranslate(((float) (front.getWidth() / 2)) + ((float) (averageWidth * i)), axisY);
                canvas.drawBitmap(front, matrix, paint);
                camera.save();
                camera.rotateX(90.0f - rotateDegree);
                camera.getMatrix(matrix);
                camera.restore();
                matrix.preTranslate((float) (-behind.getWidth() / 2), (float) (-behind.getHeight()));
                // The behind slice is hinged at its bottom edge on the same seam, directly above
                // its front slice.
                matrix.postTranslate(((float) (behind.getWidth() / 2)) + ((float) (averageWidth * i)), axisY);
                canvas.drawBitmap(behind, matrix, paint);
            } else {
                camera.save();
                camera.rotateY(rotateDegree);
                camera.getMatrix(matrix);
                camera.restore();
                matrix.preTranslate(0.0f, (float) (-front.getHeight() / 2));
                // Horizontal case: slice i is placed averageHeight * i down, with its left edge on
                // axisX and its behind slice to the left.
                matrix.postTranslate(axisX, ((float) (front.getHeight() / 2)) + ((float) (averageHeight * i)));
                canvas.drawBitmap(front, matrix, paint);
                camera.save();
                camera.rotateY(rotateDegree - 90.0f);
                camera.getMatrix(matrix);
                camera.restore();
                matrix.preTranslate((float) (-behind.getWidth()), (float) (-behind.getHeight() / 2));
                matrix.postTranslate(axisX, ((float) (behind.getHeight() / 2)) + ((float) (averageHeight * i)));
                canvas.drawBitmap(behind, matrix, paint);
            }
            canvas.restore();
        }
    }

    /**
     * Staggers the turn: slice i uses rotateDegree - 30 * i, kept within 0..90, so it starts 30
     * degrees after the previous slice and stays flat once done. At frame 7 (100 degrees) slice 0
     * is at 90, slice 1 at 70, slice 2 at 40, slice 3 at 10 and slices 4 to 7 at 0. At frame 21
     * (300) slice 7 reaches 300 - 210 = 90, so all have finished.
     */
    public static void drawRollInTurn(Canvas canvas) {
        for (int i = 0; i < partNumber; i++) {
            Bitmap front = bitmaps[0][i];
            Bitmap behind = bitmaps[1][i];
            float rotate = rotateDegree - ((float) (i * 30));
            if (rotate < 0.0f) {
                rotate = 0.0f;
            }
            if (rotate > 90.0f) {
                rotate = 90.0f;
            }
            canvas.save();
            if (direction == 1) {
                // Each slice has its own seam proportional to its own angle, e.g. 70 degrees on a
                // 600-high square gives about 466.7; with rotate already within 0..90 the bounds
                // below hold it in 0..height.
                float tempAxisY = (rotate / 90.0f) * ((float) MyApplication.sqare_V_hight);
                if (tempAxisY > ((float) MyApplication.sqare_V_hight)) {
                    tempAxisY = (float) MyApplication.sqare_V_hight;
                }
                if (tempAxisY < 0.0f) {
                    tempAxisY = 0.0f;
                }
                camera.save();
                camera.rotateX(-rotate);
                camera.getMatrix(matrix);
                camera.restore();
                // The pivot is the slice's top-right corner; postTranslate adds that width back
                // plus the slice offset averageWidth * i, so the slice lands in its own column
                // with its top edge at tempAxisY.
                matrix.preTranslate((float) (-front.getWidth()), 0.0f);
                matrix.postTranslate((float) (front.getWidth() + (averageWidth * i)), tempAxisY);
                canvas.drawBitmap(front, matrix, paint);
                camera.save();
                camera.rotateX(90.0f - rotate);
                camera.getMatrix(matrix);
                camera.restore();
                // Pivot at the behind slice's bottom-right corner, so its bottom edge meets the
                // front slice's top edge at tempAxisY.
                matrix.preTranslate((float) (-behind.getWidth()), (float) (-behind.getHeight()));
                matrix.postTranslate((float) (behind.getWidth() + (averageWidth * i)), tempAxisY);
                canvas.drawBitmap(behind, matrix, paint);
            } else {
                // Horizontal case: the seam for this slice moves right in proportion to its angle,
                // 70 degrees on a 480-wide square giving about 373.3.
                float tempAxisX = (rotate / 90.0f) * ((float) MyApplication.sqare_V_width);
                if (tempAxisX > ((float) MyApplication.sqare_V_width)) {
                    tempAxisX = (float) MyApplication.sqare_V_width;
                }
                if (tempAxisX < 0.0f) {
                    tempAxisX = 0.0f;
                }
                camera.save();
                camera.rotateY(rotate);
                camera.getMatrix(matrix);
                camera.restore();
                matrix.preTranslate(0.0f, (float) (-front.getHeight() / 2));
                // Left edge of the front band on this slice's seam, centred vertically on band i
                // at averageHeight * i.
                matrix.postTranslate(tempAxisX, (float) ((front.getHeight() / 2) + (averageHeight * i)));
                canvas.drawBitmap(front, matrix, paint);
                camera.save();
                camera.rotateY(rotate - 90.0f);
                camera.getMatrix(matrix);
                camera.restore();
                matrix.preTranslate((float) (-behind.getWidth()), (float) (-behind.getHeight() / 2));
                // The behind band hangs from its right edge on the same seam, so it lies to the
                // left of the front band.
                matrix.postTranslate(tempAxisX, (float) (((float) (behind.getHeight() / 2)) + ((float) ((averageHeight * i) / 1))));
                canvas.drawBitmap(behind, matrix, paint);
            }
            canvas.restore();
        }
    }

    /**
     * Flips each slat in place about its own centre line. rotateDegree runs 0 to 180: the front
     * slat is drawn while it is under 90, and from 90 on the behind slat is drawn at 180 -
     * rotateDegree, so exactly one face of each slat shows. At 60 degrees the front slat is tilted
     * 60; at 120 the behind slat is tilted 60 on its way back to flat.
     */
    public static void drawJalousie(Canvas canvas) {
        for (int i = 0; i < partNumber; i++) {
            Bitmap front = bitmaps[0][i];
            Bitmap behind = bitmaps[1][i];
            canvas.save();
            if (direction == 1) {
                if (rotateDegree < 90.0f) {
                    camera.save();
                    camera.rotateX(rotateDegree);
                    camera.getMatrix(matrix);
                    camera.restore();
                    matrix.preTranslate((float) (-front.getWidth() / 2), (float) (-front.getHeight() / 2));
                    // Returns the slat to its own place: the centre shift is undone and the slat
                    // moved down averageHeight * i; the seam fields are not read here.
                    matrix.postTranslate((float) (front.getWidth() / 2), ((float) (front.getHeight() / 2)) + ((float) (averageHeight * i)));
                    canvas.drawBitmap(front, matrix, paint);
                } else {
                    camera.save();
                    camera.rotateX(180.0f - rotateDegree);
                    camera.getMatrix(matrix);
                    camera.restore();
                    matrix.preTranslate((float) (-behind.getWidth() / 2), (float) (-behind.getHeight() / 2));
                    matrix.postTranslate((float) (behind.getWidth() / 2), ((float) (behind.getHeight() / 2)) + ((float) (averageHeight * i)));
                    canvas.drawBitmap(behind, matrix, paint);
                }
            } else if (rotateDegree < 90.0f) {
                camera.save();
                camera.rotateY(rotateDegree);
                camera.getMatrix(matrix);
                camera.restore();
                matrix.preTranslate((float) ((-front.getWidth()) / 2), (float) ((-front.getHeight()) / 2));
                matrix.postTranslate(((float) (averageWidth * i)) + ((float) (front.getWidth() / 2)), (float) ((front.getHeight() / 2) / 1));
                canvas.drawBitmap(front, matrix, paint);
            } else {
                camera.save();
                camera.rotateY(180.0f - rotateDegree);
                camera.getMatrix(matrix);
                camera.restore();
                matrix.preTranslate((float) ((-behind.getWidth()) / 2), (float) (-behind.getHeight() / 2));
                matrix.postTranslate(((float) (behind.getWidth() / 2)) + ((float) (averageWidth * i)), (float) (behind.getHeight() / 2));
                canvas.drawBitmap(behind, matrix, paint);
            }
            canvas.restore();
        }
    }
}

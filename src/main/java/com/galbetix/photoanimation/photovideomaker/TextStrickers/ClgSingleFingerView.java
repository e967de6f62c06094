package com.galbetix.photoanimation.photovideomaker.TextStrickers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galbetix.photoanimation.photovideomaker.Utill.Utils;

/**
 * A sticker on the editor's layer. It fills its parent and draws one drawable, which one finger
 * moves (drag the sticker), turns and scales (drag the push handle at its bottom-right corner).
 * The handle and the sticker's outline show only between showPushView() and hidePushView(), so
 * they are left out of the captured layer. Touches outside the sticker go to the views below.
 */
public class ClgSingleFingerView extends View {
    private static final int NONE = 0, MOVE = 1, PUSH = 2;

    private Drawable drawable;
    private boolean pushVisible;
    private float centerX = -1, centerY = -1;
    private float scale = 1f, rotation = 0f;
    private final float handleRadius;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();

    private int mode = NONE;
    private float lastX, lastY;
    private float startDistance, startAngle, startScale, startRotation;

    public ClgSingleFingerView(Context context) {
        this(context, null);
    }

    public ClgSingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 14 * density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.rgb(30, 91, 214));
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        scale = 0f;
        invalidate();
    }

    public void showPushView() {
        pushVisible = true;
        invalidate();
    }

    public void hidePushView() {
        pushVisible = false;
        invalidate();
    }

    private int drawableWidth() {
        return drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 100;
    }

    private int drawableHeight() {
        return drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 100;
    }

    // Places a new drawable in the middle of the view, at most half the view's smaller side.
    private void placeIfNeeded() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (centerX < 0) {
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
        }
        if (scale == 0f) {
            float side = Math.min(getWidth(), getHeight()) / 2f;
            scale = Math.min(1f, side / Math.max(drawableWidth(), drawableHeight()));
        }
    }

    private void updateMatrix() {
        matrix.reset();
        matrix.postTranslate(-drawableWidth() / 2f, -drawableHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
        matrix.invert(inverse);
    }

    // The bottom-right corner of the drawable, in view coordinates.
    private float[] handlePoint() {
        float[] p = {drawableWidth(), drawableHeight()};
        matrix.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            return;
        }
        placeIfNeeded();
        updateMatrix();
        canvas.save();
        canvas.concat(matrix);
        drawable.setBounds(0, 0, drawableWidth(), drawableHeight());
        drawable.draw(canvas);
        canvas.restore();
        if (pushVisible) {
            float[] corners = {0, 0, drawableWidth(), 0, drawableWidth(), drawableHeight(), 0, drawableHeight()};
            matrix.mapPoints(corners);
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(corners[2 * i], corners[2 * i + 1], corners[2 * j], corners[2 * j + 1], linePaint);
            }
            canvas.drawCircle(corners[4], corners[5], handleRadius, handlePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawable == null) {
            return false;
        }
        placeIfNeeded();
        updateMatrix();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] handle = handlePoint();
                float[] local = {x, y};
                inverse.mapPoints(local);
                if (pushVisible && Math.hypot(x - handle[0], y - handle[1]) <= handleRadius * 1.5f) {
                    mode = PUSH;
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    startScale = scale;
                    startRotation = rotation;
                } else if (local[0] >= 0 && local[1] >= 0 && local[0] <= drawableWidth() && local[1] <= drawableHeight()) {
                    mode = MOVE;
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                select();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == PUSH && startDistance > 0) {
                    float distance = (float) Math.hypot(x - centerX, y - centerY);
                    float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    scale = Math.max(0.05f, startScale * distance / startDistance);
                    rotation = startRotation + angle - startAngle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return mode != NONE;
        }
    }

    // Shows this sticker's handle only, and makes it the selected sticker.
    private void select() {
        for (StickerData data : Utils.clgstickerviewsList) {
            if (data.singlefview != this) {
                data.singlefview.hidePushView();
            }
        }
        showPushView();
        if (getTag() instanceof ClgTagView) {
            Utils.selectedPos = ((ClgTagView) getTag()).getPos();
        }
    }
}

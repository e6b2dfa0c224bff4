/*
 * Shows the shared edit bitmap in a square view and lets the user drag and pinch-zoom it. The
 * bitmap comes from the EditState singleton. On the first draw that finds a bitmap, the view
 * builds imageMatrix, fitting the shorter bitmap side to the view width and centering it. It then
 * hands that same Matrix object to EditState, so the matrix EditState holds changes with every
 * gesture. onTouch keeps savedMatrix as each gesture's starting point and rebuilds imageMatrix
 * from it on every move; moveImage then clamps the translation so the image keeps covering the
 * view.
 */
package com.obrobex.share_lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import unnamed.EditState;

public class BgView extends View implements View.OnTouchListener {
    int viewWidth, viewHeight;
    float touchX, touchY;
    double pinchStartDistance;
    float pinchCenterX, pinchCenterY;

    /**
     * touchMode picks how ACTION_MOVE is handled: MODE_DRAG after one finger goes down, MODE_ZOOM
     * after a second, and MODE_NONE after any finger lifts, in which case moves do nothing until
     * the next ACTION_DOWN.
     */
    private final int MODE_NONE = 0, MODE_UP = 1, MODE_ZOOM = 2, MODE_DRAG = 3;
    private int touchMode = MODE_NONE;
    float initialScale = 1, defaultScale = 1;
    public Matrix imageMatrix = null;
    /**
     * Copy of imageMatrix taken at every down and up event; moves restart from it, so the offset
     * or scale factor applied is the total since the gesture began, not since the last event.
     */
    Matrix savedMatrix = new Matrix();
    float[] matrixValues = new float[9];
    PaintFlagsDrawFilter drawFilter = null;
    Paint paint;

    public BgView(Context context) {
        super(context);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        setOnTouchListener(this);
    }

    public BgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        setOnTouchListener(this);
    }

    /**
     * Straight-line distance between pointers 0 and 1, with each coordinate truncated to an int
     * first; it is only called while at least two pointers are down.
     */
    private static double pointerDistance(MotionEvent event) {
        int dx = Math.abs((int) event.getX(0) - (int) event.getX(1));
        int dy = Math.abs((int) event.getY(0) - (int) event.getY(1));
        return Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /**
     * Shifts the image by (x, y), then clamps the translation on each axis into [view size -
     * scaled bitmap size, 0] so no bitmap edge pulls inside the view. Example: a 2000x1500 bitmap
     * at scale 0.72 in a 1080 view is 1440 wide, so maxOffsetX is -180 and X stays in [-360, 0];
     * it is 1080 tall, so Y is pinned to 0.
     */
    private void moveImage(float x, float y) {
        imageMatrix.postTranslate(x, y);
        imageMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];
        float tlX = matrixValues[Matrix.MTRANS_X];
        float tlY = matrixValues[Matrix.MTRANS_Y];

        Bitmap bitmap = EditState.getInstance().bitmap;
        float maxOffsetX = (viewWidth - bitmap.getWidth() * scaleX) / 2;
        float maxOffsetY = (viewHeight - bitmap.getHeight() * scaleY) / 2;

        tlX = tlX >= 0 ? 0 : tlX;
        tlX = tlX <= maxOffsetX * 2 ? maxOffsetX * 2 : tlX;
        tlY = tlY >= 0 ? 0 : tlY;
        tlY = tlY <= maxOffsetY * 2 ? maxOffsetY * 2 : tlY;

        matrixValues[Matrix.MTRANS_X] = tlX;
        matrixValues[Matrix.MTRANS_Y] = tlY;
        imageMatrix.setValues(matrixValues);
    }

    /**
     * On the first draw with a bitmap, scales it so its shorter side equals the view width and
     * centers the longer side; the 2000x1500 bitmap in a 1080 view gets scale 0.72 and offsets
     * (-180, 0). Later draws reuse the matrix as the gestures left it.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Bitmap bitmap = EditState.getInstance().bitmap;
        if (imageMatrix == null && bitmap != null) {
            imageMatrix = new Matrix();
            imageMatrix.reset();
            // The same Matrix object is stored, not a copy, so EditState keeps the current pan and
            // zoom.
            EditState.getInstance().matrix = imageMatrix;
            int wh = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float scale = viewWidth / (float) wh;
            initialScale = scale;

            float offsetX = (viewWidth - bitmap.getWidth() * scale) / 2;
            float offsetY = (viewHeight - bitmap.getHeight() * scale) / 2;

            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(offsetX, offsetY);
        }
        Log.e("share_log", String.valueOf(imageMatrix));
        paint.reset();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        // The draw filter enables anti-aliasing and bitmap filtering for the whole canvas, on top
        // of the same flags on the paint.
        canvas.setDrawFilter(drawFilter);
        // A recycled bitmap cannot be drawn, so it is skipped and only what super.draw drew
        // remains.
        if (bitmap != null && !bitmap.isRecycled())
            canvas.drawBitmap(bitmap, imageMatrix, paint);
    }

    /**
     * Ignores the parent's measure specs and makes the view a square with the screen width as its
     * side; the pan and zoom limits depend on viewWidth and viewHeight set here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        viewWidth = viewHeight = metrics.widthPixels;
        super.setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // No matrix is made while the picked image failed to decode, so there is nothing to move.
        if (imageMatrix == null) {
            return true;
        }
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Start of a one-finger drag: remember the matrix and the finger position so that
                // later moves are measured from here.
                savedMatrix.set(imageMatrix);
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                touchMode = MODE_DRAG;
                Log.e("share_log", "ACTION_DOWN");
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Second finger down: the finger distance and midpoint at this moment serve as the
                // reference scale and the zoom center for the whole pinch.
                savedMatrix.set(imageMatrix);
                pinchStartDistance = pointerDistance(motionEvent);
                pinchCenterX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f;
                pinchCenterY = (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f;
                touchMode = MODE_ZOOM;
                Log.e("share_log", "ACTION_POINTER_DOWN");
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: {
                // Any finger lifting ends the gesture; a finger still down after a pinch does not
                // drag until a new ACTION_DOWN.
                savedMatrix.set(imageMatrix);
                touchX = touchY = 0;
                touchMode = MODE_NONE;
                Log.e("share_log", "ACTION_UP");
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (touchMode == MODE_DRAG) {
                    Log.e("share_log", "ACTION_MOVE-T");
                    // Restores the matrix from the start of the drag and applies the total finger
                    // offset since ACTION_DOWN.
                    imageMatrix.set(savedMatrix);
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    float transfX = x - touchX, transfY = y - touchY;
                    this.moveImage(transfX, transfY);

                } else if (touchMode == MODE_ZOOM) {
                    Log.e("share_log", "ACTION_MOVE-S");
                    imageMatrix.set(savedMatrix);
                    double distance = pointerDistance(motionEvent);
                    // Scale factor relative to the pinch start, applied to the saved matrix;
                    // fingers moving from 200 to 300 px apart give 1.5.
                    float scale = (float) (distance / pinchStartDistance);
                    float centerX = pinchCenterX;
                    float centerY = pinchCenterY;
                    Log.e("share_log", "scale:" + scale);

                    imageMatrix.postScale(scale, scale, centerX, centerY);
                    imageMatrix.getValues(matrixValues);
                    float scaleX = matrixValues[Matrix.MSCALE_X];
                    Log.e("share_log", "scaleX1:" + scaleX);

                    // Clamps the total scale so the shorter bitmap side spans between one and two
                    // view widths: a shorter side of 1500 in a 1080 view allows 0.72 to 1.44, so a
                    // saved 0.72 pinched by 2.5 (1.8) becomes 1.44. Only the scale entries are
                    // overwritten; moveImage(0, 0) then pulls the translation left by postScale
                    // back into range for the new scale.
                    Bitmap bitmap = EditState.getInstance().bitmap;
                    float minWH = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    if (minWH * scaleX >= 2 * viewWidth) {
                        scaleX = 2 * viewWidth / minWH;
                    }
                    if (minWH * scaleX <= viewWidth) {
                        scaleX = 1 * viewWidth / minWH;
                    }
                    matrixValues[Matrix.MSCALE_X] = scaleX;
                    matrixValues[Matrix.MSCALE_Y] = scaleX;
                    Log.e("share_log", "scaleX2:" + scaleX);

                    imageMatrix.setValues(matrixValues);
                    this.moveImage(0, 0);

                }
                // Redraws after every move, including moves in MODE_NONE that change nothing.
                invalidate();
            }
            break;
        }
        return true;
    }
}

/*
 * Shows a bitmap that always covers the view and lets the user drag it and pinch-zoom it, keeping
 * the image edges outside the view. setImage drops the current drawMatrix, and the next draw or
 * touch calls ensureDrawMatrix, which either adopts a matrix passed to setDrawMatrix or builds a
 * centre-crop fit. onTouch snapshots the matrix into savedMatrix at each gesture start and
 * rebuilds drawMatrix from that snapshot on every move, with translateWithinBounds clamping the
 * translation after each change. getDrawMatrix hands out a copy, so a placement can be stored and
 * later restored through setDrawMatrix.
 */
package evveto.runningapp.runningtracker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class BgView extends View implements View.OnTouchListener {
    private final int modeNone;
    private final int modeReserved;
    private final int modeZoom;
    private final int modeDrag;

    /**
     * Set to modeDrag on the first finger, modeZoom on the second, and back to modeNone when any
     * finger lifts or the gesture is cancelled.
     */
    private int touchMode;

    float fitScale;
    float defaultScale;
    Matrix drawMatrix;
    Matrix pendingMatrix;
    int viewWidth;
    int viewHeight;
    /**
     * Matrix at the start of the current gesture; each move is applied to it afresh rather than
     * accumulated.
     */
    Matrix savedMatrix;
    float downX;
    float downY;
    float midX;
    float midY;
    /**
     * Scratch buffer for the nine matrix values, shared by translateWithinBounds and the zoom
     * code.
     */
    float[] matrixValues;
    PaintFlagsDrawFilter drawFilter;
    Paint paint;
    private Bitmap image;
    double pointerDistance;


    /**
     * Distance between the first two pointers, with coordinates truncated to whole pixels before
     * subtracting; it reads pointer index 1, so it only works while two pointers are down.
     */
    private static double spacing(MotionEvent event) {
        int xDiff = Math.abs((int)event.getX(0) - (int)event.getX(1));
        int yDiff = Math.abs((int)event.getY(0) - (int)event.getY(1));

        return Math.sqrt((double)xDiff * (double)xDiff + (double)yDiff * (double)yDiff);
    }

    public BgView(Context context) {
        this(context, null);
    }

    public BgView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    public BgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        modeNone = 0;
        modeReserved = 1;
        modeZoom = 2;
        modeDrag = 3;
        touchMode = modeNone;
        fitScale = 1.0f;
        defaultScale = 1.0f;
        drawMatrix = null;
        pendingMatrix = null;
        savedMatrix = new Matrix();
        matrixValues = new float[9];
        drawFilter = null;
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        setOnTouchListener(this);
    }

    private void ensureDrawMatrix() {
        // A pending matrix is only taken up when there is no current drawMatrix, that is before
        // the first draw or after setImage; the caller's own Matrix object becomes drawMatrix and
        // is changed by later gestures.
        if (this.drawMatrix == null && this.pendingMatrix != null) {
            translateWithinBounds(this.pendingMatrix, 0.0f, 0.0f);
            this.drawMatrix = this.pendingMatrix;
            this.pendingMatrix = null;
        }

        if (this.drawMatrix == null) {
            this.drawMatrix = new Matrix();
            this.drawMatrix.reset();
            if (this.image != null) {
                // The larger ratio makes the image cover the view: a 1000 by 1000 image in a 1080
                // by 1920 view gets 1.92, becomes 1920 square, and restW of (1080 - 1920) / 2 =
                // -420 centres it horizontally.
                this.fitScale = Math.max(this.viewWidth *1.0f / this.image.getWidth(), this.viewHeight *1.0f / this.image.getHeight());
                float restW = (this.viewWidth - this.image.getWidth() * fitScale) / 2.0f;
                float restH = (this.viewHeight - this.image.getHeight() * fitScale) / 2.0f;
                this.drawMatrix.postScale(fitScale, fitScale);
                // offset to center of view
                this.drawMatrix.postTranslate(restW, restH);
            }
        }
    }

    private void translateWithinBounds(Matrix matrix, float deltaX, float deltaY) {
        if (image == null) {
            return;
        }
        // apply offset and read current values
        matrix.postTranslate(deltaX, deltaY);
        matrix.getValues(this.matrixValues);
        float scaleX = this.matrixValues[Matrix.MSCALE_X];
        float scaleY = this.matrixValues[Matrix.MSCALE_Y];
        float transX = this.matrixValues[Matrix.MTRANS_X];
        float transY = this.matrixValues[Matrix.MTRANS_Y];
        // restW and restH are half the gap between the view and the scaled image, negative when
        // the image is larger.
        float restW = (this.viewWidth - this.image.getWidth() * scaleX) / 2.0f;
        float restH = (this.viewHeight - this.image.getHeight() * scaleY) / 2.0f;
        // limit draw rect
        if (transX >= 0) {
            transX = 0;
        }
        // Keeps transX between 2*restW and 0, so the left edge never moves right of the view and
        // the right edge never left of it: a 1920 wide image in a 1080 view may shift from -840 to
        // 0. If the image is narrower, this second check wins and pins it to the right edge.
        if (transX <= 2*restW) {
            transX = 2*restW;
        }

        if (transY >= 0) {
            transY = 0;
        }
        if (transY <= 2*restH) {
            transY = 2*restH;
        }

        // Only translation is rewritten; the scale values read from the matrix go back unchanged.
        this.matrixValues[Matrix.MTRANS_X] = transX;
        this.matrixValues[Matrix.MTRANS_Y] = transY;
        matrix.setValues(this.matrixValues);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap is drawn after super.draw, so it covers the background and anything drawn by
        // onDraw.
        super.draw(canvas);
        ensureDrawMatrix();
        Log.d("share_log", this.drawMatrix.toString());
        paint.reset();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        canvas.setDrawFilter(this.drawFilter);

        if(this.image != null && !this.image.isRecycled()) {
            canvas.drawBitmap(this.image, this.drawMatrix, this.paint);
        }
    }

    public Matrix getDrawMatrix() {
        if (this.drawMatrix != null) {
            // A copy, so callers cannot alter the live matrix; null before the first draw or touch
            // after setImage.
            return new Matrix(this.drawMatrix);
        } else {
            return null;
        }
    }

    public Bitmap getImage() {
        return image;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = this.getMeasuredWidth();
        this.viewHeight = this.getMeasuredHeight();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final String TAG = "share_log";
        // Without an image, events are still consumed but nothing moves.
        if (this.image == null) {
            return true;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        String actionString;
        // A touch may arrive before the first draw, so the matrix is built here too.
        ensureDrawMatrix();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                actionString = "ACTION_DOWN";
                this.savedMatrix.set(this.drawMatrix);
                this.downX = event.getX();
                this.downY = event.getY();
                this.touchMode = modeDrag;
                break;
            case MotionEvent.ACTION_CANCEL:
            // Lifting any finger ends the gesture: the remaining finger does not drag until a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                actionString = "ACTION_UP";
                this.savedMatrix.set(this.drawMatrix);
                downX = 0.0f;
                downY = 0.0f;
                this.touchMode = modeNone;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                actionString = "ACTION_POINTER_DOWN";
                this.savedMatrix.set(this.drawMatrix);
                this.pointerDistance = spacing(event);
                this.midX = (event.getX(0) + event.getX(1)) / 2.0f;
                this.midY = (event.getY(0) + event.getY(1)) / 2.0f;
                this.touchMode = modeZoom;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == modeDrag) {
                    Log.d(TAG, "ACTION_MOVE-T");
                    this.drawMatrix.set(this.savedMatrix);
                    // The delta is measured from the down point and applied to the snapshot, so
                    // each move replaces the previous one instead of adding to it.
                    float deltaX = event.getX() - downX;
                    float deltaY = event.getY() - downY;
                    translateWithinBounds(this.drawMatrix, deltaX, deltaY);
                } else if (this.touchMode == modeZoom) {
                    Log.d(TAG, "ACTION_MOVE-S");
                    this.drawMatrix.set(this.savedMatrix);
                    double currentDistance = spacing(event);
                    // Ratio of current to starting finger spacing: fingers going from 200 to 300
                    // px apart give 1.5, applied about the midpoint captured at
                    // ACTION_POINTER_DOWN.
                    float scale = (float)(currentDistance / this.pointerDistance);
                    Matrix m = this.drawMatrix;
                    float midX = this.midX;
                    float midY = this.midY;
                    if (this.image != null) {
                        Log.d(TAG, "scale:" + String.valueOf(scale));
                        float scaleX;
                        m.postScale(scale, scale, midX, midY);
                        m.getValues(this.matrixValues);
                        scaleX = this.matrixValues[Matrix.MSCALE_X];
                        Log.d(TAG, "scaleX1:" + String.valueOf(scaleX));
                        // keep the shorter image side between one and two view widths
                        float minWidth = Math.min(this.image.getWidth(), this.image.getHeight());
                        // With a 1000 by 1500 image in a 1080 wide view, the shorter side of 1000
                        // limits scale to between 1.08 and 2.16; the lower bound is checked last,
                        // so it wins if both apply.
                        if (minWidth*scaleX >= 2.0f*this.viewWidth) {
                            scaleX  = 2.0f*this.viewWidth/minWidth;
                        }

                        if (minWidth*scaleX <= 1.0f*this.viewWidth) {
                            scaleX = 1.0f*this.viewWidth/minWidth;

                        }
                        // Scale is overwritten directly without adjusting the translation, so
                        // translateWithinBounds then pulls the image back to cover the view.
                        this.matrixValues[Matrix.MSCALE_X] = scaleX;
                        this.matrixValues[Matrix.MSCALE_Y] = scaleX;
                        Log.d(TAG, "scaleX2:" + String.valueOf(scaleX));
                        m.setValues(this.matrixValues);
                        translateWithinBounds(m, 0, 0);
                    }
                }
                // Only moves redraw; down and up just update the gesture state.
                invalidate();
                // Moves return here and skip the log below.
                return true;
            default:
                return true;
        }
        Log.d(TAG, actionString);
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setDrawMatrix(Matrix matrix) {
        // Not applied until ensureDrawMatrix finds drawMatrix null.
        this.pendingMatrix = matrix;
        postInvalidate();
    }

    public void setImage(Bitmap image) {
        this.image = image;
        // Clearing the matrix makes the next draw fit the new image or adopt a pending matrix.
        this.drawMatrix = null;
        this.invalidate();
    }
}

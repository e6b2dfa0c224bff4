/*
 * Draws a ring over an image that fills clockwise from the top while the view is held and unwinds
 * if the press ends early, firing a click only when the ring is full at release. onTouchEvent sets
 * a signed step and posts the view itself as a Runnable; run reposts itself every 30 ms, adds step
 * to sweepAngle and invalidates so onDraw paints the arc.
 */
package evveto.runningapp.runningtracker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import android.support.v4.content.ContextCompat;

/**
 * Keep pressed state for drawing a progress
 */
public class PressImageView extends AppCompatImageView implements Runnable {

    private int ringColor;
    private float ringWidth;
    private float density;
    private Paint paint = new Paint();
    /**
     * Arc extent in degrees, brought back into 0..360 by run when the loop stops.
     */
    private int sweepAngle = 0;
    /**
     * Degrees added per 30 ms tick: positive fills, negative empties, zero means no loop is
     * running.
     */
    private int step = 0;
    RectF bounds = new RectF();

    public PressImageView(Context context) {
        this(context, null);
    }

    public PressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        ringColor = Color.WHITE;
        ringWidth = 5;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending tick so nothing keeps posting after the view leaves the window.
        removeCallbacks(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = canvas.getWidth();
        float centerY = canvas.getHeight();
        // ringWidth is in dp: 5 at density 2 gives a 10 px stroke, and the bounds are inset by
        // half of that so the stroke stays inside the canvas.
        float width = ringWidth * density;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        paint.setPathEffect(null);
        paint.setColor(ringColor);
        bounds.set(width / 2, width / 2, centerX - width / 2, centerY - width / 2);
        // -90 degrees is the 12 o'clock position; the arc sweeps clockwise from there.
        canvas.drawArc(bounds, -90, sweepAngle, false, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // At 10 degrees per 30 ms tick the ring fills in 36 ticks, about one second.
                step = 10;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                step = -10;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Sliding outside the view while filling reverses the ring; any other move returns
                // without touching the running loop.
                if (step > 0 && (event.getX() < 0
                        || event.getX() > getWidth()
                        || event.getY() < 0
                        || event.getY() > getHeight())) {
                    step = -20;
                } else {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Only a full ring counts as a click on release; anything less unwinds at 20
                // degrees per tick.
                if (sweepAngle == 360) {
                    performClick();
                    return true;
                }
                step = -20;
                break;
            }
            default: {
                return true;
            }
        }
        // Removing before posting keeps a single tick chain, so a new press can't run two loops at
        // double speed.
        removeCallbacks(this);
        post(this);
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        sweepAngle = 0;
    }

    @Override
    public void run() {

        if (step != 0) {
            // Keep ticking while the arc is partial, or while it sits at an end and step points
            // inward; otherwise stop.
            boolean needStep = (sweepAngle > 0 && sweepAngle < 360)
                    || (sweepAngle == 0 && step > 0)
                    || (sweepAngle == 360 && step < 0);

            if (needStep) {
                postDelayed(this, 30);
            } else {
                // Unwinding from an odd multiple of 10 overshoots: 350 stepping by -20 reaches
                // -10, which is clamped here to 0.
                if (sweepAngle < 0) {
                    sweepAngle = 0;
                } else if (sweepAngle > 360) {
                    sweepAngle = 360;
                }
                step = 0;
            }
            sweepAngle = sweepAngle;
            invalidate();
            sweepAngle += step;
        }
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the context.
     */
    public void setRingColorResId(int ringColor) {
        this.ringColor = ContextCompat.getColor(getContext(), ringColor);
    }

    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
    }
}

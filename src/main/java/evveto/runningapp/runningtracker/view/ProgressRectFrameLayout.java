/*
 * Draws, behind its children, a faint rounded rectangular track and a thicker line that follows it
 * clockwise from just left of top center as progress grows. onDraw splits the perimeter into five
 * segments (right half of the top, right side, bottom, left side, left half of the top), stores
 * each one's share of the perimeter in segmentWeights, and uses segmentFraction to decide how much
 * of each segment to draw. The progress value is read only at draw time.
 */
package evveto.runningapp.runningtracker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that draws a rectangular frame and a progress line along it.
 */

public class ProgressRectFrameLayout extends FrameLayout {

    private final float density;
    private int strokeDp = 13;
    private int lineDp = 3;
    private int cornerDp = 6;
    private float progressPercent = 0;
    /**
     * Integer division: 13 / 4 gives 3 dp, the distance the line starts left of the top center.
     */
    private int marginDp = strokeDp / 4;

    private Path framePath = new Path();
    private Path progressPath = new Path();

    private int progressColor;
    private int trackColor;
    private Paint paint = new Paint();
    /**
     * Share of the whole perimeter for each path segment; refilled at the start of every onDraw,
     * before segmentFraction reads it.
     */
    float[] segmentWeights = new float[5];
    PathEffect cornerEffect;

    public ProgressRectFrameLayout(Context context) {
        this(context, null);
    }

    public ProgressRectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressRectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        progressColor = Color.parseColor("#FFFFFF");
        trackColor = Color.parseColor("#16ffffff");
        cornerEffect = new CornerPathEffect(cornerDp * density);
        // FrameLayout skips onDraw by default; this turns it on so the frame is painted.
        setWillNotDraw(false);
    }

    /**
     * @param percent overall progress, 0~1
     * @param index segment of the frame path, 0~4
     * @return how much of the given segment is filled, 0~1
     */
    private float segmentFraction(float percent, int index) {
        if (index < 0 || index >= segmentWeights.length) {
            return 0;
        }

        float progress = percent;
        // Subtracts the weights of earlier segments: with weights 0.1875, 0.125, 0.375 and percent
        // 0.25, index 0 returns 1, index 1 is left with 0.0625, half its 0.125 weight, so returns
        // 0.5, and index 2 goes negative and returns 0.
        for (int i = 1; i < index + 1; i++) {
            progress = progress - segmentWeights[i - 1];
        }
        if (progress > segmentWeights[index]) {
            return 1;
        } else if (progress > 0) {
            return progress / segmentWeights[index];
        }
        return 0f;
    }

    public float getProgressPercent() {
        return progressPercent;
    }

    /**
     * Progress in the range 0~1
     */
    public void setProgressPercent(float progressPercent) {
        // Only stores the value; the line reflects it on the next draw.
        this.progressPercent = progressPercent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = canvas.getWidth();
        int centerY = canvas.getHeight();

        // Each weight is a side length over the perimeter 2*(w+h), so the five sum to 1; a 300 by
        // 100 canvas gives 0.1875, 0.125, 0.375, 0.125, 0.1875.
        segmentWeights[0] = 0.5f * 0.5f * (float) centerX / (centerX + centerY);
        segmentWeights[1] = 0.5f * (float) centerY / (centerX + centerY);
        segmentWeights[2] = segmentWeights[0] * 2;
        segmentWeights[3] = segmentWeights[1];
        segmentWeights[4] = segmentWeights[0];

        float stroke = strokeDp * density;
        float margin = marginDp * density;
        framePath.reset();
        progressPath.reset();
        // Inset by half the thick stroke so the progress line centered on this path stays inside
        // the view.
        framePath.moveTo(stroke / 2, stroke / 2);
        framePath.rLineTo(centerX - stroke, 0);
        framePath.rLineTo(0, centerY - stroke);
        framePath.rLineTo(stroke - centerX, 0);
        framePath.close();
        progressPath.moveTo(centerX / 2 - margin, stroke / 2);
        // Each relative line is scaled by its segment fraction, so an unfinished segment stops
        // partway and every later one has zero length.
        progressPath.rLineTo((centerX / 2 + margin - stroke / 2) * segmentFraction(progressPercent , 0), 0);
        progressPath.rLineTo(0, (centerY - stroke) * segmentFraction(progressPercent, 1));
        progressPath.rLineTo((stroke - centerX) * segmentFraction(progressPercent, 2), 0);
        progressPath.rLineTo(0, (stroke - centerY) * segmentFraction(progressPercent, 3));
        progressPath.rLineTo((centerX / 2 + margin - stroke) * segmentFraction(progressPercent, 4), 0);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setPathEffect(cornerEffect);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineDp * density);
        // The same paint draws both paths: the track with the thin lineDp width, then the progress
        // with the full strokeDp width.
        paint.setColor(trackColor);
        canvas.drawPath(framePath, paint);
        paint.setStrokeWidth(stroke);
        paint.setColor(progressColor);
        canvas.drawPath(progressPath, paint);
    }

    /**
     * Sets the color of the progress line
     */
    public void setProgressColor(int color) {
        // Skips the redraw when the color is unchanged; postInvalidate can be called from any
        // thread.
        if (color != progressColor) {
            progressColor = color;
            postInvalidate();
        }
    }

}

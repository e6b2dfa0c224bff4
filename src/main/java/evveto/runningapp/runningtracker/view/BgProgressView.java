/*
 * Draws a circular progress ring behind the children of a ConstraintLayout: a faint full track
 * circle, an arc sweeping 360 degrees times progress from startAngle, and a dot marking the arc's
 * end. Sizes are set in dp and converted once in the constructor, and the layout tag "2" switches
 * to a thin white arc with no track or dot, starting from the top. onMeasure records the size that
 * onDraw centres the ring in, and setProgress clamps the fraction and requests a redraw.
 */
package evveto.runningapp.runningtracker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import unnamed.DisplayUtils;

public class BgProgressView extends ConstraintLayout {
    private float dotRadius = 12;
    private float trackStrokeWidth = 2f;
    private float progressStrokeWidth = 6;
    private float dotStrokeWidth = 6.5f;
    private int progressColor;
    private int dotStrokeColor;
    private int trackColor;
    private static final int dotColor = Color.parseColor("#FF5E62");
    private float dotRadiusPx;
    private float progressStrokePx;
    private float trackStrokePx;
    private float dotStrokePx;
    private RectF arcBounds;
    int viewWidth;
    int viewHeight;
    private float progress;
    private Paint paint;
    private int startAngle;

    public BgProgressView(Context context) {
        this(context, null);
    }

    public BgProgressView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    public BgProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressColor = Color.parseColor("#ffffff");
        dotStrokeColor = Color.parseColor("#ffffff");
        trackColor = Color.parseColor("#1affffff");
        paint = new Paint();
        arcBounds = new RectF();
        startAngle = 90;
        progress = 0;
        // ViewGroups skip onDraw by default, so without this the ring would never be drawn.
        setWillNotDraw(false);

        // The tag comes from the layout attributes read by the super constructor, so it is already
        // set here.
        if ("2".equals(getTag())) {
            trackColor = Color.TRANSPARENT;
            progressColor = Color.WHITE;
            dotStrokeColor = Color.TRANSPARENT;
            // In canvas angles 0 is three o'clock and positive runs clockwise, so -90 starts the
            // arc at the top while the default 90 starts it at the bottom.
            setStartAngle(-90);
            trackStrokeWidth = 0;
            progressStrokeWidth = 3f;
            dotRadius = 0;
            dotStrokeWidth = 0;
            // The radius inset still needs half the arc stroke so the stroke stays inside the
            // view: a 3 dp stroke gives 1.5 dp.
            if (dotRadius < progressStrokeWidth / 2) {
                dotRadius = progressStrokeWidth / 2;
            }
        }

        Context viewContext = getContext();
        dotRadiusPx = DisplayUtils.dpToPx(dotRadius, viewContext);
        progressStrokePx = DisplayUtils.dpToPx(progressStrokeWidth, viewContext);
        trackStrokePx = DisplayUtils.dpToPx(trackStrokeWidth, viewContext);
        dotStrokePx = DisplayUtils.dpToPx(dotStrokeWidth, viewContext);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Falls back to the canvas size when onMeasure has not recorded one yet.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = canvas.getWidth();
            viewHeight = canvas.getHeight();
        }
        // The dot radius and 4 px are subtracted so the dot stays inside the view; a 200 by 300
        // view with a 36 px dot gives 100 - 36 - 4 = 60.
        int radius = (int)((Math.min(viewWidth, viewHeight) / 2) - dotRadiusPx - 4f);
        int centerX = viewWidth/2;
        int centerY = viewHeight/2;

        float sweepAngle = 360f * progress;
        float startAngle = (float) this.startAngle;
        float endAngle = startAngle + sweepAngle;

        // draw track
        paint.setStyle(Paint.Style.STROKE);
        // Transparent is 0, so a transparent colour or a zero width skips that part entirely; the
        // same kind of check guards the arc and the dot.
        if (trackColor != 0 && trackStrokePx != 0) {
            paint.setStrokeWidth(trackStrokePx);
            paint.setColor(trackColor);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        // draw progress
        if (progressColor != 0 && progressStrokePx != 0) {
            paint.setStrokeWidth(progressStrokePx);
            paint.setColor(progressColor);
            arcBounds.set(centerX-radius, centerY-radius, centerX+radius, centerY+radius);
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
        }

        // draw dot
        if (dotStrokePx != 0 && dotStrokeColor != 0 && progress < 1.0) {
            double xPosition = centerX + radius * Math.cos(Math.toRadians(endAngle));
            double yPosition = centerY + radius * Math.sin(Math.toRadians(endAngle));
            paint.setAntiAlias(true);
            paint.setStrokeWidth(dotStrokePx);
            paint.setColor(dotStrokeColor);
            // The dot is drawn twice at the same radius: first as a ring in dotStrokeColor, whose
            // stroke reaches half its width beyond the circle, then filled in dotColor, leaving
            // that outer half as a border.
            canvas.drawCircle((int) xPosition, (int) yPosition, dotRadiusPx-dotStrokePx, paint);

            // The fill style set here stays on the shared paint, which is why each onDraw sets
            // STROKE again before the track.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dotColor);
            canvas.drawCircle((int) xPosition, (int) yPosition, dotRadiusPx-dotStrokePx, paint);
        }
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();
    }

    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0f;
        }

        if (progress > 1f) {
            progress = 1f;
        }
        this.progress = progress;
        // postInvalidate lets progress be updated from any thread.
        this.postInvalidate();
    }

    public void setStartAngle(int startAngle) {
        // No redraw is requested; the new angle shows on the next draw.
        this.startAngle = startAngle;
    }
}

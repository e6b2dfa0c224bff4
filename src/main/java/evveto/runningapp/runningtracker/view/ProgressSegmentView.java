/*
 * Draws a horizontal bar split into gap-separated segments whose widths are proportional to the
 * lengths in segments, and fills it from the left up to selectedOffset within segment
 * selectedIndex. updateSegments rebuilds each segment's start and the total length, clamps the
 * selection and schedules a redraw; onDraw reads only those cached values, so any change to the
 * list or the public selection fields must be followed by updateSegments.
 */
package evveto.runningapp.runningtracker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Display horizontal progress in segment(s)
 */

public class ProgressSegmentView extends View {

    private int gap = 1;
    private List<Integer> segments = null;
    /**
     * Running sum of the lengths before each segment: lengths [10, 20, 10] give starts [0, 10,
     * 30].
     */
    private ArrayList<Integer> segmentStarts = new ArrayList<>();
    private int totalLength = 0;
    /**
     * Set to -1 when there are no segments, which makes onDraw draw nothing.
     */
    public int selectedIndex = 0;
    public int selectedOffset = 0;
    private Path barPath = new Path();
    private final float density;
    private int fillColor;
    private int trackColor;
    private Paint paint = new Paint();
    private float heightRatio = 0.625f;

    public ProgressSegmentView(Context context) {
        this(context, null);
    }

    public ProgressSegmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressSegmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        fillColor = Color.parseColor("#01D878");
        trackColor = Color.parseColor("#16ffffff");
    }

    public void setSegments(ArrayList<Integer> segments) {
        this.segments = segments;
        updateSegments();
    }

    final public void updateSegments() {
        if (segments != null && segments.size() > 0) {
            int total = segments.size();

            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            segmentStarts.ensureCapacity(total);
            segmentStarts.clear();
            totalLength = 0;
            for (int i = 0; i < total; i++) {
                segmentStarts.add(totalLength);
                int length = segments.get(i);
                totalLength += length;
                if (selectedIndex == i) {
                    // Keeps the fill from running past the end of the selected segment.
                    if (selectedOffset > length) {
                        selectedOffset = length;
                    }
                }
            }
        }else{
            totalLength = 0;
            selectedIndex = -1;
            selectedOffset = 0;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (segments == null) {
            return;
        }
        if (selectedIndex < 0) {
            return;
        }

        int w = canvas.getWidth();
        int h = canvas.getHeight();
        paint.setStyle(Paint.Style.FILL);

        // An index past the last segment leaves this at full width, so the whole bar is filled.
        float fillEndX = w;
        if (selectedIndex < segments.size()) {
            // Track bars take 0.625 of the view height while the fill takes all of it.
            int acutalH = (int) (h * heightRatio);
            int count = segments.size();
            barPath.reset();
            float g = gap * density;
            // Pixels per length unit after subtracting the gaps: width 402, density 1 and lengths
            // [10, 20, 10] give (402 - 2) / 40 = 10.
            float ratio = (float)(w - g * (count - 1)) / totalLength;
            // Each earlier segment adds one gap: in that example, index 1 with offset 5 gives 10 *
            // (10 + 5) + 1 = 151.
            fillEndX = ratio * (segmentStarts.get(selectedIndex) + selectedOffset) + selectedIndex * g;
            // Segments before the selected one lie under the fill, so track bars are added only
            // from selectedIndex on.
            for (int i = selectedIndex; i < count; i++) {
                int startX = segmentStarts.get(i);
                int endX = startX + segments.get(i);
                barPath.moveTo(i * g + startX * ratio, 0);
                barPath.lineTo(i * g + endX * ratio, 0);
                barPath.rLineTo(0, acutalH);
                barPath.lineTo(i * g + startX * ratio, acutalH);
                barPath.close();
            }
            paint.setColor(trackColor);
            canvas.drawPath(barPath, paint);
        }
        paint.setColor(fillColor);
        canvas.drawRect(0, 0, fillEndX, h, paint);
    }
}

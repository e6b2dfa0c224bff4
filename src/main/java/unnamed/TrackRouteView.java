/*
 * Live route view that grows a path point by point. setRoutePoints rebuilds it from a whole list,
 * extendRoute adds one step relative to the current point, and setCurrentPoint moves only the
 * marker. drawRoute shifts by the public offsets, strokes the path, draws the start bitmap at the
 * first point and ends with the rotated marker. reset clears all this state without redrawing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import java.util.List;

public final class TrackRouteView extends BaseRouteView {
    private Point startPoint;
    private Point currentPoint;
    private Path path = null;
    public int offsetY = 0;
    public int offsetX = 0;

    public TrackRouteView(Context paramContext) {
        super(paramContext);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    /**
     * Needs a current point from setCurrentPoint or setRoutePoints, otherwise it does nothing. For
     * example, current (10,20) with delta (3,-4) becomes (13,16). With no path yet, the new path
     * and start point begin at the moved point, not the old one. Passing redraw=false lets callers
     * add several steps and invalidate once.
     */
    public final void extendRoute(int deltaX, int deltaY, float rotation, boolean redraw) {
         if (currentPoint == null) {
            return;
        }
        Point point = new Point();
        point.x = currentPoint.x + deltaX;
        point.y = currentPoint.y + deltaY;
        this.currentPoint = point;
        if (this.path != null) {
            this.path.lineTo(currentPoint.x, currentPoint.y);
        } else {
            this.path = new Path();
            this.path.moveTo(currentPoint.x, currentPoint.y);
            this.startPoint = new Point();
            this.startPoint.x = currentPoint.x;
            this.startPoint.y = currentPoint.y;
        }
        this.rotation = rotation;
        if (redraw) {
            invalidate();
        }
    }

    @Override
    protected final void drawRoute(Canvas canvas) {
        // The translation also moves the marker. drawMarker runs last because it rotates the
        // canvas without restoring it.
        canvas.translate(this.offsetX, this.offsetY);
        if (this.path != null) {
            canvas.drawPath(this.path, this.linePaint);
        }
        Point startPt = this.startPoint;
        if ((this.startBitmap != null) && (startPt != null)) {
            canvas.drawBitmap(this.startBitmap, startPt.x - this.startBitmap.getWidth() / 2, startPt.y - this.startBitmap.getHeight() / 2,  new Paint());
        }

        drawMarker(canvas, this.currentPoint);
    }

    /**
     * No invalidate here, so the old route stays on screen until the next redraw.
     */
    public final void reset() {
        this.path = null;
        this.offsetX = 0;
        this.offsetY = 0;
        this.startPoint = null;
        this.currentPoint = null;
    }

    public final void setCurrentPoint(Point currentPt, float rotation) {
        // Copies the coordinates, so later changes to the caller's Point do not move the marker.
        this.currentPoint = new Point();
        currentPoint.x = currentPt.x;
        currentPoint.y = currentPt.y;

        this.rotation = rotation;

        invalidate();
    }

    /**
     * An empty list leaves an empty path and keeps the old start and current points. With one
     * point the start and the marker share that point, and the path holds only a moveTo.
     */
    public final void setRoutePoints(List<Point> points, float rotation) {
        this.path = new Path();
        int index = 0;
       while (index < points.size()) {
           Point point = points.get(index);

           if (index == 0) {
               this.startPoint = new Point();
               this.startPoint.x = point.x;
               this.startPoint.y = point.y;
           }

            if (index == points.size() - 1) {
                this.currentPoint = new Point();
                this.currentPoint.x = point.x;
                this.currentPoint.y = point.y;
            }

            if (index == 0)
                this.path.moveTo(point.x, point.y);
            else
                this.path.lineTo(point.x, point.y);

            index++;
        }

        this.rotation = rotation;

        invalidate();
    }

}

/*
 * Abstract view that draws a route with one shared stroke paint and puts a rotated runner bitmap
 * on the current position. onDraw hands the canvas to the subclass's drawRoute, which can call
 * drawMarker for the marker. The stroke starts 6 dp wide in the default hex colour, and the
 * setters can change both.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import evveto.runningapp.runningtracker.R;

public abstract class BaseRouteView extends View {

    /**
     * Degrees that drawMarker turns the canvas by, around the marker point; subclasses set it
     * before drawing.
     */
    protected float rotation = 0f;
    protected Paint linePaint;
    private Bitmap runningBitmap;
    private String pathColor = "#0280FF";
    Bitmap startBitmap;

    public BaseRouteView(Context context) {
        super(context);

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor(pathColor));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DisplayUtils.dpToPx(6.0F, getContext()));
        linePaint.setAntiAlias(true);

        runningBitmap = BitmapCache.loadBitmapResource(getContext(),
                R.drawable.ic_wp_route_running);
        startBitmap = BitmapCache.loadBitmapResource(getContext(), R.drawable.ic_wp_route_start_workout);

    }

    protected abstract void drawRoute(Canvas canvas);

    /**
     * The canvas rotation is never restored, so anything drawn after this call is rotated too;
     * callers should draw the marker last. Integer halving centers the bitmap: a 40x40 bitmap at
     * (100,100) is drawn with its top-left at (80,80).
     */
    protected final void drawMarker(Canvas canvas, Point marker) {
        if (runningBitmap == null || marker == null) return;
        canvas.rotate(rotation, marker.x, marker.y);
        canvas.drawBitmap(runningBitmap,
                marker.x - runningBitmap.getWidth() / 2,
                marker.y - runningBitmap.getHeight() / 2, new Paint());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRoute(canvas);
    }


    /**
     * Takes raw pixels, not the dp value converted in the constructor.
     */
    public void setLineWidth(int lineWidth) {
        linePaint.setStrokeWidth(lineWidth);
    }

    /**
     * A null or empty string keeps the previous colour and just applies it again to the paint.
     */
    public void setPathColor(String pathColor) {
        if (!TextUtils.isEmpty(pathColor))
            this.pathColor = pathColor;

        if (null != linePaint)
            linePaint.setColor(Color.parseColor(this.pathColor));
    }
}

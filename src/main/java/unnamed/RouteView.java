/*
 * View that draws a prepared route path, with start and end bitmaps centered on given coordinates,
 * everything shifted by an offset. setRoute swaps in a new path and endpoints, clears the current
 * position and the offset, and asks for a redraw. The start and end bitmaps are assigned through
 * public fields, and the path's colour and width come from setLineStyle.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public final class RouteView extends View {
    private Path routePath;
    private Paint routePaint;
    private Paint bitmapPaint;
    public Bitmap startBitmap;
    public Bitmap endBitmap;
    private Bitmap currentBitmap;
    /**
     * Index 0 holds x and index 1 holds y. currentPos also holds rotation degrees at index 2.
     */
    private float[] startPos;
    private float[] endPos;
    private float[] currentPos;
    private int offsetX;
    private int offsetY;

    public RouteView(Context paramContext) {
        super(paramContext, null, 0);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.routePaint = new Paint();
        this.routePaint.setStyle(Paint.Style.STROKE);
        this.routePaint.setStrokeJoin(Paint.Join.ROUND);
        this.bitmapPaint = new Paint();
    }

    /**
     * Takes an ARGB colour int and a stroke width in pixels.
     */
    public final void setLineStyle(int paramInt, float paramFloat) {
        this.routePaint.setColor(paramInt);
        this.routePaint.setStrokeWidth(paramFloat);
    }

    public final void setRoute(Path paramPath, float[] paramArrayOfFloat1, float[] paramArrayOfFloat2) {
        this.routePath = paramPath;
        this.startPos = paramArrayOfFloat1;
        this.endPos = paramArrayOfFloat2;
        this.currentPos = null;
        this.offsetX = 0;
        this.offsetY = 0;
        invalidate();
    }

    protected final void onDraw(Canvas paramCanvas) {
        // save and restore keep the offset translation and the marker rotation confined to this
        // draw. The rotation comes last, so only the current-position bitmap is turned.
        paramCanvas.save();
        paramCanvas.translate(this.offsetX, this.offsetY);
        if (this.routePath != null) {
            paramCanvas.drawPath(this.routePath, this.routePaint);
        }
        if ((this.startPos != null) && (this.startBitmap != null)) {
            // Integer halving centers the bitmap on the point: a 30x50 bitmap at (60,80) is drawn
            // with its top-left at (45,55).
            paramCanvas.drawBitmap(this.startBitmap, this.startPos[0] - this.startBitmap.getWidth() / 2, this.startPos[1] - this.startBitmap.getHeight() / 2, this.bitmapPaint);
        }
        if ((this.endPos != null) && (this.endBitmap != null)) {
            paramCanvas.drawBitmap(this.endBitmap, this.endPos[0] - this.endBitmap.getWidth() / 2, this.endPos[1] - this.endBitmap.getHeight() / 2, this.bitmapPaint);
        }
        if ((this.currentPos != null) && (this.currentBitmap != null)) {
            paramCanvas.rotate(this.currentPos[2], this.currentPos[0], this.currentPos[1]);
            paramCanvas.drawBitmap(this.currentBitmap, this.currentPos[0] - this.currentBitmap.getWidth() / 2, this.currentPos[1] - this.currentBitmap.getHeight() / 2, this.bitmapPaint);
        }
        paramCanvas.restore();
    }
}

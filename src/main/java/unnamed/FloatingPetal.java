/*
 * Animates one petal bitmap moving downward across the bounds, with a small rightward drift and an
 * angle that wanders at random. Each update moves the Point it was given, returns the petal to a
 * random x at the top edge once it leaves the bounds, and rebuilds a matrix that spins the bitmap
 * one degree per step before translating it; draw renders with that matrix. Bitmap and drift are
 * chosen once in reset and kept across respawns.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public final class FloatingPetal extends Petal {

    private final Point position;

    private final RandomHelper random;

    private float angle;

    private final float speed;

    private float drift;
    
    private Context context;

    private Matrix matrix;

    private int rotation = 0;

    private Bitmap bitmap;

    private PetalBitmaps bitmaps;

    private Rect bounds;

    /**
     * A particle representing a petal in a simulation.
     *
     * @param random  random helper
     * @param position initial position
     * @param angle    initial angle
     * @param speed    speed
     * @param bounds   bounds of the simulation
     */
    public FloatingPetal(RandomHelper random, PetalBitmaps bitmaps, Point position, float angle, float speed, Rect bounds, Context context) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.speed = speed;
        this.context = context;
        this.bitmaps = bitmaps;
        this.bounds = bounds;
        reset();
    }

    private void reset() {
        int type = (int) RandomHelper.randomFloat(0, bitmaps.bitmapList.size());
        matrix = new Matrix();
        bitmap = bitmaps.getBitmap(type);
        // Drift is a value from 0 to 1 added to x each step before the sum is truncated to an int
        // pixel.
        drift = (((float) RandomHelper.randomFloat(0, 10) / 10));
    }

    @Override
    protected void update() {

        double newX = position.x + this.speed * Math.cos(this.angle) + drift;
        // The vertical step is doubled; with angle near π/2 and speed 3, y rises by about 6 per
        // step while cos adds almost nothing to x.
        double newY = position.y + (this.speed * 2.0) * Math.sin(this.angle);
        // Adds a random change of up to ±0.0025 radians per step.
        angle = angle + ((float) RandomHelper.randomFloat(-25, 25) / 10000);
        position.set((int)newX, (int)newY);

        int width = bounds.width();
        int height = bounds.height();
        int x = position.x;
        int y = position.y;
        // Respawn at the top once the petal leaves the visible area
        if (!(x >= -1 && x <= width && y >= -1 && y < height)) {
            position.x = RandomHelper.randomInt(width);
            // y of -1 is the lowest value the bounds test still accepts, so the petal restarts
            // right at the top edge.
            position.y = -1;
            // The new angle is π/2 plus up to ±0.05, keeping motion close to straight down.
            angle = ((((float) RandomHelper.randomFloat(25) / 25) * 0.1f) + (float) Math.PI * 0.5f) - 0.05f;
        }

        // The rotation grows by one degree per update, the opposite direction from the falling
        // petal.
        rotation = rotation + 1;

        matrix.reset();
        matrix.postRotate(rotation);
        matrix.postTranslate(position.x, position.y);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (bitmap == null) {
            reset();
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}

/*
 * Animates one petal bitmap that drifts left, rises first and then falls as a per-cycle progress
 * value grows. Each update moves the Point it was given, adds a small random change to the angle,
 * and rebuilds a matrix that spins the bitmap one degree per step before translating it; draw
 * renders with that matrix. Once the petal leaves the bounds it respawns at its starting height
 * with a new bitmap, x and angle.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public final class FallingPetal extends Petal {

    private final Point position;

    private final RandomHelper random;

    private float angle;

    private float speed;

    private float progress = 0;

    private int startY;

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
    public FallingPetal(RandomHelper random, PetalBitmaps bitmaps, Point position, 
      float angle, float speed, Rect bounds, Context context) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.speed = speed;
        this.context = context;
        this.startY = position.y;
        this.bitmaps = bitmaps;
        this.bounds = bounds;
        reset();
    }

    private void reset() {
        // A random float up to the list size, truncated, picks the bitmap index.
        int type = (int) RandomHelper.randomFloat(0, bitmaps.bitmapList.size());
        matrix = new Matrix();
        bitmap = bitmaps.getBitmap(type);
    }

    @Override
    protected void update() {

        double newX = position.x + (double) -speed * 0.6;
        // With angle near π/2 and speed 2, y first drops by about 3 per step (upward), then
        // reverses once 1.5·progress² exceeds 2, at progress ≈ 1.15, about 58 updates.
        double newY = position.y - ((double) speed * Math.sin(angle) - 1.5 * progress * progress) * 1.5;
        // Adds a random change of up to ±0.0025 radians per step, so the path wanders slightly.
        angle = angle + ((float) RandomHelper.randomFloat(-25, 25) / 10000);
        position.set((int)newX, (int)newY);
        progress = progress + 0.02f;

        int width = bounds.width();
        int height = bounds.height();
        int x = position.x;
        int y = position.y;
        // Respawn once the petal leaves the visible area
        if (!(x >= -1 && x <= width && y >= -1 && y < height)) {
            // Respawn x lands in the middle 60% of the width, e.g. width 1000 gives about 200 to
            // 800.
            position.x = (int)((double)width * 0.2 + (double) RandomHelper.randomInt(width) * 0.6);
            position.y = startY;
            progress = 0;
            reset();
            // The new angle is π/2 plus up to ±0.05, so sin(angle) stays close to 1.
            angle = ((((float) RandomHelper.randomFloat(25) / 25) * 0.1f) + (float) Math.PI * 0.5f) - 0.05f;
        }

        matrix.reset();
        // The rotation falls by one degree per update; rotating before translating spins the
        // bitmap about its own top-left corner.
        rotation = rotation - 1;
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

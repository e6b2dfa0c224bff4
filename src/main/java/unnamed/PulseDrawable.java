/*
 * Animated drawable: a faint white disc of innerRadius with two white rings that widen toward
 * outerRadius and fade over 3000 ms, started 1200 ms apart. start() sets the ring start times and
 * calls run(), which invalidates and reschedules itself every 16 ms. draw() works out each ring's
 * progress from the animation clock. Setting stopRequested lets the rings finish their current
 * pulse; once no ring is mid-pulse, draw() calls stop(), then start() again if restartRequested
 * was set.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;

public final class PulseDrawable extends Drawable implements Animatable, Runnable {
    private float outerRadius;
    private float innerRadius;
    /**
     * One start time per ring; the array length sets how many rings are drawn.
     */
    private long[] startTimes = new long[2];
    private Paint strokePaint;
    private Paint fillPaint;
    private boolean running = false;
    public boolean stopRequested = false;
    public boolean restartRequested = false;

    public PulseDrawable(float paramFloat1, float paramFloat2) {
        this.outerRadius = paramFloat1;
        this.innerRadius = paramFloat2;
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(Color.WHITE);
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(Color.WHITE);
        this.fillPaint.setAlpha(10);
    }

    public final void draw(Canvas paramCanvas) {
        if (this.startTimes == null) {
            return;
        }
        Rect rect = getBounds();
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        // The variable alpha is reused: first as the disc radius, later as the ring alpha and then
        // the ring width.
        float alpha = innerRadius;
        paramCanvas.drawCircle(centerX, centerY, alpha, this.fillPaint);
        if (running) {
            // stays true only if a stop was requested and no ring is still in progress
            boolean flag = stopRequested;
            for (int i = 0; i < startTimes.length; i++) {
                float pProgress;
                if (isRunning()) {
                    if ((i < startTimes.length) && (i >= 0)) {
                        long l = AnimationUtils.currentAnimationTimeMillis();
                        // A ring whose start time lies in the future gets negative progress and is
                        // skipped below; the second ring is skipped this way for its first 1200
                        // ms.
                        float f1 = (float)(l - startTimes[i]);
                        pProgress = f1 / 3000.0F;
                        // Progress above 1 means one or more cycles have passed. For example, 7500
                        // ms elapsed gives 2.5, which is cut to 0.5 while the start time moves
                        // forward 6000 ms. When a stop is requested, the ring is instead held at 1
                        // with its start time pinned at now minus 3000 ms.
                        while (pProgress > 1.0F) {
                            if (stopRequested) {
                                startTimes[i] = (long)(l - 3000.0F);
                                pProgress = 1.0F;
                                break;

                            } else {
                                pProgress -= 1.0F;
                                long[] tmp = startTimes;
                                tmp[i] = (long)(tmp[i] + 3000.0F);
                            }

                        }
                    } else {
                        pProgress = -1.0F;
                    }
                } else {
                    pProgress = 0.0F;
                }
                if ((pProgress < 0.0F)) {
                    continue;
                }
                if ((pProgress < 1.0F)) {
                    flag = false;

                } else if (stopRequested) {
                    continue;
                }

                // Alpha falls off with progress squared: at p=0.5 it is (1-0.25)*26 = 19.5, which
                // is cast to 19. The width is (outer-inner)*p, and the circle is drawn at
                // inner+width/2, so the stroke's inner edge stays on the disc. With outer 100 and
                // inner 20 at p=0.5, the width is 40 and the ring spans radius 20 to 60.
                alpha = 1.0F - pProgress * pProgress;
                float dotAlpha = alpha * 26.0F;
                strokePaint.setAlpha((int)dotAlpha);
                alpha = (outerRadius - innerRadius) * pProgress;
                strokePaint.setStrokeWidth(alpha);
                paramCanvas.drawCircle(centerX, centerY, innerRadius + alpha / 2.0F, strokePaint);

            }
            if (flag) {
                // restartRequested is read before stop() because stop() clears it.
                boolean restartRequested_Local = restartRequested;
                stop();
                if (restartRequested_Local) {
                    start();
                }
            }
        }
    }

    public final int getIntrinsicHeight() {
        return (int)(2.0F * outerRadius);
    }

    public final int getIntrinsicWidth() {
        return (int)(outerRadius * 2.0F);
    }

    public final int getMinimumHeight() {
        return (int)(2.0F * outerRadius);
    }

    public final int getMinimumWidth() {
        return (int)(outerRadius * 2.0F);
    }

    /**
     * -3 is PixelFormat.TRANSLUCENT.
     */
    public final int getOpacity() {
        return -3;
    }

    public final boolean isRunning() {
        return this.running;
    }

    /**
     * This reschedules itself every 16 ms (about 60 fps); only the unscheduleSelf call in stop()
     * ends the loop.
     */
    public final void run() {
        invalidateSelf();
        scheduleSelf(this, 16L + AnimationUtils.currentAnimationTimeMillis());
    }

    public final void setAlpha(int paramInt) {
    }

    public final void setColorFilter(ColorFilter paramColorFilter) {
        if (this.strokePaint != null) {
            this.strokePaint.setColorFilter(paramColorFilter);
        }
    }

    /**
     * If a stop is pending, the restart is left for draw() to do once the rings finish. Start
     * times are now + i*1200 ms (0.8*1500), so ring 0 starts at once and ring 1 starts 1200 ms
     * later. Calling this while already running only updates restartRequested.
     */
    public final void start() {
        if (stopRequested) {
            restartRequested = true;

        } else  {
            restartRequested = false;
        }
        if (!isRunning()) {
            running = true;
            long l = AnimationUtils.currentAnimationTimeMillis();
            int i = 0;
            while (i < startTimes.length) {
                startTimes[i] = l + (int)(i * 0.8F * 1500.0F);
                i++;
            }
            run();
        }
    }

    public final void stop() {
        // Clearing both flags drops any pending stop or restart request. invalidateSelf makes the
        // next draw show only the disc.
        stopRequested = false;
        restartRequested = false;
        if (isRunning()) {
            unscheduleSelf(this);
            running = false;
            invalidateSelf();
        }
    }
}

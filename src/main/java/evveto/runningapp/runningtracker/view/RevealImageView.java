/*
 * Hides its image until startReveal is called, then wipes it in from the left by animating a clip
 * rectangle's right edge from 0 to doneWidth over 1.6 seconds. Each animation frame stores
 * revealFraction and invalidates, and onDraw clips the canvas before letting the image draw.
 */
package evveto.runningapp.runningtracker.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RevealImageView extends AppCompatImageView {

    protected Rect startRect = new Rect();
    protected Rect endRect = new Rect();
    private float revealFraction = 0f;
    private boolean revealing = false;

    public RevealImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReveal(int doneWidth, int height) {
        startRect = new Rect(0, 0, 0, height);
        endRect = new Rect(0, 0, doneWidth, height);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1600);
        animator.setStartDelay(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                revealFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        revealing = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returning before super.onDraw keeps the image blank until a reveal has started.
        if (revealing == false) {
            return;
        }

        // Linear in the fraction: doneWidth 200 at fraction 0.5 gives a right edge of 100.
        int currentRight = startRect.right + (int) ((endRect.right - startRect.right) * revealFraction);
        canvas.clipRect(startRect.left, startRect.top, currentRight, startRect.bottom);
        super.onDraw(canvas);
    }
}

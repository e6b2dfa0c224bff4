/*
 * Plays a short ripple over a layout: attachRipple adds a RippleView child sized to the target,
 * replacing any earlier one, and setAnimator grows a filled circle from the center while a gray
 * background fades in and out. When a ripple ends, the Repeater is posted to start the next one a
 * second later, and after the third ripple the view removes itself from its parent. Animator
 * callbacks reach the view only through weak references.
 */
package evveto.runningapp.runningtracker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class RippleView extends View {
    /**
     * When true the ripple gets a dark background, goes behind the other children and skips the
     * alpha fades.
     */
    private static boolean debugBackground = false;

    private float radius;
    private int rippleCount;
    /**
     * The target's width; the circle grows to a quarter of it.
     */
    private int maxRadius;
    private int viewHeight;
    private int viewWidth;
    private int bgAlpha;
    private int lightColor = Color.parseColor("#CED1D7");
    private int darkColor = Color.parseColor("#193668");
    Repeater repeater;
    private boolean attached = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    private RippleView(Context context) {
        super(context);
        paint.setColor(lightColor);
    }

    public static void attachRipple(View target) {
        ViewGroup.LayoutParams layoutParam;
        // Only these three layout types get a ripple; any other view makes the call return without
        // doing anything.
        if (target instanceof FrameLayout) {
            // Width and height are read now, so before layout they are 0 and the ripple has no
            // size or radius.
            layoutParam = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
        } else if (target instanceof RelativeLayout) {
            layoutParam = new RelativeLayout.LayoutParams(target.getWidth(), target.getHeight());
        } else if (target instanceof ConstraintLayout) {
            layoutParam = new ConstraintLayout.LayoutParams(target.getWidth(), target.getHeight());
        } else {
            return;
        }

        ViewGroup layout = (ViewGroup) target;
        int total = layout.getChildCount();
        for (int i = 0; i < total; i++) {
            View view = layout.getChildAt(i);
            if (view instanceof RippleView) {
                // Only one ripple per layout: drop the existing one
                layout.removeView(view);
                break;
            }
        }

        RippleView rippleView = new RippleView(target.getContext());
        // Being clickable, the ripple takes touches that land on it while it is shown.
        rippleView.setClickable(true);
        rippleView.maxRadius = target.getWidth();
        rippleView.repeater = new Repeater(rippleView);

        if (debugBackground) {
            rippleView.setBackgroundColor(rippleView.darkColor);
        }

        // Index 0 puts the debug view behind existing children; -1 appends it on top.
        layout.addView(rippleView, debugBackground ? 0 : -1, layoutParam);
        setAnimator(rippleView);
    }

    public static void animateBgAlpha(RippleView view, int fromAlpha, int toAlpha) {
        WeakReference<RippleView> weakView = new WeakReference<>(view);
        // ObjectAnimator resolves the name "bgAlpha" to getBgAlpha and setBgAlpha by reflection,
        // which is why those carry Keep.
        ObjectAnimator animBgAlpha = ObjectAnimator.ofInt(view, "bgAlpha", fromAlpha, toAlpha).setDuration(200);
        animBgAlpha.setInterpolator(new LinearInterpolator());
        animBgAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RippleView view = weakView.get();
                if (view == null) {
                    return;
                }
                // The background is a gray whose alpha peaks at 64 of 255.
                int color = Color.argb((Integer) animation.getAnimatedValue("bgAlpha"), 180, 180, 180);
                view.setBackgroundColor(color);
            }
        });
        animBgAlpha.start();
    }

    @Keep
    public int getBgAlpha() {
        return bgAlpha;
    }

    @Keep
    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    /**
     * Keep stops code shrinking from removing or renaming accessors that ObjectAnimator finds only
     * by name.
     */
    @Keep
    public float getRadius() {
        return radius;
    }

    @Keep
    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;

        // Clears the ripple state when the view leaves the window; Repeater also checks attached,
        // so no new ripple starts after detach.
        rippleCount = 0;
        maxRadius = 0;
        repeater = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Under AT_MOST the view takes the full screen width and a 50 dp height; other modes use
        // the size given.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for onDraw, which centers the circle at half of each.
        viewHeight = getHeight();
        viewWidth = getWidth();
    }

    private static void setAnimator(RippleView rippleView) {
        WeakReference<RippleView> weakView = new WeakReference<>(rippleView);
        // Counted as each ripple starts, so the end handler of the third run sees 3.
        rippleView.rippleCount += 1;
        // Integer division: a target 800 px wide grows the circle from 0 to 200 px in 400 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(rippleView, "radius", 0f, rippleView.maxRadius/4).setDuration(400);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RippleView view = weakView.get();
                if (view == null) {
                    return;
                }
                view.postInvalidate();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                RippleView rippleView = weakView.get();
                if (rippleView == null ) {
                    return;
                }
                if (!debugBackground) {
                    animateBgAlpha(rippleView, 0, 64);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                RippleView rippleView = weakView.get();
                if (rippleView == null) {
                    return;
                }
                if (!debugBackground) {
                    animateBgAlpha(rippleView, 64, 0);
                }
                rippleView.setRadius(0);
                rippleView.postInvalidate();
                // Queues the next ripple one second later; after the third ripple the block below
                // removes this callback before it runs.
                rippleView.postDelayed(rippleView.repeater, 1000);

                // Three ripples in all: counts 1 and 2 reschedule, count 3 clears the state and
                // takes the view out of its parent.
                if (rippleView.rippleCount >= 3 && rippleView.repeater != null) {
                    rippleView.removeCallbacks(rippleView.repeater);
                    rippleView.repeater = null;
                    rippleView.rippleCount = 0;
                    ViewParent view = rippleView.getParent();
                    if (view instanceof ViewGroup) {
                        ((ViewGroup) view).removeView(rippleView);
                    }
                }
            }
        });
        anim.start();
    }

    static final class Repeater implements Runnable {

        final WeakReference<RippleView> viewRef;

        public Repeater(RippleView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public final void run() {
            RippleView view = viewRef.get();
            // Skips the ripple if the view has been collected or is no longer in a window.
            if (view != null && view.attached) {
                setAnimator(view);
            }
        }
    }
}

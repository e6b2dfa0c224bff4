/*
 * Fades views in and out by animating a transition alpha property with an ObjectAnimator.
 * captureStartValues stores the view's current transition alpha under a key, and onAppear and
 * onDisappear read it back as the start value. animateAlpha sets the start alpha and builds the
 * animator. It attaches FadeListener, which turns on a hardware layer during the animation, and a
 * one-shot transition-end listener that restores full alpha. onDisappear saves the view's
 * non-transition alpha first, and the end listener clears it again.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

public final class FadeTransition extends VisibilityTransition {
    /**
     * At animator end this listener resets transition alpha to 1, and it undoes the layer change
     * only if onAnimationStart made one.
     */
    static final class FadeListener extends AnimatorListenerAdapter {
        private boolean layerChanged = false;
        private final View view;

        @Override
        public void onAnimationEnd(Animator animator) {
            ViewAlphaHelper.setTransitionAlpha(view, 1.0f);
            if (layerChanged) {
                // 0 is View.LAYER_TYPE_NONE.
                view.setLayerType(0, null);
            }
        }

        @Override
        public void onAnimationStart(Animator animator) {
            // Use a hardware layer during the fade if the view has none yet
            if (ViewCompatHelper.hasOverlappingRendering(view) && view.getLayerType() == 0) {
                layerChanged = true;
                // 2 is View.LAYER_TYPE_HARDWARE; layerChanged records that this listener set it,
                // so onAnimationEnd resets only its own change.
                view.setLayerType(2, null);
            }
        }

        FadeListener(View view) {
            this.view = view;
        }
    }

    public FadeTransition() {
    }

    public FadeTransition(int mode) {
        // ~3 keeps every bit above the two lowest, so any mode outside 0 to 3 is rejected.
        if ((mode & (~3)) != 0) {
            throw new IllegalArgumentException("Only MODE_IN and MODE_OUT flags are allowed");
        }
        super.mode = mode;
    }

    /**
     * Falls back to defaultAlpha when no values were captured or the key is absent.
     */
    private static float readAlpha(TransitionValues transitionValues, float defaultAlpha) {
        if (transitionValues != null) {
            Float alpha = (Float) transitionValues.values.get("android:fade:transitionAlpha");
            if (alpha != null) {
                defaultAlpha = alpha;
            }
        }
        return defaultAlpha;
    }

    private Animator animateAlpha(final View view, float startAlpha, float endAlpha) {
        if (startAlpha == endAlpha) {
            // Equal endpoints need no animation, so null is returned instead of an animator.
            return null;
        }
        ViewAlphaHelper.setTransitionAlpha(view, startAlpha);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, ViewAlphaHelper.TRANSITION_ALPHA, endAlpha);
        FadeListener listener = new FadeListener(view);
        animator.addListener(listener);
        // Registered on the transition itself, it restores alpha 1 and clears the saved alpha,
        // then removes itself so it runs once per animateAlpha call.
        addListener(new TransitionEndListener() {
            @Override
            public final void onTransitionEnd(Transition transition) {
                ViewAlphaHelper.setTransitionAlpha(view, 1.0f);
                ViewAlphaHelper.clearNonTransitionAlpha(view);
                transition.removeListener(this);
            }
        });
        return animator;
    }

    @Override
    public final Animator onAppear(View view, TransitionValues transitionValues) {
        float startAlpha = readAlpha(transitionValues, 0.0f);
        // A captured alpha of 1 would make start equal end and return no animator, so the fade
        // starts from 0 instead.
        if (startAlpha == 1.0f) {
            startAlpha = 0.0f;
        }
        return animateAlpha(view, startAlpha, 1.0f);
    }

    @Override
    public final void captureStartValues(TransitionValues transitionValues) {
        super.captureStartValues(transitionValues);
        transitionValues.values.put("android:fade:transitionAlpha", Float.valueOf(ViewAlphaHelper.getTransitionAlpha(transitionValues.view)));
    }

    @Override
    public final Animator onDisappear(View view, TransitionValues transitionValues) {
        // The regular alpha is saved before animating so the transition-end listener can clear it
        // afterwards.
        ViewAlphaHelper.saveNonTransitionAlpha(view);
        return animateAlpha(view, readAlpha(transitionValues, 1.0f), 0.0f);
    }
}

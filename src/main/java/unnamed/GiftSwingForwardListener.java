/*
 * Restarts the stored animation at once when an animation on the view ends, while the view stays
 * visible and still carries the animation that ended.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

public final class GiftSwingForwardListener implements Animation.AnimationListener {
    final Animation anim;
    final View view;

    public GiftSwingForwardListener(View paramView, Animation paramAnimation) {
        this.view = paramView;
        this.anim = paramAnimation;
    }

    @Override
    public final void onAnimationEnd(Animation paramAnimation) {
        if ((this.view.getVisibility() == 0) && (this.view.getAnimation() == paramAnimation)) {
            // reset rewinds the finished animation so startAnimation plays it again from the
            // beginning.
            this.anim.reset();
            this.view.startAnimation(this.anim);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation paramAnimation) {
    }

    @Override
    public final void onAnimationStart(Animation paramAnimation) {
    }
}

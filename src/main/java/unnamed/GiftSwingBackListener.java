/*
 * Restarts the stored animation after a one-second delay when an animation on the view ends, but
 * only while the view is visible and still carries the animation that ended.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

public final class GiftSwingBackListener implements Animation.AnimationListener
{
    final Animation anim;
    final View view;

    public GiftSwingBackListener(View paramView, Animation paramAnimation)
    {
        this.view = paramView;
        this.anim = paramAnimation;
    }

    @Override
    public final void onAnimationEnd(Animation paramAnimation)
    {
        // Visibility 0 is View.VISIBLE. The identity check stops the loop once the view's
        // animation has been cleared or replaced.
        if ((this.view.getVisibility() == 0) && (this.view.getAnimation() == paramAnimation))
        {
            this.anim.reset();
            this.anim.setStartOffset(1000L);
            this.view.startAnimation(this.anim);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation paramAnimation)
    {
    }

    @Override
    public final void onAnimationStart(Animation paramAnimation)
    {
    }
}

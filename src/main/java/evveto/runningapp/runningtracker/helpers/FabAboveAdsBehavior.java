/*
 * Coordinator behavior that lifts a floating action button above the view tagged as the ad
 * container, moving it by how much of that container is showing.
 */
package evveto.runningapp.runningtracker.helpers;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用于 FloatingActionButton 能够自动被广告栏顶起的行为
 */
public class FabAboveAdsBehavior extends FloatingActionButton.Behavior {
    public FabAboveAdsBehavior() {
        super();
    }

    public FabAboveAdsBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * When super.onDependentViewChanged returns true, that result is kept and the button's translation is left alone.
     */
    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        if (super.onDependentViewChanged(parent, child, dependency)) {
            return true;
        }
        // Example: a 50 px container at translation 0 moves the button to -50, and one slid down
        // by 50 gives 0; the min with 0 keeps the button from ever moving down.
        child.setTranslationY(Math.min(0f, dependency.getTranslationY() - dependency.getHeight()));
        return true;
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View view) {
        // Only an exact match on this tag string makes a view a dependency; untagged views never
        // count.
        return "my_ad_container".equals(view.getTag());
    }
}

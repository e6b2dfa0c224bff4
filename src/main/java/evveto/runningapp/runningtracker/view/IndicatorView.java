/*
 * Adds nothing of its own to CircleIndicator: both constructors pass straight through, and the
 * two-argument one lets the view be inflated from XML with its attributes.
 */
package evveto.runningapp.runningtracker.view;

import android.content.Context;
import android.util.AttributeSet;

import me.relex.circleindicator.CircleIndicator;

/**
 * The dots under the premium screen's pager: one a page, the current one marked
 * (setViewPager follows the pager).
 */
public class IndicatorView extends CircleIndicator {
    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

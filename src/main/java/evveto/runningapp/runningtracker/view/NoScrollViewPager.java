/*
 * A ViewPager whose swiping can be switched on or off, and which starts with it off. While it is
 * off, it refuses touch events and horizontal scrolling, and page changes jump straight to the
 * page without animation.
 */
package evveto.runningapp.runningtracker.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NoScrollViewPager extends ViewPager {
    private boolean pagingEnabled;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = false;
    }

    public NoScrollViewPager(Context context) {
        this(context, null);
    }

    /**
     * Reporting false while disabled makes the pager treat child views as unable to scroll.
     */
    @Override
    public final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (this.pagingEnabled) {
            return super.canScroll(v, checkV, dx, x, y);
        }
        return false;
    }

    public boolean canScrollHorizontally(int direction) {
        if (this.pagingEnabled) {
            return super.canScrollHorizontally(direction);
        }
        return false;
    }

    /**
     * An IllegalArgumentException thrown by the pager's touch handling is logged and treated as
     * not handled instead of being allowed to crash.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return this.pagingEnabled && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return this.pagingEnabled && super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * When disabled, the page is changed without animation; the two-argument setter is still
     * allowed.
     */
    public void setCurrentItem(int item) {
        if (this.pagingEnabled) {
            super.setCurrentItem(item);
        } else {
            super.setCurrentItem(item, false);
        }
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}

/*
 * Linear layout manager that sizes items to an equal share of the RecyclerView, so pageCount items
 * fill one screen along the scroll axis; both the default and the copied layout params pass
 * through applyItemSize.
 */
package evveto.runningapp.runningtracker.helpers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class LinearLayoutPagerManager extends LinearLayoutManager {
    private int pageCount;

    public LinearLayoutPagerManager(Context context, int orientation, boolean reverseLayout, int pageCount) {
        super(context, orientation, reverseLayout);
        this.pageCount = pageCount;
    }

    private int computeItemSize() {
        // Float division, then rounding: a horizontal list 1080 px wide with pageCount 3 gives 360
        // px items, and 1000 px gives 333.
        return Math.round((float) (getOrientation() == LinearLayoutManager.HORIZONTAL ? getWidth() : getHeight()) / pageCount);
    }

    private RecyclerView.LayoutParams applyItemSize(RecyclerView.LayoutParams lp) {
        int itemSize = computeItemSize();
        if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
            lp.width = itemSize;
        } else {
            lp.height = itemSize;
        }
        return lp;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Returning false for a mismatched width makes RecyclerView rebuild the params through
        // generateLayoutParams, which applies the current size again.
        return super.checkLayoutParams(lp) && lp.width == computeItemSize();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applyItemSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return applyItemSize(super.generateLayoutParams(lp));
    }
}

/*
 * Paints a divider between adjacent visible RecyclerView rows. Each divider sits just below a
 * row's bottom margin and spans from the left padding plus the inset to the inner edge of the
 * right padding.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider drawable under every row but the last, inset from the left by leftInset px.
 */
public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int leftInset;

    public DividerItemDecoration(Drawable divider, int leftInset) {
        this.divider = divider;
        this.leftInset = leftInset;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft() + leftInset;
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        // The loop stops one short of the last child, so no divider follows the final visible row;
        // with 0 or 1 children nothing is drawn.
        for (int i = 0; i < count - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Uses the child's layout bottom, which ignores translation, so dividers stay put
            // while items animate.
            int top = child.getBottom() + params.bottomMargin;
            // The divider's height is the drawable's intrinsic height.
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}

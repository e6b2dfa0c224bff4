/*
 * Lays out one column of full-width rows from a remembered anchor (firstPosition at firstOffset)
 * and rebuilds the whole screen in fill() on every layout and scroll. scrollVerticallyBy only
 * works out how far it may move and shifts the anchor. fill then scraps every attached view, lays
 * the rows out again and recycles what it didn't reuse, and pinHeader lays the current group's
 * header over the top. Without an ExpandableAdapter it acts as a plain list, with no header
 * colouring or pinning.
 */
package evveto.runningapp.runningtracker.view.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A vertical list for an ExpandableAdapter whose group header stays pinned at the top while its
 * group's rows scroll under it; the next group's header pushes it up and out. The pinned header is
 * painted stickyHeaderColor so that the rows under it don't show through, and the headers in their
 * own place headerColor.
 */
public class StickyHeaderLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Colour ints for setBackgroundColor. A header in its own place is set to headerColor on every
     * fill, so a header pinned earlier loses the sticky colour once it is back in place.
     */
    private final int stickyHeaderColor;
    private final int headerColor;
    private ExpandableAdapter adapter;

    /** The first row laid out and its top, from the top padding (0 or less once laid out). */
    private int firstPosition;
    private int firstOffset;

    /** The last row laid out and its bottom, from the last layout. */
    private int lastPosition = -1;
    private int lastBottom;

    public StickyHeaderLayoutManager(int stickyHeaderColor, int headerColor) {
        this.stickyHeaderColor = stickyHeaderColor;
        this.headerColor = headerColor;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Lets RecyclerView measure a wrap_content list by running layout passes.
        return true;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        RecyclerView.Adapter current = view.getAdapter();
        adapter = current instanceof ExpandableAdapter ? (ExpandableAdapter) current : null;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        adapter = newAdapter instanceof ExpandableAdapter ? (ExpandableAdapter) newAdapter : null;
        // A new adapter starts at the top, with no views left from the old one.
        firstPosition = 0;
        firstOffset = 0;
        removeAllViews();
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            firstPosition = 0;
            firstOffset = 0;
            lastPosition = -1;
            return;
        }
        // When items are removed from the end, the anchor moves to the last row, placed at the top
        // edge.
        if (firstPosition >= count) {
            firstPosition = count - 1;
            firstOffset = 0;
        }
        fill(recycler, state);
        // Rows removed from the end leave a gap below the last row: the list moves down to close it.
        int gap = getHeight() - getPaddingBottom() - lastBottom;
        // Example: height 1000, no padding, the last row ending at 800 while the first row sits at
        // -50. The gap is 200, firstOffset becomes 150, and the second fill pulls earlier rows
        // into that space, stopping at row 0 with offset 0.
        if (lastPosition == count - 1 && gap > 0 && (firstPosition > 0 || firstOffset < 0)) {
            firstOffset += gap;
            fill(recycler, state);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int count = state.getItemCount();
        int scrolled;
        if (dy > 0) {
            // Room below: the part of the laid-out rows under the bottom edge, and the rows after.
            int room = lastBottom - (getHeight() - getPaddingBottom());
            // Example: bottom edge 1000, last row ending at 1030, dy 100. Room is 30, and the next
            // row of 80 makes it 110, so all 100 is scrolled; at the end of the list only 30 would
            // be.
            for (int position = lastPosition + 1; room < dy && position < count; position++) {
                room += measureRow(recycler, position);
            }
            // Math.max(0, room) keeps a negative room, when the last row ends above the bottom
            // edge, from scrolling the wrong way.
            scrolled = Math.min(dy, Math.max(0, room));
        } else {
            int room = -firstOffset;
            for (int position = firstPosition - 1; room < -dy && position >= 0; position--) {
                room += measureRow(recycler, position);
            }
            scrolled = -Math.min(-dy, Math.max(0, room));
        }
        if (scrolled == 0) {
            return 0;
        }
        firstOffset -= scrolled;
        fill(recycler, state);
        // The distance actually moved goes back to RecyclerView, which treats any remainder as
        // overscroll.
        return scrolled;
    }

    private int measureRow(RecyclerView.Recycler recycler, int position) {
        // The row is attached only long enough to be measured with its margins and decorations,
        // then handed back to the recycler.
        View view = recycler.getViewForPosition(position);
        addView(view);
        measureChildWithMargins(view, 0, 0);
        int height = rowHeight(view);
        removeAndRecycleView(view, recycler);
        return height;
    }

    private int rowHeight(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
    }

    private int rowWidth(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
    }

    /**
     * Lays the rows out from firstPosition at firstOffset down to the bottom edge, then pins the
     * header of the group at the top.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        int top = getPaddingTop();
        int bottomEdge = getHeight() - getPaddingBottom();
        int left = getPaddingLeft();
        // Every attached view goes to scrap first; getViewForPosition below takes views back from
        // scrap, and whatever is left is recycled at the end.
        detachAndScrapAttachedViews(recycler);
        // Room above the first row is filled with the rows before it.
        while (firstOffset > 0 && firstPosition > 0) {
            firstPosition--;
            firstOffset -= measureRow(recycler, firstPosition);
        }
        // Row 0 can't sit below the top edge.
        if (firstPosition == 0 && firstOffset > 0) {
            firstOffset = 0;
        }
        int y = top + firstOffset;
        lastPosition = -1;
        lastBottom = y;
        // lastPosition < 0 keeps the loop going until at least one row is kept, even when every
        // row so far lies above the top.
        for (int position = firstPosition; position < count && (y < bottomEdge || lastPosition < 0); position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int height = rowHeight(view);
            layoutDecoratedWithMargins(view, left, y, left + rowWidth(view), y + height);
            // The last row is never removed here, so at least one row stays attached.
            if (y + height <= top && position < count - 1) {
                // Wholly above the top edge: it goes, and the next row becomes the first.
                removeAndRecycleView(view, recycler);
                firstPosition = position + 1;
                firstOffset = y + height - top;
            } else {
                if (adapter != null && adapter.isGroupHeader(position)) {
                    view.setBackgroundColor(headerColor);
                }
                lastPosition = position;
                lastBottom = y + height;
            }
            y += height;
        }
        pinHeader(recycler);
        // A copy, because recycling a view takes it out of the scrap list being walked.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    private void pinHeader(RecyclerView.Recycler recycler) {
        if (adapter == null || !adapter.hasGroupHeaders() || lastPosition < 0) {
            return;
        }
        int group = adapter.getGroupForPosition(firstPosition);
        int headerPosition = adapter.getGroupHeaderPosition(group);
        if (headerPosition < 0) {
            return;
        }
        int top = getPaddingTop();
        View header = findViewByPosition(headerPosition);
        if (header == null) {
            // Its own place has scrolled away: the header is laid out again on top of the rows.
            header = recycler.getViewForPosition(headerPosition);
            addView(header);
            measureChildWithMargins(header, 0, 0);
        } else if (getDecoratedTop(header) >= top) {
            return;
        } else {
            // Attached again, so that it is drawn after the rows it covers.
            detachView(header);
            attachView(header);
        }
        int height = rowHeight(header);
        int headerTop = top;
        int nextHeaderPosition = adapter.getGroupHeaderPosition(group + 1);
        View nextHeader = nextHeaderPosition < 0 ? null : findViewByPosition(nextHeaderPosition);
        if (nextHeader != null) {
            // The next group's header pushes this one up: height 60 and a next header top of 40
            // give headerTop -20, so its bottom meets the next header.
            headerTop = Math.min(headerTop, getDecoratedTop(nextHeader) - height);
        }
        int left = getPaddingLeft();
        layoutDecoratedWithMargins(header, left, headerTop, left + rowWidth(header), headerTop + height);
        header.setBackgroundColor(stickyHeaderColor);
    }
}

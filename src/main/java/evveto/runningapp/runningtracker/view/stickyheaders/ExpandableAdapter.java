/*
 * Turns a subclass's nested group and child counts into flat RecyclerView positions. groupStarts()
 * builds a running total of rows per group once and caches it. getGroupForPosition binary-searches
 * that total, and the header position and child index are taken from it, so getItemCount,
 * getItemViewType and onBindViewHolder all read the same cached layout. Any change to the counts
 * must go through notifyDataChanged, which drops the cache before RecyclerView asks again.
 */
package evveto.runningapp.runningtracker.view.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter of groups, each a header row (when hasGroupHeaders) followed by its child rows, laid
 * out in one list: with headers, group 0 of 2 children is positions 0 (header), 1 and 2. The group
 * and child counts are read again only on notifyGroupsChanged or notifyDataChanged.
 */
public abstract class ExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types from getItemViewType; onCreateViewHolder maps 0 to the group holder and any other
     * value to the child holder.
     */
    static final int TYPE_GROUP_HEADER = 0;
    static final int TYPE_CHILD = 1;

    /** The list position of each group's first row, and one more entry for the row count. */
    private int[] groupStarts;

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by onBindViewHolder just before the subclass bind call, so it matches the row last
         * bound.
         */
        public int groupPosition;

        public GroupViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ChildViewHolder extends RecyclerView.ViewHolder {
        /**
         * childPosition counts from 0 within the group, header row excluded.
         */
        public int groupPosition;
        public int childPosition;

        public ChildViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract GroupViewHolder onCreateGroupViewHolder(ViewGroup parent);

    public abstract void onBindGroupViewHolder(GroupViewHolder viewHolder, int groupPosition);

    public abstract ChildViewHolder onCreateChildViewHolder(ViewGroup parent);

    public abstract void onBindChildViewHolder(ChildViewHolder viewHolder, int groupPosition, int childPosition);

    /** Whether each group starts with a header row; StickyHeaderLayoutManager pins it. */
    public boolean hasGroupHeaders() {
        return false;
    }

    /** The groups or their children changed: every row is read again. */
    public void notifyGroupsChanged() {
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        // Clearing first makes the next groupStarts() call, from getItemCount during the refresh,
        // count every group again.
        groupStarts = null;
        notifyDataSetChanged();
    }

    private int[] groupStarts() {
        if (groupStarts == null) {
            int count = getGroupCount();
            int header = hasGroupHeaders() ? 1 : 0;
            // Example with headers and groups of 2 and 3 children: starts becomes [0, 3, 7], and 7
            // is the item count; with no groups it is [0].
            int[] starts = new int[count + 1];
            for (int group = 0; group < count; group++) {
                starts[group + 1] = starts[group] + header + getChildCount(group);
            }
            groupStarts = starts;
        }
        return groupStarts;
    }

    /** The group the row at position belongs to, or -1 if there is no such row. */
    public int getGroupForPosition(int position) {
        int[] starts = groupStarts();
        // The last entry is the row count, so an empty adapter (starts [0]) returns -1 for every
        // position.
        if (position < 0 || position >= starts[starts.length - 1]) {
            return -1;
        }
        int low = 0;
        int high = starts.length - 2;
        while (low < high) {
            // Rounding mid up lets low = mid always move forward. The search finds the last start
            // not above position, so an empty group sharing its start with the next one is
            // skipped: without headers and counts 0 and 2, starts is [0, 0, 2] and position 0
            // resolves to group 1.
            int mid = (low + high + 1) >>> 1;
            if (starts[mid] <= position) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    /** The list position of the group's header row, or -1 without headers. */
    public int getGroupHeaderPosition(int groupPosition) {
        if (!hasGroupHeaders() || groupPosition < 0 || groupPosition >= groupStarts().length - 1) {
            return -1;
        }
        // A group's header is its first row.
        return groupStarts()[groupPosition];
    }

    public boolean isGroupHeader(int position) {
        int group = getGroupForPosition(position);
        // Without headers getGroupHeaderPosition is -1, so no row is ever a header.
        return group >= 0 && getGroupHeaderPosition(group) == position;
    }

    @Override
    public int getItemCount() {
        int[] starts = groupStarts();
        return starts[starts.length - 1];
    }

    @Override
    public int getItemViewType(int position) {
        return isGroupHeader(position) ? TYPE_GROUP_HEADER : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP_HEADER) {
            return onCreateGroupViewHolder(parent);
        }
        return onCreateChildViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int group = getGroupForPosition(position);
        if (holder instanceof GroupViewHolder) {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            groupHolder.groupPosition = group;
            onBindGroupViewHolder(groupHolder, group);
        } else {
            ChildViewHolder childHolder = (ChildViewHolder) holder;
            // Example: with headers and starts [0, 3, 7], position 5 is group 1, child 5 - 3 - 1 =
            // 1.
            int child = position - groupStarts()[group] - (hasGroupHeaders() ? 1 : 0);
            childHolder.groupPosition = group;
            childHolder.childPosition = child;
            onBindChildViewHolder(childHolder, group, child);
        }
    }
}

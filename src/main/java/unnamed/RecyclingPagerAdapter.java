package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Pager adapter that keeps removed page holders in pools by view type and reuses them
 */
public abstract class RecyclingPagerAdapter<VH extends RecyclingPagerAdapter.PageHolder> extends PagerAdapter {

    /**
     * One pool per view type, so a holder is only reused for pages of the type it was created for.
     */
    Map<Integer, ArrayDeque<VH>> pools = new HashMap<>();

    public abstract VH createHolder(ViewGroup container, int viewType);
    public abstract void bindHolder(VH holder, int position);

    /**
     * Every page is type 0 unless overridden. The type for a position must stay the same between
     * creating and removing that page.
     */
    public int getViewType(int position) {
        return 0;
    }

    private ArrayDeque<VH> getPool(int viewType) {
        ArrayDeque<VH> views = pools.get(viewType);
        if (views == null) {
            views = new ArrayDeque<>();
            pools.put(viewType, views);
        }
        return views;
    }

    // Creates or reuses the page for the position and adds it to the container
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int viewType = getViewType(position);
        ArrayDeque<VH> views = getPool(viewType);
        // Reuses the most recently returned holder, or creates one when the pool is empty.
        VH holder = views.size() > 0 ? views.pop() : null;
        if (holder == null) {
            holder = createHolder(container, viewType);
        }
        // Bound before it is added to the container.
        bindHolder(holder, position);
        container.addView(holder.pageView);
        return holder;
    }

    // Removes the page from the container and returns its holder to the pool
    @SuppressWarnings("unchecked")
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        VH holder = (VH) object;
        container.removeView(holder.pageView);
        // The pool is chosen from the position's current type, so a changed type would pool the
        // holder under another type.
        getPool(getViewType(position)).push(holder);
    }

    // Whether the view belongs to the given page holder
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The page object is the holder, so a view belongs to it only if it is that holder's
        // pageView.
        return view == ((PageHolder)object).pageView;
    }

    /**
     * Page holder
     */
    public static class PageHolder {

        View pageView;

        PageHolder(View pageView) {
            this.pageView = pageView;
        }
    }
}

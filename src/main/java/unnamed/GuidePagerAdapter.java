/*
 * PagerAdapter over a list in which each page gets a fresh PageBinder from the factory, which
 * builds the view and binds the item at that position. Each page's key object is its own view, so
 * isViewFromObject compares identity and destroyItem removes that view.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class GuidePagerAdapter<T> extends PagerAdapter {

    private ViewHolderFactory factory;
    private List<T> items;

    public GuidePagerAdapter(List<T> items, ViewHolderFactory factory) {
        this.items = items;
        this.factory = factory;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        PageBinder binder = factory.create();
        View pageView = binder.createView(container.getContext());
        pageView.setTag(pageView.getId());
        // A null or empty list makes getCount 0, and this guard also skips binding in that case.
        if (items != null && items.size() > 0) {
            binder.bindView(container.getContext(), items.get(position));
        }
        container.addView(pageView);
        return pageView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }
}

/*
 * Supplies one ProgressFragment per page to a FragmentPagerAdapter and also listens to a
 * TabLayout. It recolours the custom views of selected and unselected tabs and passes the newly
 * selected fragment's getTabTitle() value to its sendResId. A tab view is recoloured only if its
 * tag is a TabViewHolder holding the title and icon views.
 */
package unnamed;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Tab pager adapter
 */
public final class TabPagerAdapter extends FragmentPagerAdapter implements TabLayout.OnTabSelectedListener {

    /**
     * Colour ints set by the owner. Left at 0 they are fully transparent, so the tab text would
     * not show.
     */
    public int selectedColor = 0;
    public int unselectedColor = 0;
    public ArrayList<ProgressFragment> fragments = null;

    public TabPagerAdapter(FragmentManager fm, ArrayList<ProgressFragment> fragments) {
        super(fm);

        this.fragments = fragments;
    }

    // Fragment shown at the given page
    @Override
    public final Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet. The
        // list order fixes the page order.
        return this.fragments.get(position);
    }

    // Highlights the selected tab and refreshes its fragment
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {

        View customView = tab.getCustomView();

        if (null != customView) {

            Object tag = customView.getTag();
            if (tag instanceof TabViewHolder) {

                TabViewHolder h = (TabViewHolder) tag;
                h.titleView.setTextColor(this.selectedColor);
                h.iconView.setColorFilter(this.selectedColor);
            }
        }

        int position = tab.getPosition();
        // The position is checked against the list, so a tab with no matching fragment, or
        // position -1, is only recoloured.
        if (position >= 0 && position < this.fragments.size()) {

            ProgressFragment f = this.fragments.get(position);
            f.sendResId(f.getTabTitle());
        }

        return;
    }

    // Number of pages
    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    // Page title
    @Override
    public final CharSequence getPageTitle(int position) {
        // Delegates to PagerAdapter, whose default returns null, so this adapter gives no page a
        // title.
        return super.getPageTitle(position);
    }

    // Restores the colours of a tab that lost its selection
    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {

        View customView = tab.getCustomView();

        if (null != customView) {

            Object tag = customView.getTag();
            if (tag instanceof TabViewHolder) {

                TabViewHolder h = (TabViewHolder) tag;
                h.titleView.setTextColor(this.unselectedColor);
                // Passing null clears the tint, so an unselected icon shows its drawable's own
                // colours while the text takes unselectedColor.
                h.iconView.setColorFilter(null);
            }
        }

        return;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Tab view holder
     */
    public static final class TabViewHolder {

        public TextView titleView = null;
        public ImageView iconView = null;

        public TabViewHolder() {
        }

        // The byte argument is ignored
        public TabViewHolder(byte unused) {
            this();
        }
    }
}

/*
 * Pairs a ViewPager with an adapter field that stays null until assigned.
 */
package unnamed;

import android.support.v4.view.ViewPager;

public final class GuidePager<T> {

    public ViewPager viewPager;
    public GuidePagerAdapter adapter;

    public GuidePager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}

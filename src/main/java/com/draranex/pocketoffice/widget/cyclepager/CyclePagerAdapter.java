package com.draranex.pocketoffice.widget.cyclepager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Fragment pager adapter for {@link CycleWarpViewPager}: {@link #getCount()} covers the wrap-around,
 * position {@code p} shows real item {@code p % getRealCount()}.
 * A FragmentPagerAdapter (not the state adapter, which keeps a list as long as the highest position).
 */
public abstract class CyclePagerAdapter extends FragmentPagerAdapter {

    public CyclePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The number of real items. */
    public abstract int getRealCount();

    @Override
    public int getCount() {
        return getRealCount() > 1 ? Integer.MAX_VALUE : getRealCount();
    }
}

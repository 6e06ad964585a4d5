package com.cytalix.app.components.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages over the given fragment instances, in the given order.
 */
public class EplFragmentPagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] mPages;

    public EplFragmentPagerAdapter(FragmentManager fm, Fragment... pages) {
        super(fm);
        mPages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return mPages[position];
    }

    @Override
    public int getCount() {
        return mPages.length;
    }
}

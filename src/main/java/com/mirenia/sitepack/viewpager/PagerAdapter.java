/*
 * Gives a ViewPager one ViewPagerStart fragment per position. The page count is set from outside.
 */
package com.mirenia.sitepack.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PagerAdapter extends FragmentPagerAdapter {

    /**
     * Starts at 0, so the pager shows no pages until setCount is called.
     */
    int count;

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ViewPagerStart.create(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * The pager sees the new count only after notifyDataSetChanged is called on this adapter.
     */
    public void setCount(int count){
        this.count = count;
    }
}

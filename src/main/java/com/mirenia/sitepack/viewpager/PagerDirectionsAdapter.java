/*
 * Gives a ViewPager the four ViewPagerDirections guide pages, with page numbers 0 to 3.
 */
package com.mirenia.sitepack.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PagerDirectionsAdapter extends FragmentPagerAdapter {

    public PagerDirectionsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ViewPagerDirections.create(position);
    }

    @Override
    public int getCount() {
        // Fixed at 4 to match the four page numbers that ViewPagerDirections fills in.
        return 4;
    }
}

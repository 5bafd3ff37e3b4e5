/*
 * Gives a ViewPager one ViewPagerDetail fragment per position, each tied to the same userNo. The
 * page count is set from outside.
 */
package com.mirenia.sitepack.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PagerDetailAdapter extends FragmentPagerAdapter {

    int count;
    /**
     * Passed unchanged to every page the adapter creates.
     */
    String userNo = "";

    public PagerDetailAdapter(FragmentManager fm, String userNo) {
        super(fm);
        this.userNo = userNo;
    }

    @Override
    public Fragment getItem(int position) {
        return ViewPagerDetail.create(position, userNo);
    }

    @Override
    public int getCount() {
        // Stays 0, so no pages appear, until setCount is called and the adapter is notified.
        return count;
    }

    public void setCount(int count){
        this.count = count;
    }
}

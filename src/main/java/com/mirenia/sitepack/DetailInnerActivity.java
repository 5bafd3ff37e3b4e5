/*
 * Shows the images listed in InnerPlanListActivity.imageArray in a swipeable pager, opened at the
 * position given in the intent. onCreate stores itself in the static instance and reads the
 * position, user_no and the image count. init then gives a PagerDetailAdapter that count and the
 * user number. onDestroy clears instance only while it still points to this activity, so a newer
 * one is kept.
 */
package com.mirenia.sitepack;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.mirenia.sitepack.root.RootFragmentActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.PinView;
import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.viewpager.PagerDetailAdapter;

/**
 * 사진 상세보기 Activity
 *
 */

@SuppressLint("NewApi")
public class DetailInnerActivity extends RootFragmentActivity {

    PagerDetailAdapter adapter;
    ViewPager pager;
    PinView[] imgStart;
    int imageSize = 0;
    int position = 0;
    public static DetailInnerActivity instance = null;

    /**
     * Returns the activity stored by onCreate and cleared by its onDestroy. If none is stored, it
     * returns a new object made with the plain constructor.
     */
    public static synchronized DetailInnerActivity getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new DetailInnerActivity();
            return instance;
        }
    }

    protected PrefUtil pref;

    String strUserNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        instance = this;


     // 선택한 포지션 값
        position = getIntent().getIntExtra("position", 0);

        // Passed on to the adapter. It is null when the intent has no user_no.
        strUserNo = getIntent().getStringExtra("user_no");

        // 이미지 배열 사이즈 값
        imageSize = InnerPlanListActivity.imageArray.size();

        CustomLog.d("position => " + position);
        CustomLog.d("imageSize => " + imageSize);

        pref = new PrefUtil(this);
        init();

    }

    @Override
    protected void onDestroy() {
    	pager = null;
    	if (instance == this) {
    		instance = null;
    	}
        super.onDestroy();
    }

    void init() {
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new PagerDetailAdapter(getSupportFragmentManager(), strUserNo);

        // Both branches pass imageSize, so the page count always equals the number of images.
        if (imageSize == 0) {
            adapter.setCount(0);
        } else {
            adapter.setCount(imageSize);
        }
        pager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        // Set after the adapter is attached. ViewPager clamps a position beyond the last page to
        // the last page.
        pager.setCurrentItem(position);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}

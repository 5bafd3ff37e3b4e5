/*
 * Shows a swipeable usage guide, with pages supplied by PagerDirectionsAdapter and a
 * CirclePageIndicator kept in step with the ViewPager. The "type" extra is stored in a static
 * field and decides how closing behaves: "login" starts MainActivity before finishing, and any
 * other value just finishes. The title language comes from the stored language preference.
 */
package com.mirenia.sitepack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.viewpager.CirclePageIndicator;
import com.mirenia.sitepack.viewpager.PagerDirectionsAdapter;

public class AppDirections extends FragmentActivity{

	TextView tvTitle;
	ImageView imgLeft, imgRight;
	ViewPager pager;
	PagerDirectionsAdapter adapter;
	CirclePageIndicator indicator;
	PrefUtil pref;
	String strLanguage = "";

	/**
	 * Static, so the value is shared by every instance and is overwritten on each onCreate.
	 */
	public static String type = "";

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_directions);

        type = getIntent().getStringExtra("type");
        pref = new PrefUtil(this);
		strLanguage = pref.getPrefData(getResources().getString(R.string.PREF_LANGUAGE), "");

        init();
    }

	void init(){
		tvTitle = (TextView)findViewById(R.id.tv_title);
		// Any value other than "korea", including the "" default, gives the English title.
		if(strLanguage.equals("korea")){
			tvTitle.setText("SitePack 이용가이드");
		} else {
			tvTitle.setText("SitePack Guide");
		}
		imgLeft = (ImageView)findViewById(R.id.img_back);
		imgLeft.setVisibility(View.INVISIBLE);
		imgRight = (ImageView)findViewById(R.id.img_setting);
		imgRight.setImageResource(R.drawable.btn_close);
		imgRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 로그인에서 들어왔을 경우 MainActivity를 띄우고 닫음. 나머지 경우는 finish
				if(type.equals("login")){
					Intent i = new Intent(AppDirections.this, MainActivity.class);
					startActivity(i);
					finish();
				} else {
					finish();
				}
			}
		});
		// ViewPager
		pager = (ViewPager)findViewById(R.id.pager);
		adapter = new PagerDirectionsAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Keeps up to three pages on each side of the current page alive, so swiping back and
		// forth does not recreate them.
		pager.setOffscreenPageLimit(3);

		indicator = (CirclePageIndicator)findViewById(R.id.img_pager_position);
		indicator.setViewPager(pager);
		// Converts dp to pixels; for example, a density of 2.0 gives a dot radius of 5 × 2.0 = 10
		// px.
		final float density = getResources().getDisplayMetrics().density;
		indicator.setRadius(5 * density);
		indicator.setPageColor(getResources().getColor(R.color.white_50));
		indicator.setFillColor(getResources().getColor(R.color.white));
		indicator.setStrokeColor(getResources().getColor(R.color.white));
		indicator.setStrokeWidth(0);
		// The filled dot jumps to the newly selected page instead of sliding along during a swipe.
		indicator.setSnap(true);
	}
}

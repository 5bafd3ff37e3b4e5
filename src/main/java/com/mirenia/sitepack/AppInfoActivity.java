/*
 * Shows a static introduction screen whose texts depend on the stored language preference, which
 * defaults to "". Only "korea" and "english" replace the texts; the right-hand image closes the
 * screen.
 */
package com.mirenia.sitepack;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.PrefUtil;

public class AppInfoActivity extends RootActivity{

	TextView tvTitle;
	ImageView imgLeft, imgRight;
	TextView tvInfo1, tvInfo2;

	PrefUtil pref;
	String strLanguage = "";

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        pref = new PrefUtil(this);
        strLanguage = pref.getPrefData(getResources().getString(R.string.PREF_LANGUAGE), "");

        init();
    }

	void init(){
        tvTitle = (TextView)findViewById(R.id.tv_title);
        // The Korean title is set before the language check, so any other language value keeps
        // this title while the info texts stay as the layout defines them.
        tvTitle.setText("SitePack 소개");
        tvInfo1 = (TextView)findViewById(R.id.tv_info1);
        tvInfo2 = (TextView)findViewById(R.id.tv_info2);
        imgLeft = (ImageView)findViewById(R.id.img_back);
        // The back arrow is hidden, and the right-hand image is the only close control.
        imgLeft.setVisibility(View.INVISIBLE);
        imgRight = (ImageView)findViewById(R.id.img_setting);
        imgRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });

        // Language
		if(strLanguage.equals("korea")){
			tvTitle.setText("SitePack 소개");
			tvInfo1.setText("간편한 현장노트,\n사이트팩");
			tvInfo2.setText("사이트팩은 현장정보를 간편하게 기록, 관리할 수 있는 어플리케이션입니다.\n\n도면 위에 사진위치 및 방향을 기록하여 언제든지 필요한 사진을 쉽게 찾을 수 있습니다.");
		} else if(strLanguage.equals("english")){
			tvTitle.setText("SitePack");
			tvInfo1.setText("Easy construction site notes, SITEPACK");
			tvInfo2.setText("SITEPACK is an application that allows you to manage your construction site by adding information such as photos and simple text\n\nOnce you have uploaded data, they can easily be found and edited anytime.");
		}
    }
}

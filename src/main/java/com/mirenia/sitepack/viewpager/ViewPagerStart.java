/*
 * Supplies one page of the intro as a fragment. create stores the page number in the arguments,
 * onCreate reads it back, and onCreateView picks that page's title, body and picture. The texts
 * are English only when the stored language preference is "english" and Korean otherwise. The
 * title and body share the bold Nanum Gothic typeface from FontUtil.
 */
package com.mirenia.sitepack.viewpager;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenia.sitepack.R;
import com.mirenia.sitepack.util.FontUtil;
import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.util.ViewUtility;

/**
 * One page of StartActivity's three-page intro. The page number travels in the "page" argument.
 * MainActivity does not exist yet at this point, so the language is read from the preferences.
 */
public class ViewPagerStart extends Fragment {

    View view;
    int pageNum;

    TextView tvTitle, tvBody;
    ImageView imgPic;
    String strTitle = "", strBody = "";
    int imgResId;
    Typeface typeFaceBold;

    /**
     * The number travels through setArguments rather than a field because the system restores a
     * fragment's arguments when it recreates the fragment, so the page number survives.
     */
    public static ViewPagerStart create(int pageNumber) {
        ViewPagerStart fragment = new ViewPagerStart();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNum = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = ViewUtility.inflateView(R.layout.viewpager_start, getActivity());

        PrefUtil pref = new PrefUtil(getActivity());
        // The default "korea" applies when the preference was never written. Any value other than
        // "english", including that default, selects the Korean texts.
        String strLanguage = pref.getPrefData(getResources().getString(R.string.PREF_LANGUAGE), "korea");
        boolean english = strLanguage.equals("english");

        // Only pages 0 to 2 are handled here. Any other number leaves the title and body as empty
        // strings and imgResId at 0.
        if (pageNum == 0) {
            strTitle = english ? "Photos on your plans" : "도면 위의 현장 사진";
            strBody = english ? "Register a project and its floor plans,\nthen pin site photos where they were taken."
                    : "프로젝트와 도면을 등록하고\n촬영한 위치에 현장 사진을 기록하세요.";
            imgResId = R.drawable.img_01;
        } else if (pageNum == 1) {
            strTitle = english ? "Measure and take notes" : "거리 측정과 메모";
            strBody = english ? "Mark distances on each photo\nand keep a memo with it."
                    : "사진마다 거리를 표시하고\n메모를 남길 수 있습니다.";
            imgResId = R.drawable.img_02;
        } else if (pageNum == 2) {
            strTitle = english ? "Share and report" : "공유와 작업일지";
            strBody = english ? "Share projects with your team\nand write the daily work report."
                    : "프로젝트를 함께 공유하고\n작업일지를 작성해 보세요.";
            imgResId = R.drawable.img_03;
        }

        typeFaceBold = FontUtil.getInstance().getNanumGothBold(getActivity());
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvBody = (TextView) view.findViewById(R.id.tv_body);
        imgPic = (ImageView) view.findViewById(R.id.img_pic);
        tvTitle.setTypeface(typeFaceBold);
        tvBody.setTypeface(typeFaceBold);
        tvTitle.setText(strTitle);
        tvBody.setText(strBody);
        imgPic.setImageResource(imgResId);

        return view;
    }
}

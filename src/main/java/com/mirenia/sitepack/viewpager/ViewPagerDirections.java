/*
 * Shows one page of a four-page guide. Each instance reads its page number from its arguments and
 * fills one shared layout with that page's title, body text, image and background colour. Only the
 * last page shows the start button. That button either opens MainActivity and then finishes the
 * current activity, or only finishes it, depending on AppDirections.type.
 */
package com.mirenia.sitepack.viewpager;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.sitepack.AppDirections;
import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.util.FontUtil;
import com.mirenia.sitepack.util.ViewUtility;

public class ViewPagerDirections extends Fragment {

    View view;
    int pageNum;

    TextView tvTitle, tvBody;
    Button btnStart;
    ImageView imgDirections;
    LinearLayout layoutBg;
    String strTitle = "", strBody = "";
    int imgResId, bgResId;
    Typeface typeFaceBold;

    /**
     * The page number travels in the arguments bundle rather than a constructor field, so it is
     * still there when the system recreates the fragment.
     */
    public static ViewPagerDirections create(int pageNumber) {
        ViewPagerDirections fragment = new ViewPagerDirections();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read here before onCreateView, which picks the page content from it.
        pageNum = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates through ViewUtility instead of the given inflater and container, so the
        // returned view is a LinearLayout that wraps the layout.
        view = ViewUtility.inflateView(R.layout.viewpager_directions2, getActivity());
        btnStart = (Button) view.findViewById(R.id.btn_start);

        // A page number outside 0 to 3 matches no branch: the title and body stay empty, both
        // resource ids stay 0, and the button keeps its layout visibility.
        if (pageNum == 0) {
            strTitle = "새 프로젝트와 새도면";
            strBody = "'새 프로젝트'를 눌러 정보를 입력하고\n프로젝트를 생성한 후, '새도면'을 눌러\n도면을 등록하세요.";
            imgResId = R.drawable.img_01;
            bgResId = R.color.red_text;
            btnStart.setVisibility(View.GONE);
        } else if (pageNum == 1) {
            strTitle = "위치와 이동 기능";
            strBody = "도면을 불러온 후 '위치'버튼을 눌러 사진을\n등록할 위치를 설정하세요. 위치를 잘못\n입력했다면 바로 옆의 '이동'버튼을\n눌러 위치를 이동할 수 있습니다.";
            imgResId = R.drawable.img_02;
            bgResId = R.color.directions_bg_green;
            btnStart.setVisibility(View.GONE);
        } else if (pageNum == 2) {
            strTitle = "방향선택기능";
            strBody = "위치를 선택하면 방향선택 버튼이 나옵니다.\n원하는 방향을 선택해 주세요.\n각 방향마다 사진을 등록할 수 있습니다.";
            imgResId = R.drawable.img_03;
            bgResId = R.color.directions_bg_sky;
            btnStart.setVisibility(View.GONE);
        } else if (pageNum == 3) {
            strTitle = "사진 메모기능";
            strBody = "사진을 선택하면 메모를 입력할 수 있습니다.\n간편하게 진행상황을 기록해 보세요.";
            imgResId = R.drawable.img_04;
            bgResId = R.color.directions_bg_blue;
            // Only the last page shows the button that leaves the guide.
            btnStart.setVisibility(View.VISIBLE);
        }

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the guide was opened with type "login", MainActivity is started before the
                // guide activity finishes; for any other type the guide activity is only finished.
                if (AppDirections.type.equals("login")) {

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();

                } else {

                    getActivity().finish();
                }
            }
        });

        // The same bold typeface is applied to both the title and the body.
        typeFaceBold = FontUtil.getInstance().getNanumGothBold(getActivity());
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvBody = (TextView) view.findViewById(R.id.tv_body);
        imgDirections = (ImageView) view.findViewById(R.id.img_directions);
        layoutBg = (LinearLayout) view.findViewById(R.id.layout_bg);
        tvTitle.setTypeface(typeFaceBold);
        tvBody.setTypeface(typeFaceBold);
        tvTitle.setText(strTitle);
        tvBody.setText(strBody);

        imgDirections.setImageResource(imgResId);
        // bgResId holds a colour resource, which is used here as the background.
        layoutBg.setBackgroundResource(bgResId);

        return view;
    }
}

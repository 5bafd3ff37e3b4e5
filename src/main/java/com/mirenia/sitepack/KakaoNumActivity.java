/*
 * Shows the Kakao id saved in preferences as a verification code. onCreate reads that id and the
 * language once, then init wires the views. The back icon closes the screen, and the settings icon
 * is hidden. The button copies the id into tvNumber, or shows a toast asking the user to log out
 * and log in again when the id is empty. Labels are set only for "korea" or "english"; any other
 * value leaves the layout's own texts.
 */
package com.mirenia.sitepack;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.PrefUtil;

public class KakaoNumActivity extends RootActivity {

    PrefUtil pref;
    String strKakaoId = "", strLanguage = "";
    Toast toast;
    ImageView imgLeft, imgRight;
    TextView tvTitle, tvInfo, tvMenu, tvNumber;
    Button btnNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kakao_num);
        pref = new PrefUtil(this);
        // With an empty default, a missing preference sends every button press to the toast
        // branch.
        strKakaoId = pref.getPrefData(getResources().getString(R.string.PREF_KAKAO_ID_NO), "");
        // Defaults to "korea", so a missing setting shows Korean labels.
        strLanguage = pref.getPrefData(getResources().getString(R.string.PREF_LANGUAGE), "korea");
        init();
    }

    void init() {

        imgLeft = (ImageView) findViewById(R.id.img_back); // 뒤로가기 버튼
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgRight = (ImageView) findViewById(R.id.img_setting); // 설정 버튼
        // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
        imgRight.setVisibility(View.INVISIBLE);

        tvTitle = (TextView) findViewById(R.id.tv_title); // 인증번호 타이틀
        tvInfo = (TextView) findViewById(R.id.tv_info); // 인증번호 설명
        tvMenu = (TextView) findViewById(R.id.tv_menu); // 인증번호 타이틀 메뉴
        tvNumber = (TextView) findViewById(R.id.tv_number); // 인증번호 받는 곳

        btnNumber = (Button) findViewById(R.id.btn_number); // 인증번호 생성 버튼
        btnNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks the value cached in onCreate; an id saved while this screen is open is
                // not seen until it is created again.
                if(strKakaoId.equals("")) {

                    toast = Toast.makeText(KakaoNumActivity.this, "로그아웃 후 다시 로그인 해주세요.", Toast.LENGTH_SHORT);
                    toast.show();

                } else {

                    // 저장된 카카오 아이디를 인증번호로 표시
                    tvNumber.setText(strKakaoId);

                }
            }
        });

        // 설정 언어에 따른 세팅
        if(strLanguage.equals("korea")){

            tvTitle.setText("인증번호"); // 인증번호 타이틀
            tvInfo.setText("인증번호 생성 버튼을 눌러 인증번호를 받으신 후, 홈페이지에서 로그인 해주세요."); // 인증번호 설명
            tvMenu.setText("인증번호"); // 인증번호 타이틀 메뉴
            btnNumber.setText("인증번호 확인"); // 인증번호 생성 버튼

        } else if(strLanguage.equals("english")) {

            tvTitle.setText("Verification Code");
            tvInfo.setText("Press the generate button and receive the verification code. please Sign in website.");
            tvMenu.setText("Code");
            btnNumber.setText("Get Verification Code");

        }

    }

}

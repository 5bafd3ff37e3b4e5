package com.mirenia.sitepack;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CryptoFunction;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.util.UseUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinActivity extends RootActivity {

    LinearLayout layoutNavi;
    ScrollView scroll;
    PrefUtil pref;
    String strLanguage = "";
    Toast toast;
    HttpConnecter connect;
    ImageView imgLeft, imgRight;
    TextView tvTitle, tvInfo1, tvInfo2, tvMenu1, tvMenu2, tvMenu3, tvMenu4, tvPayService;
    EditText etName, etEmail, etPwd, etRePwd;
    Button btnJoin;
    int naviId = 1, payServiceId = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        pref = new PrefUtil(this);
        connect = new HttpConnecter();
        strLanguage = pref.getPrefData(getResources().getString(R.string.PREF_LANGUAGE), "korea");
        init();
    }

    void init() {

        // 레이아웃 설정
        layoutNavi = (LinearLayout) findViewById(R.id.layout_navi);
        layoutNavi.setId(naviId); // index 아이디 설정

        // 스크롤 레이아웃 설정 (네비 아래에 배치)
        scroll = (ScrollView) findViewById(R.id.scroll);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, naviId);
        params.bottomMargin = (int)UseUtil.convertDpToPixel(50, this);
        scroll.setLayoutParams(params);

        etName = (EditText) findViewById(R.id.et_name); // 이름 작성창
        etEmail = (EditText) findViewById(R.id.et_email); // 이메일 작성창
        etPwd = (EditText) findViewById(R.id.et_password); // 비밀번호 작성창
        etRePwd = (EditText) findViewById(R.id.et_re_password); // 비밀번호 확인 작성창

        tvTitle = (TextView) findViewById(R.id.tv_title); // 타이틀 부분
        imgLeft = (ImageView) findViewById(R.id.img_back); // 이전 버튼
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgRight = (ImageView) findViewById(R.id.img_setting); // 설정 버튼
        imgRight.setVisibility(View.INVISIBLE);

        btnJoin = (Button) findViewById(R.id.btn_join); // 가입 버튼
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String name = etName.getText().toString(); // 이름
                final String email = etEmail.getText().toString(); // 이메일
                final String pwd = etPwd.getText().toString(); // 비밀번호
                String rePwd = etRePwd.getText().toString(); // 비밀번호 확인

                if(name.equals("")) {

                    toast = Toast.makeText(JoinActivity.this, "이름을 입력해 주세요.", Toast.LENGTH_SHORT); // 이름 입력하라는 토스트 메시지 발생
                    toast.show();

                }else if(email.equals("")) {

                    toast = Toast.makeText(JoinActivity.this, "이메일을 입력해 주세요.", Toast.LENGTH_SHORT); // 이메일 입력하라는 토스트 메시지 발생
                    toast.show();

                }else if(pwd.equals("")) {

                    toast = Toast.makeText(JoinActivity.this, "비밀번호를 입력해 주세요.", Toast.LENGTH_SHORT); // 비밀번호 입력하라는 토스트 메시지 발생
                    toast.show();

                }else if(rePwd.equals("")) {

                    toast = Toast.makeText(JoinActivity.this, "비밀번호를 입력해 주세요.", Toast.LENGTH_SHORT); // 비밀번호 확인을 입력하라는 토스트 메시지 발생
                    toast.show();

                }else if(!(pwd.equals(rePwd))) {

                    toast = Toast.makeText(JoinActivity.this, "입력하신 비밀번호가 같지 않습니다.", Toast.LENGTH_SHORT); // 비밀번호와 비밀번호 확인이 일치하는지 체크하는 토스트 메시지 발생
                    toast.show();

                }else {

                    // API 설정 및 파라미터 전달
                    RequestParams params = new RequestParams();
                    params.put("name", name);
                    params.put("email", email);
                    params.put("password", CryptoFunction.makeSha256(pwd));
                    params.put("chk_password", CryptoFunction.makeSha256(rePwd));

                    // 로딩 설정을 추가한 커넥션 오픈
                    connect.httpConnectToProgress(JoinActivity.this, getResources().getString(R.string.API_SIGNUP), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                            CustomLog.d("onSuccess => " + jsonObject.toString());

                            try {

                                // 파싱결과 데이터 파싱
                                if(jsonObject.getInt("code") == 200) {

                                    // 회원가입 후 자동으로 로그인 하게끔 세팅
                                    connectLogin(email, pwd);

                                }

                            } catch(JSONException e) {

                                e.printStackTrace();

                            }

                        }

                        @Override
                        public void onFailure() {

                            toast = Toast.makeText(JoinActivity.this, connect.strMessage, Toast.LENGTH_SHORT);
                            toast.show();

                        }

                        @Override
                        public void onConnectFinish() {

                        }
                    });

                }
            }
        });

        // 회원정보 설명
        tvInfo1 = (TextView) findViewById(R.id.tv_info1);
        tvInfo2 = (TextView) findViewById(R.id.tv_info2);

        // 회원정보 작성 타이틀 메뉴
        tvMenu1 = (TextView) findViewById(R.id.tv_menu1);
        tvMenu2 = (TextView) findViewById(R.id.tv_menu2);
        tvMenu3 = (TextView) findViewById(R.id.tv_menu3);
        tvMenu4 = (TextView) findViewById(R.id.tv_menu4);

        // 웹서비스 안내 메뉴 (웹사이트 열기)
        tvPayService = (TextView) findViewById(R.id.tv_pay_service);
        tvPayService.setId(payServiceId);
        tvPayService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse("http://www.product.example");
                i.setData(u);
                startActivity(i);

            }
        });

        // 설정 언어에 따른 세팅
        if(strLanguage.equals("korea")){

            tvTitle.setText("회원가입"); // 회원가입 타이틀
            tvInfo1.setText("SITEPACK 회원이 되어보세요."); // 회원정보 1 설명
            tvInfo2.setText("회원가입은 무료이며, 이메일만으로 가입하실 수 있습니다."); // 회원정보 2 설명
            tvMenu1.setText("이름"); // 회원정보 작성 메뉴 타이틀1
            tvMenu2.setText("이메일"); // 회원정보 작성 메뉴 타이틀2
            tvMenu3.setText("비밀번호"); // 회원정보 작성 메뉴 타이틀3
            tvMenu4.setText("비밀번호 확인"); // 회원정보 작성 메뉴 타이틀4
            tvPayService.setText("SITEPACK 웹서비스가 궁금하시다면?"); // 웹서비스 안내 메뉴
            btnJoin.setText("가입하기"); // 가입하기 버튼

        } else if(strLanguage.equals("english")) {

            tvTitle.setText("Sign up");
            tvInfo1.setText("Please become a member of SitePack.");
            tvInfo1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tvInfo2.setText("It is for free of signing up and need e-mail only.");
            tvMenu1.setText("Name");
            tvMenu2.setText("E-mail");
            tvMenu3.setText("Password");
            tvMenu4.setText("Password Confirm");
            tvMenu4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvPayService.setText("Do you want to know SITEPACK web service?");
            tvPayService.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            btnJoin.setText("Sign up");

        }

    }

    // 최초 로그인 커넥션 세팅 함수
    void connectLogin(final String email, final String pwd) {

        // API 설정 및 파라미터 전달
        RequestParams params = new RequestParams();
        params.put("email",email);
        params.put("password", CryptoFunction.makeSha256(pwd));

        // 로딩 설정을 추가한 커넥션 오픈
        connect.httpConnectToProgress(JoinActivity.this, getResources().getString(R.string.API_LOGIN), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                // 응답에 토큰이 포함되므로 본문은 로그에 남기지 않음
                CustomLog.d("onSuccess");

                try {

                    // 파싱결과 데이터 파싱
                    JSONObject dataJson = jsonObject.getJSONObject("data");

                    // 환경 설정에 토큰(로그인 시 토큰) 저장
                    pref.setPrefData(getResources().getString(R.string.TOKEN), dataJson.getString("token"));
                    // 환경 설정에 카카오 등록 상태 저장
                    pref.setPrefData(getResources().getString(R.string.PREF_KAKAO_STATUS), dataJson.getString("kakao"));
                    // 환경 설정에 사용자 아이디 저장
                    pref.setPrefData(getResources().getString(R.string.PREF_USER_ID), dataJson.getString("email"));
                    // 환경 설정에 사용자 고유 번호 저장
                    pref.setPrefData(getResources().getString(R.string.PREF_USER_NO), dataJson.getString("no"));
                    // 환경 설정에 사용자 비밀번호의 해시 저장
                    pref.setPrefData(getResources().getString(R.string.PREF_USER_PW), CryptoFunction.makeSha256(pwd));
                    // 환경 설정에 서비스 사용 여부 저장
                    pref.setPrefData(getResources().getString(R.string.PREF_CASH_USER), dataJson.getString("pay_user"));

                    // 첫 로그인인지 체크하여 맞다면 앱 사용법 설명하는 페이지를 발생시키기 위해 사용된다.
                    // 첫 로그인 체크를 환경설정 에서 가져옴
                    if(pref.getPrefData(getResources().getString(R.string.PREF_FIRST_LOGIN_CHECK), "yes").equals("yes")) {

                        // 다시 첫로그인으로 체크되지 않게 변경
                        pref.setPrefData(getResources().getString(R.string.PREF_FIRST_LOGIN_CHECK), "no");

                        Intent intent =  new Intent(JoinActivity.this, AppDirections.class); // 앱 사용법 발생
                        intent.putExtra("type", "login"); // 로그인 페이지에 들어갈 앱 사용법이라 알려줌
                        startActivity(intent);

                    } else {

                        Intent intent = new Intent(JoinActivity.this, MainActivity.class); // 메인 화면 발생
                        startActivity(intent);

                    }

                    finish();

                } catch(JSONException e) {

                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure() {

                toast = Toast.makeText(JoinActivity.this, connect.strMessage, Toast.LENGTH_SHORT);
                toast.show();

            }

            @Override
            public void onConnectFinish() {

            }
        });

    }

}

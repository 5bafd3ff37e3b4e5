/*
 * Handles sign-in through two routes: an email and password sent to the login API, or a Kakao
 * session whose profile id is used as the email. The Kakao session callback leads to
 * onSessionOpened and then requestMe. When the saved Kakao status is "Y", requestMe logs in at
 * once through connectKakaoLogin; otherwise it asks the ID check API whether the id is known and
 * opens PwdSettingPopup, whose result comes back through onActivityResult. Both login calls store
 * the token, status, user number, id, hashed password and payment flag in preferences, then open
 * AppDirections on the first login or MainActivity afterwards, and finish this screen.
 */
package com.mirenia.sitepack;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kakao.APIErrorResult;
import com.kakao.MeResponseCallback;
import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.UserManagement;
import com.kakao.UserProfile;
import com.kakao.exception.KakaoException;
import com.kakao.kinsight.sdk.android.KinsightSession;
import com.kakao.widget.LoginButton;
import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.popup.PwdSettingPopup;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CryptoFunction;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그인 액티비티
 */
public class LoginActivity extends RootActivity {

    /**
     * Request code passed to startActivityForResult when opening PwdSettingPopup; onActivityResult
     * acts only on results carrying this code.
     */
    final int PWD_SETTING = 0x53;

    EditText etEmail, etPwd;
    TextView tvSend, tvJoin;

    PrefUtil pref;
    HttpConnecter connect;
    LoginButton btnKakao;

    /**
     * Filled from preferences in onCreate before init() runs, because init() picks the link texts
     * from it.
     */
    String strLanguage = "";

    /**
     * Set by requestMe from the Kakao profile and read later by the ID check callback, which
     * passes both values to the password popup.
     */
    String strKakaoId = "";
    String strNickName = "";

    /**
     * Static, so other screens can reach the same analytics session; it is opened in onCreate and
     * onResume and closed in onPause.
     */
    public static KinsightSession kinsightSession;

    Button btnLogin;

    Toast toast;

    /**
     * The same callback instance is given to both the login button and Session.initializeSession,
     * so session changes from either source land in MySessionStatusCallback.
     */
    private final SessionCallback mySessionCallback = new MySessionStatusCallback();

    /**
     * Main Create Method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        kinsightSession = new KinsightSession(getApplicationContext());
        kinsightSession.open();
        kinsightSession.addEvent("login");


        pref = new PrefUtil(this);
        connect = new HttpConnecter();

        //카카오 계정 로그인 버튼
        btnKakao = (LoginButton) findViewById(R.id.btn_kakao);
        btnKakao.setLoginSessionCallback(mySessionCallback);

        // When initializeSession returns true the Kakao button is hidden; otherwise, if a session
        // is already open, the open-session path runs at once instead of waiting for the callback.
        if (Session.initializeSession(this, mySessionCallback)) {
            btnKakao.setVisibility(View.GONE);
        } else if (Session.getCurrentSession().isOpened()) {
            onSessionOpened();
        }


        //언어셋팅
        strLanguage = pref.getPrefData(getResources().getString(R.string.PREF_LANGUAGE), "korea");

        //공통 init
        init();

        // Status "N" marks an account that last logged in by email, so the stored id and already
        // hashed password are sent again without user input; "Y" is handled on the Kakao path in
        // requestMe, and an empty value from a fresh install triggers neither.
        String strAuto = pref.getPrefData(getResources().getString(R.string.PREF_KAKAO_STATUS), "");
        if (strAuto.equals("N")) {
            //카카오 아닐때 저장된 계정으로 자동 로그인
            String strId = pref.getPrefData(getResources().getString(R.string.PREF_USER_ID), "");
            String strPw = pref.getPrefData(getResources().getString(R.string.PREF_USER_PW), "");
            // The stored password is sent unchanged because connectLogin saved the hash, not the
            // typed text; hashing it again here would send a different value.
            connectLogin(strId, strPw);
        }
    }

    /**
     * Resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        kinsightSession.open();
    }

    /**
     * Pause
     */
    @Override
    protected void onPause() {
        kinsightSession.close();
        super.onPause();
    }

    /**
     * 비밀번호 설정 팝업에 대한 결과값을 받았을경우
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PWD_SETTING:
                if (resultCode == RESULT_OK) {
                    CustomLog.d("PWD_SETTING");
                    // The popup reports a completed login with the extra login="yes"; any other
                    // result leaves this screen open for another try.
                    if (data.getStringExtra("login") != null && data.getStringExtra("login").equals("yes")) {
                        // With no stored flag the default "yes" applies, so the first login sends
                        // the user to AppDirections and flips the flag to "no"; every later login
                        // goes straight to MainActivity.
                        if (pref.getPrefData(getResources().getString(R.string.PREF_FIRST_LOGIN_CHECK), "yes").equals("yes")) {
                            pref.setPrefData(getResources().getString(R.string.PREF_FIRST_LOGIN_CHECK), "no");
                            Intent intent = new Intent(this, AppDirections.class);
                            intent.putExtra("type", "login");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                        }
                        // Finishing removes the login screen from the back stack, so Back from the
                        // next screen does not return here.
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * 카카오 세션 열었을 경우
     */
    protected void onSessionOpened() {
        String strKakaoLogin = pref.getPrefData(getResources().getString(R.string.PREF_KAKAO_STATUS), "");

        //일반 로그인 상태가 아니면 카카오 사용자 정보 요청
        if (!strKakaoLogin.equals("N")) {
            requestMe();
        }

    }

    /**
     * 카카오 사용자 정보 요청 후 자동로그인 또는 비밀번호 설정 팝업 진행
     */
    private void requestMe() {
        UserManagement.requestMe(new MeResponseCallback() {

            @Override
            protected void onSuccess(UserProfile userProfile) {
                CustomLog.d("getId() => " + userProfile.getId());
                // The numeric Kakao id is turned into text because it is sent in the email field
                // of both the ID check and the Kakao login request.
                strKakaoId = String.valueOf(userProfile.getId());
                strNickName = userProfile.getNickname();

                String strAuto = pref.getPrefData(getResources().getString(R.string.PREF_KAKAO_STATUS), "");

                //카카오 자동 로그인
                if (strAuto.equals("Y")) {
                    // Kakao auto-login reuses the password hash saved by an earlier
                    // connectKakaoLogin and pairs it with the fresh id and nickname.
                    String strPwd = pref.getPrefData(getResources().getString(R.string.PREF_USER_PW), "");

                    connectKakaoLogin(strKakaoId, strPwd, strNickName);
                } else {//카카오 자동로그인 아닐 경우


                    // Stays empty if the package lookup fails; the request is still sent, with an
                    // empty version.
                    String now_version = "";

                    PackageInfo pk;
                    try {
                        pk = getPackageManager().getPackageInfo(getPackageName(), 0);
                        now_version = pk.versionName; // 현재 버전.
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    RequestParams params = new RequestParams();
                    params.put("email", strKakaoId);    //카카오계정이므로 카카오 아이디를 이메일로..
                    params.put("version", now_version);
                    connect.httpConnectToProgress(LoginActivity.this, getResources().getString(R.string.API_ID_CHECK), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            CustomLog.d("onSuccess => " + jsonObject.toString());
                            try {
                                // A non-empty data array means the ID check found an existing
                                // account, and the popup gets type "member"; an empty array such
                                // as [] on a first Kakao login gives "new".
                                JSONArray json = jsonObject.getJSONArray("data");
                                Intent intent = new Intent(LoginActivity.this, PwdSettingPopup.class);
                                //카카오 계정으로 첫 로그인이 아닐경우
                                if (json.length() != 0){
                                    intent.putExtra("type","member");
                                }else{  //카카오 계정으로 첫 로그인 일 경우
                                    intent.putExtra("type","new");
                                }
                                intent.putExtra("kakao_id",strKakaoId);
                                intent.putExtra("kakao_nic",strNickName);
                                // The popup's result returns through onActivityResult under
                                // PWD_SETTING.
                                startActivityForResult(intent, PWD_SETTING);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onConnectFinish() {

                        }
                    });
                }
            }

            @Override
            protected void onNotSignedUp() {
                Toast.makeText(getApplicationContext(), "카카오톡에 가입해 주세요.", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onSessionClosedFailure(final APIErrorResult errorResult) {
                Toast.makeText(getApplicationContext(), "다시 로그인 해주세요", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onFailure(final APIErrorResult errorResult) {
                Toast.makeText(getApplicationContext(), "failed to update profile. msg = " + errorResult, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 카카오 세션 콜백
     */
    private class MySessionStatusCallback implements SessionCallback {

        @Override
        public void onSessionOpened() {
            // Forwards to the activity method of the same name, so a session opened through the
            // button and one found already open in onCreate follow the same path.
            LoginActivity.this.onSessionOpened();
        }

        @Override
        public void onSessionClosed(KakaoException exception) {
            // Shows the button again when the session closes, undoing the hide in onCreate, so the
            // user can start a new Kakao login.
            btnKakao.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 공통 init
     */
    void init() {
        etEmail = (EditText) findViewById(R.id.et_email);
        etPwd = (EditText) findViewById(R.id.et_password);

        tvSend = (TextView) findViewById(R.id.tv_send);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, SendActivity.class);
                startActivity(intent);
            }
        });

        tvJoin = (TextView) findViewById(R.id.tv_join);
        tvJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, JoinActivity.class);
                startActivity(intent);
            }
        });

        // Language values other than these two leave the layout's own texts in place.
        if (strLanguage.equals("korea")) {
            tvSend.setText("비밀번호를 잊어버리셨나요?");
            tvJoin.setText("아직 SITEPACK 회원이 아니신가요?");
        } else if (strLanguage.equals("english")) {
            tvSend.setText("Have you forgot password?");
            tvJoin.setText("Aren't you a member of SITEPACK yet?");
        }

        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strEmail = etEmail.getText().toString();
                String strPwd = etPwd.getText().toString();

                // Email is checked first, so with both fields empty only the email message appears
                // and no request is sent.
                if (strEmail.equals("")) {
                    toast = Toast.makeText(LoginActivity.this, "이메일을 입력해 주세요.", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (strPwd.equals("")) {
                    toast = Toast.makeText(LoginActivity.this, "비밀번호를 입력해 주세요.", Toast.LENGTH_SHORT);
                    toast.show();
                } else {

                    // Hashing before sending matches what connectLogin stores and what the
                    // auto-login in onCreate later resends.
                    connectLogin(strEmail, CryptoFunction.makeSha256(strPwd));
                }
            }
        });
    }

    /**
     * 카카오 로그인 (pwd: CryptoFunction.makeSha256 of the password, as stored in PREF_USER_PW)
     */
    void connectKakaoLogin(String kakaoId, String pwd, String kakaoNic) {

        RequestParams params = new RequestParams();
        params.put("name", kakaoNic);
        // The Kakao id goes in the email field, the same mapping the ID check in requestMe uses.
        params.put("email", kakaoId);
        params.put("password", pwd);

        connect.httpConnectToProgress(LoginActivity.this, getResources().getString(R.string.API_KAKAO), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // 응답에 로그인 토큰이 들어 있으므로 본문은 남기지 않는다
                CustomLog.d("onSuccess");
                try {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    // Each getString throws JSONException if its key is missing. The catch then
                    // skips the remaining steps, so preferences written before the missing key
                    // stay changed and the screen is not finished.
                    pref.setPrefData(getResources().getString(R.string.TOKEN), dataJson.getString("token"));
                    // The server's kakao value becomes PREF_KAKAO_STATUS, which decides at the
                    // next start whether onCreate or requestMe logs in automatically.
                    pref.setPrefData(getResources().getString(R.string.PREF_KAKAO_STATUS), dataJson.getString("kakao"));
                    pref.setPrefData(getResources().getString(R.string.PREF_KAKAO_ID_NO), kakaoId);
                    //로그인 관련 회원고유번호
                    pref.setPrefData(getResources().getString(R.string.PREF_USER_NO), dataJson.getString("no"));
                    // For Kakao accounts the nickname, not the Kakao id, is stored as the user id.
                    pref.setPrefData(getResources().getString(R.string.PREF_USER_ID), kakaoNic);
                    pref.setPrefData(getResources().getString(R.string.PREF_USER_PW), pwd);
                    //직접결제 하는 유저
                    pref.setPrefData(getResources().getString(R.string.PREF_CASH_USER), dataJson.getString("pay_user"));

                    // Same first-login routing as onActivityResult: a missing flag reads as "yes",
                    // is set to "no", and opens AppDirections once.
                    if (pref.getPrefData(getResources().getString(R.string.PREF_FIRST_LOGIN_CHECK), "yes").equals("yes")) {
                        pref.setPrefData(getResources().getString(R.string.PREF_FIRST_LOGIN_CHECK), "no");
                        Intent intent = new Intent(LoginActivity.this, AppDirections.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // Shows whatever text HttpConnecter left in its static strMessage field for this
                // failure.
                toast = Toast.makeText(LoginActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onConnectFinish() {

            }
        });
    }

    /**
     * 로그인 (pwd: CryptoFunction.makeSha256 of the password, as stored in PREF_USER_PW)
     */
    void connectLogin(String email, String pwd) {

        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", pwd);

        connect.httpConnectToProgress(LoginActivity.this, getResources().getString(R.string.API_LOGIN), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // 응답에 로그인 토큰이 들어 있으므로 본문은 남기지 않는다
                CustomLog.d("onSuccess");
                try {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    pref.setPrefData(getResources().getString(R.string.TOKEN), dataJson.getString("token"));
                    pref.setPrefData(getResources().getString(R.string.PREF_KAKAO_STATUS), dataJson.getString("kakao"));
                    // The stored user id comes from the server response, not from the email
                    // argument.
                    pref.setPrefData(getResources().getString(R.string.PREF_USER_ID), dataJson.getString("email"));
                    //로그인 관련 회원고유번호
                    pref.setPrefData(getResources().getString(R.string.PREF_USER_NO), dataJson.getString("no"));
                    // Saved so that, when the status is "N", the next start can log in again from
                    // onCreate with the same hash.
                    pref.setPrefData(getResources().getString(R.string.PREF_USER_PW), pwd);
                    //결제 유저 여부
                    pref.setPrefData(getResources().getString(R.string.PREF_CASH_USER), dataJson.getString("pay_user"));

                    //첫 로그인 일 경우
                    if (pref.getPrefData(getResources().getString(R.string.PREF_FIRST_LOGIN_CHECK), "yes").equals("yes")) {
                        // The flag is cleared before navigating, so this branch runs only once per
                        // install unless the preference is reset.
                        pref.setPrefData(getResources().getString(R.string.PREF_FIRST_LOGIN_CHECK), "no");
                        Intent intent = new Intent(LoginActivity.this, AppDirections.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                    }

                    // Runs after either destination is started, closing the login screen whichever
                    // route was taken.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast = Toast.makeText(LoginActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onConnectFinish() {

            }
        });

    }
}

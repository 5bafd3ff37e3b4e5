/*
 * Shows the settings screen, which holds account actions, a Korean/English label toggle, the last
 * backup date and links to other screens. onCreate reads the user id and last backup date from
 * PrefUtil and the current language from MainActivity's shared instance. init then binds the
 * views, routes the six buttons and the toggle to the single onClick, and writes labels for that
 * language. The toggle saves the new language and hands it back through setResult; logout clears
 * the stored session and returns to StartActivity. The diary button starts a network read, and its
 * success callback opens WorkDiarySettingActivity with the returned data.
 */
package com.mirenia.sitepack;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kakao.APIErrorResult;
import com.kakao.LogoutResponseCallback;
import com.kakao.UserManagement;
import com.quarevio.http.TNHttpMultiPartTask;
import com.quarevio.http.resource.BaseHttpResource;
import com.quarevio.http.resource.data.ResWorkDailySettingRead;
import com.quarevio.http.utils.JsonUtil;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.workdiary.SLog;
import com.mirenia.sitepack.workdiary.WorkDiarySettingActivity;

import org.json.JSONObject;

public class SettingActivity extends RootActivity implements OnClickListener, TNHttpMultiPartTask.onHttpNetResultListener {

    /**
     * Its selected state follows the language: selected means Korean, unselected means English.
     */
    RelativeLayout layoutToggle;

    TextView tvKorea;
    TextView tvEnglish;

    TextView tvTitle;
    ImageView imgLeft;
    ImageView imgRight;

    TextView tvMenu1;
    TextView tvMenu2;
    TextView tvMenu3;
    TextView tvMenu4;

    TextView tvTitleMenu2;
    TextView tvTitleMenu3;
    TextView tvId;
    TextView tvUpdate;

    Button btnLogout;
    Button btnInfo;
    Button btnPwd;
    Button btnKakaoNum;
    Button btnDirections;

    PrefUtil pref;

    /**
     * Preference values cached in onCreate; onClick's toggle branch reassigns strLanguage, and
     * strId and strUpdate keep their onCreate values.
     */
    String strId = "";
    String strLanguage = "";
    String strUpdate = "";


    private Button mBtnWorkDiary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        pref = new PrefUtil(this);
        strId = pref.getPrefData(getResources().getString(R.string.PREF_USER_ID), "");
        strUpdate = pref.getPrefData(getResources().getString(R.string.PREF_UPDATE_DATE), "");
        // The language comes from MainActivity's shared instance rather than from preferences;
        // init and onClick compare it only against "korea" and "english".
        strLanguage = MainActivity.getInstance().typeLanguage;
        init();
    }

    /**
     * Looks up the views, registers listeners, then applies labels for strLanguage; a value other
     * than the two known languages leaves the layout's default texts and toggle state in place.
     */
    void init() {
        layoutToggle = (RelativeLayout) findViewById(R.id.layout_toggle);
        tvKorea = (TextView) findViewById(R.id.tv_korea);
        tvEnglish = (TextView) findViewById(R.id.tv_english);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        imgLeft = (ImageView) findViewById(R.id.img_back);
        imgLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgRight = (ImageView) findViewById(R.id.img_setting);
        // The right header icon has no role on this screen and is hidden.
        imgRight.setVisibility(View.INVISIBLE);

        tvMenu1 = (TextView) findViewById(R.id.tv_menu1);
        tvMenu2 = (TextView) findViewById(R.id.tv_menu2);
        tvMenu3 = (TextView) findViewById(R.id.tv_menu3);
        tvMenu4 = (TextView) findViewById(R.id.tv_menu4);

        tvTitleMenu2 = (TextView) findViewById(R.id.tv_title_menu2);
        tvTitleMenu3 = (TextView) findViewById(R.id.tv_title_menu3);
        tvId = (TextView) findViewById(R.id.tv_id);
        tvUpdate = (TextView) findViewById(R.id.tv_update);
        tvId.setText(strId);

        btnLogout = (Button) findViewById(R.id.btn_logout);
        btnInfo = (Button) findViewById(R.id.btn_info);
        btnPwd = (Button) findViewById(R.id.btn_change_pwd);
        btnKakaoNum = (Button) findViewById(R.id.btn_kakao_num);
        btnDirections = (Button) findViewById(R.id.btn_directions);

        mBtnWorkDiary = (Button) findViewById(R.id.btn_diary);
        mBtnWorkDiary.setOnClickListener(this);

        btnLogout.setOnClickListener(this);
        layoutToggle.setOnClickListener(this);
        btnInfo.setOnClickListener(this);
        btnPwd.setOnClickListener(this);
        btnKakaoNum.setOnClickListener(this);
        btnDirections.setOnClickListener(this);

        // These two label blocks repeat the ones in onClick's toggle branch; a label change must
        // be made in both places or the text will differ after a toggle.
        if(strLanguage.equals("korea")){
            layoutToggle.setSelected(true);
            tvKorea.setSelected(true);
            tvEnglish.setSelected(false);
            tvKorea.setText("한국어");
            tvEnglish.setText("영어");
            tvTitle.setText("설정");
            tvMenu1.setText("계정");
            btnLogout.setText("로그아웃");
            btnPwd.setText("비밀번호 변경");
            btnKakaoNum.setText("인증번호 받기");
            btnDirections.setText("이용가이드");

            mBtnWorkDiary.setText("작업일지 설정");

            tvMenu2.setText("서비스");
            tvTitleMenu2.setText("다중언어");
            tvMenu3.setText("데이터 백업");
            tvTitleMenu3.setText("데이터 백업");
            tvMenu4.setText("사이트팩 정보");
            tvUpdate.setText("최근 백업 : "+strUpdate);
        }else if(strLanguage.equals("english")){
            layoutToggle.setSelected(false);
            tvKorea.setSelected(false);
            tvEnglish.setSelected(true);
            tvKorea.setText("korea");
            tvEnglish.setText("english");
            tvTitle.setText("Setting");
            tvMenu1.setText("Account");
            btnLogout.setText("Logout");
            btnPwd.setText("Change Password");
            btnKakaoNum.setText("Get Verification Code");
            btnDirections.setText("SitePack Guide");

            mBtnWorkDiary.setText("WorkDaily Setting");

            tvMenu2.setText("Service");
            tvTitleMenu2.setText("Language");
            tvMenu3.setText("Data BackUp");
            tvTitleMenu3.setText("Data BackUp");
            tvMenu4.setText("Sitepack Info");
            tvUpdate.setText("back up : "+strUpdate);
        }
        // The verification-code button shows only when the stored status is something other than
        // "N"; a missing preference defaults to "N" and hides it.
        if(pref.getPrefData(getResources().getString(R.string.PREF_KAKAO_STATUS),"N").equals("N")){
            btnKakaoNum.setVisibility(View.GONE);
        }
    }

    /**
     * Sends an asynchronous logout through the com.kakao UserManagement API; both outcomes only
     * log, and onClick clears the local session without waiting for either.
     */
    private void onClickLogout() {
        UserManagement.requestLogout(new LogoutResponseCallback() {
            @Override
            protected void onSuccess(final long userId) {
                CustomLog.d("kakao logout success => "+userId);
            }
            @Override
            protected void onFailure(final APIErrorResult apiErrorResult) {
                CustomLog.d("onFailure");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by reference with one of the fields bound in init.
        if(btnDirections == v){
            Intent intent = new Intent(SettingActivity.this, AppDirections.class);
            // Passes "setting" as the "type" extra for AppDirections to read.
            intent.putExtra("type", "setting");
            startActivity(intent);
        }
        if(btnPwd == v){
            Intent intent = new Intent(SettingActivity.this, ChangePwdActivity.class);
            startActivity(intent);
        }
        if(btnKakaoNum == v){
            Intent intent = new Intent(SettingActivity.this, KakaoNumActivity.class);
            startActivity(intent);
        }
        if(btnLogout == v){
            // Exceptions from the remote logout call are caught so that the stored session below
            // is still cleared.
            try{
                onClickLogout();
            }catch(Exception e){
                e.printStackTrace();
            }
            // Empties the stored user number, id, password, backup date, token and Kakao fields;
            // PREF_FIRST_CHECK becomes "no", so StartActivity shows the intro pager again instead
            // of going straight to login, and the cash flag returns to "N".
            pref.setPrefData(getResources().getString(R.string.PREF_USER_NO), "");
            pref.setPrefData(getResources().getString(R.string.PREF_USER_ID),"");
            pref.setPrefData(getResources().getString(R.string.PREF_USER_PW),"");
            pref.setPrefData(getResources().getString(R.string.PREF_UPDATE_DATE),"");
            pref.setPrefData(getResources().getString(R.string.TOKEN), "");
            pref.setPrefData(getResources().getString(R.string.PREF_KAKAO_STATUS),"");
            pref.setPrefData(getResources().getString(R.string.PREF_KAKAO_ID_NO),"");
            pref.setPrefData(getResources().getString(R.string.PREF_FIRST_CHECK),"no");
            pref.setPrefData(getResources().getString(R.string.PREF_CASH_USER),"N");

            Intent intent = new Intent(SettingActivity.this, StartActivity.class);
            startActivity(intent);
            // MainActivity is finished as well, so Back cannot return to the logged-in screens and
            // StartActivity becomes the only open screen of the two.
            MainActivity.getInstance().finish();
            finish();
        }
        if(layoutToggle == v){
            // Switches to the other language: saves it under PREF_LANGUAGE, updates strLanguage so
            // the next tap switches back, and swaps the toggle selection and every label.
            if(strLanguage.equals("korea")){
                pref.setPrefData(getResources().getString(R.string.PREF_LANGUAGE),"english");
                strLanguage = "english";
                layoutToggle.setSelected(false);
                tvKorea.setSelected(false);
                tvEnglish.setSelected(true);
                tvKorea.setText("korea");
                tvEnglish.setText("english");
                tvTitle.setText("Setting");
                tvMenu1.setText("Account");
                btnLogout.setText("Logout");
                btnPwd.setText("Change Password");
                btnKakaoNum.setText("Get Verification Code");
                btnDirections.setText("SitePack Guide");

                mBtnWorkDiary.setText("WorkDaily Setting");

                tvMenu2.setText("Service");
                tvTitleMenu2.setText("Language");
                tvMenu3.setText("Data BackUp");
                tvTitleMenu3.setText("Data BackUp");
                tvMenu4.setText("Sitepack Info");
                tvUpdate.setText("back up : "+strUpdate);
            }else if(strLanguage.equals("english")){
                pref.setPrefData(getResources().getString(R.string.PREF_LANGUAGE),"korea");
                strLanguage = "korea";
                layoutToggle.setSelected(true);
                tvKorea.setSelected(true);
                tvEnglish.setSelected(false);
                tvKorea.setText("한국어");
                tvEnglish.setText("영어");
                tvTitle.setText("설정");
                tvMenu1.setText("계정");
                btnLogout.setText("로그아웃");
                btnPwd.setText("비밀번호 변경");
                btnKakaoNum.setText("인증번호 받기");
                btnDirections.setText("이용가이드");

                mBtnWorkDiary.setText("작업일지 설정");

                tvMenu2.setText("서비스");
                tvTitleMenu2.setText("다중언어");
                tvMenu3.setText("데이터 백업");
                tvTitleMenu3.setText("데이터 백업");
                tvMenu4.setText("사이트팩 정보");
                tvUpdate.setText("최근 백업 : "+strUpdate);
            }
            // The result carries the new language under "language" with RESULT_OK; it is set again
            // on each toggle, so the last one is what the caller receives.
            Intent intent = new Intent();
            intent.putExtra("language",strLanguage);
            setResult(RESULT_OK, intent);
        }
        if(btnInfo == v){
            Intent intent = new Intent(SettingActivity.this, AppInfoActivity.class);
            startActivity(intent);
        }

        // The diary settings screen opens only after the read request answers; see
        // onHttpNetSuccessEvent.
        if (mBtnWorkDiary == v) {
            requestRead();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Sends the stored token as the parameter of a ResWorkDailySettingRead on the thread-pool
     * executor, so it need not wait behind other AsyncTasks on the default serial executor. The
     * answer comes back through this activity's listener methods.
     */
    private void requestRead() {
        TNHttpMultiPartTask task = new TNHttpMultiPartTask(this);
        task.setOnHttpResultListener(this);

        ResWorkDailySettingRead res = new ResWorkDailySettingRead();
        res.setParameter(pref.getPrefData(getResources().getString(R.string.TOKEN), ""));

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,res);
    }

    @Override
    public void onHttpNetSuccessEvent(BaseHttpResource[] results) {
        if(results[0] instanceof ResWorkDailySettingRead){
            ResWorkDailySettingRead res = (ResWorkDailySettingRead)results[0];
            JSONObject res_obj = res.getParseData();

            if (JsonUtil.getJsonInt(res_obj, "code", -1) == 200) {
                JSONObject data_obj = JsonUtil.getJsonObject(res_obj, "data");

                Intent intent = new Intent(this, WorkDiarySettingActivity.class);
                intent.putExtra("set_data", data_obj.toString());
                startActivity(intent);
            }
            SLog.LogD(res_obj.toString());
        }
    }

    @Override
    public void onHttpDebugEvent(String debug_msg) {

    }

    @Override
    public void onHttpNetFailEvent(int errorCode, String errorMsg) {

    }
}

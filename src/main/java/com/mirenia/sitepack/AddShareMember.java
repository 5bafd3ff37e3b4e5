/*
 * Lets the user search for one member by the entered email or verification code and hands that
 * member's number, name and email back to the caller with RESULT_OK. onCreate reads the "member"
 * extra, a comma-separated list of member numbers that are already added, and then init wires up
 * the views. The search callback writes the result into the shared memberNo, memberName and
 * memberEmail fields, and the save button reads those same fields. An empty memberNo means nothing
 * is currently selected. Label texts are chosen from MainActivity.getInstance().typeLanguage.
 */
package com.mirenia.sitepack;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Description : 공유멤버 추가
 */
public class AddShareMember extends RootActivity{

    TextView tvTitle;
    ImageView imgLeft, imgRight;
    // 메뉴
    private final int MENU_SIZE = 5;
    /**
     * Holds one label per guidance line; init fills it by resource name, tv_share_menu1 through
     * tv_share_menu5, rather than by fixed ids.
     */
    TextView[] tvMenu = new TextView[MENU_SIZE];
    TextView tvResult;
    EditText etSearch;
    LinearLayout layoutResult;
    ImageView imgSearch;
    // 멤버 정보
    String memberNo = "";
    String memberName = "";
    String memberEmail = "";
    /**
     * Save splits this on commas and compares each whole token with memberNo.
     */
    String strMemberNo = ""; // 기존 추가된 멤버들
    /**
     * Save resets this on every click before scanning the existing list, so an earlier match does
     * not carry over.
     */
    boolean memberCheck = false;
    // 하단 등록버튼
    Button btnSave;

    Toast toast;

    // Util
    PrefUtil pref;
    HttpConnecter connect;

    /*
     * OnCreate
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_share_member);

        pref = new PrefUtil(this);
        connect = new HttpConnecter();

        // Must be set before save is pressed, because save splits this value.
        strMemberNo = getIntent().getStringExtra("member");

        init();
    }

    /*
     * Init View
     */
    void init() {
        // Title
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // Left / Right button
        imgLeft = (ImageView) findViewById(R.id.img_back);
        // The back arrow is hidden, so the right-hand image is the only close control.
        imgLeft.setVisibility(View.INVISIBLE);
        imgRight = (ImageView) findViewById(R.id.img_setting);
        imgRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 닫기
                finish();
            }
        });

        // 메뉴
        for (int i=0; i<MENU_SIZE; i++) {
            // Resolves names such as "id/tv_share_menu1" for i=0 up to "id/tv_share_menu5" for
            // i=4; getIdentifier returns 0 when no resource matches the name.
            int viewID = getResources().getIdentifier("id/tv_share_menu"+ (i+1), "id", getPackageName());
            tvMenu[i] = (TextView) findViewById(viewID);
        }

        // 검색결과
        tvResult = (TextView) findViewById(R.id.tv_search_result);
        // 검색어 입력
        etSearch = (EditText) findViewById(R.id.et_search);
        // 하단 결과 레이아웃
        layoutResult = (LinearLayout) findViewById(R.id.layout_search_result);
        // The result area stays hidden until a search response arrives.
        layoutResult.setVisibility(View.GONE);
        // 사용자 검색 버튼
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only an exactly empty field skips the request; the text is not trimmed, so input
                // made of spaces is still sent.
                if (! etSearch.getText().toString().equals("")) {
                    // 멤버 검색
                    RequestParams params = new RequestParams();
                    // The session token comes from preferences and defaults to "".
                    params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
                    params.put("email", etSearch.getText().toString());
                    // Shows a progress message while the request runs, then reports back through
                    // onSuccess or onFailure, and through onConnectFinish.
                    connect.httpConnectToProgress(AddShareMember.this, getResources().getString(R.string.API_MEMBER_SEARCH), params, "검색중입니다.", new HttpConnecter.onHttpConnectStatusChager() {
                        public void onSuccess(JSONObject jsonObject) {
                            CustomLog.d("onSuccess => " + jsonObject.toString());
                            try {
                                // Only the first element of "data" is used, even when the server
                                // returns several matches.
                                JSONArray json = jsonObject.getJSONArray("data");
                                // An empty array clears the selection, so pressing save afterwards
                                // shows the "search first" toast instead of returning a member.
                                if (json.length() == 0) {
                                    memberNo = "";
                                    memberName = "";
                                    memberEmail = "";
                                    tvResult.setText("검색결과가 없습니다.");
                                } else {
                                    // 멤버 정보 받아오기
                                    memberNo = json.getJSONObject(0).getString("no");
                                    memberName = json.getJSONObject(0).getString("name");
                                    memberEmail = json.getJSONObject(0).getString("email");

                                    tvResult.setText(memberName + "\n" + memberEmail);
                                }
                                // The result area is shown both for a match and for the no-result
                                // message.
                                layoutResult.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                // A parse error is only printed, and the result area's visibility
                                // is left as it was.
                                e.printStackTrace();
                            }
                        }

                        public void onFailure() {
                            // The failure text is read from the static HttpConnecter.strMessage
                            // field.
                            toast = Toast.makeText(AddShareMember.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
                            toast.show();
                            // Clears the selection so a member from an earlier search cannot be
                            // saved after a failed one.
                            memberNo = "";
                            memberName = "";
                            memberEmail = "";
                            layoutResult.setVisibility(View.GONE);
                        }

                        public void onConnectFinish() {
                            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            // Hides the soft keyboard that belongs to the search field.
                            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                        }
                    });
                }
            }
        });
        // 하단 저장 버튼
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 검색된 멤버를 결과로 돌려줌
                memberCheck = false;
                // An empty memberNo means no successful search has happened yet, or the last one
                // was cleared.
                if (! memberNo.equals("")) {
                    // For example, with strMemberNo "3,7,12" and memberNo "7", the loop matches
                    // "7" and shows the already-added toast; memberNo "1" matches nothing, because
                    // equals compares whole tokens and "12" is not a match.
                    String[] arrNo = strMemberNo.split(",");
                    for (int i = 0; i < arrNo.length; i++){
                        if (arrNo[i].equals(memberNo)){
                            memberCheck = true;
                            break;
                        }
                    }
                    if (memberCheck) {
                        toast = Toast.makeText(AddShareMember.this, "이미 추가된 멤버입니다.", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // The caller reads the result under the keys member_no, member_name and
                        // member_email.
                        Intent intent = new Intent();
                        intent.putExtra("member_no", memberNo);
                        intent.putExtra("member_name", memberName);
                        intent.putExtra("member_email", memberEmail);

                        setResult(RESULT_OK, intent);
                        finish();
                    }

                } else {
                    toast = Toast.makeText(AddShareMember.this, "공유멤버를 검색해 주세요.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        // Language
        if(MainActivity.getInstance().typeLanguage.equals("korea")) {
            // Korean texts; any typeLanguage other than "korea" or "english" keeps the texts
            // defined in the layout.
            tvTitle.setText("공유멤버 추가");
            tvMenu[0].setText("공유하려는 멤버를 검색하세요.");
            tvMenu[1].setText("멤버는 반드시 사이트팩 회원이어야 합니다.");
            tvMenu[2].setText("이메일, 인증번호는 (프로젝트 리스트 -> 설정) 메뉴에서 확인할 수 있습니다.");
            tvMenu[3].setText("검색결과 입니다.");
            // Inserts the integer color value into a font tag so that the button's word is
            // highlighted inside the sentence.
            tvMenu[4].setText(Html.fromHtml("공유멤버로 등록하려면, <font color="+ getResources().getColor(R.color.red_text) +">등록</font>을 눌러주세요."));

            btnSave.setText("등록");
            etSearch.setHint("이메일, 카카오톡 인증번호 입력");
        } else if(MainActivity.getInstance().typeLanguage.equals("english")) {
            tvTitle.setText("Share Setting");
            tvMenu[0].setText("Search for Members to share.");
            tvMenu[1].setText("Members must be a member of SITEPACK.");
            tvMenu[2].setText("You can be found a email or verification code in the (Project List -> Settings) menu.");
            tvMenu[3].setText("Result");
            tvMenu[4].setText("if you want to register to sharing member, press the register button");

            btnSave.setText("Register");
            etSearch.setHint("Insert e-mail or Kakao verification code");
        }
    }
}

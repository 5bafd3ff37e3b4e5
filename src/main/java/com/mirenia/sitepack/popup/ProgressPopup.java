/*
 * Lets the user set a project's progress in five 20% steps with a memo, then saves it through the
 * project-modify API. onCreate parses the "json" and "share" extras. init binds the views and the
 * five step images, then loads the current progress, memo and the remaining project fields from
 * that JSON into the string fields. The save button sends those fields back with the percent from
 * tvPercent and the typed memo. When share is "yes", the popup is read-only: the save button and
 * memo editor are hidden, the memo shows as plain text, and step taps are ignored. A successful
 * save returns RESULT_OK with "resume" set to "yes".
 */
package com.mirenia.sitepack.popup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.util.UseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressPopup extends RootActivity {

    TextView tvPercent, tvTitle;

    EditText etMemo;

    TextView tvMemo;

    ImageView imgLine;

    Button btnSave;

    Toast toast;

    HttpConnecter connect;

    /**
     * Five steps of 20% each, so the last step is 100%.
     */
    final int PROGRESS_SIZE = 5;

    ImageView imgClose;

    /**
     * Filled in init from the views named img_pg1 to img_pg5, in that order.
     */
    ImageView[] imgPg = new ImageView[PROGRESS_SIZE];

    PrefUtil pref;

    JSONObject projectJson;

    /**
     * Filled from projectJson in init and sent back together on save, so every field must be
     * loaded before the save button is pressed.
     */
    String strPg = "", strPgMemo = "", strProjectNo = "", strAddress = "", strLat = "", strLng = "",
            strProjectName = "", strProjectMemo = "", strPersonName = "", strPersonPhone = "",
            strPersonEmail = "", strPersonMemo = "", strShareMember = "", strShare = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_progress);

        try {
            // If the extra doesn't parse, the exception is only printed and strShare keeps its
            // empty default.
            projectJson = new JSONObject(getIntent().getStringExtra("json"));
            strShare = getIntent().getStringExtra("share");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pref = new PrefUtil(this);
        connect = new HttpConnecter();

        init();
    }

    /**
     * Closes the popup when a touch lands outside the decor view's hit rectangle; the event is
     * still dispatched afterwards.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {

        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            finish();
        }

        return super.dispatchTouchEvent(ev);
    }

    void init() {

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvPercent = (TextView) findViewById(R.id.tv_percent);

        etMemo = (EditText) findViewById(R.id.et_memo);
        tvMemo = (TextView) findViewById(R.id.tv_memo);
        imgLine = (ImageView) findViewById(R.id.img_line);

        btnSave = (Button) findViewById(R.id.btn_save);
        // In read-only mode the save button is removed, and a 15dp bottom margin under the divider
        // line keeps space at the bottom of the popup.
        if (strShare.equals("yes")) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgLine.getLayoutParams();
            params.bottomMargin = (int) UseUtil.convertDpToPixel(15.0f, this);
            imgLine.setLayoutParams(params);
            btnSave.setVisibility(View.GONE);
            etMemo.setVisibility(View.GONE);
            tvMemo.setVisibility(View.VISIBLE);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The percent is taken from the displayed text, so "60%" is sent as "60".
                strPg = tvPercent.getText().toString().replace("%", "");
                strPgMemo = etMemo.getText().toString();

                RequestParams params = new RequestParams();
                params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));

                // The request repeats every project field loaded in init, alongside the new
                // progress, memo and share members.
                params.put("project_name", strProjectName);
                params.put("project_address", strAddress);
                params.put("project_memo", strProjectMemo);
                params.put("relation_name", strPersonName);
                params.put("relation_ph", strPersonPhone);
                params.put("relation_email", strPersonEmail);
                params.put("relation_memo", strPersonMemo);

                params.put("progress", strPg);
                params.put("progress_memo", strPgMemo);
                params.put("project_no", strProjectNo);
                params.put("lat", strLat);
                params.put("lng", strLng);
                params.put("lng", strLng);
                params.put("shares", strShareMember);

                // Sends the request with a Korean waiting message passed to HttpConnecter.
                connect.httpConnectToProgress(ProgressPopup.this, getResources().getString(R.string.API_PROJECT_MODIFY), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        CustomLog.d("onSuccess => " + jsonObject.toString());
                        Intent intent = new Intent();
                        intent.putExtra("resume", "yes");
                        // The "resume" extra tells the calling screen that the project changed.
                        setResult(RESULT_OK, intent);
                        toast = Toast.makeText(ProgressPopup.this, "등록되었습니다.", Toast.LENGTH_SHORT);
                        toast.show();
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        toast = Toast.makeText(ProgressPopup.this, connect.strMessage, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    @Override
                    public void onConnectFinish() {

                    }
                });
            }
        });

        imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        for (int i = 0; i < PROGRESS_SIZE; i++) {
            // A final copy of the index, captured so each listener knows which step it belongs to.
            final int num = i;
            // Looks the step view up by name, so for i = 2 it finds "img_pg3".
            int id = getResources().getIdentifier("id/img_pg" + (i + 1), "id", getPackageName());
            imgPg[i] = (ImageView) findViewById(id);
            imgPg[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read-only mode ignores taps on the steps.
                    if (strShare.equals("yes"))
                        return;
                    // The first step toggles. At 60%, tapping it drops to 20% with only the first
                    // step selected. At 20%, tapping it again gives 0% with every step cleared.
                    if (num == 0) {
                        if (imgPg[0].isSelected()) {
                            if (imgPg[1].isSelected() || imgPg[2].isSelected() || imgPg[3].isSelected() || imgPg[4].isSelected()) {
                                tvPercent.setText("20%");
                                setImagePg(0);
                            } else {
                                tvPercent.setText("0%");
                                imgPg[0].setSelected(false);
                            }
                        } else {
                            tvPercent.setText("20%");
                            setImagePg(0);
                        }
                    } else if (num == 1) {
                        tvPercent.setText("40%");
                        setImagePg(1);
                    } else if (num == 2) {
                        tvPercent.setText("60%");
                        setImagePg(2);
                    } else if (num == 3) {
                        tvPercent.setText("80%");
                        setImagePg(3);
                    } else if (num == 4) {
                        tvPercent.setText("100%");
                        setImagePg(4);
                    }
                }
            });
        }

        try {
            // A JSON null arrives as the string "null" and is shown as 0%. A value that isn't a
            // multiple of 20, such as "50", shows "50%" with no step selected. An empty value
            // leaves the layout's own percent text.
            strPg = projectJson.getString("progress");

            if (!strPg.equals("")) {
                CustomLog.d("strPg", "=> " + strPg);
                if (strPg.equals("null"))
                    strPg = "0";
                if (strPg.equals("20"))
                    setImagePg(0);
                else if (strPg.equals("40"))
                    setImagePg(1);
                else if (strPg.equals("60"))
                    setImagePg(2);
                else if (strPg.equals("80"))
                    setImagePg(3);
                else if (strPg.equals("100"))
                    setImagePg(4);
                tvPercent.setText(strPg + "%");
            }

            strPgMemo = projectJson.getString("progress_memo");

            // A "null" memo becomes empty, and the memo goes to the plain text view in read-only
            // mode or to the editor otherwise.
            if (!strPgMemo.equals("")) {
                if (strPgMemo.equals("null"))
                    strPgMemo = "";
                if (strShare.equals("yes"))
                    tvMemo.setText(strPgMemo);
                else
                    etMemo.setText(strPgMemo);
            }
            strProjectNo = projectJson.getString("project_no");
            strAddress = projectJson.getString("project_address");
            strLat = projectJson.getString("lat");
            strLng = projectJson.getString("lng");
            strProjectName = projectJson.getString("project_name");
            strProjectMemo = projectJson.getString("project_memo");
            strShareMember = projectJson.getString("share_info");

            // A null share list is sent back as an empty string, not as the word "null".
            if (strShareMember.equals("null"))
                strShareMember = "";
            // The four contact arrays are read in step by the same index, and their entries are
            // joined with commas; names ["A","B"] become "A,B". Each of the other arrays needs at
            // least as many entries as the names array.
            JSONArray nameArray = projectJson.getJSONArray("relation_name");
            JSONArray phoneArray = projectJson.getJSONArray("relation_ph");
            JSONArray emailArray = projectJson.getJSONArray("relation_email");
            JSONArray memoArray = projectJson.getJSONArray("relation_memo");

            for (int j = 0; j < nameArray.length(); j++) {
                if (j == 0) {
                    strPersonName = nameArray.getString(j);
                    strPersonPhone = phoneArray.getString(j);
                    strPersonEmail = emailArray.getString(j);
                    strPersonMemo = memoArray.getString(j);
                } else {
                    strPersonName += "," + nameArray.getString(j);
                    strPersonPhone += "," + phoneArray.getString(j);
                    strPersonEmail += "," + emailArray.getString(j);
                    strPersonMemo += "," + memoArray.getString(j);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any language value other than these two keeps the layout's own texts.
        if (MainActivity.getInstance().typeLanguage.equals("korea")) {
            tvTitle.setText("진행률 설정");
            etMemo.setHint("진행 상황을 입력해 주세요.");
            btnSave.setText("설정");
        } else if (MainActivity.getInstance().typeLanguage.equals("english")) {
            tvTitle.setText("Setting");
            etMemo.setHint("Set progress");
            btnSave.setText("Update");
        }
    }

    /**
     * Selects every step from the first up to _i and clears the rest; _i = 2 selects the first
     * three, which is 60%.
     */
    void setImagePg(int _i) {
        for (int i = 0; i < PROGRESS_SIZE; i++) {
            if (_i >= i)
                imgPg[i].setSelected(true);
            else
                imgPg[i].setSelected(false);
        }
    }
}

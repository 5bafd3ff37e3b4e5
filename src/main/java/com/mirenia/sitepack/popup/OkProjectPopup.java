/*
 * Asks the user to confirm placing a photo at a spot on a floor plan, then uploads it. onCreate
 * copies the project, floor-plan, title and coordinate extras into fields. The OK handler sends
 * them with the token, plus the photo file when a path is stored in preferences, to the add
 * endpoint. On success it asks the media scanner to index the photo; on success or failure it
 * opens InnerPlanListActivity with the coordinates and the plan, project and user values from
 * PinImageActivity's instance. When the connection finishes, the stored path is cleared, strType
 * is set to "plan" and the popup closes.
 */
package com.mirenia.sitepack.popup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.InnerPlanListActivity;
import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.PinImageActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class OkProjectPopup extends RootActivity {

    TextView tvInfo;
    Button btnOk, btnCancel;
    HttpConnecter connect;
    PrefUtil pref;
    Toast toast;
    /**
     * Each field defaults to an empty string but is overwritten by getStringExtra when an intent
     * is present, which gives null for any missing extra.
     */
    String strProjectNo="";
    String fName="";
    String fTitle="";
    String fNo ="";
    String xCoor ="";
    String yCoor ="";
    String strPicNo ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_delete_project);
        pref = new PrefUtil(this);
        connect = new HttpConnecter();
        if (getIntent() != null) {
            strProjectNo = getIntent().getStringExtra("project_no");
            fName = getIntent().getStringExtra("floorpic_name");
            fTitle = getIntent().getStringExtra("floor_title");
            fNo = getIntent().getStringExtra("floorplan_no");
            xCoor = getIntent().getStringExtra("x_coordinate");
            yCoor = getIntent().getStringExtra("y_coordinate");
            strPicNo = getIntent().getStringExtra("floorpic_no");
        }
        init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Any touch whose point lies outside the decor view's hit rectangle finishes the popup,
        // and the event is still dispatched afterwards.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        if (!dialogBounds.contains((int)ev.getX(), (int) ev.getY())) {
            // You have clicked the grey area
            this.finish();
        }

        return super.dispatchTouchEvent(ev);
    }

    void init(){

        tvInfo = (TextView) findViewById(R.id.tv_delete);
        // This Korean prompt remains only when the language is neither "korea" nor "english";
        // otherwise the block at the end of init() sets the text again.
        tvInfo.setText("이 위치에 사진을 등록하시겠습니까?");

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              OkProjectPopup.this.finish();
            }
        });

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RequestParams params = new RequestParams();
                // An empty stored path means no file is attached, and the request goes out without
                // a "photo" part.
                String absolutePath =  pref.getPrefData(getResources().getString(R.string.PREF_IMAGE_PATH),"");
                if(!absolutePath.equals("")) {
                    File picture = new File(absolutePath);
                    try {
                        params.put("photo", picture);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }


                params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN),""));
                params.put("project_no", strProjectNo);
                params.put("floorpic_name", fName);
                // Memo and news are always sent empty from this popup.
                params.put("floorpic_memo", "");
                params.put("floor_title", fTitle);
                params.put("news", "");
                params.put("floorplan_no", fNo);
                params.put("x_coordinate", xCoor);
                params.put("y_coordinate", yCoor);

                connect.httpConnectToProgress(OkProjectPopup.this, getResources().getString(R.string.API_ADD_PLAN_INNER), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        CustomLog.d("onSuccess => " + jsonObject.toString());
                        toast=Toast.makeText(OkProjectPopup.this, "사진이 등록되었습니다.", Toast.LENGTH_SHORT);
                        toast.show();
                        // Above API 18 (JELLY_BEAN_MR2) a single-file scan request is broadcast,
                        // while older versions get ACTION_MEDIA_MOUNTED for the file's URI
                        // instead; both use the same stored path.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(absolutePath))));
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(absolutePath))));
                        }
                        Intent intent = new Intent(OkProjectPopup.this, InnerPlanListActivity.class);
                        // Coordinates arrive as strings and are parsed here, so "120" becomes the
                        // int 120 in the "image_x" extra.
                        intent.putExtra( "image_x", Integer.parseInt(xCoor));
                        intent.putExtra( "image_y", Integer.parseInt(yCoor));
                        intent.putExtra("plan_no", PinImageActivity.getInstance().planNo);
                        intent.putExtra("project_no", PinImageActivity.getInstance().strProjectNo);
                        intent.putExtra("floorpic_no", strPicNo);
                        intent.putExtra("news", "");
                        intent.putExtra("title", fTitle);
                        intent.putExtra("user_no", PinImageActivity.getInstance().strUserNo);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure() {
                        toast=Toast.makeText(OkProjectPopup.this, "사진이 등록에 실패했습니다.", Toast.LENGTH_SHORT);
                        toast.show();
                        // On failure the same list screen opens with the same extras except
                        // "floorpic_no", so the user returns to the plan either way.
                        Intent intent = new Intent(OkProjectPopup.this, InnerPlanListActivity.class);
                        intent.putExtra( "image_x", Integer.parseInt(xCoor));
                        intent.putExtra( "image_y", Integer.parseInt(yCoor));
                        intent.putExtra("plan_no", PinImageActivity.getInstance().planNo);
                        intent.putExtra("project_no", PinImageActivity.getInstance().strProjectNo);
                        intent.putExtra("news", "");
                        intent.putExtra("title", fTitle);
                        intent.putExtra("user_no", PinImageActivity.getInstance().strUserNo);
                        startActivity(intent);
                    }

                    @Override
                    public void onConnectFinish() {
                        // Clearing the path keeps a later confirmation from re-sending this photo,
                        // and closing happens here rather than in onSuccess or onFailure.
                        pref.setPrefData(getResources().getString(R.string.PREF_IMAGE_PATH), "");
                        PinImageActivity.getInstance().strType = "plan";
                        OkProjectPopup.this.finish();
                    }
                });
            }
        });

        // Texts are replaced only for "korea" or "english"; other values keep the earlier prompt
        // and the layout's button labels.
        if (MainActivity.getInstance().typeLanguage.equals("korea")) {
            tvInfo.setText("이 위치에 사진을 등록하시겠습니까?");
            btnCancel.setText("취소");
            btnOk.setText("확인");
        } else if (MainActivity.getInstance().typeLanguage.equals("english")) {
            tvInfo.setText("Would you add a photo here?");
            btnCancel.setText("cancel");
            btnOk.setText("ok");
        }
    }







}

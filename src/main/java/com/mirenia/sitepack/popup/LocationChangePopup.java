/*
 * Shows a popup for editing one marker's title, prefilled from the "location_name" extra. It sends
 * the edited title, the "floorpic_no" extra and the stored token to the edit endpoint. onCreate
 * reads the extras and builds pref before init() wires the views, so the click handler can use
 * them later. On success the new title goes back to the caller under "location_name" with
 * RESULT_OK and the popup closes; on failure only the connector's message is shown. Touches
 * outside the window and the close icon both finish without a result.
 */
package com.mirenia.sitepack.popup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.FontUtil;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;

import org.json.JSONObject;

public class LocationChangePopup extends RootActivity
{
    protected TextView tvPopupTitle, tvMenu;
    protected ImageView btnCancel;
    protected EditText etLocation;
    /**
     * Both start empty but are replaced by getStringExtra in onCreate, so either becomes null when
     * the launching intent lacks that extra.
     */
    protected String strLocationNM="", strPicNo="";
    protected Button btnOk;
    protected Typeface typeFaceNormal;
    protected PrefUtil pref;//pref 선언

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout draw its own popup shape over the
        // activity beneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_location_change);
        strLocationNM = getIntent().getStringExtra("location_name");
        strPicNo = getIntent().getStringExtra("floorpic_no");
        pref = new PrefUtil(this);
        init();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The decor view's hit rectangle marks the popup's own area, and a touch point outside it
        // counts as a tap on the surrounding area.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        if (!dialogBounds.contains((int)ev.getX(), (int) ev.getY())) {
            // You have clicked the grey area
            this.finish();
        }
        // The event is still passed on after finish(), so the touch is handled normally either
        // way.
        return super.dispatchTouchEvent(ev);
    }

    void init(){
        typeFaceNormal = FontUtil.getInstance().getNanumGothNormal(this);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnCancel = (ImageView) findViewById(R.id.img_close);
        tvPopupTitle = (TextView) findViewById(R.id.tv_title);
        tvMenu = (TextView) findViewById(R.id.tv_menu1);
        etLocation = (EditText) findViewById(R.id.et_location);
        etLocation.setText(strLocationNM);
        // Labels and hint are replaced only for "korea" or "english", and any other language value
        // leaves the layout's own texts.
        if(MainActivity.getInstance().typeLanguage.equals("korea")){
            tvPopupTitle.setText("마커 정보");
            tvMenu.setText("마커명");
            btnOk.setText("입력");
            etLocation.setHint("정보 없음");
        }else if(MainActivity.getInstance().typeLanguage.equals("english")){
            tvPopupTitle.setText("Info Marker");
            tvMenu.setText("title");
            btnOk.setText("Input");
            etLocation.setHint("input title");
        }

        tvPopupTitle.setTypeface(typeFaceNormal);
        etLocation.setTypeface(typeFaceNormal);
        tvMenu.setTypeface(typeFaceNormal);
        btnOk.setTypeface(typeFaceNormal);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkLock) //더블클릭 방지를 위해 0.5초간 클릭제한
                    return;

                // While checkLock is true, further taps return at once, and the Handler clears it
                // 500 ms later. Two taps 200 ms apart send one request, but taps 600 ms apart send
                // two.
                checkLock = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLock = false;
                    }
                },500);
                // The title is read at tap time, so the field's current text, even if empty, is
                // what gets sent and returned.
                connectLocation(strPicNo, etLocation.getText().toString());
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationChangePopup.this.finish();
            }
        });
    }
    /**
     * Shared between the click listener and the delayed reset Runnable, which both run on the main
     * thread because new Handler() binds to the looper of the thread that creates it.
     */
    protected boolean checkLock = false;

    public void connectLocation(String strNo, final String locationNM){
        RequestParams params = new RequestParams();
        params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN),""));
        params.put("floorpic_no", strNo);
        params.put("floor_title", locationNM);

        HttpConnecter connect = new HttpConnecter();
        connect.httpConnectToNormal(LocationChangePopup.this, getResources().getString(R.string.API_PLAN_INNER_EDIT), params, new HttpConnecter.onHttpConnectStatusChager() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // locationNM is the text that was sent, so the caller receives exactly what the
                // server was asked to store.
                Intent intent = new Intent();
                intent.putExtra("location_name", locationNM);
                LocationChangePopup.this.setResult(RESULT_OK, intent);
                LocationChangePopup.this.finish();
            }

            @Override
            public void onFailure() {
                // The popup stays open here, so the user can edit the title and tap again.
                Toast.makeText(LocationChangePopup.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectFinish() {

            }
        });
    }



}

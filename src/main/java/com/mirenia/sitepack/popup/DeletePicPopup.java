/*
 * Asks the user to confirm deleting one photo and, on OK, sends the delete request for it to the
 * server. onCreate reads the photo number before init wires the buttons, so the OK handler sends
 * the number taken from the intent. HttpConnecter shows a wait message while the request runs.
 * Success sets the result and closes the popup; failure keeps it open with a toast, so the user
 * can try again or cancel.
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
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;

import org.json.JSONObject;

/**
 * Confirmation popup that deletes one photo (extra "pic_no", its floorpic_no). After a successful
 * delete it returns RESULT_OK with "resume" = "yes" so InnerPlanListActivity reloads; cancel
 * returns RESULT_CANCELED.
 */
public class DeletePicPopup extends RootActivity{

	TextView tvDelete;
	Button btnOk;
	Button btnCancel;
	Toast toast;
	
	HttpConnecter connect;
	PrefUtil pref;
	
	String strPicNo;
	
	public DeletePicPopup() {
		strPicNo = "";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.popup_delete);
		
		pref = new PrefUtil(this);
		connect = new HttpConnecter();
		
		Intent intent = getIntent();
		// This replaces the constructor's empty default and is null when the intent has no
		// "pic_no" extra.
		strPicNo = intent.getStringExtra("pic_no");
		
		init();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		// A touch outside the popup's bounds finishes it with no result set, so the caller gets
		// RESULT_CANCELED. The event is still passed on afterwards.
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
			finish();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	void init() {
		tvDelete = (TextView) findViewById(R.id.tv_delete);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeletePicPopup.this.finish();
			}
		});
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				
				// 저장되어있는 PREF 정보중 token 을 넣어줍니다.
				params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
				// The server identifies the photo by the number read from the intent in onCreate.
				params.put("floorpic_no", strPicNo);
				
				connect.httpConnectToProgress(DeletePicPopup.this, getResources().getString(R.string.API_PLAN_INNER_DELETE), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						CustomLog.d("onSuccess => " + jsonObject.toString());
						
						// The caller reads "resume" on every RESULT_OK.
						Intent intent = new Intent();
						intent.putExtra("resume", "yes");
						setResult(RESULT_OK, intent);
						
						DeletePicPopup.this.finish();
					}
					
					@Override
					public void onFailure() {
						// The text is whatever HttpConnecter last stored in its static strMessage
						// field.
						toast = Toast.makeText(DeletePicPopup.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
						toast.show();
					}
					
					@Override
					public void onConnectFinish() {
						
					}
				});
			}
		});
		
		// Any other language value leaves the layout's own texts in place.
		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			tvDelete.setText("사진을 삭제하시겠습니까?\n"
					+"사진에 기록된 정보도 함께 삭제됩니다.");
			btnCancel.setText("취소");
			btnOk.setText("확인");
		} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			tvDelete.setText("Delete selected photo?");
			btnCancel.setText("Cancel");
			btnOk.setText("Ok");
		}
	}
}

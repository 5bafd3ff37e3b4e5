/*
 * Shows a warning before a floor plan change and, on OK, sends the plan number, name, picture size
 * and an optional photo file with the stored token to the plan-modify endpoint. onCreate reads
 * these values from the launching intent, and init wires the buttons and labels. On success it
 * returns RESULT_OK with a "resume" extra to the caller, deletes the local photo file and closes.
 * Cancel or a touch outside the window closes without a request.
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

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class DeletePlanPopup extends RootActivity {

	TextView tvInfo;
	Button btnOk;
	Button btnCancel;
	Toast toast;
	
	HttpConnecter connect;
	PrefUtil pref;
	
	String strPlanNo;
	String strPlanName;
	String strPhotoPath;
	String strHeight;
	String strWidth;
	
	/**
	 * onCreate replaces these empty defaults with the intent extras.
	 */
	public DeletePlanPopup() {
		
		this.strPlanNo = "";
		this.strPlanName = "";
		this.strPhotoPath = "";
		this.strWidth = "";
		this.strHeight = "";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.popup_delete_plan);
		
		pref = new PrefUtil(this);
		connect = new HttpConnecter();
		
		Intent intent = getIntent();
		strPlanNo = intent.getStringExtra("floorplan_no");
		strPlanName = intent.getStringExtra("floorplan_name");
		strPhotoPath = intent.getStringExtra("photo");
		strWidth = intent.getStringExtra("pic_width");
		strHeight = intent.getStringExtra("pic_height");
		
		
		// init must run after setContentView, because it looks up views in the popup_delete_plan
		// layout.
		init();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch outside the popup's decor rectangle closes it, but the event is still passed on
		// to super.
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
			finish();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	void init() {
		tvInfo = (TextView) findViewById(R.id.tv_delete);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeletePlanPopup.this.finish();
			}
		});
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				
				// 넘어온 사진 경로를 이용하여 사진 파일을 생성해줍니다.
				if (!strPhotoPath.equals("")) {
					// If the file is missing, nothing is sent and the popup stays open.
					File picture = new File(strPhotoPath);
					try {
						// RequestParams throws FileNotFoundException here when the file cannot be
						// found.
						params.put("photo", picture);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						toast = Toast.makeText(DeletePlanPopup.this, "이미지를 불러오지 못했습니다.", Toast.LENGTH_SHORT);
						toast.show();
						return;
					}
				} else {
					params.put("photo", "");
				}
				
				// 저장되어있는 PREF 정보중 token 을 넣어줍니다.
				params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
				params.put("floorplan_no", strPlanNo);
				params.put("floorplan_name", strPlanName);
				params.put("pic_width", strWidth);
				params.put("pic_height", strHeight);
				
				// The response is handled in the callbacks below; onConnectFinish is left empty.
				connect.httpConnectToProgress(DeletePlanPopup.this, getResources().getString(R.string.API_PLAN_MODIFY), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						CustomLog.d("onSuccess => " + jsonObject.toString());
						
						Intent intent = new Intent();
						intent.putExtra("resume", "yes");
						// setResult must be called before finish for the caller to receive
						// RESULT_OK and the "resume" extra.
						setResult(RESULT_OK, intent);
						
						// The local photo file is deleted once it has been sent, so a failed request
						// can be retried with it.
						if (!strPhotoPath.equals("")) {
							File file = new File(strPhotoPath); 
							file.delete();
						}
						
						DeletePlanPopup.this.finish();
					}
					@Override
					public void onFailure() {
						// The popup stays open after a failure.
						toast = Toast.makeText(DeletePlanPopup.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
						toast.show();
					}
					
					@Override
					public void onConnectFinish() {
					}
				});
			}
		});
		// Only "korea" and "english" change the labels; any other value keeps the layout text.
		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			tvInfo.setText("이미지 수정 시 기존에 입력한 위치 정보는 사라집니다.");
			btnCancel.setText("취소");
			btnOk.setText("확인");
		} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			tvInfo.setText("delete");
			btnCancel.setText("cancel");
			btnOk.setText("ok");
		}
		
	}
}

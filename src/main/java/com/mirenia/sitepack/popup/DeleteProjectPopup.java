/*
 * Confirms the deletion of a project and posts its number with the stored token to the
 * project-delete endpoint through HttpConnecter. onCreate takes the project number from the
 * launching intent, and init wires the buttons and labels. On success it shows a deleted message,
 * returns RESULT_OK with an empty intent and closes. On failure it shows HttpConnecter's message
 * and stays open. Cancel or a touch outside the window closes without a request.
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

public class DeleteProjectPopup extends RootActivity{

	TextView tvInfo;
	Button btnOk;
	Button btnCancel;
	Toast toast;
	
	HttpConnecter connect;
	PrefUtil pref;
	
	String strProjectNo;
	
	/**
	 * Stays empty until onCreate reads the "project_no" extra, which is null when that extra is
	 * missing.
	 */
	public DeleteProjectPopup() {
		strProjectNo = "";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.popup_delete_project);
		
		pref = new PrefUtil(this);
		connect = new HttpConnecter();
		
		Intent intent = getIntent();
		strProjectNo = intent.getStringExtra("project_no");
		
		// Runs after setContentView so that the view lookups in init find the popup_delete_project
		// views.
		init();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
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
				DeleteProjectPopup.this.finish();
			}
		});
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				
				// 저장되어있는 PREF 정보중 token 을 넣어줍니다.
				params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
				params.put("project_no", strProjectNo);
				
				connect.httpConnectToProgress(DeleteProjectPopup.this, getResources().getString(R.string.API_PROJECT_DELETE), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						CustomLog.d("onSuccess => " + jsonObject.toString());
						
						toast = Toast.makeText(DeleteProjectPopup.this, "삭제되었습니다.", Toast.LENGTH_SHORT);
						toast.show();
						
						Intent intent = new Intent();
						// The intent carries no extras, so the caller gets only RESULT_OK; it is
						// set before finish so that it is delivered.
						setResult(RESULT_OK, intent);
						
						DeleteProjectPopup.this.finish();
					}
					@Override
					public void onFailure() {
						// strMessage is a static field of HttpConnecter, read as it stands when
						// the failure callback runs.
						toast = Toast.makeText(DeleteProjectPopup.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
						toast.show();
					}
					
					@Override
					public void onConnectFinish() {
						
					}
				});
			}
		});
		
		// Labels change only for "korea" or "english"; other values keep the layout text.
		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			tvInfo.setText("프로젝트 정보를 삭제하시겠습니까?\n"
					+"도면 및 사진 등 모든 정보가 삭제됩니다.");
			btnCancel.setText("취소");
			btnOk.setText("확인");
		} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			tvInfo.setText("delete");
			btnCancel.setText("cancel");
			btnOk.setText("ok");
		}
	}
}

/*
 * Runs a transparent dialog that renames a floor picture. The title field is prefilled from the
 * "floorpic_name" extra. OK sends the token, floorpic_no and the new title to the server, and on
 * success returns the title under "title" with RESULT_OK and closes. Cancel or a touch outside
 * closes without a result, and labels are set from MainActivity's language.
 */
package com.mirenia.sitepack.popup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.HttpConnecter.onHttpConnectStatusChager;
import com.mirenia.sitepack.util.PrefUtil;

import org.json.JSONObject;

public class InputLocationTitlePopup extends RootActivity {
	Button btnOk, btnCancel;
	PrefUtil pref;
	TextView tvMenuTitle;
	HttpConnecter connect;
	
	String strPicNo = "";
	EditText etTitle;
	String strTitle = "";
	Toast toast;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.popup_title);
		pref = new PrefUtil(this);
		
		connect = new HttpConnecter();
		
		Intent intent = getIntent();
		strPicNo = intent.getStringExtra("floorpic_no");
		strTitle = intent.getStringExtra("floorpic_name");
		
		init();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { 
		
		Rect dialogBounds = new Rect();
	    getWindow().getDecorView().getHitRect(dialogBounds);

	    // Any touch outside the dialog closes it; the event is still dispatched afterwards.
	    if (!dialogBounds.contains((int)ev.getX(), (int)ev.getY())) { 
	    	finish();
	    }
		
		return super.dispatchTouchEvent(ev); 
	}

	void init(){
		tvMenuTitle = (TextView) findViewById(R.id.tv_menu_title);
		
		etTitle = (EditText) findViewById(R.id.et_title);
		// Puts the cursor after the prefilled text.
		if(!strTitle.equals("")){
			etTitle.setText(strTitle);
			etTitle.setSelection(etTitle.length());
		}
		
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				strTitle = etTitle.getText().toString();
				// An empty title shows a prompt and sends no request. Whitespace-only text passes
				// this check.
				if(strTitle.equals("")){
					Toast toast = Toast.makeText(InputLocationTitlePopup.this, "제목을 입력해 주세요.", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					RequestParams params = new RequestParams();
					
					params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
					params.put("floorpic_no", strPicNo);
					params.put("floor_title", etTitle.getText().toString());
					
					connect.httpConnectToProgress(InputLocationTitlePopup.this, getResources().getString(R.string.API_PLAN_INNER_EDIT), params, "잠시만 기다려 주세요.", new onHttpConnectStatusChager() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							CustomLog.d("onSuccess => " + jsonObject.toString());
							
							Intent intent = new Intent();
			    			// Returns the title captured at click time, not the field's text when
			    			// the response arrives.
			    			intent.putExtra("title", strTitle);
			    			
							setResult(RESULT_OK, intent);
							finish();
						}
						
						@Override
						public void onFailure() {
							// On failure the popup stays open so the user can retry.
							Toast toast = Toast.makeText(InputLocationTitlePopup.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
							toast.show();
						}
						
						@Override
						public void onConnectFinish() {}
					});
				}
			}
		});
		
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Only "korea" and "english" relabel the views; any other value keeps the layout's own
		// texts. MainActivity's instance must exist when this runs.
		if(MainActivity.getInstance().typeLanguage.equals("korea")){
			tvMenuTitle.setText("제목 입력");
			btnOk.setText("확인");
			btnCancel.setText("취소");
			etTitle.setHint("제목을 입력해 주세요.");
		}else if(MainActivity.getInstance().typeLanguage.equals("english")){
			tvMenuTitle.setText("input title");
			btnOk.setText("ok");
			btnCancel.setText("cancel");
			etTitle.setHint("input title");
		}
	}
}

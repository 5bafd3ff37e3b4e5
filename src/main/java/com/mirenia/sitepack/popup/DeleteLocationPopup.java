/*
 * Confirms the deletion of one marker on a floor picture and sends it to the server. onCreate
 * reads the picture number, coordinates and picture size from the launching intent. The OK button
 * posts these values with the stored token to the inner-delete endpoint through HttpConnecter. On
 * success it clears delete mode on the shared PinImageActivity instance, reloads that screen's
 * data and closes; Cancel or a touch outside the window closes without a request. The labels are
 * set from the language held by MainActivity.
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
import com.mirenia.sitepack.PinImageActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;

import org.json.JSONObject;

public class DeleteLocationPopup extends RootActivity{

	TextView tvDelete;
	Button btnOk;
	Button btnCancel;
	
	HttpConnecter connect;
	PrefUtil pref;
	
	String strPicNo;
	String strImageX;
	String strImageY;
	String strPhotoW;
	String strPhotoH;
	
	/**
	 * The fields start empty; onCreate replaces them with the intent extras, which are null when
	 * an extra is absent.
	 */
	public DeleteLocationPopup() {
		this.strPicNo = "";
		this.strImageX = "";
		this.strImageY = "";
		this.strPhotoW = "";
		this.strPhotoH = "";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent background lets only the popup layout show over the screen behind it.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		this.setContentView(R.layout.popup_delete);
		
		Intent intent = getIntent();
		
		strPicNo = intent.getStringExtra("floorpic_no");
		strImageX = intent.getStringExtra("x_coordinate");
		strImageY = intent.getStringExtra("y_coordinate");
		strPhotoW = intent.getStringExtra("pic_width");
		strPhotoH = intent.getStringExtra("pic_height");
		
		pref = new PrefUtil(this);
		connect = new HttpConnecter();
		
		tvDelete = (TextView) findViewById(R.id.tv_delete);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				
				// 저장되어있는 PREF 정보중 token 을 넣어줍니다.
				params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
				params.put("floorpic_no", strPicNo);
				params.put("x_coordinate", strImageX);
				params.put("y_coordinate", strImageY);
				params.put("pic_width", strPhotoW);
				params.put("pic_height", strPhotoH);
				
				connect.httpConnectToProgress(DeleteLocationPopup.this, getResources().getString(R.string.API_PLAN_INNER_DELETE), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						CustomLog.d("onSuccess => " + jsonObject.toString());
						
						// Resets the delete-mode flag and the delete button's selected state on
						// PinImageActivity before reloading, so that screen leaves delete mode;
						// this depends on that activity's instance still existing.
						PinImageActivity.getInstance().delClickCheck = false;
						
						PinImageActivity.getInstance().imgDel.setSelected(false);
						PinImageActivity.getInstance().resumeData();
						DeleteLocationPopup.this.finish();
					}
					
					@Override
					public void onFailure() {
						// The popup stays open on failure, so the user can retry or cancel.
						Toast toast = Toast.makeText(DeleteLocationPopup.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
						toast.show();
					}
					
					@Override
					public void onConnectFinish() {
						
					}
				});
			}
		});
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeleteLocationPopup.this.finish();
			}
		});
		// Only the values "korea" and "english" set text; any other value leaves the layout's own
		// labels in place.
		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			tvDelete.setText("마커를 삭제하시겠습니까?\n"
			+"함께 기록된 사진정보도 모두 삭제됩니다.");
			btnCancel.setText("취소");
			btnOk.setText("확인");
		} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			tvDelete.setText("Delete selected marker?");
			btnCancel.setText("Cancel");
			btnOk.setText("Ok");
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The decor view's hit rectangle is the popup window's frame. A touch outside it finishes
		// the activity, and the event is still dispatched afterwards.
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
			finish();
		}
		return super.dispatchTouchEvent(ev);
	}
}

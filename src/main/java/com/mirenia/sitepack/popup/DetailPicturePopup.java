/*
 * A popup window for one pin on a floor picture. It reads the pin's coordinates, title, angle
 * digits and owner from the launching intent, and highlights the angle buttons whose digits it
 * holds. A tapped angle opens an inner plan list, and a delete popup removes the location. Both
 * are started for a result, and their results update the buttons or close the popup. On finish it
 * refreshes the PinImageActivity singleton, and if the owner changed the title, it posts the new
 * title to the server. strNews and strTitle are shared across setup, click handlers, results and
 * finish.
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
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONObject;

public class DetailPicturePopup extends RootActivity {
	/**
	 * Request codes that onActivityResult uses to tell the inner plan list result from the delete
	 * popup result.
	 */
	final int INNER_PLAN = 5555;
	final int DELETE_POPUP = 1954;
	/**
	 * Number of angle buttons, looked up by the names img_angle1 through img_angle9.
	 */
	private final int ANGLE_SIZE = 9;
	
	Toast toast;
	
	PrefUtil pref;
	ImageView imgClose;
	ImageView[] imgAngle = new ImageView[ANGLE_SIZE];
	TextView tvDelete;
	EditText etTitle;
	
	int imageX = 0;
	int imageY = 0;
	
	String strTitle = "";
	String strNews = "";
	String strPicNo = "";
	String strUserNo = "";
	
	String item1 = "";
	String item2 = "";
	
	/**
	 * Set only when the delete popup returns RESULT_OK, so that finish refreshes the pin screen.
	 */
	boolean pinResume = false;
	
	HttpConnecter connect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		this.setContentView(R.layout.popup_detail_picture);
		
		pref = new PrefUtil(this);
		
		connect = new HttpConnecter();
		
		Intent intent = getIntent();
		imageX = intent.getIntExtra("image_x", 0);
		imageY = intent.getIntExtra("image_y", 0);
		strTitle = intent.getStringExtra("title");
		strNews = intent.getStringExtra("news");
		strPicNo = intent.getStringExtra("pic_no");
		strUserNo = intent.getStringExtra("user_no");
		
		CustomLog.d("imageX => " + imageX);
		CustomLog.d("imageY => " + imageY);
		CustomLog.d("strTitle => " + strTitle);
		CustomLog.d("strNews => " + strNews);
		CustomLog.d("strPicNo => " + strPicNo);
		CustomLog.d("strUserNo => " + strUserNo);
		
		// Any language other than "korea" or "english" leaves both strings empty.
		if(MainActivity.getInstance().typeLanguage.equals("korea")){
			item1 = "제목 입력";
			item2 = "위치 삭제";
		} else if(MainActivity.getInstance().typeLanguage.equals("english")){
			item1 = "Insert Position Name";
			item2 = "Delete";
		}
		
		init();
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Takes the decor view's hit rectangle. A touch outside it closes the popup, and the event
		// is still dispatched afterwards.
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if(!dialogBounds.contains((int)ev.getX(), (int)ev.getY())){
			finish();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case INNER_PLAN:
			if(resultCode == RESULT_OK){
				// "yes" marks red every button whose digit appears in strNews, and any other value
				// resets those buttons to white. Because a tap sets strNews to one digit, tapping
				// angle 3 and getting "yes" affects only imgAngle[2]. Both branches refresh the
				// pin screen.
				if(data.getStringExtra("resume").equals("yes")){
					for(int i = 0; i < ANGLE_SIZE; i++){
						String index = String.valueOf(i+1);
						if(strNews.contains(index)){
							imgAngle[i].setSelected(true);
							imgAngle[i].setBackgroundColor(getResources().getColor(R.color.red_text));
						}
					}
					PinImageActivity.getInstance().resumeData();
				} else {
					for(int i = 0; i < ANGLE_SIZE; i++){
						String index = String.valueOf(i+1);
						if(strNews.contains(index)){
							imgAngle[i].setSelected(false);
							imgAngle[i].setBackgroundColor(getResources().getColor(R.color.white));
						}
					}
					PinImageActivity.getInstance().resumeData();
				}
			}
			break;
		case DELETE_POPUP:
			if(resultCode == RESULT_OK){
				// finish reads this flag to refresh the pin screen after a deletion.
				pinResume = true;
				finish();
			}
			break;
			
		}
	}
	
	void init(){
		tvDelete = (TextView) findViewById(R.id.tv_delete);
		if(MainActivity.getInstance().typeLanguage.equals("korea")){
			tvDelete.setText("위치삭제");
		} else if(MainActivity.getInstance().typeLanguage.equals("english")){
			tvDelete.setText("Delete");
		}
		
		// The delete action is shown only when the pin's user_no equals the stored user number,
		// which defaults to "" when none is saved.
		if(!strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))){
			tvDelete.setVisibility(View.GONE);
		}
		tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the picture number, the pin coordinates and the picture size from
				// PinImageActivity, all as strings.
				Intent intent = new Intent(DetailPicturePopup.this, DeleteLocationPopup.class);
				intent.putExtra("floorpic_no", strPicNo);
				intent.putExtra("x_coordinate", String.valueOf(imageX));
				intent.putExtra("y_coordinate", String.valueOf(imageY));
				intent.putExtra("pic_width", String.valueOf(PinImageActivity.getInstance().photoW));
				intent.putExtra("pic_height", String.valueOf(PinImageActivity.getInstance().photoH));
				startActivityForResult(intent, DELETE_POPUP);
			}
		});
		
		etTitle = (EditText) findViewById(R.id.et_title);
		// An empty title shows a hint in the current language; otherwise the field is prefilled so
		// that finish can detect edits.
		if(strTitle.equals("")){
			if(MainActivity.getInstance().typeLanguage.equals("korea")){
				etTitle.setHint("제목 입력");
			} else if(MainActivity.getInstance().typeLanguage.equals("english")){
				etTitle.setHint("Insert Position Name");
			}
		} else {
			etTitle.setText(strTitle);
		}
		
		imgClose = (ImageView) findViewById(R.id.img_close);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailPicturePopup.this.finish();
			}
		});
		
		for(int i = 0; i < ANGLE_SIZE; i++){
			final int num = i + 1;
			// Resolves each button's view id by name at runtime, so i = 0 finds img_angle1.
			final int resId = getResources().getIdentifier("id/img_angle" + (i+1), "id", getPackageName());
			imgAngle[i] = (ImageView) findViewById(resId);
			String index = String.valueOf(i+1);
			// Selection is a digit containment test, so strNews "25" highlights buttons 2 and 5.
			if(strNews.contains(index)){
				imgAngle[i].setSelected(true);
				imgAngle[i].setBackgroundColor(getResources().getColor(R.color.red_text));
			}
			imgAngle[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Replaces strNews with the single tapped number, which the list receives and
					// onActivityResult later uses to choose which button to update.
					strNews = String.valueOf(num);
					Intent intent = new Intent(DetailPicturePopup.this ,InnerPlanListActivity.class);
					intent.putExtra("image_x", imageX);
					intent.putExtra("image_y", imageY);
					intent.putExtra("plan_no", PinImageActivity.getInstance().planNo);
					intent.putExtra("project_no", PinImageActivity.getInstance().strProjectNo);
					intent.putExtra("news", strNews);
					intent.putExtra("title", strTitle);
					intent.putExtra("user_no", strUserNo);
					startActivityForResult(intent, INNER_PLAN);
				}
			});
		}
		
		
	}
	
	@Override
	public void finish() {
		// finish only requests closing, so the refresh and title update below still run after this
		// call.
		super.finish();
		
		// The flag is cleared before refreshing, so a repeated finish call does not refresh twice.
		if(pinResume){
			pinResume = false;
			PinImageActivity.getInstance().resumeData();
		}
		
		// Only the owner's edited title is sent to the server
		if(!strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))){
			return;
		}
		
		// An unchanged title skips the request entirely.
		if(strTitle.equals(etTitle.getText().toString())){
			return;
		}
		
		// The edit request carries the stored token, the picture number, the new title and the
		// current picture size.
		RequestParams params = new RequestParams();
		params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
		params.put("floorpic_no", strPicNo);
		params.put("floor_title", etTitle.getText().toString());
		params.put("pic_width", String.valueOf(PinImageActivity.getInstance().photoW));
		params.put("pic_height", String.valueOf(PinImageActivity.getInstance().photoH));
		connect.httpConnectToNormal(this, getResources().getString(R.string.API_PLAN_INNER_EDIT), params, new HttpConnecter.onHttpConnectStatusChager() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				CustomLog.d("onSuccess => " + jsonObject.toString());
				// After the server accepts the new title, the pin screen reloads its data.
				PinImageActivity.getInstance().resumeData();
			}
			
			@Override
			public void onFailure() {
				// On failure, the message kept in HttpConnecter's static field is shown briefly.
				Toast toast = Toast.makeText(DetailPicturePopup.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
				toast.show();
			}
			
			@Override
			public void onConnectFinish() {
				
			}
		});
	}
	
}

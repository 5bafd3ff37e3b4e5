/*
 * Edits the list of optional work-diary item labels and saves it to the server. The labels arrive
 * in the "set_data" JSON as one "group_label" string joined by "^^|^^". Each label becomes a row
 * in the WorkSettingTableView and is also copied into mDataList. Add and modify both open
 * WorkDailyAddPopup under REQUEST_POPUP, and onActivityResult either appends a row or replaces
 * one. Delete confirms through a MsgDialog and then lets the table drop the checked rows. Save
 * joins the table's list with the same separator and posts it, and a reply code of 200 closes the
 * screen.
 */
package com.mirenia.sitepack.workdiary;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevio.http.TNHttpMultiPartTask;
import com.quarevio.http.resource.BaseHttpResource;
import com.quarevio.http.resource.data.ResWorkDailySettingWrite;
import com.quarevio.http.utils.JsonUtil;
import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.popup.BaseDialog;
import com.mirenia.sitepack.popup.MsgDialog;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDiarySettingActivity extends RootActivity implements View.OnClickListener, TNHttpMultiPartTask.onHttpNetResultListener{

	/**
	 * This request code ties popup results back to this screen in onActivityResult.
	 */
	protected static final int REQUEST_POPUP = 13579;
	private Button mBtnSet;
	private Toast toast;
	private String strId ="",strLanguage="";
	private PrefUtil pref;
	private HttpConnecter connect ;
	private String strUpdate="";
	private TextView tvTitle,tv_label0,tv_label1;
	private ImageView imgLeft,imgRight;
	private TextView[] mTvMenu = new TextView[3];
	private TextView[] mTvData = new TextView[3];
	/**
	 * Kept in step with the table rows, because onActivityResult uses one row_index to update both
	 * the view and this list.
	 */
	private ArrayList<String> mDataList = new ArrayList<String>();
	private WorkSettingTableView mWorkLabelView;
	private JSONObject mSettingData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rocat_activity_setting_work_diary);
		pref = new PrefUtil(this);
		
		connect = new HttpConnecter();
		strId = pref.getPrefData(getResources().getString(R.string.PREF_USER_ID), "");
		strUpdate = pref.getPrefData(getResources().getString(R.string.PREF_UPDATE_DATE), "");
		strLanguage = pref.getPrefData(getResources().getString(R.string.PREF_LANGUAGE), "korea");
		
		try {
			mSettingData = new JSONObject(getIntent().getStringExtra("set_data"));
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing or malformed "set_data" extra leaves the settings as null instead of
			// stopping onCreate.
			mSettingData = null;
		}
		
		SLog.LogD(""+strLanguage);
		initLayout();
	}
	
	/**
	 * The token comes from preferences, and the task runs on the thread-pool executor. Its reply
	 * arrives in onHttpNetSuccessEvent, which decides whether the screen closes.
	 */
	private void requestWrite(String label){
		TNHttpMultiPartTask task = new TNHttpMultiPartTask(this);
		task.setOnHttpResultListener(this);
		ResWorkDailySettingWrite res = new ResWorkDailySettingWrite();
		res.setParameter(pref.getPrefData(getResources().getString(R.string.TOKEN), ""),label);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, res);
	}
	
	private void initLayout(){
		mBtnSet = (Button) findViewById(R.id.btn_save);
		mBtnSet.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		// 뒤로가기 버튼을 처리합니다.
		imgLeft = (ImageView) findViewById(R.id.img_back);
		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgRight = (ImageView) findViewById(R.id.img_setting);
		// The icon stays hidden until the table reports a selection through onVisibleDelete;
		// INVISIBLE rather than GONE keeps its space in the title bar.
		imgRight.setVisibility(View.INVISIBLE);
		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemDeleteClick(v);
			}
		});
		
		mWorkLabelView = (WorkSettingTableView)findViewById(R.id.table_view);
		mWorkLabelView.setOnTableResultListener(new WorkSettingTableView.OnTableResultListener() {
			@Override
			public void onAddClick() {
				Intent intent = new Intent(WorkDiarySettingActivity.this, WorkDailyAddPopup.class);
				// No extras are sent, so the popup sends back index -1, which onActivityResult
				// treats as a new row.
				startActivityForResult(intent, REQUEST_POPUP);
			}
			
			@Override
			public void onModifyClick(int idx, String label ) {
				Intent intent = new Intent(WorkDiarySettingActivity.this, WorkDailyAddPopup.class);
				intent.putExtra("item", label);
				// The row index goes through the popup unchanged and comes back so the same row
				// can be replaced.
				intent.putExtra("index", idx);
				startActivityForResult(intent, REQUEST_POPUP);
			}

			@Override
			public void onVisibleDelete(boolean onoff) {
				if(onoff) imgRight.setVisibility(View.VISIBLE);
				else imgRight.setVisibility(View.INVISIBLE);
			}
		});
		
		for (int i = 0; i < mTvMenu.length; i++) {
			mTvMenu[i]=((TextView) findViewById(getResources().getIdentifier("tv_menu"+i, "id", this.getPackageName())));
			mTvData[i]=(TextView) findViewById(getResources().getIdentifier("tv_fix_data_"+i, "id", this.getPackageName()));
		}
		tv_label0 = (TextView) findViewById(R.id.tv_label0);
		tv_label1 = (TextView) findViewById(R.id.tv_label1);
		
		
		// The caret and pipe are escaped because split takes a regex; for example,
		// "Weather^^|^^Crew" splits into ["Weather", "Crew"].
		String[] labels = JsonUtil.getJsonString(mSettingData, "group_label").split("\\^\\^\\|\\^\\^"); 
		for (String _label : labels) {
			// An empty label string splits into one empty label, which is no row.
			if (_label.length() == 0) continue;
			mWorkLabelView.addLabelRowView(_label);
			mDataList.add(_label);
		}
		
		refreshLanguage();
	}

	protected void onItemDeleteClick(View v) {
		SLog.LogD("before:"+mDataList.size());
		String message = "선택한 라벨을 삭제하시겠습니까?";
		if(MainActivity.getInstance().typeLanguage.equals("english")){
			message = "You want to remove the selected label?";
		}
		MsgDialog dialog = new MsgDialog(this, message);
		dialog.setOnResultListener(new BaseDialog.OnResultListener() {
			@Override
			public void onDialogResult(Dialog dialog, Object... obj) {
				boolean isOK = (Boolean) obj[0];
				// The list is replaced only when the user confirms; checkItemRemove returns the
				// list that should stay.
				if(isOK)
					mDataList = mWorkLabelView.checkItemRemove(mDataList);
			}
	    });
		dialog.show();
		SLog.LogD("after:"+mDataList.size());
	}

	private void refreshLanguage(){

		// The label is cleared first, so for a language other than the two handled it stays empty
		// while the other texts keep their layout defaults.
		tv_label1.setText("");
		if(strLanguage.equals("korea")){  // 한국어
			mTvMenu[0].setText("제목");
			mTvMenu[1].setText("공사명");
			mTvMenu[2].setText("작성일");
			tvTitle.setText("작업일지 설정");
			tv_label0.setText("기본 항목");
			tv_label1.setText("선택 항목");
			mBtnSet.setText("설정");
		}else if(strLanguage.equals("english")){
			mTvMenu[0].setText("Title");
			mTvMenu[1].setText("Subject");
			mTvMenu[2].setText("Date");
			tvTitle.setText("WorkDaily Setting");
			tv_label0.setText("Basic items");
			tv_label1.setText("Optional");
			mBtnSet.setText("Set");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_save:
			
			// The separator is added only between items, so ["A","B","C"] becomes "A^^|^^B^^|^^C",
			// a single label is sent alone, and an empty list sends "".
			if(mWorkLabelView.getList() != null){
				StringBuffer buff_str = new StringBuffer();
				for (int i = 0; i < mWorkLabelView.getList().size(); i++) {
					buff_str.append(mWorkLabelView.getList().get(i));
					if(i < mWorkLabelView.getList().size() - 1)
						buff_str.append("^^|^^");
				}
				String result = buff_str.toString();
				requestWrite(result);
				SLog.LogD("result = "+result);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQUEST_POPUP:
			if(resultCode == RESULT_OK){
				
				Bundle b = data.getExtras();
				// An index of -1 marks an added item; any other value is the position of the
				// edited row in both the table and mDataList.
				int row_index = b.getInt("index");
				String datastr = b.getString("item");
				
				if(row_index == -1){
					mWorkLabelView.addLabelRowView(datastr);
					mDataList.add(datastr);
				}else{
					mWorkLabelView.modifyRowText(row_index, datastr);
					mDataList.set(row_index, datastr);
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onHttpDebugEvent(String debug_msg) {
	}

	@Override
	public void onHttpNetSuccessEvent(BaseHttpResource[] o) {
		if(o[0] instanceof ResWorkDailySettingWrite){
			ResWorkDailySettingWrite res = (ResWorkDailySettingWrite)o[0];
			JSONObject res_obj = res.getParseData();
			JsonUtil.getJsonObject(res_obj, "data");
			// When the reply has no "code", it defaults to -1 and is treated as a failure, which
			// keeps the screen open and shows the toast.
			if(JsonUtil.getJsonInt(res_obj, "code", -1) == 200){
				finish();
			}else{
				// This message is shown in Korean whatever the language setting is.
				toast = Toast.makeText(this, "설정에 실패 하였습니다.",Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	@Override
	public void onHttpNetFailEvent(int errorCode, String errorMsg) {
	}
}

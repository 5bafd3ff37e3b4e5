/*
 * Builds the screen for writing today's work diary for one project and registers it with the
 * server. onCreate parses the project and settings JSON from the intent. initLayout then creates
 * one editable row per label in the settings' group_label and fills in the project name and
 * today's date. refreshLanguage relabels views that initLayout found, so it must run after it.
 * Save calls requestRegister, which posts the labels and values through TNHttpMultiPartTask with
 * this activity as listener; a reply code of 200 closes the screen.
 */
package com.mirenia.sitepack.workdiary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarevio.http.TNHttpMultiPartTask;
import com.quarevio.http.resource.BaseHttpResource;
import com.quarevio.http.resource.data.ResWorkDailyRegister;
import com.quarevio.http.utils.JsonUtil;
import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.PrefUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 오늘의 공사작업일지 작성 클래스. One editable row per label of the settings ("set_data"
 * group_label); saving registers the diary for the project ("json") and closes the screen.
 */
public class WorkDiaryWriteActivity extends RootActivity implements View.OnClickListener, TNHttpMultiPartTask.onHttpNetResultListener{

	private JSONObject projectJson;
	private JSONObject mSettingData;
	private PrefUtil pref;
	private TextView tvTitle;
	private WorkWriteTableView mTableView;
	private LinearLayout mModifyComponent;
	private ImageView imgLeft,imgRight;
	/**
	 * These views are found by the generated ids tv_fix_data_0 to tv_fix_data_2. Index 1 holds the
	 * project name, which requestRegister reads back as the work name, and index 2 holds the date.
	 */
	private TextView[] mTvData = new TextView[3];
	private Button mBtnModi;
	private Button mBtnCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rocat_activity_detail_work_diary);

		// Activity 전환시 넘어 온 데이터를 받습니다.
		try {
			projectJson = new JSONObject(getIntent().getStringExtra("json"));
			mSettingData = new JSONObject(getIntent().getStringExtra("set_data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		pref = new PrefUtil(this);
		
		SLog.LogV(projectJson.toString());
		initLayout();
		
		refreshLanguage();
	}
	
	private void initLayout(){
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
		imgRight.setVisibility(View.INVISIBLE);
		
		mBtnModi = (Button) findViewById(R.id.btn_modi);
		mBtnModi.setOnClickListener(this);
		
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);
		
		mTableView = (WorkWriteTableView)findViewById(R.id.table_view);
		
		mModifyComponent = (LinearLayout)findViewById(R.id.layout_bot);
		mModifyComponent.setVisibility(View.VISIBLE);
		
		for (int i = 0; i < mTvData.length; i++) {
			mTvData[i]=(TextView) findViewById(getResources().getIdentifier("tv_fix_data_"+i, "id", this.getPackageName()));
		}

		// 설정된 항목마다 빈 입력칸을 하나씩 만듭니다.
		String[] labels = JsonUtil.getJsonString(mSettingData, "group_label").split(JsonUtil.PARSE_TOKEN);
		// The settings string is split on JsonUtil.PARSE_TOKEN, so N labels give N empty editable
		// rows in the same order. getReqData later returns N values that line up with the unsplit
		// group_label sent alongside them.
		for (String _label : labels) {
			mTableView.addDetailRowView(_label, "");
		}
		
		//프로젝트 정보중 프로젝트명을 가져와 표시합니다.
		try {
			mTvData[1].setText(projectJson.getString("project_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 오늘 날짜를 표시합니다.
		Calendar c = Calendar.getInstance();
		
		String week = getWeek(c);
		
		Date cur_date = c.getTime();
		
		SimpleDateFormat fmt ;
		// English shows a zero-padded year-month-day joined by dashes. Any other language,
		// including "korea", uses the Korean year, month and day markers. In both cases the
		// weekday from getWeek follows after a space.
		if(MainActivity.getInstance().typeLanguage.equals("english")){
			fmt = new SimpleDateFormat("yyyy-MM-dd");
		}else{
			fmt = new SimpleDateFormat("yyyy년 MM월 dd일");
		}
		
		mTvData[2].setText(fmt.format(cur_date) +" "+week);
	}
	
	private void requestRegister(){
		String project_name = mTvData[1].getText().toString(); //프로젝트명
		
		TNHttpMultiPartTask task = new TNHttpMultiPartTask(this);
		task.setOnHttpResultListener(this);
		ResWorkDailyRegister res  = new ResWorkDailyRegister();
		
		String token =pref.getPrefData(getResources().getString(R.string.TOKEN), "");
		String project_no = JsonUtil.getJsonString(projectJson, "project_no");
		
		// The Korean subject is the default; only the language "english" replaces it.
		String subject = "공사작업일지";
		if(MainActivity.getInstance().typeLanguage.equals("english")) subject = "Construction WorkDaily";
		
		String work_name = project_name;
		// Labels are sent as the settings hold them; the values come from the table.
		String group_label = JsonUtil.getJsonString(mSettingData, "group_label");
		// Values are joined in row order with "^^|^^", and an empty value becomes "#$null#$". For
		// example, two rows holding "pour" and nothing give "pour^^|^^#$null#$".
		String group_data = mTableView.getReqData();
		//첨부 파일은 null로 줍니다.
		String file_excel = null;
		
		// getReqData returns null only for a table without rows. In that case no request is made
		// and no progress dialog appears.
		if(group_data != null){
			res.setParameter(token, project_no, subject, work_name, group_label, group_data, file_excel);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, res);
		}
	}
	
	private void refreshLanguage(){
		// A language other than "korea" or "english" leaves the texts the layout already has.
		if(MainActivity.getInstance().typeLanguage.equals("korea")){  // 한국어
			tvTitle.setText("작업일지 작성");
			mBtnModi.setText("저장");
			mBtnCancel.setText("취소");
		}else if(MainActivity.getInstance().typeLanguage.equals("english")){	//영어
			tvTitle.setText("Write WorkDaily");
			mBtnModi.setText("Save");
			mBtnCancel.setText("Cancel");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel:
			finish();
			break;
			
		case R.id.btn_modi:
			requestRegister();
			break;
		}
	}

	@Override
	public void onHttpDebugEvent(String debug_msg) {
	}

	@Override
	public void onHttpNetSuccessEvent(BaseHttpResource[] o) {
		// The task hands back the array it was executed with, and only one resource is passed, so
		// o[0] is this request.
		if(o[0] instanceof ResWorkDailyRegister){
			ResWorkDailyRegister res = (ResWorkDailyRegister)o[0];
			// -1 is used when the reply has no code, so such a reply also leaves the screen open.
			int code = JsonUtil.getJsonInt(res.getParseData(), "code", -1);
			// Only code 200 closes the screen, as in WorkDiaryDetailActivity.
			if(code == 200){
				finish();
			}
		}
	}

	/**
	 * After a failed request the screen stays open, so Save can be tapped again.
	 */
	@Override
	public void onHttpNetFailEvent(int errorCode, String errorMsg) {
	}
}

package com.mirenia.sitepack.workdiary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevio.http.TNHttpMultiPartTask;
import com.quarevio.http.resource.BaseHttpResource;
import com.quarevio.http.resource.data.ResWorkDailyModify;
import com.quarevio.http.utils.JsonUtil;
import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.PrefUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공사작업일지의 상세 정보 입력 카테고리 클래스
 */
public class WorkDiaryDetailActivity extends RootActivity implements View.OnClickListener, TNHttpMultiPartTask.onHttpNetResultListener{

	private JSONObject projectJson;
	private JSONObject mRowInfo;
	private String strShare ="";
	private Toast toast;
	private String strId ="",strLanguage="";
	private PrefUtil pref;
	private String strUpdate="";
	private TextView tvTitle;
	private WorkWriteTableView mTableView;
	private LinearLayout mModifyComponent;
	private ImageView imgLeft,imgRight;
	private TextView[] mTvMenu = new TextView[3];
	private TextView[] mTvData = new TextView[3];
	private Button mBtnModi;
	private Button mBtnCancel;
	private boolean mModifyMode = false;
	
	//최초 클래스가 로드 될 때 실행됩니다.일반적으로 이 클래스에서 기본적인 변수 설정 및 기타 세팅을 진행합니다.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	//부모(Root)클래스의 onCreate메소드 호출 부모클래스로부터 상속한 변수등을 받아올수 있다.
		setContentView(R.layout.rocat_activity_detail_work_diary);		//상세정보의 레이아웃을 관리할 XML 파일, 이 XML을 연결하지 않으면 아무것도 내용을 표시 못함

		// Activity 전환시 넘어 온 데이터를 받습니다.
		try {
			projectJson = new JSONObject(getIntent().getStringExtra("json"));
			mRowInfo = new JSONObject(getIntent().getStringExtra("row_info"));
			strShare = getIntent().getStringExtra("share");
			mModifyMode = getIntent().getBooleanExtra("modify", false);
		} catch (JSONException e) {
			e.printStackTrace();
			
		}

		pref = new PrefUtil(this);							//환경설정 파일을 이용할 클래스를 세팅한다.	
		strId = pref.getPrefData(getResources().getString(R.string.PREF_USER_ID), "");			//현재 로그인된 유저의 아이디를 불러온다.
		strUpdate = pref.getPrefData(getResources().getString(R.string.PREF_UPDATE_DATE), "");	//유저정보의 마지막 수정일을 불러온다.
		// Taken from MainActivity rather than from the stored preference.
		strLanguage = MainActivity.getInstance().typeLanguage;	//유저가 선택한 컨텐츠의 표출 언어를 불러온다. (영문,한글)
		
        SLog.LogV(projectJson.toString());
		initLayout();		
		
		//화면에 출력된 컨텐츠를 설정 저장된 언어로 번역하는 메소드
		refreshLanguage();
	}
	
	private void initLayout(){
		//초기화할 View / Element 들을 설정한다.
		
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
		// The modify extra decides both whether the bottom buttons are shown and which row type
		// the table gets.
		if(mModifyMode) mModifyComponent.setVisibility(View.VISIBLE);
		else mModifyComponent.setVisibility(View.GONE);
		
		for (int i = 0; i < mTvMenu.length; i++) {
			// Views are found by name, tv_menu0..2 and tv_fix_data_0..2; the layout must define
			// all three of each, as both arrays hold three.
			mTvMenu[i]=((TextView) findViewById(getResources().getIdentifier("tv_menu"+i, "id", this.getPackageName())));
			mTvData[i]=(TextView) findViewById(getResources().getIdentifier("tv_fix_data_"+i, "id", this.getPackageName()));
		}

		//상세정보에서 표시될 항목에 대한 정보가 저장된 mRowInfo리스트로 부터 항목들을 배열에 가져옵니다.
		try {
			String _label = mRowInfo.getString("group_label");
			String _data = mRowInfo.getString("group_data");
 
			// 구분자로 나누어진 항목들을 각각 구분해서 저장합니다.
			String[] label = _label.split("\\^\\^\\|\\^\\^");
			String[] data = _data.split("\\^\\^\\|\\^\\^");
			SLog.LogD("" + Arrays.toString(data));
			
			// 항목이름과 항목값을 각각 같은 Index를 기준으로 표시합니다.
			for (int i = 0; i < label.length; i++) {
				// data is read at each label index, so it needs at least as many entries as label;
				// split drops trailing empty fields. "#$null#$", in any letter case, stands for an
				// empty value.
				if("#$null#$".equalsIgnoreCase(data[i])){
					if(mModifyMode) mTableView.addDetailRowView(label[i], "");
					else mTableView.addLabelRowView(label[i], "");
				}else{
					if(mModifyMode) mTableView.addDetailRowView(label[i], data[i]);
					else mTableView.addLabelRowView(label[i], data[i]);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//프로젝트 정보중 프로젝트명을 가져와 표시합니다.
		try {
			mTvData[1].setText(projectJson.getString("project_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String date_str = null;
		
		try {
			date_str = mRowInfo.getString("reg_date");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// 표시할 날짜 포멧 지정
		SimpleDateFormat plainFmt = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		
		try {
			// If parsing fails, the calendar keeps the current time, so today's date is shown and
			// sent.
			c.setTime(plainFmt.parse(date_str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		String week = getWeek(c);	// 날짜계산후 결과값을 반환
		
		Date cur_date = c.getTime();
		
		SimpleDateFormat fmt ;
		if(MainActivity.getInstance().typeLanguage.equals("english")){
			fmt = new SimpleDateFormat("yyyy-MM-dd");
		}else{
			fmt = new SimpleDateFormat("yyyy년 MM월 dd일");
		}
		
		// 표시될 날짜를 저장한다.
		mTvData[2].setText(fmt.format(cur_date) +" "+week);
		// The text is the localised date plus weekday; the tag keeps the plain yyyy-MM-dd value.
		mTvData[2].setTag(plainFmt.format(cur_date));
	}
	
	
	private void requestModify(){
		String project_name = mTvData[1].getText().toString(); //프로젝트명
		String date = mTvData[2].getTag().toString();	//날짜
		
		TNHttpMultiPartTask task = new TNHttpMultiPartTask(this);		//HTTPTask와 서버간 통신을 이용한다.
		task.setOnHttpResultListener(this);
		ResWorkDailyModify res  = new ResWorkDailyModify();
		
		String token =pref.getPrefData(getResources().getString(R.string.TOKEN), "");	//유저의 토큰값을 불러온다.
		String wd_idx = JsonUtil.getJsonString(mRowInfo, "wd_idx");		//작업일지의 고유 ID번호를 저장한다.
		
		String subject = "공사작업일지";		//서브젝트 각국언어로 수정
		if(MainActivity.getInstance().typeLanguage.equals("english")) subject = "Construction WorkDaily";
		
		String work_name = project_name;
		// Labels are resent as stored in the row; only the values come from the table.
		String group_label = JsonUtil.getJsonString(mRowInfo, "group_label");	//입력한 작업 일지 항목들의 Label(이름)값을 가져옵니다.
		
		//입력한 작업일지 항목들의 내용을 가져옵니다.
		String group_data = mTableView.getReqData();
		//첨부 파일은 null로 줍니다.
		String file_excel = null;
		
		// 값이 정상적으로 입력 및저장된 경우에 http 요청을 진행합니다.
		if(group_data != null){
			res.setParameter(token, wd_idx,subject,work_name,group_label,group_data,file_excel);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, res);
		}
	}
	
	
	private void refreshLanguage(){
		if(MainActivity.getInstance().typeLanguage.equals("korea")){  // 한국어
			tvTitle.setText("작업일지 상세보기");
		}else if(MainActivity.getInstance().typeLanguage.equals("english")){	//영어
			tvTitle.setText("WorkDaily Detail");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel:
			onCancelClick(v);
			break;
			
		case R.id.btn_modi:
			requestModify();
			break;
		}
	}
	
	private void onCancelClick(View v){
		finish();
	}

	@Override
	public void onHttpDebugEvent(String debug_msg) {
	}

	@Override
	public void onHttpNetSuccessEvent(BaseHttpResource[] o) {
		if(o[0] instanceof ResWorkDailyModify){
			ResWorkDailyModify res = (ResWorkDailyModify)o[0];
			int code = JsonUtil.getJsonInt(res.getParseData(), "code", -1);
			// Only code 200 closes the screen; other codes and network failures leave it open
			// without a message.
			if(code == 200){
				finish();
			}
		}
	}

	@Override
	public void onHttpNetFailEvent(int errorCode, String errorMsg) {
	}
}

/*
 * Lists a project's work-diary entries for a chosen year and month, and lets the user set the
 * project's progress in 20% steps with a memo, which is saved when the screen is left. The project
 * arrives as a JSON string extra held in projectJson. init copies its fields into the str* fields
 * that onSaveClick posts back. List lookup, write-settings read and delete each run through a
 * TNHttpMultiPartTask with this activity as listener, and onHttpNetSuccessEvent tells them apart
 * by resource type. mDataArray holds the listed rows plus a local "checked" flag, and is shared by
 * the adapter, delete, e-mail export and the add button.
 */
package com.mirenia.sitepack.workdiary;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.quarevio.http.TNHttpMultiPartTask;
import com.quarevio.http.resource.BaseHttpResource;
import com.quarevio.http.resource.data.ResWorkDailyDelete;
import com.quarevio.http.resource.data.ResWorkDailyList;
import com.quarevio.http.resource.data.ResWorkDailySettingRead;
import com.quarevio.http.utils.JsonUtil;
import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.popup.BaseDialog;
import com.mirenia.sitepack.popup.MsgDialog;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.util.UseUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click and HTTP result listener, so the same onClick and
 * onHttpNetSuccessEvent serve several views and requests.
 */
public class WorkDiaryListActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TNHttpMultiPartTask.onHttpNetResultListener {

	/**
	 * Request code for the write screen; onActivityResult does not tell codes apart and reloads
	 * the list for every result.
	 */
	private static final int REQUEST_WRITE = 34124;
	private static final int REQUEST_WORKDAILY_DETAIL = 34125;

	private ImageView imgLeft;
	private TextView tvTitle;

	private ImageView imgDelete;
	/**
	 * Five progress step images, where index i stands for (i + 1) * 20 percent.
	 */
	private ImageView imgPg[];
	private ImageView imgLine;
	private EditText etMemo;
	private TextView tvMemo;
	private ImageView imgSend;

	private TextView tvPercent;

	private String strId = "";

	/**
	 * Progress as a bare number without the percent sign, sent as "progress" on save.
	 */
	private String strPg = "";
	private String strPgMemo = "";

	/**
	 * Copied from projectJson in init and posted back unchanged by onSaveClick.
	 */
	private String strUpdate = "";
	private String strProjectNo = "";
	private String strAddress = "";
	private String strLat = "";
	private String strLng = "";
	private String strProjectName = "";
	private String strProjectMemo = "";

	/**
	 * Each holds the relation contacts joined with commas by init.
	 */
	private String strPersonName = "";
	private String strPersonPhone = "";
	private String strPersonEmail = "";
	private String strPersonMemo = "";

	private String strShareMember = "";
	/**
	 * "yes" makes the screen read-only: progress taps are ignored and the memo is shown as plain
	 * text.
	 */
	private String strShare = "";

	private JSONObject projectJson;

	private PrefUtil pref;
	private HttpConnecter connect;
	private Toast toast;

	private String strLanguage = "";
	/**
	 * Number of progress steps, which sets the size of imgPg and the loop bounds in init and
	 * setImagePg.
	 */
	private final int PROGRESS_SIZE = 5;

	private Button mBtnView;
	private ListView mListView;
	private FrameLayout mLayoutBtnAdd;
	private EditText mInputYear;
	private EditText mInputMonth;

	/**
	 * Four static labels found by the ids tv_label0 to tv_label3.
	 */
	private TextView[] mMenu = new TextView[4];
	private String[] LABEL_SAMPLE = {"LABEL0", "LABEL1", "LABEL2", "LABEL3", "LABEL4"};

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rocat_activity_list_work_diary);

		try {
			// If the JSON extra does not parse, the exception skips the next line, so strShare
			// keeps its empty default.
			projectJson = new JSONObject(getIntent().getStringExtra("json"));
			strShare = getIntent().getStringExtra("share");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		connect = new HttpConnecter();
		pref = new PrefUtil(this);
		strId = pref.getPrefData(getResources().getString(R.string.PREF_USER_ID), "");
		strUpdate = pref.getPrefData(getResources().getString(R.string.PREF_UPDATE_DATE), "");

		// Captured once here, but the other methods read MainActivity's typeLanguage again each
		// time.
		strLanguage = MainActivity.getInstance().typeLanguage;

		// The array must exist before init, which fills it with the step views.
		imgPg = new ImageView[PROGRESS_SIZE];

		SLog.LogV("" + projectJson.toString());

		// initLayout must run before init, because init sets text on tvTitle, mBtnView and mMenu,
		// which initLayout finds. Both must run before requestList, which reads the year and month
		// fields.
		initLayout();

		init();

		// default the search to the current year and month
		SimpleDateFormat cur_fmt = new SimpleDateFormat("yyyy-MM");
		Calendar c = Calendar.getInstance();
		// The yyyy-MM pattern gives a four-digit year and a two-digit month, which are split at
		// the dash into the two inputs.
		String[] cur_date = cur_fmt.format(c.getTime()).split("-");
		mInputYear.setText(cur_date[0]);
		mInputMonth.setText(cur_date[1]);

		requestList();
	}

	private void requestList() {
		// The success handler appends rows to mDataArray, so it is replaced first; otherwise each
		// lookup would duplicate rows. The adapter reads the field on every call, so it sees the
		// new array once it is notified.
		if (mDataArray != null) {
			mDataArray = null;
			mDataArray = new JSONArray();
			mAdapter.notifyDataSetChanged();
		}

		// The year is checked before the month, so only one toast shows. The list has already been
		// cleared above, so an empty field leaves the screen with no rows.
		if (mInputYear.getText().length() == 0) {
			if (MainActivity.getInstance().typeLanguage.equals("english")) {
				toast = Toast.makeText(this, "Input Year.", Toast.LENGTH_SHORT);
			} else {
				toast = Toast.makeText(this, "년도를 입력하세요.", Toast.LENGTH_SHORT);
			}
			toast.show();
		} else if (mInputMonth.getText().length() == 0) {
			if (MainActivity.getInstance().typeLanguage.equals("english")) {
				toast = Toast.makeText(this, "Input Month.", Toast.LENGTH_SHORT);
			} else {
				toast = Toast.makeText(this, "월을 입력하세요.", Toast.LENGTH_SHORT);
			}
			toast.show();
		} else {
			TNHttpMultiPartTask task = new TNHttpMultiPartTask(this);
			task.setOnHttpResultListener(this);
			ResWorkDailyList res = new ResWorkDailyList();
			try {

				String month = mInputMonth.getText().toString();
				// A single digit is zero-padded, so typing 3 sends month 03. The value is not
				// range-checked, so 13 is sent as is.
				if (month.length() == 1) {
					month = "0" + month;
				}
				String search_date = mInputYear.getText().toString() + "-" + month;
				// The list is asked for by project number, the stored login token and the
				// year-month string.
				res.setParameter(projectJson.getString("project_no"), pref.getPrefData(getResources().getString(R.string.TOKEN), ""), search_date);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Running on the thread-pool executor lets this request overlap other AsyncTasks
			// instead of queueing behind them.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, res);
		}
	}

	/**
	 * Saves the progress and memo before leaving. The screen closes when the save returns, whatever
	 * its outcome: on success with RESULT_OK and "resume" set to "yes", on a refusal after its message.
	 */
	@Override
	public void onBackPressed() {
		onSaveClick();
	}

	private void initLayout() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		imgLeft = (ImageView) findViewById(R.id.img_back);
		// The back image goes through onBackPressed so that the save runs before the screen
		// closes.
		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		imgDelete = (ImageView) findViewById(R.id.img_del);
		imgDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDeleteClick();
			}
		});
		imgDelete.setVisibility(View.VISIBLE);

		imgSend = (ImageView) findViewById(R.id.img_send);
		imgSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEmailSendClick();
			}
		});

		mBtnView = (Button) findViewById(R.id.btn_list);
		mBtnView.setOnClickListener(this);

		mLayoutBtnAdd = (FrameLayout) findViewById(R.id.component_add);
		mLayoutBtnAdd.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.list_view);
		// mAdapter is a field initializer, so it already exists when onCreate reaches this point.
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
		// The empty view is shown whenever the adapter count is zero, for example after a lookup
		// returns no rows.
		mListView.setEmptyView(tvEmpty);

		for (int i = 0; i < mMenu.length; i++) {
			// Looks the id up by name; a name missing from the layout gives id 0, and findViewById
			// then returns null.
			mMenu[i] = (TextView) findViewById(getResources().getIdentifier("tv_label" + i, "id", getPackageName()));
		}

		mInputYear = (EditText) findViewById(R.id.et_year);
		mInputMonth = (EditText) findViewById(R.id.et_month);
		// Lifting a finger clears the field for new input. Returning false lets the EditText still
		// take focus and show the keyboard.
		mInputYear.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					mInputYear.setText("");
				}
				return false;
			}
		});
		mInputMonth.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					mInputMonth.setText("");
				}
				return false;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
		SLog.LogD("");
	}

	@Override
	public void onClick(View v) {
		// Handles only the lookup button and the add area; the other views have their own
		// anonymous listeners.
		switch (v.getId()) {
			case R.id.btn_list:
				requestList();
				break;
			case R.id.component_add:
				onAddClick(v);
				break;
		}
	}

	private void onAddClick(View v) {
		// If a row dated today is already listed, add opens that entry for modification. Otherwise
		// it asks the server for write settings, and the success handler then opens the write
		// screen.
		int modi_position = checkWorkDaily();
		if (modi_position != -1) {

			try {
				JSONObject object = mDataArray.getJSONObject(modi_position);
				Intent intent = new Intent(this, WorkDiaryDetailActivity.class);
				intent.putExtra("json", projectJson.toString());
				// Share is "no" only when the project's user_no matches the stored user number.
				if (projectJson.getString("user_no").equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))) {
					intent.putExtra("share", "no");
				} else {
					intent.putExtra("share", "yes");
				}
				intent.putExtra("modify", true);
				intent.putExtra("row_info", object.toString());
				startActivityForResult(intent, REQUEST_WORKDAILY_DETAIL);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			requestRead();
		}
	}

	/**
	 * Compares the first ten characters of each row's reg_date with today's yyyy-MM-dd date and
	 * returns the last matching index, or -1. Only the looked-up month is loaded, so if another
	 * month is shown, today's row is not found.
	 */
	private int checkWorkDaily() {
		int modi_position = -1;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		String today_date = fmt.format(c.getTime());

		for (int i = 0; i < mDataArray.length(); i++) {
			try {
				// reg_date is expected to begin with a yyyy-MM-dd date; any time part after it is
				// ignored.
				String cur_date = mDataArray.getJSONObject(i).getString("reg_date").substring(0, 10);
				if (today_date.equalsIgnoreCase(cur_date)) {
					modi_position = i;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return modi_position;
	}

	/**
	 * Sends only the token; the reply is handled by the ResWorkDailySettingRead branch of
	 * onHttpNetSuccessEvent.
	 */
	private void requestRead() {
		TNHttpMultiPartTask task = new TNHttpMultiPartTask(this);
		task.setOnHttpResultListener(this);
		ResWorkDailySettingRead res = new ResWorkDailySettingRead();
		res.setParameter(pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, res);
	}

	/**
	 * Builds an ACTION_SEND_MULTIPLE intent whose stream list holds the single file at
	 * fileAndLocation, and shows a chooser. The result comes back under request code 123123.
	 */
	public void composeEmail(String[] addresses, String subject, String fileAndLocation) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, addresses);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		File file = new File(fileAndLocation);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.parse("file://" + file.getAbsolutePath()));
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		String chooser_title = "Send mail";
		// The chooser title stays English unless the language is "korea".
		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			chooser_title = "메일 보내기";
		}
		startActivityForResult(Intent.createChooser(emailIntent, chooser_title), 123123);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 123123 is only logged. Every result, cancelled ones included, then triggers
		// requestList, which replaces the rows and clears all checked flags.
		if (requestCode == 123123) {
			SLog.LogD("" + resultCode);
		}
		requestList();
	}

	protected void onEmailSendClick() {
		// True if at least one row has its checked flag set.
		boolean isSendChecked = false;
		for (int i = 0; i < mDataArray.length(); i++) {
			try {
				if (mDataArray.getJSONObject(i).getBoolean("checked")) {
					isSendChecked = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (!isSendChecked) {
			if (MainActivity.getInstance().typeLanguage.equals("english")) {
				Toast.makeText(this, "Choose your WorkDaily.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "작업 일지를 선택하세요.", Toast.LENGTH_SHORT).show();
			}
		} else {
			String project_name = null;
			try {
				project_name = projectJson.getString("project_name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (project_name != null) {
				// The task is handed the whole mDataArray, checked flags included, and reports a
				// file path or null through the listener.
				MakeExcelTask task = new MakeExcelTask(this, project_name);
				task.setOnMakeExcelResultListener(new MakeExcelTask.onMakeExcelResultListener() {
					@Override
					public void onMakeExcelResult(String path) {
						// A null path means no file was produced, so only a toast is shown and no
						// mail is composed.
						if (path == null) {
							if (MainActivity.getInstance().typeLanguage.equals("english")) {
								Toast.makeText(WorkDiaryListActivity.this, "Could not make the Excel file.", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(WorkDiaryListActivity.this, "엑셀 파일을 만들 수 없습니다.", Toast.LENGTH_SHORT).show();
							}
							return;
						}
						try {
							// Recipients are the project's relation_email entries, in array order.
							JSONArray relation_email = projectJson.getJSONArray("relation_email");
							String[] mailing_list = new String[relation_email.length()];
							for (int i = 0; i < relation_email.length(); i++) {
								mailing_list[i] = relation_email.getString(i);
							}
							// The subject is a fixed literal, and the attachment is the produced
							// file path.
							composeEmail(mailing_list, "제목", path);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDataArray);
			} else {
				// Shown when project_name could not be read from projectJson.
				Toast.makeText(this, "Project Name을 가져 올 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Uses the same at-least-one-checked test as the e-mail export, then asks for confirmation
	 * before deleting anything.
	 */
	protected void onDeleteClick() {
		boolean isSendChecked = false;
		for (int i = 0; i < mDataArray.length(); i++) {
			try {
				if (mDataArray.getJSONObject(i).getBoolean("checked")) {
					isSendChecked = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (!isSendChecked) {
			if (MainActivity.getInstance().typeLanguage.equals("english")) {
				Toast.makeText(this, "Choose your WorkDaily.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "작업 일지를 선택하세요.", Toast.LENGTH_SHORT).show();
			}
		} else {
			String message = "선택한 항목을 삭제하시겠습니까?";
			if (MainActivity.getInstance().typeLanguage.equals("english")) {
				message = "You want to remove the selected items?";
			}
			MsgDialog dialog = new MsgDialog(this, message);
			dialog.setOnResultListener(new BaseDialog.OnResultListener() {
				@Override
				public void onDialogResult(Dialog dialog, Object... obj) {
					// The dialog's first result value is a boolean that is true when the user
					// confirmed.
					boolean isOK = (boolean) obj[0];
					if (isOK) {
						requestDelete();
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Sends the wd_idx of every checked row in one request, for example rows with wd_idx 5 and 9
	 * give "5^^|^^9". On a 200 reply, the success handler reloads the list.
	 */
	protected void requestDelete() {
		TNHttpMultiPartTask task = new TNHttpMultiPartTask(this);
		task.setOnHttpResultListener(this);
		ResWorkDailyDelete res = new ResWorkDailyDelete();
		StringBuffer buff_str = new StringBuffer();
		for (int i = 0; i < mDataArray.length(); i++) {
			try {
				JSONObject obj = mDataArray.getJSONObject(i);
				if (obj.getBoolean("checked")) {
					// selected ids are joined with "^^|^^"
					if (buff_str.length() > 0) {
						buff_str.append("^^|^^");
					}
					buff_str.append(JsonUtil.getJsonString(obj, "wd_idx"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		res.setParameter(pref.getPrefData(getResources().getString(R.string.TOKEN), ""), buff_str.toString());
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, res);
	}

	private void onSaveClick() {

		// Strips the percent sign, so "60%" is sent as "60".
		strPg = tvPercent.getText().toString().replace("%", "");
		// A shared project's memo is shown in tvMemo, so it keeps the value read in init.
		if (!strShare.equals("yes")) {
			strPgMemo = etMemo.getText().toString();
		}

		// Posts the whole project record, not only progress, because every copied field from init
		// is sent along with the new progress and memo.
		RequestParams params = new RequestParams();

		params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
		params.put("project_name", strProjectName);
		params.put("project_address", strAddress);
		params.put("project_memo", strProjectMemo);
		params.put("relation_name", strPersonName);
		params.put("relation_ph", strPersonPhone);
		params.put("relation_email", strPersonEmail);
		params.put("relation_memo", strPersonMemo);
		params.put("progress", strPg);
		params.put("progress_memo", strPgMemo);
		params.put("project_no", strProjectNo);
		params.put("lat", strLat);
		params.put("lng", strLng);
		params.put("lng", strLng);
		params.put("shares", strShareMember);

		SLog.LogD("" + params.toString());

		// Shows the waiting message while the project-modify request runs, and calls back on
		// success, finish or failure.
		connect.httpConnectToProgress(this, getResources().getString(R.string.API_PROJECT_MODIFY), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {

			@Override
			public void onSuccess(JSONObject jsonObject) {

				CustomLog.d("onSuccess => " + jsonObject.toString());

				// Tells the caller through the "resume" extra that the project was changed.
				Intent intent = new Intent();
				intent.putExtra("resume", "yes");
				setResult(RESULT_OK, intent);

				finish();
			}

			@Override
			public void onConnectFinish() {
				finish();
			}

			@Override
			public void onFailure() {
				toast = Toast.makeText(WorkDiaryListActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
				toast.show();
			}
		});

	}

	/**
	 * Finds the progress views and wires their taps, restores progress and memo from projectJson,
	 * copies the project fields used by onSaveClick, and sets the language-specific labels.
	 */
	void init() {

		tvPercent = (TextView) findViewById(R.id.tv_percent);
		etMemo = (EditText) findViewById(R.id.et_memo);
		tvMemo = (TextView) findViewById(R.id.tv_memo);
		imgLine = (ImageView) findViewById(R.id.img_line);
		// For a shared project, adds a 15 dp bottom margin (converted to pixels) under the line
		// image, and swaps the memo editor for read-only text.
		if (strShare.equals("yes")) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgLine.getLayoutParams();
			params.bottomMargin = (int) UseUtil.convertDpToPixel(15, this);
			imgLine.setLayoutParams(params);

			etMemo.setVisibility(View.GONE);
			tvMemo.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < PROGRESS_SIZE; i++) {
			final int num = i;
			// Ids img_pg1 to img_pg5 map to indexes 0 to 4.
			int resId = getResources().getIdentifier("img_pg" + (num + 1), "id", getPackageName());
			imgPg[i] = (ImageView) findViewById(resId);
			imgPg[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping step num shows (num + 1) * 20 percent and selects steps 0 to num.
					// The first step also toggles: at 60%, tapping it drops to 20%, and at 20%,
					// tapping it clears to 0%.
					if (!strShare.equals("yes")) {
						if (num == 0)// 20%
						{
							if (imgPg[0].isSelected()) {
								if (imgPg[1].isSelected() || imgPg[2].isSelected() || imgPg[3].isSelected() || imgPg[4].isSelected()) {
									tvPercent.setText("20%");
									setImagePg(0);
								} else {
									tvPercent.setText("0%");
									imgPg[0].setSelected(false);
								}
							} else {
								tvPercent.setText("20%");
								setImagePg(0);
							}
						} else if (num == 1) // 40%
						{
							tvPercent.setText("40%");
							setImagePg(1);
						} else if (num == 2) {
							tvPercent.setText("60%");
							setImagePg(2);
						} else if (num == 3) {
							tvPercent.setText("80%");
							setImagePg(3);
						} else if (num == 4) {
							tvPercent.setText("100%");
							setImagePg(4);
						}
					}

				}
			});
		}

		try {
			// A JSON null comes back as the string "null" and is shown as 0. A value other than
			// 20, 40, 60, 80 or 100 selects no step but is still shown, for example "50%". An
			// empty string leaves tvPercent as laid out.
			strPg = projectJson.getString("progress");
			if (!strPg.equals("")) {
				CustomLog.d("strPg", "=> " + strPg);
				if (strPg.equals("null")) {
					strPg = "0";
				}

				if (strPg.equals("20")) {
					setImagePg(0);
				} else if (strPg.equals("40")) {
					setImagePg(1);
				} else if (strPg.equals("60")) {
					setImagePg(2);
				} else if (strPg.equals("80")) {
					setImagePg(3);
				} else if (strPg.equals("100")) {
					setImagePg(4);
				}
				tvPercent.setText(strPg + "%");
			}

			// All reads share one try, so a missing key stops the rest, and the later fields keep
			// their empty defaults, which onSaveClick then posts.
			strPgMemo = projectJson.getString("progress_memo");
			if (!strPgMemo.equals("")) {
				if (strPgMemo.equals("null")) {
					strPgMemo = "";
				}
				if (strShare.equals("yes")) {
					tvMemo.setText(strPgMemo);
				} else {
					etMemo.setText(strPgMemo);
				}
			}

			strProjectNo = projectJson.getString("project_no");
			strAddress = projectJson.getString("project_address");
			strLat = projectJson.getString("lat");
			strLng = projectJson.getString("lng");
			strProjectName = projectJson.getString("project_name");
			strProjectMemo = projectJson.getString("project_memo");
			// share_info is sent back as "shares"; a JSON null is turned into an empty string.
			strShareMember = projectJson.getString("share_info");
			if (strShareMember.equals("null")) {
				strShareMember = "";
			}

			// relation list
			JSONArray nameArray = projectJson.getJSONArray("relation_name");
			JSONArray phoneArray = projectJson.getJSONArray("relation_ph");
			JSONArray emailArray = projectJson.getJSONArray("relation_email");
			JSONArray memoArray = projectJson.getJSONArray("relation_memo");
			// Joins entries with commas, so names A and B become "A,B". The other three arrays are
			// indexed by the name array's length, and a shorter one throws and ends the loop.
			for (int i = 0; i < nameArray.length(); i++) {
				if (i == 0) {
					strPersonName = nameArray.getString(i);
					strPersonPhone = phoneArray.getString(i);
					strPersonEmail = emailArray.getString(i);
					strPersonMemo = memoArray.getString(i);
				} else {
					strPersonName = strPersonName + "," + nameArray.getString(i);
					strPersonPhone = strPersonPhone + "," + phoneArray.getString(i);
					strPersonEmail = strPersonEmail + "," + emailArray.getString(i);
					strPersonMemo = strPersonMemo + "," + memoArray.getString(i);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Labels are only set for "korea" or "english"; any other value keeps the layout's text.
		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			tvTitle.setText("작업일지");
			etMemo.setHint("진행 상황을 입력해 주세요.");
			mBtnView.setText("조회");
			mMenu[0].setText("진행률 설정");
			mMenu[1].setText("작업일지 작성");
			mMenu[2].setText("년");
			mMenu[3].setText("월");
		} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			tvTitle.setText("WorkDaily");
			etMemo.setHint("Set progress");
			mBtnView.setText("Lookup");
			mMenu[0].setText("Setup Progress");
			mMenu[1].setText("Write WorkDaily");
			mMenu[2].setText("Year");
			mMenu[3].setText("Month");
		}
	}

	/**
	 * Selects steps 0 to num and clears the rest, so num 2 selects the first three steps, which is
	 * 60%.
	 */
	void setImagePg(int num) {

		for (int i = 0; i < PROGRESS_SIZE; i++) {
			if (num >= i) {
				imgPg[i].setSelected(true);
			} else {
				imgPg[i].setSelected(false);
			}
		}
	}

	/**
	 * Rows from the list API, each given a "checked" boolean on arrival. requestList swaps in a
	 * new array before each lookup.
	 */
	private JSONArray mDataArray = new JSONArray();
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// Reads the field on each call, so a replaced array is seen after
			// notifyDataSetChanged.
			return mDataArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row; callers read mDataArray directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			SHolder holder;
			// The holder is stored as the row view's tag, so a recycled row reuses it instead of
			// being set up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(WorkDiaryListActivity.this).inflate(R.layout.rocat_activity_list_work_diary_row, null);
				holder = new SHolder();
				holder.saveID(R.id.img_check0, convertView);
				holder.saveID(R.id.et_label_name, convertView);
				convertView.setTag(holder);
			} else {
				holder = (SHolder) convertView.getTag();
			}
			final ImageView iv_checked = (ImageView) holder.findViewById(R.id.img_check0);
			final TextView tv_date = (TextView) holder.findViewById(R.id.et_label_name);

			try {
				final JSONObject obj = mDataArray.getJSONObject(position);
				boolean checked = obj.getBoolean("checked");
				tv_date.setText(obj.getString("reg_date").substring(0, 10));
				if (checked) {
					iv_checked.setSelected(true);
				} else {
					iv_checked.setSelected(false);
				}

				// Listeners are set on every bind so they capture the current position and row
				// object. The toggle writes the new flag back into that row.
				iv_checked.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						iv_checked.setSelected(!iv_checked.isSelected());
						try {
							obj.put("checked", iv_checked.isSelected());
							mDataArray.put(position, obj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				// Tapping the date opens the detail screen with modify false, while the add path
				// passes true for today's row.
				tv_date.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							JSONObject object = mDataArray.getJSONObject(position);
							Intent intent = new Intent(WorkDiaryListActivity.this, WorkDiaryDetailActivity.class);
							intent.putExtra("json", projectJson.toString());
							intent.putExtra("modify", false);
							try {
								if (projectJson.getString("user_no").equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))) {
									intent.putExtra("share", "no");
								} else {
									intent.putExtra("share", "yes");
								}
							} catch (Resources.NotFoundException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							intent.putExtra("row_info", object.toString());
							startActivityForResult(intent, REQUEST_WORKDAILY_DETAIL);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};

	@Override
	public void onHttpNetSuccessEvent(BaseHttpResource[] o) {
		// Each branch handles one request kind, chosen by the resource's class.
		if (o[0] instanceof ResWorkDailyList) {
			ResWorkDailyList res = (ResWorkDailyList) o[0];
			JSONObject res_obj = res.getParseData();
			SLog.LogD(res_obj.toString());
			// Only code 200 fills the list; any other code leaves it as requestList cleared it.
			if (JsonUtil.getJsonInt(res_obj, "code", -1) == 200) {
				JSONObject data_obj = JsonUtil.getJsonObject(res_obj, "data");
				JSONArray list_data_obj = JsonUtil.getJsonArray(data_obj, "list_data");
				// Loops list_count times, not over list_data's length. A missing item throws, is
				// caught, and the loop goes on with the next index.
				int count = JsonUtil.getJsonInt(data_obj, "list_count", 0);
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						try {
							JSONObject value = list_data_obj.getJSONObject(i);
							value.put("checked", false);
							mDataArray.put(value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
		if (o[0] instanceof ResWorkDailySettingRead) {
			ResWorkDailySettingRead res = (ResWorkDailySettingRead) o[0];
			JSONObject res_obj = res.getParseData();
			// On 200, opens the write screen with the settings payload as "set_data" and the same
			// ownership-based share flag.
			if (JsonUtil.getJsonInt(res_obj, "code", -1) == 200) {
				JSONObject data_obj = JsonUtil.getJsonObject(res_obj, "data");

				Intent intent = new Intent(this, WorkDiaryWriteActivity.class);
				intent.putExtra("json", projectJson.toString());
				intent.putExtra("set_data", data_obj.toString());
				try {
					if (projectJson.getString("user_no").equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))) {
						intent.putExtra("share", "no");
					} else {
						intent.putExtra("share", "yes");
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivityForResult(intent, REQUEST_WRITE);
			}
			SLog.LogD(res_obj.toString());
		}
		if (o[0] instanceof ResWorkDailyDelete) {
			ResWorkDailyDelete res = (ResWorkDailyDelete) o[0];
			// A successful delete reloads the month, so the removed rows disappear and all checks
			// are cleared.
			if (JsonUtil.getJsonInt(res.getParseData(), "code", -1) == 200) {
				requestList();
			}
		}
	}

	@Override
	public void onHttpNetFailEvent(int errorCode, String errorMsg) {}

	@Override
	public void onHttpDebugEvent(String debug_msg) {}

}

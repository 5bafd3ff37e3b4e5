/*
 * Shows a list of projects, fetched from the project-list API with the stored token, in a
 * pull-to-refresh list. onCreate reads the language and cash-user preferences, builds the views,
 * header and adapter in init, starts the Bluetooth service and then calls setData. onResume
 * schedules another load 500 ms later, so a fresh start loads twice. setData, the pull refresh and
 * setResume all fill the shared array of JSONObject rows, which the adapter's row builder reads by
 * position, and a notifyDataSetChanged call redraws it. Taps on rows and their parts open other
 * screens, some for a result that onActivityResult handles.
 */
package com.mirenia.sitepack;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mirenia.sitepack.adapter.JsonArrayAdapter;
import com.mirenia.sitepack.adapter.JsonArrayAdapter.CustomJsonListView;
import com.mirenia.sitepack.popup.PlanListPopup;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.FontUtil;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.HttpConnecter.onHttpConnectStatusChager;
import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.util.UseUtil;
import com.mirenia.sitepack.util.ViewUtility;
import com.mirenia.sitepack.workdiary.WorkDiaryListActivity;

import java.util.ArrayList;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class MainActivity extends RootActivity {
	/**
	 * Request code for SettingActivity; onActivityResult rebuilds the list header when this
	 * returns RESULT_OK.
	 */
	public final static int SETTING_CALL = 2222;
	/**
	 * One request code shared by the add, edit, share and work-diary launches, so onActivityResult
	 * cannot tell them apart.
	 */
	public final static int ADD_PROJECT = 2223;
	/**
	 * Public and static; onCreate sets it to the image loader's singleton and initialises it with
	 * a default configuration.
	 */
	public static ImageLoader mImageLoader = null;
	
	LinearLayout layoutSpace, layoutBody, rootView;
	TextView tvTitle;
	ImageView imgMenu, imgPic;
	PullToRefreshListView list;
	JsonArrayAdapter adapter;
	HttpConnecter connect;
	Typeface typeFaceNormal, typeFaceBold;
	PrefUtil pref;
	View viewHeader;
	Toast toast;
	/**
	 * Returns the instance field, which onCreate sets to the running activity; only while it is
	 * null does this construct one itself.
	 */
	public static synchronized MainActivity getInstance(){
		if(instance == null){
			instance = new MainActivity();
		}
		return instance;
	}
	public static MainActivity instance;
	/**
	 * The branches below know only "korea" and "english"; any other value leaves the localised
	 * texts unset. The default is "korea" when no preference is saved.
	 */
	public String typeLanguage = "";
	/**
	 * Read from preferences with default "N"; this class only logs it.
	 */
	public String strCashUser = "";
	/**
	 * Rows the adapter draws, one JSONObject per project; each load clears and refills it.
	 */
	ArrayList<JSONObject> array = new ArrayList<JSONObject>();
	/**
	 * True for 2 seconds after a first back press; see onBackPressed.
	 */
	boolean finishCheck = false;
	/**
	 * Double-tap guard for the add-project header: set on tap, cleared 500 ms later, so a second
	 * tap in that window starts no second screen.
	 */
	boolean addCheck = false;
	boolean moreLock = false;
	int pageCount = 1;
	
	public BluetoothAdapter mBluetoothAdapter;
    public String mDeviceAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		instance = this;
		
		pref = new PrefUtil(MainActivity.this);
		connect = new HttpConnecter();
		
		typeLanguage = pref.getPrefData(getResources().getString(R.string.PREF_LANGUAGE), "korea");
		strCashUser = pref.getPrefData(getResources().getString(R.string.PREF_CASH_USER), "N");
		CustomLog.d("strCashUser => " + strCashUser);
		
		// init must run before setData and before onResume, because it creates list and adapter,
		// which the load callbacks and onResume use.
		init();
		
		startBluetoothService();
		
		// Shows the progress view over layoutBody; setData's onConnectFinish hides it again.
		setVisiblePg(true, layoutBody);
		setData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		setResume();
		
		// Redraws the current rows at once; the reload that setResume schedules comes later.
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only SETTING_CALL and ADD_PROJECT are handled; any other request code does nothing.
		switch (requestCode) {
		case SETTING_CALL:
			if(resultCode == RESULT_OK){
				// A RESULT_OK from settings must carry data with a "language" extra, as it is read
				// without a null check.
				String language = data.getStringExtra("language");
				
				// The header is removed and inflated anew rather than edited, then added back at
				// the end of this case.
				list.getRefreshableView().removeHeaderView(viewHeader);
				viewHeader = ViewUtility.inflateView(R.layout.item_main_list_header, MainActivity.this);
				TextView tvName = (TextView) viewHeader.findViewById(R.id.tv_title);
				LinearLayout layoutAddProject = (LinearLayout) viewHeader.findViewById(R.id.layout_add_project);
				
				tvName.setTypeface(typeFaceNormal);
				
				// Same double-tap guard as the header listener set in init.
				layoutAddProject.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!addCheck){
							addCheck = true;
							Intent intent = new Intent(MainActivity.this, AddProjectActivity.class);
							startActivityForResult(intent, ADD_PROJECT);
							
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									addCheck = false;
								}
							}, 500);
						}
					}
				});
				
				// With an unchanged language only the text is reset; otherwise typeLanguage takes
				// the new value, which later row binds read for labels and date prefixes. Example:
				// "english" returned while typeLanguage is "korea" sets typeLanguage to "english"
				// and the header to "New Project".
				if(language.equals(typeLanguage)){
					if(typeLanguage.equals("korea")){
						tvName.setText("새 프로젝트");
					}else if(typeLanguage.equals("english")){
						tvName.setText("New Project");
					}
				}else{
					if(language.equals("korea")){
						typeLanguage = "korea";
						tvName.setText("새 프로젝트");
						
					}else if(language.equals("english")){
						typeLanguage = "english";
						tvName.setText("New Project");
					}
				}
				list.getRefreshableView().addHeaderView(viewHeader);
				
				// Rebinds visible rows so their labels switch to the new language.
				adapter.notifyDataSetChanged();
			}
			break;
		case ADD_PROJECT:
			if(resultCode == RESULT_OK){
				String resume = data.getStringExtra("resume");
				if(resume.equals("yes")){
					
				}
			}
			break;
		}
	}
	/**
	 * Shows the progress view at once, then after 500 ms empties the rows and reloads them through
	 * setData, whose onConnectFinish hides the progress view.
	 */
	public void setResume(){
		setVisiblePg(true, layoutBody);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The old rows are dropped at once; setData's answer replaces them in any case.
				array.clear();
				setData();
			}
		}, 500);
	}
	
	void init(){
		typeFaceNormal = FontUtil.getInstance().getNanumGothNormal(MainActivity.this);
		typeFaceBold = FontUtil.getInstance().getNanumGothBold(MainActivity.this);
		
		rootView = (LinearLayout) findViewById(R.id.rootview);
		// setPgView receives rootView before any setVisiblePg call.
		setPgView(rootView);
		
		layoutBody = (LinearLayout) findViewById(R.id.layout_body);
		layoutSpace = (LinearLayout) findViewById(R.id.layout_space);
		
		imgPic = (ImageView) findViewById(R.id.img_pic);
		imgPic.setVisibility(View.VISIBLE);
		imgPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, PinImageActivity.class);
				// PinImageActivity opens in "main" mode with every identifier extra empty.
				intent.putExtra("url", "");
				intent.putExtra("floorplan_no", "");
				intent.putExtra("project_no", "");
				intent.putExtra("user_no", "");
				intent.putExtra("type", "main");
				startActivity(intent);
			}
		});
		
		imgMenu = (ImageView) findViewById(R.id.img_setting);
		imgMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, SettingActivity.class);
					// The result arrives in onActivityResult under SETTING_CALL.
					startActivityForResult(intent, SETTING_CALL);
				}
		});
		list = (PullToRefreshListView) findViewById(R.id.listview);
		list.getRefreshableView().setDivider(null);
		list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The request is sent only 2 seconds after the pull, so the refresh indicator
				// stays up at least that long.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						RequestParams param = new RequestParams();
						param.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
						
						connect.httpConnectToNormal(MainActivity.this, getResources().getString(R.string.API_PROJECT_LIST) , param, new onHttpConnectStatusChager() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								try {
									CustomLog.e("onSuccess  jsonObject = > " + jsonObject.toString());
									JSONArray json = jsonObject.getJSONArray("data");
									// Unlike setData, this path toggles only layoutSpace and
									// leaves the redraw and the end of the refresh to
									// onConnectFinish.
									array.clear();
									for(int i=0; i<json.length(); i++){
										array.add(json.getJSONObject(i));
									}
									// The empty-state view shows only for a zero-length "data"
									// array.
									layoutSpace.setVisibility(json.length() == 0 ? View.VISIBLE : View.GONE);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void onFailure() {
								// Shows the text held in HttpConnecter.strMessage; the current
								// rows are kept.
								toast = Toast.makeText(MainActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
								toast.show();
							}
							
							@Override
							public void onConnectFinish() {
								adapter.notifyDataSetChanged();
								// Ends the pull state; the list shows its refresh indicator until
								// this runs.
								list.onRefreshComplete();
							}
						});
					}
				}, 2000);
			}
		});
		list.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
			
		});
		// Header row that opens AddProjectActivity; its label follows typeLanguage, and any other
		// value keeps the layout's own text.
		viewHeader = ViewUtility.inflateView(R.layout.item_main_list_header, MainActivity.this);
		LinearLayout layoutAddProject = (LinearLayout) viewHeader.findViewById(R.id.layout_add_project);
		TextView tvName = (TextView) viewHeader.findViewById(R.id.tv_title);
		if(typeLanguage.equals("korea")){
			tvName.setText("새 프로젝트");
		}else if(typeLanguage.equals("english")){
			tvName.setText("New Project");
		}
		tvName.setTypeface(typeFaceNormal);
		
		layoutAddProject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!addCheck){
					addCheck = true;
					Intent intent = new Intent(MainActivity.this, AddProjectActivity.class);
					startActivityForResult(intent, ADD_PROJECT);
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							addCheck = false;
						}
					}, 500);
				}
			}
		});
		
		// With a header present, ListView wraps the adapter, so the positions getView receives
		// still index array from 0.
		list.getRefreshableView().addHeaderView(viewHeader);
		
		// setAdapter both assigns the field and returns it.
		adapter = setAdapter();
		list.setAdapter(adapter);
	}
	/**
	 * Posts the stored token to the project-list API and on success swaps array's contents for the
	 * returned "data" entries. list is made visible either way, and layoutSpace shows only when
	 * there are none; an answer with three entries hides layoutSpace and adds three rows.
	 * onConnectFinish hides the progress view that onCreate or setResume showed.
	 */
	void setData(){
		RequestParams params = new RequestParams();
		params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
		
		connect.httpConnectToNormal(MainActivity.this, getResources().getString(R.string.API_PROJECT_LIST), params, new onHttpConnectStatusChager() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					CustomLog.e("onSuccess  jsonObject = > " + jsonObject.toString());
					JSONArray json = jsonObject.getJSONArray("data");
					// Each answer replaces the rows, so a slower earlier load cannot add them twice.
					array.clear();
					if(json.length() == 0){
						list.setVisibility(View.VISIBLE);
						layoutSpace.setVisibility(View.VISIBLE);
					}else{
						list.setVisibility(View.VISIBLE);
						layoutSpace.setVisibility(View.GONE);
						for(int i=0; i<json.length(); i++){
							array.add(json.getJSONObject(i));
						}
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// If "data" is missing the old rows stay, as the clear has not run yet; an
					// error inside the loop keeps the rows already added.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure() {
				toast = Toast.makeText(MainActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
				toast.show();
			}
			
			@Override
			public void onConnectFinish() {
				// Hides the progress view shown before the load.
				setVisiblePg(false, layoutBody);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Builds the JsonArrayAdapter over the shared array, with a row builder that uses the
	 * ViewHolder pattern: views are inflated and looked up only when convertView is null, then
	 * each bind sets typefaces, texts, visibility and listeners again. Rows are recycled, so any
	 * view a branch changes needs its other outcome set too, or an earlier project's state stays
	 * on screen.
	 */
	private JsonArrayAdapter setAdapter(){
		adapter = new JsonArrayAdapter(MainActivity.this, array, 
				new CustomJsonListView() {
					@Override
					public View listLayout(int position, View convertView, ViewGroup parent) {
						// Reads the project for this row from array by position.
						final JSONObject json = array.get(position);
						ViewHolder holder = null;
						if (convertView == null) {
							holder = new ViewHolder();
							convertView = ViewUtility.inflateView(R.layout.item_main_list, MainActivity.this);
							
							holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
							holder.tvStartDate = (TextView) convertView.findViewById(R.id.tv_start_date);
							holder.tvEditDate = (TextView) convertView.findViewById(R.id.tv_edit_date);
							holder.tvBody = (TextView) convertView.findViewById(R.id.tv_body);
							holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
							holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
							holder.tvPlanCount = (TextView) convertView.findViewById(R.id.tv_count);
							holder.tvStatusMenu = (TextView) convertView.findViewById(R.id.tv_status_menu);
							holder.tvCountMenu = (TextView) convertView.findViewById(R.id.tv_count_menu);

							holder.imgEdit = (ImageView) convertView.findViewById(R.id.img_edit);
							holder.imgStatus = (ImageView) convertView.findViewById(R.id.img_status);
							holder.imgShare = (ImageView) convertView.findViewById(R.id.img_share);
							
							holder.layoutAddress = (LinearLayout) convertView.findViewById(R.id.layout_address);
							holder.layoutBody = (LinearLayout) convertView.findViewById(R.id.layout_body);
							holder.layoutStatus = (LinearLayout) convertView.findViewById(R.id.layout_status);
							holder.layoutPlan = (LinearLayout) convertView.findViewById(R.id.layout_plan);
							
							// Stored as the tag so a recycled view skips the findViewById lookups.
							convertView.setTag(holder);
						}else{
							holder = (ViewHolder) convertView.getTag();
						}
						
						holder.tvTitle.setTypeface(typeFaceBold);
						holder.tvStartDate.setTypeface(typeFaceNormal);
						holder.tvEditDate.setTypeface(typeFaceNormal);
						holder.tvPlanCount.setTypeface(typeFaceNormal);
						holder.tvStatus.setTypeface(typeFaceNormal);
						holder.tvAddress.setTypeface(typeFaceNormal);
						holder.tvBody.setTypeface(typeFaceNormal);
						holder.tvStatusMenu.setTypeface(typeFaceNormal);
						holder.tvCountMenu.setTypeface(typeFaceNormal);
						
						// Any missing key throws JSONException, which is logged, and the rest of
						// the row is left as it was.
						try {
							final String strTitle = json.getString("project_name");
							String strSdate = json.getString("created_at");
							String strEdate = json.getString("updated_at");
							String strBody = json.getString("project_memo");
							json.getString("project_address");
							String strStatus = json.getString("progress");
							String strPlanCount = json.getString("floorplan_cnt");
							final String strProjectNo = json.getString("project_no");
							String strShare = json.getString("share_info");
							final String strUserNo = json.getString("user_no");
							
							// A project whose user_no differs from the stored PREF_USER_NO belongs
							// to another user: the edit icon is hidden and the share icon opens
							// EditProjectActivity in "share" mode.
							if(!strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))){
								holder.imgEdit.setVisibility(View.GONE);
								holder.imgShare.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if(!strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))){
											Intent intent = new Intent(MainActivity.this, EditProjectActivity.class);
											intent.putExtra("json", json.toString());
											intent.putExtra("type", "share");
											startActivityForResult(intent, ADD_PROJECT);
										}
									}
								});
							}else{
								holder.imgEdit.setVisibility(View.VISIBLE);
								// A recycled row may still carry another project's share listener;
								// an icon with none lets the tap through to the row.
								holder.imgShare.setOnClickListener(null);
								holder.imgShare.setClickable(false);
							}
							
							// JSONObject.getString gives the text "null" for a JSON null, so both
							// that and an empty string hide the share icon.
							if(strShare.equals("") || strShare.equals("null")){
								holder.imgShare.setVisibility(View.GONE);
							}else{
								holder.imgShare.setVisibility(View.VISIBLE);
							}
							
							// Column labels follow typeLanguage; any other value keeps whatever
							// the recycled row last showed.
							if(typeLanguage.equals("korea")){
								holder.tvStatusMenu.setText("공사현황");
								holder.tvCountMenu.setText("도면");
							}else if(typeLanguage.equals("english")){
								holder.tvStatusMenu.setText("Corporation Status");
								holder.tvCountMenu.setText("Plan");
							}
							
							// An empty project name shows a fixed Korean placeholder in either
							// language.
							if(strTitle.equals("")){
								holder.tvTitle.setText("제목미정");
							}else{
								holder.tvTitle.setText(strTitle);
							}
							
							// Keeps the first 10 characters and turns dashes into dots, so
							// "yyyy-MM-dd..." becomes "yyyy.MM.dd"; substring needs at least 10
							// characters.
							if(!strSdate.equals("")){
								strSdate = strSdate.substring(0, 10);
								strSdate = strSdate.replace("-", ".");
								
								if(typeLanguage.equals("korea")){
									// The prefix is drawn at 13dp converted to pixels; the span 0
									// to 3 covers the two-letter Korean prefix and its space.
									int size = (int) UseUtil.convertDpToPixel(13, MainActivity.this);
									
									SpannableStringBuilder builder=new SpannableStringBuilder("시작 "+ strSdate);
									AbsoluteSizeSpan sizeSpan=new AbsoluteSizeSpan(size);
									builder.setSpan(sizeSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									holder.tvStartDate.setText(builder);
								}else if(typeLanguage.equals("english")){
									// English uses 15dp over "Start ", whose 6 characters match
									// the span end.
									int size = (int) UseUtil.convertDpToPixel(15, MainActivity.this);
									
									SpannableStringBuilder builder=new SpannableStringBuilder("Start "+ strSdate);
									AbsoluteSizeSpan sizeSpan=new AbsoluteSizeSpan(size);
									builder.setSpan(sizeSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									holder.tvStartDate.setText(builder);
								}
							}
							
							if(!strEdate.equals("")){
								strEdate = strEdate.substring(0, 10);
								strEdate = strEdate.replace("-", ".");
								
								if(typeLanguage.equals("korea")){
									int size = (int) UseUtil.convertDpToPixel(13, MainActivity.this);
									
									SpannableStringBuilder builder=new SpannableStringBuilder("수정 "+ strEdate);
									AbsoluteSizeSpan sizeSpan=new AbsoluteSizeSpan(size);
									builder.setSpan(sizeSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									holder.tvEditDate.setText(builder);
								}else if(typeLanguage.equals("english")){
									int size = (int) UseUtil.convertDpToPixel(15, MainActivity.this);
									
									// "Edit " is 5 characters, matching the span end of 5.
									SpannableStringBuilder builder=new SpannableStringBuilder("Edit "+ strEdate);
									AbsoluteSizeSpan sizeSpan=new AbsoluteSizeSpan(size);
									builder.setSpan(sizeSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									holder.tvEditDate.setText(builder);
								}
							}
							
							// Progress is shown as a percentage, "0%" when empty; "45" becomes
							// "45%".
							if(strStatus.equals("")){
								holder.tvStatus.setText("0%");
							}else{
								holder.tvStatus.setText(strStatus + "%");
							}
							if(strPlanCount.equals("")){
								holder.tvPlanCount.setText("0");
							}else{
								holder.tvPlanCount.setText(strPlanCount);
							}

							// The memo row shows only for the user's own projects with a non-empty
							// memo; other projects get the text but keep it hidden.
							if(strBody.equals("")){
								holder.layoutBody.setVisibility(View.GONE);
							}else{
								if(!strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))){
									holder.layoutBody.setVisibility(View.GONE);
									holder.tvBody.setText(strBody);
								}else{
									holder.layoutBody.setVisibility(View.VISIBLE);
									holder.tvBody.setText(strBody);
								}
							}
							
							// The address row is hidden in every case.
							holder.layoutAddress.setVisibility(View.GONE);
							
							// The work diary gets share "no" for the user's own project and "yes"
							// otherwise, compared at tap time with the stored user number.
							holder.layoutStatus.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MainActivity.this, WorkDiaryListActivity.class);
									intent.putExtra("json", json.toString());
									
									if(strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))){
										intent.putExtra("share", "no");
									}else{
										intent.putExtra("share", "yes");
									}
									
									startActivityForResult(intent, ADD_PROJECT);
								}
							});
							// The floor-plan popup receives the project and owner numbers.
							holder.layoutPlan.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MainActivity.this, PlanListPopup.class);
									intent.putExtra("project_no", strProjectNo);
									intent.putExtra("user_no", strUserNo);
									
									startActivity(intent);
								}
							});
							holder.imgEdit.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MainActivity.this, EditProjectActivity.class);
									intent.putExtra("json", json.toString());
									startActivityForResult(intent, ADD_PROJECT);
								}
							});
							// A tap elsewhere on the row opens PlanListActivity; each bind
							// replaces this listener, so a recycled row opens the project it now
							// shows.
							convertView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(MainActivity.this, PlanListActivity.class);
									intent.putExtra("project_no", strProjectNo);
									intent.putExtra("project_name", strTitle);
									intent.putExtra("user_no", strUserNo);
									startActivity(intent);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						return convertView;
					}
		});
		
		return adapter;
	}
	
	/**
	 * Child views of one item_main_list row, kept as that row's tag.
	 */
	class ViewHolder{
		TextView tvTitle, tvStartDate, tvEditDate, tvBody, tvAddress, tvStatus, tvPlanCount, tvStatusMenu, tvCountMenu;
		ImageView imgEdit, imgStatus, imgShare;
		LinearLayout layoutAddress, layoutBody, layoutStatus, layoutPlan;
	}
	
	/**
	 * Needs two presses within 2 seconds to leave: the first shows a toast and sets finishCheck, a
	 * Handler clears it after 2000 ms, and only a press while it is set reaches
	 * super.onBackPressed.
	 */
	@Override
	public void onBackPressed() {
		if(!finishCheck){
			Toast.makeText(MainActivity.this, "뒤로 버튼을 한 번 더 누르시면 종료됩니다", Toast.LENGTH_SHORT).show();
			finishCheck = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finishCheck = false;
				}
			}, 2000);
		}else{
			super.onBackPressed();
		}
	}
	
	public void startBluetoothService() {
		try {
			// Kept in the public mDeviceAddress field as well as passed in the intent.
			mDeviceAddress = pref.getPrefData(getResources().getString(R.string.PREF_BLUETOOTH_ADDRESS), "");


			// The service is selected by action string within this package (an implicit service
			// intent is refused when targeting API 21 or later, and always by Robolectric). The address
			// is empty when no device is saved. Any exception is caught and logged, so onCreate continues.
			Intent intent = new Intent("com.sitepack.ble.service");
			intent.setPackage(getPackageName());
			intent.putExtra("address", mDeviceAddress);
			startService(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}

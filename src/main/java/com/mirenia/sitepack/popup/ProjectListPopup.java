/*
 * Shows a dialog-style screen that loads the user's projects from the server and lists them as
 * groups, with each project's floor plans as children; tapping a floor plan hands its details back
 * to the calling screen as the activity result. onCreate sets up the window, then init wires the
 * views and binds the adapter to the shared array and childArray lists, and setData fills those
 * same lists from the response and refreshes the adapter. The two lists stay index-aligned: entry
 * i of childArray holds the floor plans of project i in array.
 */
package com.mirenia.sitepack.popup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.adapter.BaseExpandableAdapter;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.FontUtil;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectListPopup extends RootActivity {

	PrefUtil pref;
	
	TextView tvSpace,tvTitle;
	
	ImageView imgClose;
	
	ExpandableListView list;
	
	ArrayList<JSONObject> array = new ArrayList<JSONObject>();
	ArrayList<ArrayList<JSONObject>> childArray = new ArrayList<ArrayList<JSONObject>>();
	BaseExpandableAdapter adapter;
	
	Toast toast;
	
	LinearLayout layoutBody;
	ProgressBar pg;
	Typeface typeFaceNormal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, and the transparent background
		// lets the layout's own shape show as a floating popup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.popup_project_list);
		
		pref = new PrefUtil(this);
		
		init();
		
		// The body stays hidden while the request runs; onConnectFinish shows it with a fade-in
		// and hides the progress bar.
		layoutBody.setVisibility(View.GONE);
		setData();
	}
	
	// Touches outside the popup window close it
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		final Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
			finish();
		}
		// The event is still passed on after finish(), so views inside the window keep their
		// normal touch handling.
		return super.dispatchTouchEvent(ev);
	}
	
	void init(){
		
		typeFaceNormal = FontUtil.getInstance().getNanumGothNormal(this);
		
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvSpace = (TextView)findViewById(R.id.tv_space);
		layoutBody = (LinearLayout)findViewById(R.id.layout_body);
		pg = (ProgressBar)findViewById(R.id.pg);
		
		
		imgClose = (ImageView)findViewById(R.id.img_close);
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = (ExpandableListView)findViewById(R.id.listview);
		list.setDivider(null);
		
		// The adapter keeps these two list objects, so setData must add into them rather than
		// replace them, or the list would not show the loaded data.
		adapter = new BaseExpandableAdapter(this, array, childArray);
		list.setAdapter(adapter);
		
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				
				try {
					// A project whose user_no differs from the stored user number is one shared
					// with this user, so a toast says no photos can be added to it; returning
					// false leaves the list's normal expand and collapse in place.
					String strUserNo = array.get(groupPosition).getString("user_no");
					
					if(!strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))){
						toast = Toast.makeText(ProjectListPopup.this, "공유받은 프로젝트에는 사진을 추가할 수 없습니다.", Toast.LENGTH_SHORT);
					    toast.show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return false;
			}
		});
		
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				
				// groupPosition indexes childArray because setData adds one child list per
				// project, in the same order as array.
				JSONObject json = childArray.get(groupPosition).get(childPosition);
				
				Intent intent = new Intent();
				try {
					// The server's floorplan_file path is appended to the HOST resource to form
					// the full image URL.
					final String imgUrl = getResources().getString(R.string.HOST) + json.getString("floorplan_file");
					
					intent.putExtra("url", imgUrl);
					intent.putExtra("floorplan_no", json.getString("floorplan_no"));
					intent.putExtra("project_no", json.getString("project_no"));
					intent.putExtra("type", "main");
					intent.putExtra("user_no", json.getString("user_no"));
					
					// The caller receives url, floorplan_no, project_no, user_no and type "main";
					// if any key is missing, the JSONException skips this and the popup stays
					// open.
					setResult(RESULT_OK, intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return false;
			}
		});
		
		// The title and empty-state text come from MainActivity's language setting; any value
		// other than these two leaves the layout's own text.
		if(MainActivity.getInstance().typeLanguage.equals("korea")){
			tvTitle.setText("프로젝트");
			tvSpace.setText("프로젝트가 없습니다.");
		}else if(MainActivity.getInstance().typeLanguage.equals("english")){
			tvTitle.setText("Project List");
			tvSpace.setText("Add Project");
			
		}
	}
	
	void setData(){
		
		RequestParams params = new RequestParams();
		// The stored token identifies the user; an empty string is sent when none is saved.
		params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
		
		HttpConnecter connecter = new HttpConnecter();
		connecter.httpConnectToNormal(ProjectListPopup.this, getResources().getString(R.string.API_PROJECT_POPUP_LIST), params, new HttpConnecter.onHttpConnectStatusChager() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					CustomLog.e("onSuccess  jsonObject = > " + jsonObject.toString());
					
					JSONArray json = jsonObject.getJSONArray("data");
					
					// With no projects, tvSpace shows the empty-state message instead of an empty
					// list.
					if(json.length() == 0){
						list.setVisibility(View.VISIBLE);
						tvSpace.setVisibility(View.VISIBLE);
					}else{
						tvSpace.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						
						for(int i=0; i< json.length();i++){
							array.add(json.getJSONObject(i));
							// A child list is added for every project, empty for shared ones, so
							// childArray indexes keep matching array.
							ArrayList<JSONObject> childArrayContent = new ArrayList<JSONObject>();
							
							String strUserNo = json.getJSONObject(i).getString("user_no");
							
							// Floor plans are listed only for the user's own projects
							if(strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))){
								JSONArray planArray = json.getJSONObject(i).getJSONArray("floorplan");
								
								if(planArray.length() != 0){
									for(int j=0;j<planArray.length();j++){
										childArrayContent.add(planArray.getJSONObject(j));
									}
								}
							}
							
							childArray.add(childArrayContent);
						}
						
						adapter.notifyDataSetChanged();
					}
					
					
				} catch (JSONException e) {
					// A parse error partway through keeps the projects already added, and
					// onConnectFinish still refreshes the adapter with them.
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure() {
				// The error text comes from HttpConnecter's static strMessage.
				toast = Toast.makeText(ProjectListPopup.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
			    toast.show();
			}

			@Override
			public void onConnectFinish() {
				// Refreshes the list and swaps the progress bar for the body with fade animations.
				adapter.notifyDataSetChanged();
				pg.setVisibility(View.GONE);
				layoutBody.setVisibility(View.VISIBLE);
				
				pg.startAnimation(AnimationUtils.loadAnimation(ProjectListPopup.this, android.R.anim.fade_out));
				layoutBody.startAnimation(AnimationUtils.loadAnimation(ProjectListPopup.this, android.R.anim.fade_in));
			}
		});
		
	}
}

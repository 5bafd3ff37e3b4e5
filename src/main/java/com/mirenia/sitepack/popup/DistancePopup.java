/*
 * Runs a transparent, untitled dialog for one measured segment of a floor picture. The caller
 * passes parallel lists of start points, end points and distance strings, plus the index of the
 * segment to show. From there the popup can send the distance to the server, delete the segment,
 * drop an unsaved new segment, or open Bluetooth device selection. Every exit that changes the
 * lists packs start, end, distance, checkCenter, checkDialog and the server's JSON array into a
 * RESULT_OK intent. A segment counts as new and unsaved when startArray holds more entries than
 * distanceArray. The live popup and its distance TextView are reachable through the static
 * instance and the public tvResult field.
 */
package com.mirenia.sitepack.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.bluetooth.BluetoothLeService;
import com.mirenia.sitepack.bluetooth.DeviceScanActivity;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.HttpConnecter.onHttpConnectStatusChager;
import com.mirenia.sitepack.util.PrefUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DistancePopup extends RootActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while a popup exists.
	 */
	public static DistancePopup instance = null;
	
	protected Button btnReSelect;
	public TextView tvResult, tvInfo;
	
	HttpConnecter connect;
	PrefUtil pref;
	Toast toast;
	
	/**
	 * Request code that onActivityResult routes to storing the picked device address.
	 */
	private final int BLUETOOTH_SELECT = 656;
	
	/**
	 * checkDialog becomes true once a button has begun an exit, so an outside touch no longer
	 * rewrites the result. checkCenter decides whether delete calls the server (true) or only
	 * trims the local lists (false).
	 */
	boolean checkDialog = false, checkCenter = false;
	/**
	 * Both lists are indexed by position. They may hold one more entry than distanceArray when the
	 * segment at position was just drawn and has no saved distance yet.
	 */
	ArrayList<PointF> startArray = new ArrayList<PointF>(), endArray = new ArrayList<PointF>();
	ArrayList<String> distanceArray = new ArrayList<String>();
	/**
	 * Server copy of the saved segments. Delete reads bluetooth_no from it at position, and each
	 * successful response replaces it with its "request" array.
	 */
	JSONArray jsonArray = null;
	
	int position = 0;
	String strPicNo = "", type = "";
	/**
	 * checkLock debounces the device-scan launch from the close icon for 500 ms.
	 */
	boolean checkRetry = false, checkLock = false;
	
	/**
	 * Returns the current instance, or null when no popup is alive.
	 */
	public static synchronized DistancePopup getInstance(){
		if(instance != null){
			return instance;
		}
		return null;
	} 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.popup_distance);
		pref = new PrefUtil(this);
		connect = new HttpConnecter();
		
		Intent intent = getIntent();
		// Each extra that is missing leaves its field null, replacing the empty default set at
		// declaration.
		startArray = (ArrayList<PointF>) intent.getSerializableExtra("start");
		endArray = (ArrayList<PointF>) intent.getSerializableExtra("end");
		distanceArray = intent.getStringArrayListExtra("distance");
		checkCenter = intent.getBooleanExtra("checkCenter", false);
		checkDialog = intent.getBooleanExtra("checkDialog", false);
		checkRetry = intent.getBooleanExtra("checkRetry", false);
		strPicNo = intent.getStringExtra("strPicNo");
		type = intent.getStringExtra("type");
		position = intent.getIntExtra("position", 0);
		
		try{
			// jsonArray stays null when the extra is absent or does not parse.
			if(intent.getStringExtra("jsonArray") != null){
				jsonArray = new JSONArray(intent.getStringExtra("jsonArray"));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		init();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		switch(requestCode){
		// Stores the chosen address in preferences, then, if the service is running, closes its
		// current link and connects to the new address.
		case BLUETOOTH_SELECT:
			if(resultCode == Activity.RESULT_OK && data != null){
				String selectAddress = data.getStringExtra("address");
				
				pref.setPrefData(getResources().getString(R.string.PREF_BLUETOOTH_ADDRESS), selectAddress);
				
				if(BluetoothLeService.getInstance() != null){
					BluetoothLeService.getInstance().close();
					BluetoothLeService.getInstance().connect(selectAddress);
				}
			}
			break;
		// The user has just turned Bluetooth on, so continue to the device scan, as the close icon
		// does when Bluetooth is already on.
		case REQUEST_ENABLE_BT: 
			if(resultCode == RESULT_OK){
				Intent serverIntent = new Intent(DistancePopup.this, DeviceScanActivity.class);
				startActivityForResult(serverIntent, BLUETOOTH_SELECT);
			}else{
				CustomLog.d("BT not enabled");
			}
			break;
		default:
			break; 
		}
	}
	
	private final int REQUEST_ENABLE_BT = 3657; 
	@Override
	public void onBackPressed() {
		// Set before packing the result so the caller receives checkDialog true.
		checkDialog = true;
		
		//추가 새로운 data가 추가 되지 않았는지 비교 해서 있을 시 없애준다.
		if(startArray.size() > distanceArray.size()){
			// Example: four start points, three distances and position 3 remove the new fourth
			// segment, leaving three of each. When no new segment exists, no result is set.
			startArray.remove(position);
			endArray.remove(position);
			
			Intent intent = new Intent();
			intent.putExtra("start", startArray);
			intent.putExtra("end", endArray);
			intent.putExtra("distance", distanceArray);
			intent.putExtra("checkCenter", checkCenter);
			intent.putExtra("checkDialog", checkDialog);
			intent.putExtra("jsonArray", jsonArray.toString());
			
			setResult(RESULT_OK, intent);
		}
		
		super.onBackPressed();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// The decor view's hit rectangle is the dialog's area; a touch outside it closes the
		// popup.
		Rect dialogBounds = new Rect();
	    getWindow().getDecorView().getHitRect(dialogBounds);

	    if (!dialogBounds.contains((int)ev.getX(), (int)ev.getY())) { 
	    
	    	// Only rewrites the result when no button has already set one.
	    	if(!checkDialog){
	    		CustomLog.d("back key");
	    		
	    		//추가 새로운 data가 추가 되지 않았는지 비교 해서 있을 시 없애준다.
	    		if(startArray.size() > distanceArray.size()){
	    			startArray.remove(position);
	    			endArray.remove(position);
	    			
	    			Intent intent = new Intent();
	    			intent.putExtra("start", startArray);
	    			intent.putExtra("end", endArray);
	    			intent.putExtra("distance", distanceArray);
	    			intent.putExtra("checkCenter", checkCenter);
	    			intent.putExtra("checkDialog", checkDialog);
	    			intent.putExtra("jsonArray", jsonArray.toString());
	    			
	    			setResult(RESULT_OK, intent);
	    		}
	    	}
	    	
	    	//0.3초후에 종료
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 300);
	       
	    }
		
		// The event is still dispatched normally even while the delayed close is pending.
		return super.dispatchTouchEvent(ev); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets getInstance return null once this popup is gone.
		instance = null;
	}

	void init(){
		tvResult = (TextView) findViewById(R.id.tv_result);
		// "0m" is the default. In "edit" mode it is replaced with the stored distance at position,
		// and "new" keeps it until the text is changed.
		tvResult.setText("0m");
		tvInfo = (TextView) findViewById(R.id.tv_info);
		
		if(type.equals("edit")){
			if(distanceArray.size() > 0){
				tvResult.setText(distanceArray.get(position));
			}
		}
		
		
		
		btnReSelect = (Button) findViewById(R.id.btn_re_select);
		btnReSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//재시도 할 시에 뒤에 화면 클릭에 상관없이 화면이 종료 되게한다.
				checkDialog = true;
				
				// Sent when the button is tapped. checkDialog is already true, so an outside tap
				// during or after the request closes without rewriting the result.
				RequestParams params = new RequestParams();
				
				params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
				params.put("floorpic_no", strPicNo);
				
				try{
					// Coordinates are truncated toward zero, so 12.7 is sent as "12". Any
					// exception, such as a bad index, sends all four coordinates as "0".
					params.put("x_start", String.valueOf((int)startArray.get(position).x));
					params.put("y_start", String.valueOf((int)startArray.get(position).y));
					params.put("x_end", String.valueOf((int)endArray.get(position).x));
					params.put("y_end", String.valueOf((int)endArray.get(position).y));
				}catch(Exception e){
					e.printStackTrace();
					params.put("x_start", "0");
					params.put("y_start", "0");
					params.put("x_end", "0");
					params.put("y_end", "0");
				}
				
				// Sends the displayed text as is, unit suffix included, for example "0m".
				params.put("distance", tvResult.getText().toString());
				
				connect.httpConnectToProgress(DistancePopup.this, getResources().getString(R.string.API_ADD_BLUETOOTH), params, "잠시만 기다려 주세요.", new onHttpConnectStatusChager() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						CustomLog.d("onSuccess => " + jsonObject.toString());
						
						try{
							// If "request" is missing, jsonArray keeps its previous value.
							jsonArray = jsonObject.getJSONArray("request");
						}catch(JSONException e){
							e.printStackTrace();
						}
						
						// "new" appends, so distanceArray catches up with startArray. Edit
						// replaces in place, so ["3m","5m"] at position 1 becomes ["3m", current
						// text].
						if(type.equals("new")){
							distanceArray.add(tvResult.getText().toString());
						}else{
							distanceArray.remove(position);
							distanceArray.add(position, tvResult.getText().toString());
						}
						
						Intent intent = new Intent();
						intent.putExtra("start", startArray);
						intent.putExtra("end", endArray);
						intent.putExtra("distance", distanceArray);
						intent.putExtra("checkCenter", checkCenter);
						intent.putExtra("checkDialog", checkDialog);
						intent.putExtra("jsonArray", jsonArray.toString());
						
						setResult(RESULT_OK, intent);
						
						// Closes 300 ms after setting the result.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 300);
					}
					
					@Override
					public void onFailure() {
						// Shows HttpConnecter's static message and leaves the popup open.
						toast = Toast.makeText(DistancePopup.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
						toast.show();
					}
					
					@Override
					public void onConnectFinish() {}
				});
			}
		});
		
		
		ImageView imgClose = (ImageView) findViewById(R.id.img_close);
		imgClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the adapter is off, asks the system to enable it; the flow resumes in
				// onActivityResult under REQUEST_ENABLE_BT.
				if(!((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled()){
					CustomLog.d("bluetooth off");
			        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
				} else {
					// A second tap within 500 ms of the first does not start another scan screen.
					if(!checkLock){
						checkLock = true;
						
						Intent serverIntent = new Intent(DistancePopup.this, DeviceScanActivity.class);
						startActivityForResult(serverIntent, BLUETOOTH_SELECT);
						
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								checkLock = false;
							}
						}, 500);
					}
				}
			}
		});
		
		Button btnDelete = (Button) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//삭제시에 뒤에 화면 클릭에 상관없이 화면이 종료 되게한다.
				checkDialog = true;
				
				// Unsaved segment: it is removed from the point lists only, and distanceArray is
				// left unchanged.
				if(!checkCenter){
					checkCenter = false;
					startArray.remove(position);
					endArray.remove(position);
					
					Intent intent = new Intent();
	    			intent.putExtra("start", startArray);
	    			intent.putExtra("end", endArray);
	    			intent.putExtra("distance", distanceArray);
	    			intent.putExtra("checkCenter", checkCenter);
	    			intent.putExtra("checkDialog", checkDialog);
	    			intent.putExtra("jsonArray", jsonArray.toString());
					
	    			setResult(RESULT_OK, intent);
	    			
	    			new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 300);
	    			
				} else {
					CustomLog.d("jsonArray => " + (jsonArray != null ? jsonArray.length() : 0));
					
					// With no server data nothing happens and the popup stays open.
					if(jsonArray != null && jsonArray.length() > 0){
						RequestParams params = new RequestParams();
						
						params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
						
						try{ 
							// Assumes jsonArray entries line up with position. If the lookup
							// fails, the request is sent without bluetooth_no.
							params.put("bluetooth_no", jsonArray.getJSONObject(position).getString("bluetooth_no"));
						}catch(JSONException e){
							e.printStackTrace();
						}
						
						connect.httpConnectToProgress(DistancePopup.this, getResources().getString(R.string.API_DELETE_BLUEETOOTH), params, "잠시만 기다려 주세요.", new onHttpConnectStatusChager() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								CustomLog.d("onSuccess => " + jsonObject.toString());
								
								try{
									jsonArray = jsonObject.getJSONArray("request");
								}catch(JSONException e){
									e.printStackTrace();
								}
								
								// All three lists shrink together, and only after the server
								// confirms.
								startArray.remove(position);
								endArray.remove(position);
								distanceArray.remove(position);
								
								Intent intent = new Intent();
				    			intent.putExtra("start", startArray);
				    			intent.putExtra("end", endArray);
				    			intent.putExtra("distance", distanceArray);
				    			intent.putExtra("checkCenter", checkCenter);
				    			intent.putExtra("checkDialog", checkDialog);
				    			intent.putExtra("jsonArray", jsonArray.toString());
								
				    			setResult(RESULT_OK, intent);
				    			
				    			new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								}, 300);
							}
							
							@Override
							public void onFailure() {
								toast = Toast.makeText(DistancePopup.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
								toast.show();
							}
							
							@Override
							public void onConnectFinish() {}
						});
					}
				}
			}
		});
		
		Button btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//저장 시에 뒤에 화면 클릭에 상관없이 화면이 종료 되게한다.
				checkDialog = true;
				
				//값을 저장하고 종료 한다.
				if(startArray.size() > distanceArray.size()){
					// Save sends nothing to the server. It only discards an unsaved new segment;
					// with no new segment it sets no result.
					startArray.remove(position);
					endArray.remove(position);
					
					Intent intent = new Intent();
	    			intent.putExtra("start", startArray);
	    			intent.putExtra("end", endArray);
	    			intent.putExtra("distance", distanceArray);
	    			intent.putExtra("checkCenter", checkCenter);
	    			intent.putExtra("checkDialog", checkDialog);
	    			intent.putExtra("jsonArray", jsonArray.toString());
						
	    			setResult(RESULT_OK, intent);
				}
				
				// Closes at once, without the 300 ms delay the other exits use.
				finish();
			}
		});
	}
	@Override
    protected void onResume() {
        super.onResume();
    }
 
    @Override
    protected void onPause() {
        super.onPause();
    }
}

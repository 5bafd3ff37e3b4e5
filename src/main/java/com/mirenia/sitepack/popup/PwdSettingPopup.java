/*
 * Asks for a password after a Kakao sign-in: the "member" type logs in with one field, any other
 * type registers with a password and a confirmation. The caller must pass kakao_id, kakao_nic and
 * type extras, and init reads type to pick the layout and labels. callLogin sends the nickname,
 * Kakao id and SHA-256 password hash, saves the returned account data to preferences, and returns
 * login "yes" to the caller. Closing with the X or the back key requests a Kakao logout first.
 */
package com.mirenia.sitepack.popup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kakao.APIErrorResult;
import com.kakao.LogoutResponseCallback;
import com.kakao.UserManagement;
import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CryptoFunction;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdSettingPopup extends RootActivity{
	
	PrefUtil pref;
	HttpConnecter connect;
	
	TextView tvTitle, tvInfo,tvMenu1,tvMenu2;
	
	LinearLayout layoutRePwd;
	ImageView imgClose,imgLine;
	Button btnOk;
	
	EditText etPwd,etRePwd;
	
	/**
	 * The defaults are replaced in onCreate by the kakao_id, kakao_nic and type intent extras.
	 */
	String strPwd = "",strRePwd = "",strKakaoId = "",strKakaoNic = "",strEmail ="";
	String strType = "", strLanguage = "";
	
	Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.popup_input_pwd);
		
		pref = new PrefUtil(this);
		connect = new HttpConnecter();
		// The language falls back to "korea" when no preference has been saved.
		strLanguage = pref.getPrefData(getResources().getString(R.string.PREF_LANGUAGE), "korea");
		
		strKakaoId = getIntent().getStringExtra("kakao_id");
		strKakaoNic = getIntent().getStringExtra("kakao_nic");
		strType = getIntent().getStringExtra("type");
		
		CustomLog.d("strKakaoId => " + strKakaoId);
		CustomLog.d("strKakaoNic => " + strKakaoNic);
		CustomLog.d("strType => " + strType);
		// init runs after the extras are read because it branches on strType.
		init();
		
	}
	
	@Override
	public void onBackPressed() {
		
		try {
			// The Kakao logout is requested before the default back handling closes the screen;
			// any exception is caught so the back key still works.
			onClickLogout();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onBackPressed();
	}
	
	void init(){
		
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvInfo = (TextView)findViewById(R.id.tv_info);
		layoutRePwd = (LinearLayout)findViewById(R.id.layout_re_pwd);
		imgLine = (ImageView)findViewById(R.id.img_line);
		imgClose = (ImageView)findViewById(R.id.img_close);
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					// The popup is left the same way as with back: logout first, then finish.
					onClickLogout();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				finish();
			}
		});
		
		tvMenu1 = (TextView)findViewById(R.id.tv_menu1);
		tvMenu2 = (TextView)findViewById(R.id.tv_menu2);
		
		etPwd = (EditText)findViewById(R.id.et_pwd);
		etRePwd = (EditText)findViewById(R.id.et_re_pwd);
		btnOk = (Button)findViewById(R.id.btn_ok);
		
		
		// Existing members only enter their password; no confirmation field
		if(strType.equals("member")){
			// For "korea" and "english" the language block below sets these labels again.
			tvTitle.setText("비밀번호 입력");
			layoutRePwd.setVisibility(View.GONE);
			imgLine.setVisibility(View.GONE);
			tvInfo.setVisibility(View.GONE);
			btnOk.setText("로그인");
		}
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				strPwd = etPwd.getText().toString();						
				// The confirmation field is read for every type but compared only when
				// registering.
				strRePwd = etRePwd.getText().toString();						
				
				if(strPwd.equals("")){
					toast =  Toast.makeText(PwdSettingPopup.this, "비밀번호를 입력해 주세요.", Toast.LENGTH_SHORT);
				    toast.show();
				}else{
					if(strType.equals("member")){
						callLogin();
					}else{
						// The match is exact, so "abc" and "abc " count as different and the
						// request is not sent.
						if(!strPwd.equals(strRePwd)){
							toast =  Toast.makeText(PwdSettingPopup.this, "비밀번호를 확인해 주세요.", Toast.LENGTH_SHORT);
						    toast.show();
						}else{
							callLogin();
						}
					}
				}
				
			}
		});
		
		if(strLanguage.equals("korea")){
			if(strType.equals("member")){
				tvTitle.setText("비밀번호 입력");
				
				btnOk.setText("로그인");
			}else{
				tvTitle.setText("비밀번호 설정");
				
				btnOk.setText("등록");
			}
			tvMenu1.setText("비밀번호");
			tvMenu2.setText("비밀번호 확인");
			tvInfo.setText("비밀번호를 생성해 주세요. 웹 서비스 이용시 사용됩니다.");
						
			
		}else if(strLanguage.equals("english")){
			
			if(strType.equals("member")){
				tvTitle.setText("Input Password");
				
				btnOk.setText("Login");
			}else{
				tvTitle.setText("Setting Password");
				
				btnOk.setText("Register");
			}
			tvMenu1.setText("Password");
			tvMenu2.setText("Password\nConfirm");
			tvInfo.setText("Password Create");	
		}
		
	}
	
	void callLogin(){
		
		RequestParams params = new RequestParams();
		params.put("name", strKakaoNic);
		params.put("email", strKakaoId);
		// Only the SHA-256 hash of the password leaves the device; the Kakao id goes in the email
		// field.
		params.put("password", CryptoFunction.makeSha256(strPwd));
		
		connect.httpConnectToProgress(PwdSettingPopup.this, getResources().getString(R.string.API_KAKAO), params, "잠시만 기다려 주세요.",new HttpConnecter.onHttpConnectStatusChager() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				CustomLog.d("onSuccess => " + jsonObject.toString());
				try {
					JSONObject dataJson = jsonObject.getJSONObject("data");
					
					// The stored token and user number are what later requests, such as the
					// project list, read back; the stored password is the same hash that was sent.
					pref.setPrefData(getResources().getString(R.string.TOKEN), dataJson.getString("token"));
					pref.setPrefData(getResources().getString(R.string.PREF_KAKAO_STATUS), dataJson.getString("kakao"));
					pref.setPrefData(getResources().getString(R.string.PREF_KAKAO_ID_NO), strKakaoId);
					pref.setPrefData(getResources().getString(R.string.PREF_USER_NO), dataJson.getString("no"));
					pref.setPrefData(getResources().getString(R.string.PREF_USER_ID), strKakaoNic);
					pref.setPrefData(getResources().getString(R.string.PREF_USER_PW), CryptoFunction.makeSha256(strPwd));
					pref.setPrefData(getResources().getString(R.string.PREF_CASH_USER), dataJson.getString("pay_user"));
					
					// The caller sees login "yes" as success; a missing key in the response skips
					// this and the popup stays open.
					Intent intent = new Intent();
					intent.putExtra("login", "yes");
					setResult(RESULT_OK, intent);
					finish();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure() {
				// Shows the error text that HttpConnecter stored in its static strMessage.
				toast =  Toast.makeText(PwdSettingPopup.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
			    toast.show();
			}
			
			@Override
			public void onConnectFinish() {
				
			}
		});
		
	}
	
	private void onClickLogout() {
	    // Both callbacks only log the result, so the popup closes whether or not the logout
	    // succeeds.
	    UserManagement.requestLogout(new LogoutResponseCallback() {
	        @Override
	        protected void onSuccess(final long userId) {
	        	CustomLog.d("kakao logout success => " + userId);
	        }

	        @Override
	        protected void onFailure(final APIErrorResult apiErrorResult) {
	        	CustomLog.d("onFailure");
	        }
	    });
	}

}

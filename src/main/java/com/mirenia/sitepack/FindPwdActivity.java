/*
 * Password-recovery screen: it reads the saved language from preferences, labels the screen in
 * that language, and when send is pressed with a non-empty email it posts that address to the
 * send-email API behind a progress dialog.
 */
package com.mirenia.sitepack;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.HttpConnecter.onHttpConnectStatusChager;
import com.mirenia.sitepack.util.PrefUtil;

import org.json.JSONObject;

public class FindPwdActivity extends RootActivity {
	
	Button btnSend;
	ImageView imgLeft, imgRight;
	EditText etEmail;
	TextView tvTitle, tvInfo, tvMenu;
	String strLanguage = "";
	PrefUtil pref;
	HttpConnecter connect;
	Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		
		connect = new HttpConnecter();
		pref = new PrefUtil(this);
		// Falls back to "korea" when no language preference is stored.
		strLanguage = pref.getPrefData(getResources().getString(R.string.PREF_LANGUAGE), "korea");
		
		init();
	}
	
	void init() {
		
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvInfo = (TextView)findViewById(R.id.tv_info);
		tvMenu = (TextView)findViewById(R.id.tv_menu);
		imgLeft = (ImageView)findViewById(R.id.img_back);
		imgLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgRight = (ImageView)findViewById(R.id.img_setting);
		// Only the back arrow is active; it closes the screen.
		imgRight.setVisibility(View.INVISIBLE);
		etEmail = (EditText)findViewById(R.id.et_email);
		btnSend = (Button)findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; the address is not otherwise checked.
				if (etEmail.getText().toString().equals("")) {
					toast = Toast.makeText(FindPwdActivity.this, "이메일을 입력해 주세요.", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					RequestParams params = new RequestParams();
					params.put("email", etEmail.getText().toString());
					// The progress dialog shows the waiting message until the request finishes.
					connect.httpConnectToProgress(FindPwdActivity.this, getResources().getString(R.string.API_SEND_EMAIL), params, "잠시만 기다려 주세요.", new onHttpConnectStatusChager() {
						
						@Override
						public void onSuccess(JSONObject jsonObject) {
							
						}
						
						@Override
						public void onFailure() {
							
						}
						
						@Override
						public void onConnectFinish() {
							
						}
					});
				}
			}
		});
		
		// Any language other than "korea" or "english" keeps the layout's own texts.
		if (strLanguage.equals("korea")) {
			tvTitle.setText("비밀번호");
			tvInfo.setText("회원가입 당시 이메일 주소를 입력해주세요.\n이메일로 임시 비밀번호가 발송됩니다.");
			tvMenu.setText("이메일");
			btnSend.setText("전송");
		} else if (strLanguage.equals("english")) {
			tvTitle.setText("Password");
			tvInfo.setText("Please enter the email address you signed up with.\nA temporary password will be sent to it.");
			tvMenu.setText("email");
			btnSend.setText("send");
		} 
	}

}

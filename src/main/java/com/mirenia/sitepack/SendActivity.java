/*
 * Takes an email address and posts it to the API_SEND_EMAIL endpoint, then reports the outcome in
 * a toast. The find-password layout is labelled in Korean or English from the stored PREF_LANGUAGE
 * value, which defaults to korea. The request goes through HttpConnecter's progress variant with a
 * message, and the screen stays open after success.
 */
package com.mirenia.sitepack;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;

import org.json.JSONObject;

public class SendActivity extends RootActivity {

	ImageView imgLeft, imgRight;
	EditText etEmail;
	Button btnSend;
	HttpConnecter connect;
	Toast toast;
	PrefUtil pref;
	TextView tvTitle, tvInfo, tvMenu;
	
	/**
	 * Read in onCreate before init, because init picks the labels from it.
	 */
	String strLanguage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);

		pref = new PrefUtil(this);
		connect = new HttpConnecter();
		strLanguage = pref.getPrefData(getResources().getString(R.string.PREF_LANGUAGE), "korea");
		init();
	}

	void init() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		tvMenu = (TextView) findViewById(R.id.tv_menu);
		imgLeft = (ImageView) findViewById(R.id.img_back);
		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgRight = (ImageView) findViewById(R.id.img_setting);
		// INVISIBLE keeps the icon's space in the header while hiding it.
		imgRight.setVisibility(View.INVISIBLE);

		etEmail = (EditText) findViewById(R.id.et_email);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty field is rejected; spaces or a malformed address are sent
				// as typed.
				if (etEmail.getText().toString().equals("")) {
					toast = Toast.makeText(SendActivity.this,
							"이메일을 입력해 주세요.", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					RequestParams params = new RequestParams();
					params.put("email", etEmail.getText().toString());
					// Uses the progress variant and passes it a Korean message for the send.
					connect.httpConnectToProgress(
							SendActivity.this,
							getResources().getString(R.string.API_SEND_EMAIL),
							params, "이메일을 전송중 입니다.", new HttpConnecter.onHttpConnectStatusChager() {

								@Override
								public void onConnectFinish() {

								}

								@Override
								public void onSuccess(JSONObject jsonObject) {
									// On success it logs the response and shows a Korean toast;
									// the screen does not close.
									CustomLog.d("onSuccess => "
											+ jsonObject.toString());

									toast = Toast.makeText(SendActivity.this,
											"메일이 전송 되었습니다.",
											Toast.LENGTH_SHORT);
									toast.show();
								}

								@Override
								public void onFailure() {
									// Shows the failure text held in the static
									// HttpConnecter.strMessage.
									toast = Toast
											.makeText(SendActivity.this,
													HttpConnecter.strMessage,
													Toast.LENGTH_SHORT);
									toast.show();
								}
							});
				}
			}
		});
		
		// Any other language value keeps the layout's default texts.
		if (strLanguage.equals("korea")) {
			tvTitle.setText("비밀번호 찾기");
			btnSend.setText("전송");
			tvMenu.setText("이메일");
		} else if (strLanguage.equals("english")) {
			tvTitle.setText("Find Password");
			btnSend.setText("send");
			tvMenu.setText("email");
		}
	}

}

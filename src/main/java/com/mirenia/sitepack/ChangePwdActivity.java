/*
 * Changes the account password. The three fields are checked in order, then SHA-256 hashes of the
 * current and the new password are sent with the session token to the change API. On success, the
 * hash of the new password is stored under PREF_USER_PW, the fields are cleared and the screen
 * closes; on failure, the server message is shown and the input is kept. Labels are set from the
 * language preference.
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
import com.mirenia.sitepack.util.CryptoFunction;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;

import org.json.JSONObject;

public class ChangePwdActivity extends RootActivity {

	// Title Bar
	TextView tvTitle; // Title
	ImageView imgLeft, imgRight; // Left / Right Button

	// Information
	TextView tvInfo1, tvInfo2;
	TextView tvMenu1, tvMenu2, tvMenu3;
	// Password
	EditText etPwd, etNowPwd, etRePwd;
	// Button
	Button btnEdit;

	// Pref
	PrefUtil pref;
	HttpConnecter connect;

	// Toast
	Toast toast;
	String strLanguage = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd);

		pref = new PrefUtil(this);
		connect = new HttpConnecter();
		// Here the language defaults to "korea", so a missing preference gives Korean labels,
		// while the other screens use a "" default.
		strLanguage = pref.getPrefData(getResources().getString(R.string.PREF_LANGUAGE), "korea");
		init();
	}

	void init() {
		// EditText
		etNowPwd = (EditText)findViewById(R.id.et_now_pwd);
		etPwd = (EditText)findViewById(R.id.et_password);
		etRePwd = (EditText)findViewById(R.id.et_re_password);

		// Title
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// Left Button
		imgLeft = (ImageView) findViewById(R.id.img_back);
		imgLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 뒤로가기
				finish();
			}
		});
		// Right Button
		imgRight = (ImageView) findViewById(R.id.img_setting);
		imgRight.setVisibility(View.INVISIBLE);

		//Button
		btnEdit = (Button)findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 빈칸체크
				String nowPwd = etNowPwd.getText().toString();
				// Declared final so that the success callback can hash it again when storing it.
				final String pwd = etPwd.getText().toString();
				String rePwd = etRePwd.getText().toString();

				// Checks run in order and only the first failing one shows a toast; for example,
				// with the current password filled in, the new one "abc" and the confirmation
				// "abd", the mismatch toast appears and no request is sent.
				if(nowPwd.equals("")){
					toast = Toast.makeText(ChangePwdActivity.this, "현재 비밀번호를 입력해 주세요.", Toast.LENGTH_SHORT);
					toast.show();
				} else if(pwd.equals("")){
					toast = Toast.makeText(ChangePwdActivity.this, "비밀번호를 입력해 주세요.", Toast.LENGTH_SHORT);
					toast.show();
				} else if(rePwd.equals("")){
					toast = Toast.makeText(ChangePwdActivity.this, "비밀번호를 입력해 주세요.", Toast.LENGTH_SHORT);
					toast.show();
				} else if(! pwd.equals(rePwd)){
					toast = Toast.makeText(ChangePwdActivity.this, "입력하신 비밀번호가 같지 않습니다.", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					RequestParams params = new RequestParams();
					params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
					// Both values are hashed before sending, so the request holds only SHA-256
					// digests and never the typed text.
					params.put("password", CryptoFunction.makeSha256(nowPwd));
					params.put("modi_pwd", CryptoFunction.makeSha256(pwd));
					connect.httpConnectToProgress(ChangePwdActivity.this, getResources().getString(R.string.API_CHANGE_PWD),
							params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {
						public void onSuccess(JSONObject jsonObject) {
							CustomLog.d("onSuccess => " + jsonObject.toString());
							// Stores the same hash that was sent as modi_pwd, so the saved
							// credential matches the password the server just accepted.
							pref.setPrefData(getResources().getString(R.string.PREF_USER_PW), CryptoFunction.makeSha256(pwd));

							toast = Toast.makeText(ChangePwdActivity.this, "비밀번호가 변경되었습니다.", Toast.LENGTH_SHORT);
							toast.show();
							// The typed passwords are cleared before finish.
							etNowPwd.setText("");
							etPwd.setText("");
							etRePwd.setText("");

							finish();
						}

						// The fields are left filled so the user can correct them and retry; the
						// message comes from the static HttpConnecter.strMessage.
						public void onFailure() {
							toast = Toast.makeText(ChangePwdActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
							toast.show();
						}

						// Nothing needs doing when the request ends.
						public void onConnectFinish() {

						}
					});
				}
			}
		});
		
		// Info
		tvInfo1 = (TextView)findViewById(R.id.tv_info1);
		tvInfo2 = (TextView)findViewById(R.id.tv_info2);
		// Menu
		tvMenu1 = (TextView)findViewById(R.id.tv_menu1);
		tvMenu2 = (TextView)findViewById(R.id.tv_menu2);
		tvMenu3 = (TextView)findViewById(R.id.tv_menu3);

		// Language
		if(strLanguage.equals("korea")){
			// Korean labels; any language other than "korea" or "english" keeps the layout's own
			// texts.
			tvTitle.setText("비밀번호 변경");
			tvInfo1.setText("Site Pack의 회원이 되어보세요.");
			tvInfo2.setText("현재 비밀번호와 앞으로 사용할 비밀번호를 입력해 주세요.");
			tvMenu1.setText("현재 비밀번호");
			tvMenu2.setText("비밀번호");
			tvMenu3.setText("비밀번호 확인");
			btnEdit.setText("비밀번호 수정");
		} else if(strLanguage.equals("english")){
			tvTitle.setText("Join");
			tvInfo1.setText("Site Pack");
			tvInfo2.setText("Site Pack");
			tvMenu1.setText("now pwd");
			tvMenu2.setText("pwd");
			tvMenu3.setText("re pwd");
			btnEdit.setText("edit pwd");
		}
	}
}

/*
 * Shows a small popup that asks for one item name, either to add a new item or to edit one passed
 * in through the "item" and "index" extras. The title, button text and hint are set for the stored
 * language, and they switch between add and modify wording depending on whether an item was passed
 * in. On confirm, the text goes back to the caller with RESULT_OK, together with the same index.
 * The close icon returns RESULT_CANCELED with no data.
 */
package com.mirenia.sitepack.workdiary;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirenia.sitepack.R;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.PrefUtil;

public class WorkDailyAddPopup extends RootActivity {

	private Button mBtnAdd;
	private ImageView mExit;
	private EditText mInputLabel;
	private TextView mTitle;
	private PrefUtil pref;
	private String strLanguage="";
	private String mResultText = null;
	/**
	 * Stays -1 when the caller sends no "index" extra; it is returned unchanged so the caller can
	 * tell a new entry (-1) from an edit of an existing row.
	 */
	private int row_index = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);     
		// The transparent window background lets the layout show as a floating box over the
		// calling screen.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
		setContentView(R.layout.popup_input_add_workdaily);
		
		pref = new PrefUtil(this);
		strLanguage = pref.getPrefData(getResources().getString(R.string.PREF_LANGUAGE), "korea");
		mResultText = getIntent().getStringExtra("item");
		row_index = getIntent().getIntExtra("index", -1);
		init();
	}
	
	void init(){
		mExit = (ImageView)findViewById(R.id.img_close);
		mExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		mTitle =(TextView)findViewById(R.id.tv_title);
		mInputLabel = (EditText)findViewById(R.id.et_title);
		// In modify mode, the field starts with the current name so the user edits it rather than
		// retyping it.
		if(mResultText != null) mInputLabel.setText(mResultText);
		mBtnAdd = (Button)findViewById(R.id.btn_ok);
		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddClick(v);
			}
		});
		
		// For any language other than these two, the layout's own default texts stay in place.
		if(strLanguage.equals("korea")){
			if(mResultText == null){
				mTitle.setText("항목추가");
				mBtnAdd.setText("추가");
			}else{
				mTitle.setText("항목수정");
				mBtnAdd.setText("수정");
			}
			mInputLabel.setHint("항목 이름을 입력해주세요.");
		}else if(strLanguage.equals("english")){
			if(mResultText == null){
				mTitle.setText("Add Item");
				mBtnAdd.setText("Add");
			}else{
				mTitle.setText("Modify Item");
				mBtnAdd.setText("Modify");
			}
			mInputLabel.setHint("Please enter the name of an item.");

		}
	}
	
	protected void onAddClick(View v) {
		// Only truly empty input is refused; a name made only of spaces has a nonzero length and
		// is accepted.
		if(mInputLabel.getText().length() == 0){
			if(strLanguage.equals("korea")){
				Toast.makeText(this, "항목 이름을 입력해주세요.", Toast.LENGTH_SHORT).show();
			}else if(strLanguage.equals("english")){
				Toast.makeText(this, "Please enter the name of an item.", Toast.LENGTH_SHORT).show();
			}
		}else{
			mResultText = mInputLabel.getText().toString();
			Bundle b = new Bundle();
			b.putString("item", mResultText);
			b.putInt("index", row_index);
			
			Intent intent = new Intent();
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			finish();
		}
	}


}

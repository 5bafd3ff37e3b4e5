/*
 * Lets the user enter or edit one related person's name, phone, email and memo, and hands the
 * values back to the calling activity as a result instead of storing them. onCreate builds the
 * views through init and pre-fills the fields when the "edit" extra is "yes". When the "type"
 * extra is "contact", it opens the system contact picker straight away, and onActivityResult fills
 * the same fields from the picked entry. The save and delete buttons each put a "key" extra
 * ("save" or "delete") into a RESULT_OK intent, together with the position and tag received at
 * start, and then finish.
 */
package com.mirenia.sitepack;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomLog;

/**
 * 관계자 데이터 추가 액티비티 (신규 & 수정)
 */
public class AddPersonActivity extends RootActivity {

    TextView tvTitle, tvMenu1, tvMenu2, tvMenu3, tvMenu4;
    ImageView imgLeft, imgRight;

    EditText etName, etPhone, etEmail, etMemo;
    Button btnSave, btnDelete;

    /**
     * Request code passed to startActivityForResult for the contact picker; onActivityResult acts
     * only on this code.
     */
    public static final int ADD_PERSON_CONTACT = 1114;

    /**
     * Snapshot of the four fields, taken only when save is pressed and after reading the current
     * text.
     */
    String strName, strPhone, strEmail, strMemo;
    /**
     * Position and tag from the caller in edit mode. Both results return them unchanged so the
     * caller can find the entry it passed in; for a new entry they stay 0.
     */
    int addPosition = 0;
    int viewTag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_person);

        init();

        Intent intent = getIntent();
        // Edit mode is entered only when "edit" equals exactly "yes"; otherwise the fields start
        // empty.
        if (intent.getStringExtra("edit") != null && intent.getStringExtra("edit").equals("yes")) {
            etName.setText(intent.getStringExtra("name"));
            etPhone.setText(intent.getStringExtra("phone"));
            etEmail.setText(intent.getStringExtra("email"));
            etMemo.setText(intent.getStringExtra("memo"));

            addPosition = intent.getIntExtra("position", 0);
            viewTag = intent.getIntExtra("tag", 0);

            CustomLog.d("addPosition => " + addPosition);
            CustomLog.d("viewTag => " + viewTag);

            // The delete button is made visible only here, so removal is offered only for an entry
            // opened for editing.
            btnDelete.setVisibility(View.VISIBLE);
        }

        // 주소록 접근에 의해 넘어왔을때
        if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("contact")) {
            // The picker lists phone data rows, so the returned URI points at one phone number
            // row, whose columns include the display name, number and contact id read in
            // onActivityResult.
            Intent intent1 = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent1, ADD_PERSON_CONTACT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ADD_PERSON_CONTACT:
                // A cancelled pick or a missing intent leaves the fields as they were.
                if (resultCode == RESULT_OK && data != null) {
                    // 주소록에서 가져온 정보를 해당 텍스트뷰에 바인딩해야 한다.
                    Uri contactData = data.getData();
                    String id = "";
                    String name = "";
                    String phone = "";
                    String email = "";

                    CustomLog.d("contactData => " + contactData.toString());

                    // A null projection asks for every column of the picked row.
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);

                    c.moveToFirst();

                    if (c.moveToFirst()) {
                        name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                        CustomLog.d("name => " + name);
                        CustomLog.d("phone => " + phone);
                        CustomLog.d("id => " + id);

                        // Name and phone overwrite whatever the fields held, including values
                        // pre-filled in edit mode.
                        etName.setText(name);
                        etPhone.setText(phone);
                    }

                    c.close();

                    // Emails are stored as separate data rows, so they are looked up by the
                    // contact id taken from the picked phone row; each row brings its address and
                    // its type code.
                    Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[] {
                            ContactsContract.CommonDataKinds.Email.DATA,
                            ContactsContract.CommonDataKinds.Email.TYPE }, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                            new String[] { String.valueOf(id) }, null);

                    CustomLog.d("email count = " + emails.getCount());

                    // Each row whose type matches one of the listed cases writes into the email
                    // field, so when there are several such addresses the last one read stays.
                    // Rows of any other type are logged but not shown.
                    while (emails.moveToNext()) {
                        email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        String emailType = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

                        switch (Integer.parseInt(emailType)) {
                            case ContactsContract.CommonDataKinds.Email.TYPE_HOME: // 집
                                etEmail.setText(email);
                                break;
                            case ContactsContract.CommonDataKinds.Email.TYPE_WORK: // 직장
                                etEmail.setText(email);
                                break;
                            case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE: // 핸드폰
                                etEmail.setText(email);
                                break;
                            case 5:
                                etEmail.setText(email);
                                break;
                            case ContactsContract.CommonDataKinds.Email.TYPE_OTHER: // 기타
                                etEmail.setText(email);
                                break;
                            default:
                                break;
                        }

                        CustomLog.d("email => " + email);
                    }

                    emails.close();
                }
                break;
        }
    }

    Toast toast;

    /**
     * Binds the views and listeners and sets the label texts; it must run after setContentView
     * because findViewById searches that layout.
     */
    void init() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMenu1 = (TextView) findViewById(R.id.tv_menu1);
        tvMenu2 = (TextView) findViewById(R.id.tv_menu2);
        tvMenu3 = (TextView) findViewById(R.id.tv_menu3);
        tvMenu4 = (TextView) findViewById(R.id.tv_menu4);

        imgLeft = (ImageView) findViewById(R.id.img_back);
        imgLeft.setVisibility(View.INVISIBLE);
        imgRight = (ImageView) findViewById(R.id.img_setting);
        // The right-hand image closes without calling setResult, so the caller receives
        // RESULT_CANCELED and no data.
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);

        // 전화번호 입력 키패드
        etPhone.setInputType(InputType.TYPE_CLASS_PHONE);

        // 전화번호 입력 시 숫자 마다 '-'를 없애고 한번에 붙여서 입력했을 때 '-'를 자동으로 붙여주기 위함 소스
        etPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        etEmail = (EditText) findViewById(R.id.et_email);

        etMemo = (EditText) findViewById(R.id.et_memo);
        etMemo.addTextChangedListener(new TextWatcher() {
            // Text as it stood just before the latest change, kept so an edit that breaks the line
            // limit can be undone.
            String previousString = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousString = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 4줄 이상 넘어갈 시 이전 내용으로 되돌림
                if (etMemo.getLineCount() >= 4) {
                    etMemo.setText(previousString);
                    etMemo.setSelection(etMemo.length());
                }
            }
        });

        btnDelete = (Button) findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete result carries only the key, position and tag; the field values are
                // not sent.
                Intent intent = new Intent();
                intent.putExtra("key", "delete");
                intent.putExtra("position", addPosition);
                intent.putExtra("tag", viewTag);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strName = etName.getText().toString();
                strPhone = etPhone.getText().toString();
                strEmail = etEmail.getText().toString();
                strMemo = etMemo.getText().toString();

                // Name is checked before phone, so only the first missing field gets a toast, and
                // the activity stays open. Email and memo may be empty, and text made only of
                // spaces passes both checks.
                if (strName.equals("")) {
                    toast = Toast.makeText(AddPersonActivity.this, "이름을 입력해 주세요.", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (strPhone.equals("")) {
                    toast = Toast.makeText(AddPersonActivity.this, "전화번호를 입력해 주세요.", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Phone is sent as displayed, including any separators added by the formatting
                    // watcher.
                    Intent intent = new Intent();
                    intent.putExtra("key", "save");
                    intent.putExtra("name", strName);
                    intent.putExtra("phone", strPhone);
                    intent.putExtra("email", strEmail);
                    intent.putExtra("memo", strMemo);
                    intent.putExtra("position", addPosition);
                    intent.putExtra("tag", viewTag);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Labels are set only for the two values "korea" and "english"; any other value leaves the
        // texts from the layout.
        if (MainActivity.getInstance().typeLanguage.equals("korea")) {
            tvTitle.setText("관계자 정보");
            tvMenu1.setText("이름");
            tvMenu2.setText("전화번호");
            tvMenu3.setText("이메일");
            tvMenu4.setText("메모");
            btnSave.setText("등록");
            btnDelete.setText("삭제");
        } else if (MainActivity.getInstance().typeLanguage.equals("english")) {
            tvTitle.setText("Coworkers Data");
            tvMenu1.setText("Name");
            tvMenu2.setText("Phone");
            tvMenu3.setText("E-mail");
            tvMenu4.setText("Memo");
            btnSave.setText("Update");
            btnDelete.setText("Delete");
        }
    }
}

/*
 * Shows an existing project in a form so it can be edited, then posts the edited fields to the
 * project-modify API. onCreate parses the project JSON and optional "type" extra from the intent,
 * and init fills the form, map marker, coworker rows and share-member rows from that JSON.
 * Address, coworker, share-member and delete screens are started for a result, and
 * onActivityResult folds their answers back into the form. The two row lists arrayPersoView and
 * arrayShareView hold the rows, and each container is cleared and re-filled from its list. Type
 * "share" turns the screen into a read-only view, and a successful save or delete returns
 * RESULT_OK with a "resume" extra.
 */
package com.mirenia.sitepack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.popup.DeleteProjectPopup;
import com.mirenia.sitepack.root.RootFragmentActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.util.UseUtil;
import com.mirenia.sitepack.util.ViewUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProjectActivity extends RootFragmentActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; each
	 * must be distinct so a result is routed to the right branch.
	 */
	public final static int ADDRESS_INFO = 1111, ADD_PERSON = 1112, EDIT_PERSON = 1113, DELETE_PROJECT = 1114;
	public final int ADD_SHARE_MEMBER = 1115;
	Button btnSearch, btnShareDisuse, btnShareUse, btnSave, btnPerson, btnShare, btnDelete;

	ScrollView scrollView;

	EditText etProjectName, etMemo;

	ImageView imgLeft, imgRight;

	LinearLayout layoutAddPerson, layoutAddShare, layoutBody, layoutBot, layoutShareParent;

	RelativeLayout layoutPg, layoutMemoMain, layoutShare, layoutPerson;

	GoogleMap googleMap;

	TextView tvAddress, tvTitle, tvMenu0, tvMenu1, tvMenu2, tvMenu3;

	/**
	 * Project data parsed from the "json" intent extra; init reads every form value from it.
	 */
	JSONObject projectJson;

	View viewEmpty;

	HttpConnecter connect;

	LatLng position;

	Toast toast;

	PrefUtil pref;

	/**
	 * Project values loaded from the JSON in init; strAddress is also replaced by the address
	 * picker, and save refuses to send while it is empty.
	 */
	String strAddress = "", strPg = "", strPgMemo = "", strType = "", strProjectNo = "", strShareName = "",
			strShareEmail = "", strShareInfo = "";
	/**
	 * Map coordinates; an empty "lat" or "lng" in the JSON becomes 0, and both are sent back as
	 * strings on save.
	 */
	double lat = 0, lng = 0;

	boolean callBackPosition = false, setLatLng = false;

	/**
	 * Row views in display order; the saved comma-joined lists follow this order, and the
	 * containers are rebuilt from these lists after every change.
	 */
	ArrayList<View> arrayPersoView = new ArrayList<View>(), arrayShareView = new ArrayList<View>();

	/**
	 * Next tag for a new row; tags only grow and are never reused, so a row keeps its identity
	 * after others are removed. E.g. coworkers tagged 0,1,2, delete tag 1, the list holds tags 0
	 * and 2 at positions 0 and 1, and the next added row gets tag 3.
	 */
	int tagShare = 0, tagPerson = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The add-project layout is reused for editing; init changes its labels and buttons for
		// this screen.
		setContentView(R.layout.activity_add_project);

		pref = new PrefUtil(this);
		connect = new HttpConnecter();

		try {
			// The JSON is parsed before init runs because init reads every form value from it.
			projectJson = new JSONObject(getIntent().getStringExtra("json"));

			// strType must be set before init, which hides editing controls when it is "share".
			if (getIntent().getStringExtra("type") != null) {
				strType = getIntent().getStringExtra("type");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every branch acts only when the child screen returned RESULT_OK; a cancelled screen
		// leaves the form unchanged.
		switch (requestCode) {
		case ADDRESS_INFO:
			if (resultCode == Activity.RESULT_OK) {
				// An OK result without an address changes nothing, leaving the old address,
				// coordinates and marker in place.
				if (data.getStringExtra("address") == null) {
					return;
				}
				strAddress = data.getStringExtra("address");

				tvAddress.setText(strAddress);

				lat = data.getDoubleExtra("lat", 0);
				lng = data.getDoubleExtra("lng", 0);

				position = new LatLng(lat, lng);

				// Clearing the map first leaves only the marker for the newly chosen location.
				googleMap.clear();

				addMarker();
				setAnimate();
			}
			break;

		case ADD_PERSON:
			if (resultCode == Activity.RESULT_OK) {
				String name = data.getStringExtra("name");
				String phone = data.getStringExtra("phone");
				String email = data.getStringExtra("email");
				String memo = data.getStringExtra("memo");

				// The new row is appended with the next tag, then the whole container is re-filled
				// so it matches the list.
				layoutAddPerson.removeAllViews();
				arrayPersoView.add(addPerson(name, phone, email, memo, arrayPersoView.size(), tagPerson));
				tagPerson++;
				for (int i = 0; i < arrayPersoView.size(); i++) {
					layoutAddPerson.addView(arrayPersoView.get(i));
				}
			}
			break;

		case EDIT_PERSON:
			if (resultCode == Activity.RESULT_OK) {
				// The edit screen answers with key "delete" to remove the row, or with any other
				// key to send back updated values.
				if (data.getStringExtra("key").equals("delete")) {
					int tag = data.getIntExtra("tag", 0);
					layoutAddPerson.removeAllViews();

					// The row is looked up by tag, not by position, because earlier deletions
					// shift positions.
					for (int i = 0; i < arrayPersoView.size(); i++) {
						if ((Integer) arrayPersoView.get(i).getTag() == tag) {
							arrayPersoView.remove(i);
							break;
						}
					}
					for (int i = 0; i < arrayPersoView.size(); i++) {
						layoutAddPerson.addView(arrayPersoView.get(i));
					}
				} else {
					String name = data.getStringExtra("name");
					String phone = data.getStringExtra("phone");
					String email = data.getStringExtra("email");
					String memo = data.getStringExtra("memo");
					int position = data.getIntExtra("position", 0);
					int tag = data.getIntExtra("tag", 0);

					// The position extra is only a fallback; if a row carries the returned tag,
					// its current index replaces it.
					for (int i = 0; i < arrayPersoView.size(); i++) {
						if ((Integer) arrayPersoView.get(i).getTag() == tag) {
							position = i;
							break;
						}
					}

					CustomLog.d("=> " + position);

					layoutAddPerson.removeAllViews();
					// Replaces the row found by its tag; the tag is kept, so later edits and deletes still find it.
					arrayPersoView.remove(position);
					arrayPersoView.add(position, addPerson(name, phone, email, memo, position, tag));
					for (int i = 0; i < arrayPersoView.size(); i++) {
						layoutAddPerson.addView(arrayPersoView.get(i));
					}
				}
			}
			break;

		case DELETE_PROJECT:
			// A confirmed delete passes "resume" back to the caller and closes this screen, since
			// the project no longer exists.
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra("resume", "yes");
				setResult(Activity.RESULT_OK, intent);

				finish();
			}
			break;

		case ADD_SHARE_MEMBER:
			if (resultCode == Activity.RESULT_OK) {
				String no = data.getStringExtra("member_no");
				String name = data.getStringExtra("member_name");
				String email = data.getStringExtra("member_email");

				// The picked member is appended with the next share tag and the container is
				// rebuilt from arrayShareView.
				layoutAddShare.removeAllViews();

				arrayShareView.add(addShareView(no, name, email, tagShare));
				tagShare++;
				for (int i = 0; i < arrayShareView.size(); i++) {
					layoutAddShare.addView(arrayShareView.get(i));
				}
			}
			break;

		}
	}

	/**
	 * Builds one coworker row tagged with the given tag. The values are captured, so the more icon
	 * reopens AddPersonActivity in edit mode with them, and the answer comes back under
	 * EDIT_PERSON. The call icon dials the phone number, and in share mode the edit icon is
	 * hidden.
	 */
	View addPerson(final String name, final String phone, final String email, final String memo, final int position,
			final int tag) {

		View addView = ViewUtility.inflateView(R.layout.view_person, this);

		addView.setTag(tag);

		TextView tvName = (TextView) addView.findViewById(R.id.tv_name);
		TextView tvPhone = (TextView) addView.findViewById(R.id.tv_phone);
		TextView tvEmail = (TextView) addView.findViewById(R.id.tv_email);
		TextView tvMemo = (TextView) addView.findViewById(R.id.tv_memo);

		TextView tvPhoneMenu = (TextView) addView.findViewById(R.id.tv_phone_menu);
		TextView tvEmailMenu = (TextView) addView.findViewById(R.id.tv_emial_menu);
		TextView tvMemoMenu = (TextView) addView.findViewById(R.id.tv_memo_menu);

		// Labels follow the language setting held by MainActivity; any other value keeps the
		// layout's own text.
		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			tvPhoneMenu.setText("휴대폰");
			tvEmailMenu.setText("이메일");
			tvMemoMenu.setText("메모");
		} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			tvPhoneMenu.setText("phone");
			tvEmailMenu.setText("email");
			tvMemoMenu.setText("memo");
		}

		ImageView imgMore = (ImageView) addView.findViewById(R.id.img_more);
		ImageView imgCall = (ImageView) addView.findViewById(R.id.img_call);
		
		if(strType.equals("share")){
			imgMore.setVisibility(View.GONE);
		}

		RelativeLayout layoutEmail = (RelativeLayout) addView.findViewById(R.id.layout_email);
		RelativeLayout layoutMemo = (RelativeLayout) addView.findViewById(R.id.layout_memo);

		tvName.setText(name);
		tvPhone.setText(phone);
		tvEmail.setText(email);
		tvMemo.setText(memo);

		// An empty email or memo hides that line of the row, so only filled fields show.
		if (email.equals("")) {
			layoutEmail.setVisibility(View.GONE);
		} else {
			layoutEmail.setVisibility(View.VISIBLE);
		}

		if (memo.equals("")) {
			layoutMemo.setVisibility(View.GONE);
		} else {
			layoutMemo.setVisibility(View.VISIBLE);
		}

		imgMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(EditProjectActivity.this, AddPersonActivity.class);
				intent.putExtra("edit", "yes");
				intent.putExtra("name", name);
				intent.putExtra("phone", phone);
				intent.putExtra("email", email);
				intent.putExtra("memo", memo);
				intent.putExtra("position", position);
				intent.putExtra("tag", tag);
				intent.putExtra("type", "");
				startActivityForResult(intent, EDIT_PERSON);
			}
		});

		imgCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ACTION_CALL places the call directly instead of opening the dialer with the
				// number.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});

		return addView;
	}

	/**
	 * Builds one share-member row tagged with the given tag. The member number is kept in tv_memo,
	 * whose line is hidden; onClick reads it back from there to build member lists. The more icon
	 * becomes a close icon that removes this row.
	 */
	View addShareView(final String no, final String name, final String email, final int tag) {

		final View addView = ViewUtility.inflateView(R.layout.view_share_member, this);

		addView.setTag(tag);

		TextView tvName = (TextView) addView.findViewById(R.id.tv_name);
		TextView tvEmail = (TextView) addView.findViewById(R.id.tv_email);
		TextView tvNo = (TextView) addView.findViewById(R.id.tv_memo);

		RelativeLayout layoutPhone = (RelativeLayout) addView.findViewById(R.id.layout_phone);
		// Share rows have no phone, and the number line stays hidden though its text is still
		// read.
		layoutPhone.setVisibility(View.GONE);
		RelativeLayout layoutNo = (RelativeLayout) addView.findViewById(R.id.layout_memo);
		layoutNo.setVisibility(View.GONE);

		TextView tvEmailMenu = (TextView) addView.findViewById(R.id.tv_emial_menu);

		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			tvEmailMenu.setText("계정");
		} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			tvEmailMenu.setText("Account");
		}

		ImageView imgMore = (ImageView) addView.findViewById(R.id.img_more);
		imgMore.setImageResource(R.drawable.btn_close);

		tvName.setText(name);
		tvEmail.setText(email);
		tvNo.setText(no);
		
		if(strType.equals("share")){
			imgMore.setVisibility(View.GONE);
		}
		
		imgMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes this row from arrayShareView by matching its tag, then re-adds the
				// remaining rows so the container matches the list.
				layoutAddShare.removeAllViews();
				for (int i = 0; i < arrayShareView.size(); i++) {
					if(arrayShareView.get(i).getTag() == addView.getTag()){
						arrayShareView.remove(i);
						break;
					}
				}

				for (int i = 0; i < arrayShareView.size(); i++) {
					layoutAddShare.addView(arrayShareView.get(i));
				}
			}
		});

		return addView;
	}

	/**
	 * Sets up the screen in order: touch overlay, progress overlay, map, share-mode changes,
	 * values from the JSON, marker, then language labels. The JSON must already be parsed and
	 * strType set when this runs.
	 */
	void init() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);

		viewEmpty = findViewById(R.id.view_empty);
		// On down and move the ScrollView is told not to intercept, so drags over the map pan the
		// map instead of scrolling the page; on up it may intercept again. The listener returns
		// false for down and move so it does not consume them, and true for up and any other
		// action.
		viewEmpty.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();

				boolean check = false;

				switch (action) {
				case MotionEvent.ACTION_UP:
					scrollView.requestDisallowInterceptTouchEvent(false);
					check = true;
					break;

				case MotionEvent.ACTION_DOWN:

					scrollView.requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_MOVE:
					scrollView.requestDisallowInterceptTouchEvent(true);
					break;

				default:
					check = true;
					break;
				}

				return check;
			}
		});

		layoutShareParent = (LinearLayout) findViewById(R.id.layout_share_parent);
		layoutBody = (LinearLayout) findViewById(R.id.layout_body);

		layoutPg = (RelativeLayout) findViewById(R.id.layout_pg);
		layoutPg.setVisibility(View.VISIBLE);

		// After 300 ms the progress overlay fades out and the body fades in whether or not the map
		// has loaded; the map-loaded callback runs the same fade again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				layoutPg.startAnimation(AnimationUtils.loadAnimation(EditProjectActivity.this, android.R.anim.fade_out));

				layoutBody.startAnimation(AnimationUtils.loadAnimation(EditProjectActivity.this, android.R.anim.fade_in));

				layoutPg.setVisibility(View.GONE);
			}
		}, 300);

		layoutAddPerson = (LinearLayout) findViewById(R.id.layout_add_person);
		layoutAddShare = (LinearLayout) findViewById(R.id.layout_add_share);
		layoutBot = (LinearLayout) findViewById(R.id.layout_bot);

		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvMenu0 = (TextView) findViewById(R.id.tv_menu0);
		tvMenu1 = (TextView) findViewById(R.id.tv_menu1);
		tvMenu2 = (TextView) findViewById(R.id.tv_menu2);
		tvMenu3 = (TextView) findViewById(R.id.tv_menu3);

		etProjectName = (EditText) findViewById(R.id.et_project_name);
		etMemo = (EditText) findViewById(R.id.et_memo);

		imgLeft = (ImageView) findViewById(R.id.img_back);
		imgLeft.setOnClickListener(this);
		imgRight = (ImageView) findViewById(R.id.img_setting);
		imgRight.setVisibility(View.INVISIBLE);

		if (googleMap == null) {
			// getMap can return null, in which case the map settings and load callback are
			// skipped.
			googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (googleMap != null) {
				UiSettings setting = googleMap.getUiSettings();
				setting.setScrollGesturesEnabled(true);
				setting.setZoomControlsEnabled(false);
				setting.setZoomGesturesEnabled(true);
				setting.setMyLocationButtonEnabled(false);

				googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

					@Override
					public void onMapLoaded() {
						layoutPg.startAnimation(AnimationUtils.loadAnimation(EditProjectActivity.this,
								android.R.anim.fade_out));
						layoutBody.startAnimation(AnimationUtils.loadAnimation(EditProjectActivity.this,
								android.R.anim.fade_in));
						layoutPg.setVisibility(View.GONE);
					}
				});

				// Shows the device location layer, while its button stays disabled in the settings
				// above.
				googleMap.setMyLocationEnabled(true);
			}
		}

		layoutMemoMain = (RelativeLayout) findViewById(R.id.layout_memo);
		layoutShare = (RelativeLayout) findViewById(R.id.layout_share);
		layoutPerson = (RelativeLayout) findViewById(R.id.layout_person);

		btnSave = (Button) findViewById(R.id.btn_save);
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnPerson = (Button) findViewById(R.id.btn_person);
		btnDelete = (Button) findViewById(R.id.btn_delete);

		btnDelete.setVisibility(View.VISIBLE);

		btnShare = (Button) findViewById(R.id.btn_add_share);
		btnShareDisuse = (Button) findViewById(R.id.btn_share_off);
		btnShareUse = (Button) findViewById(R.id.btn_share_on);
		
		// Share mode makes the screen read-only: the name cannot take focus and the save, delete,
		// address, memo and add-coworker controls are hidden.
		if(strType.equals("share")){
			
			etProjectName.setFocusable(false);
			
			// In share mode the action buttons are hidden, so the bottom bar is reduced to a
			// height of 30dp; its width stays as the layout sets it.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutBot.getLayoutParams().width,(int) UseUtil.convertDpToPixel(30,this));
			layoutBot.setLayoutParams(params);
			
			btnDelete.setVisibility(View.GONE);
			btnSave.setVisibility(View.GONE);
			btnSearch.setVisibility(View.GONE);
			layoutMemoMain.setVisibility(View.GONE);
			btnPerson.setVisibility(View.GONE);
			
			layoutShare.setVisibility(View.VISIBLE);
			layoutShareParent.setVisibility(View.GONE);
			
			try {
				// JSON nulls become null strings here, and the row gets an empty member number and
				// tag 0.
				String name = projectJson.isNull("share_name")?null:projectJson.getString("share_name");
				String email = projectJson.isNull("share_email")?null:projectJson.getString("share_email");
				layoutAddShare.addView(addShareView("", name, email, 0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		btnSave.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnPerson.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnShareDisuse.setOnClickListener(this);
		btnShareUse.setOnClickListener(this);

		// Any missing key throws JSONException and skips the rest of this block, so later fields
		// keep their defaults and no rows are built.
		try {
			strPg = projectJson.getString("progress");
			strPgMemo = projectJson.getString("progress_memo");
			strProjectNo = projectJson.getString("project_no");
			strAddress = projectJson.getString("project_address");
			strShareName = projectJson.getString("share_name");
			strShareEmail = projectJson.getString("share_email");
			strShareInfo = projectJson.getString("share_info");

			// An empty coordinate counts as 0; text that is not a number throws
			// NumberFormatException, which is caught below.
			if (projectJson.getString("lat").equals("")) {
				lat = 0;
			} else {
				lat = Double.parseDouble(projectJson.getString("lat"));
			}

			if (projectJson.getString("lng").equals("")) {
				lng = 0;
			} else {
				lng = Double.parseDouble(projectJson.getString("lng"));
			}

			tvAddress.setText(strAddress);
			etProjectName.setText(projectJson.getString("project_name"));
			etMemo.setText(projectJson.getString("project_memo"));

			layoutAddPerson.removeAllViews();
			layoutAddShare.removeAllViews();

			// An empty share_info or the literal text "null" means sharing is off, so the member
			// list and add button are hidden.
			if (strShareInfo.equals("") || strShareInfo.equals("null")) {
				btnShareDisuse.setSelected(true);
				btnShareUse.setSelected(false);
				layoutAddShare.setVisibility(View.GONE);
				btnShare.setVisibility(View.GONE);
			} else {
				btnShareDisuse.setSelected(false);
				btnShareUse.setSelected(true);
				layoutAddShare.setVisibility(View.VISIBLE);
				btnShare.setVisibility(View.VISIBLE);
				
				// Members come as three comma-separated lists read by index: share_info "7,9",
				// share_name "A,B" and the matching emails give two rows, A numbered 7 with tag 0
				// and B numbered 9 with tag 1.
				String[] arrInfo = strShareInfo.split(",");
				String[] arrName = strShareName.split(",");
				String[] arrEmail = strShareEmail.split(",");

				for (int i = 0; i < arrName.length; i++) {
					arrayShareView.add(addShareView(arrInfo[i], arrName[i], arrEmail[i], tagShare));
					tagShare++;
					layoutAddShare.addView(arrayShareView.get(i));
				}
			}

			JSONArray nameArray = projectJson.getJSONArray("relation_name");
			JSONArray phoneArray = projectJson.getJSONArray("relation_ph");
			JSONArray emailArray = projectJson.getJSONArray("relation_email");
			JSONArray memoArray = projectJson.getJSONArray("relation_memo");

			// A single empty name stands for no coworkers, so no row is built; in share mode the
			// whole coworker section is hidden.
			if (nameArray.length() == 1) {
				if (nameArray.getString(0).equals("")) {
					if(strType.equals("share")){
						layoutPerson.setVisibility(View.GONE);
					}
				} else {
					arrayPersoView.add(addPerson(nameArray.getString(0), phoneArray.getString(0),
							emailArray.getString(0), memoArray.getString(0), 0, tagPerson));
					tagPerson++;
					layoutAddPerson.addView(arrayPersoView.get(0));
				}
			} else {
				// Each index i across the four arrays gives one coworker, added with its own
				// increasing tag.
				for (int i = 0; i < nameArray.length(); i++) {
					arrayPersoView.add(addPerson(nameArray.getString(i), phoneArray.getString(i),
							emailArray.getString(i), memoArray.getString(i), i, tagPerson));
					tagPerson++;
					layoutAddPerson.addView(arrayPersoView.get(i));
				}
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The marker and camera are set even when the coordinates stayed 0.
		position = new LatLng(lat, lng);
		addMarker();
		setAnimate();

		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			tvTitle.setText("프로젝트 정보");
			btnSearch.setText("변경");
			tvMenu0.setText("공유");
			tvMenu1.setText("프로젝트명");
			tvMenu2.setText("관계자");
			tvMenu3.setText("메모");
			btnPerson.setText("관계자 추가");
			btnSave.setText("수정");
			btnDelete.setText("삭제");
			btnShareDisuse.setText("미사용");
			btnShareUse.setText("사용");
			btnShare.setText("공유 멤버 등록");
		} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			tvTitle.setText("Project Information");
			btnSearch.setText("Edit");
			tvMenu0.setText("Share");
			tvMenu1.setText("Project Name");
			tvMenu2.setText("Coworkers");
			tvMenu3.setText("Memo");
			btnPerson.setText("Add Coworker");
			btnSave.setText("Register");
			btnDelete.setText("Delete");
			btnShare.setText("Share Setting");
			btnShareDisuse.setText("inactive");
			btnShareUse.setText("active");
		}

	}

	void addMarker() {
		googleMap.addMarker(new MarkerOptions().position(position));
	}

	void setAnimate() {
		// Animates to the position at zoom 15; setMove uses the same zoom but jumps without
		// animation.
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position, 15);
		googleMap.animateCamera(update);
	}

	void setMove() {
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position, 15);

		googleMap.moveCamera(update);
	}

	@Override
	public void onClick(View v) {

		// Each view is checked in turn. The share button joins the current member numbers with
		// commas, e.g. "7,9", and passes them as "member" to the member picker.
		if (btnShare == v) {
			String strNo = "";
			for (int i = 0; i < arrayShareView.size(); i++) {
				TextView tvNo = (TextView) arrayShareView.get(i).findViewById(R.id.tv_memo);
				if (i == 0) {
					strNo = tvNo.getText().toString();
				} else {
					strNo = strNo + "," + tvNo.getText().toString();
				}
			}
			Intent intent = new Intent(this, AddShareMember.class);
			intent.putExtra("member", strNo);
			startActivityForResult(intent, ADD_SHARE_MEMBER);
		}
		if (btnShareDisuse == v) {
			// Choosing "off" only hides the share list; the rows stay in arrayShareView, but save
			// sends an empty share list while "off" is selected.
			if (!btnShareDisuse.isSelected()) {
				btnShareDisuse.setSelected(true);
				btnShareUse.setSelected(false);
				layoutAddShare.setVisibility(View.GONE);
				btnShare.setVisibility(View.GONE);
			}
		}
		if (btnShareUse == v) {
			if (!btnShareUse.isSelected()) {
				btnShareDisuse.setSelected(false);
				btnShareUse.setSelected(true);
				layoutAddShare.setVisibility(View.VISIBLE);
				btnShare.setVisibility(View.VISIBLE);
			}
		}
		if (imgLeft == v) {
			finish();
		}
		if (btnPerson == v) {
			// Dialog item 0 opens AddPersonActivity for manual input and item 1 with type
			// "contact"; both answer under ADD_PERSON.
			String item1 = "", item2 = "";
			if (MainActivity.getInstance().typeLanguage.equals("korea")) {
				item1 = "직접 추가";
				item2 = "연락처에서 추가";
			} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
				item1 = "Manual Input";
				item2 = "Select from Contacts";
			}
			final CharSequence[] items = { item1, item2 };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						Intent intent = new Intent(EditProjectActivity.this, AddPersonActivity.class);
						intent.putExtra("type", "");
						startActivityForResult(intent, ADD_PERSON);
					} else if (item == 1) {
						Intent intent = new Intent(EditProjectActivity.this, AddPersonActivity.class);
						intent.putExtra("type", "contact");
						startActivityForResult(intent, ADD_PERSON);
					}
				}
			});

			AlertDialog dialog = builder.create(); // 알림창 객체 생성
			dialog.show(); // 알림창 띄우기
		}
		if (btnDelete == v) {
			Intent intent = new Intent(this, DeleteProjectPopup.class);
			// The popup gets the project number; its RESULT_OK is handled under DELETE_PROJECT.
			intent.putExtra("project_no", strProjectNo);
			startActivityForResult(intent, DELETE_PROJECT);
		}
		// Builds parallel comma-joined strings from the row views in list order, checks the
		// required fields, then sends everything to the modify API.
		if (btnSave == v) {
			String strName = "", strPhone = "", strEmail = "", strMemo = "", strShareMember = "";
			final String strProjectName = etProjectName.getText().toString();
			final String strProjectMemo = etMemo.getText().toString();

			// 사용시
			if (btnShareUse.isSelected()) {
				// Member numbers are read from each row's tv_memo and joined with commas; when
				// sharing is off strShareMember stays empty.
				for (int i = 0; i < arrayShareView.size(); i++) {
					TextView tvNo = (TextView) arrayShareView.get(i).findViewById(R.id.tv_memo);
					if (i == 0) {
						strShareMember = tvNo.getText().toString();
					} else {
						strShareMember = strShareMember + "," + tvNo.getText().toString();
					}
				}
			}

			// The same index in each string belongs to one coworker: rows A/1 and B/2 give
			// relation_name "A,B" and relation_ph "1,2". No rows leaves all four empty.
			for (int i = 0; i < arrayPersoView.size(); i++) {
				View getView = arrayPersoView.get(i);
				TextView tvName = (TextView) getView.findViewById(R.id.tv_name);
				TextView tvPhone = (TextView) getView.findViewById(R.id.tv_phone);
				TextView tvEmail = (TextView) getView.findViewById(R.id.tv_email);
				TextView tvMemo = (TextView) getView.findViewById(R.id.tv_memo);

				if (i == 0) {
					strName = tvName.getText().toString();
					strPhone = tvPhone.getText().toString();
					strEmail = tvEmail.getText().toString();
					strMemo = tvMemo.getText().toString();
				} else {
					strName = strName + "," + tvName.getText().toString();
					strPhone = strPhone + "," + tvPhone.getText().toString();
					strEmail = strEmail + "," + tvEmail.getText().toString();
					strMemo = strMemo + "," + tvMemo.getText().toString();
				}

			}

			CustomLog.d("strProjectName => " + strProjectName + "\nstrProjectMemo => " + strProjectMemo + "\nstrName => "
					+ strName + "\nstrPhone => " + strPhone + "\nstrEmail => " + strEmail + "\nstrMemo => " + strMemo);

			// An empty project name or address shows a toast and returns before any request is
			// sent.
			if (strProjectName.equals("")) {
				toast = Toast.makeText(this, "프로젝트명을 입력해 주세요.", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}

			if (strAddress.equals("")) {
				toast = Toast.makeText(this, "주소를 입력해 주세요.", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}

			RequestParams params = new RequestParams();

			// The login token comes from preferences; progress, progress memo and project number
			// are sent back exactly as loaded.
			params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
			params.put("project_name", strProjectName);
			params.put("project_address", strAddress);
			params.put("project_memo", strProjectMemo);
			params.put("relation_name", strName);
			params.put("relation_ph", strPhone);
			params.put("relation_email", strEmail);
			params.put("relation_memo", strMemo);
			params.put("progress", strPg);
			params.put("progress_memo", strPgMemo);
			params.put("project_no", strProjectNo);
			params.put("lat", String.valueOf(lat));
			params.put("lng", String.valueOf(lng));
			params.put("shares", strShareMember);

			// On success the caller gets "resume" and this screen closes; on failure the server
			// message is shown and the form stays open so the user can retry.
			connect.httpConnectToProgress(this, getResources().getString(R.string.API_PROJECT_MODIFY), params,
					"잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							CustomLog.d("onSuccess => " + jsonObject.toString());

							Intent intent = new Intent();
							intent.putExtra("resume", "yes");
							setResult(Activity.RESULT_OK, intent);

							toast = Toast.makeText(EditProjectActivity.this, "수정되었습니다.", Toast.LENGTH_SHORT);
							toast.show();
							finish();
						}

						@Override
						public void onFailure() {
							toast = Toast.makeText(EditProjectActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
							toast.show();
						}

						@Override
						public void onConnectFinish() {

						}
					});
		}
		if (btnSearch == v) {
			// The address picker gets the current coordinates; its answer comes back under
			// ADDRESS_INFO.
			Intent intent = new Intent(this, InputAddressActivity.class);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			startActivityForResult(intent, ADDRESS_INFO);
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * With both coordinates nonzero, the background step empties strAddress; otherwise it sets
	 * callBackPosition. The UI step then shows a toast if the flag is set and writes strAddress
	 * into the address label.
	 */
	class ViewAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both coordinates must be nonzero; 0 is the value used when no location was loaded.
			if (lat != 0 && lng != 0) {
				strAddress = "";
				CustomLog.d("strAddress => " + strAddress);
			} else {
				callBackPosition = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (callBackPosition) {
				// The flag is reset so a later run does not show the toast again.
				callBackPosition = false;
				Toast.makeText(EditProjectActivity.this, "위치 정보를 가져 올 수 없습니다.", Toast.LENGTH_SHORT).show();
			}

			tvAddress.setText(strAddress);
			super.onPostExecute(result);
		}

	}

}

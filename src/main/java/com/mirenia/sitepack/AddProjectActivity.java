/*
 * Builds the new-project form. The user names a project, gets an address shown on a small fixed
 * map, adds coworker rows and, optionally, share-member rows, then posts everything to the project
 * API. The address and coordinates come from one of two places: the first valid device location
 * fix, reverse-geocoded in ViewAsyncTask, or InputAddressActivity through onActivityResult.
 * setLatLng stops later location fixes from overwriting whichever came first. Coworker and share
 * rows are inflated views kept in arrayPersoView and arrayShareView; after each add, edit or
 * delete the layout is cleared and every view is re-added from the list. On save, the rows' text
 * is read back and joined with commas into request parameters.
 */
package com.mirenia.sitepack;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.root.RootFragmentActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.LocationHelper;
import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.util.UseUtil;
import com.mirenia.sitepack.util.ViewUtility;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 프로젝트 추가
 */
public class AddProjectActivity extends RootFragmentActivity implements View.OnClickListener {

    /**
     * Made visible in init, then faded out and hidden 300 ms later while layoutBody fades in.
     */
    RelativeLayout layoutPg;         // 로딩시 뜨는 이미지
    LinearLayout layoutBody;         // 전체 화면

    /**
     * Its children are always rebuilt from arrayPersoView, so on screen the rows appear in the
     * same order as in the list.
     */
    LinearLayout layoutAddPerson;    // 담당자를 추가했을때 생성되는 View 들을 더해주는 Layout
    /**
     * Share-member rows, rebuilt from arrayShareView after each change. It is hidden, together
     * with btnShare, unless sharing is switched on.
     */
    LinearLayout layoutAddShare;

    /**
     * Shows strAddress, which is set either by ViewAsyncTask after the first location fix or from
     * the address search result.
     */
    TextView tvAddress;              // 주소 출력

    EditText etProjectName;          // 현장명 입력
    EditText etMemo;                 // 메모 입력

    TextView tvTitle;                // Title
    /**
     * tvMenu0 to tvMenu3 label the share, project name, coworker and memo sections; init sets
     * their text by language.
     */
    TextView tvMenu0;
    TextView tvMenu1;
    TextView tvMenu2;
    TextView tvMenu3;

    /**
     * Back arrow; clicking it finishes the screen without setting a result.
     */
    ImageView imgLeft;
    /**
     * Made INVISIBLE rather than GONE, so it keeps its space in the title bar.
     */
    ImageView imgRight;

    Button btnSave;
    Button btnSearch;
    Button btnPerson;
    Button btnShare;
    /**
     * These two buttons work as an on/off toggle with exactly one selected. Only when btnShareUse
     * is selected does save send the share members.
     */
    Button btnShareDisuse;           // off 버튼
    Button btnShareUse;              // on 버튼

    // Pref
    PrefUtil pref;

    // Http Connecter
    HttpConnecter connect;

    // Toast
    Toast toast;

    // PopUp Code
    public final int ADDRESS_INFO = 1111;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; each must differ from
     * the others.
     */
    public final int ADD_PERSON = 1112;
    public final int EDIT_PERSON = 1113;
    /**
     * Used for the system location-settings screen; its result code is ignored.
     */
    public final int GPS_STATUS = 1114;
    public final int ADD_SHARE_MEMBER = 1115;

    // 받아온 주소 스트링
    String strAddress = "";

    // 콜백받은 위도, 경도
    double lat = 0;
    /**
     * Sent with the project and passed to the address search. A value of 0 means no position yet,
     * and ViewAsyncTask treats it as a failed fix.
     */
    double lng = 0;

    // 구글맵 관련
    GoogleMap googleMap;
    /**
     * Target for the marker and the camera. It is replaced on every non-zero fix, even after
     * setLatLng is set, and reset to (0,0) when a fix has a zero coordinate.
     */
    LatLng position;

    double beforeLat = 0;
    double beforeLng = 0;

    /**
     * Set on the background thread when lat or lng is 0, then read and cleared in onPostExecute on
     * the UI thread so it can show a toast.
     */
    boolean callBackPosition = false;
    /**
     * Set the same way when the network is unavailable during the address lookup.
     */
    boolean checkNetwork = false;
    /**
     * Becomes true once lat and lng hold a real position, from either the first fix or a picked
     * address. After that, location updates no longer change lat, lng or the address.
     */
    boolean setLatLng = false;

    // 추가한 담당자 View ArrayList
    ArrayList<View> arrayPersoView = new ArrayList<View>();

    // 추가한 공유 멤버 View ArrayList
    ArrayList<View> arrayShareView = new ArrayList<View>();

    // Tag Value
    int tagShare = 0;
    /**
     * tagShare and tagPerson only ever increase, so every row keeps a unique tag even after
     * deletions shift list indexes. Example: three people get tags 0, 1 and 2; after tag 1 is
     * deleted, the next person gets tag 3.
     */
    int tagPerson = 0;

    /**
     * The location-service check runs before init, so the settings dialog can appear while the
     * screen is built. init then binds views and sets the map listener that starts the first
     * address lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_project);
        // 초기화
        pref = new PrefUtil(this);
        connect = new HttpConnecter();
        getGpsStatus();
        init();
    }

    /**
     * Routes results from the child screens by request code. Every branch except GPS_STATUS
     * ignores results other than RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // A picked address replaces the current one. lat and lng fall back to 0 if the extras
            // are missing. The map is cleared first so only one marker remains. A first fix that
            // arrives later does not overwrite the pick.
            case ADDRESS_INFO:
                if (resultCode == RESULT_OK) {
                    if (data.getStringExtra("address") != null) {
                        strAddress = data.getStringExtra("address");
                        tvAddress.setText(strAddress);
                        lat = data.getDoubleExtra("lat", 0);
                        lng = data.getDoubleExtra("lng", 0);
                        setLatLng = true;
                        // 위치 이동
                        position = new LatLng(lat, lng);
                        if (googleMap != null) {
                            googleMap.clear();
                            addMarker();
                            setAnimate();
                        }
                    }
                }
                break;
            // A new row gets the list size before adding as its position, which is its index, and
            // the current tagPerson as its tag. The counter then moves on so the next row gets a
            // fresh tag.
            case ADD_PERSON:
                if (resultCode == RESULT_OK) {
                    String name = data.getStringExtra("name");
                    String phone = data.getStringExtra("phone");
                    String email = data.getStringExtra("email");
                    String memo = data.getStringExtra("memo");

                    layoutAddPerson.removeAllViews();
                    arrayPersoView.add(addPerson(name, phone, email, memo, arrayPersoView.size(), tagPerson));
                    tagPerson++;

                    for (int i = 0; i < arrayPersoView.size(); i++) {
                        layoutAddPerson.addView(arrayPersoView.get(i));
                    }
                }
                break;
            // The edit screen must return a key extra, since equals is called on it. A key of
            // "delete" removes the row; any other value replaces the row with the edited fields.
            case EDIT_PERSON:
                if (resultCode == RESULT_OK) {
                    String key = data.getStringExtra("key");
                    if (key.equals("delete")) {
                        // The row is found by tag rather than by index, because earlier deletions
                        // shift indexes. If no row has that tag, nothing is removed and the layout
                        // is only rebuilt.
                        int tag = data.getIntExtra("tag", 0);
                        layoutAddPerson.removeAllViews();
                        for (int i = 0; i < arrayPersoView.size(); i++) {
                            int getTag = (Integer) arrayPersoView.get(i).getTag();
                            if (getTag == tag) {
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
                        // Used only as a fallback, when no row in the list carries the returned
                        // tag.
                        int position = data.getIntExtra("position", 0);
                        int tag = data.getIntExtra("tag", 0);

                        // 삭제 후에는 위치가 바뀌므로 tag 로 현재 위치를 찾음
                        for (int i = 0; i < arrayPersoView.size(); i++) {
                            int getTag = (Integer) arrayPersoView.get(i).getTag();
                            if (getTag == tag) {
                                position = i;
                                break;
                            }
                        }

                        CustomLog.d("=> " + position);

                        // The old view is swapped for a freshly built one at the same index, so
                        // its click listeners capture the new values and the current index.
                        layoutAddPerson.removeAllViews();
                        arrayPersoView.remove(position);
                        arrayPersoView.add(position, addPerson(name, phone, email, memo, position, tag));
                        for (int i = 0; i < arrayPersoView.size(); i++) {
                            layoutAddPerson.addView(arrayPersoView.get(i));
                        }
                    }
                }
                break;
            // Only shows a toast that the location is being refreshed; lat and lng are not changed
            // here.
            case GPS_STATUS:
                CustomLog.d("gps_status");
                toast = Toast.makeText(this, "위치정보를 갱신 중 입니다.", Toast.LENGTH_SHORT);
                toast.show();
                break;
            case ADD_SHARE_MEMBER:
                if (resultCode == RESULT_OK) {
                    // The member number has no visible line of its own. It is stored in the row's
                    // tv_memo view, and btnShare and save read it from there.
                    String member_no = data.getStringExtra("member_no");
                    String member_name = data.getStringExtra("member_name");
                    String member_email = data.getStringExtra("member_email");

                    layoutAddShare.removeAllViews();
                    arrayShareView.add(addShareView(member_no, member_name, member_email, tagShare));
                    tagShare++;

                    for (int i = 0; i < arrayShareView.size(); i++) {
                        layoutAddShare.addView(arrayShareView.get(i));
                    }
                }
                break;
        }
    }

    /**
     * 담당자 추가
     */
    View addPerson(String name, String phone, String email, String memo, int position, int tag) {
        // Builds one coworker row from the given values. The caller adds the returned view to
        // arrayPersoView and to the layout; the tag is what later edit and delete results use to
        // find it.
        final View addView = ViewUtility.inflateView(R.layout.view_person, this);

        // 값을 담아두기 위해서, Tag
        addView.setTag(tag);

        // Init
        TextView tvName = (TextView) addView.findViewById(R.id.tv_name);
        TextView tvPhone = (TextView) addView.findViewById(R.id.tv_phone);
        TextView tvEmail = (TextView) addView.findViewById(R.id.tv_email);
        TextView tvMemo = (TextView) addView.findViewById(R.id.tv_memo);

        TextView tvPhoneMenu = (TextView) addView.findViewById(R.id.tv_phone_menu);
        TextView tvEmailMenu = (TextView) addView.findViewById(R.id.tv_emial_menu);
        TextView tvMemoMenu = (TextView) addView.findViewById(R.id.tv_memo_menu);

        // For any other language value, these labels keep their layout text.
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

        RelativeLayout layoutEmail = (RelativeLayout) addView.findViewById(R.id.layout_email);
        RelativeLayout layoutMemo = (RelativeLayout) addView.findViewById(R.id.layout_memo);

        // Set
        tvName.setText(name);
        tvPhone.setText(phone);
        tvEmail.setText(email);
        tvMemo.setText(memo);

        // 메일, 메모 공백이면 안보이게 처리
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

        // Opens the edit screen with the values this row was built with, plus its index and tag.
        // Its result comes back as EDIT_PERSON, where the tag locates the row again.
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddProjectActivity.this, AddPersonActivity.class);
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

        // ACTION_CALL places the call to the stored number at once instead of opening the dialer,
        // which needs the CALL_PHONE permission.
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });

        return addView;
    }

    /**
     * 공유 멤버 추가했을때 addView 추가
     */
    View addShareView(String no, String name, String email, int tag) {
        final View addView = ViewUtility.inflateView(R.layout.view_share_member, this);
        // The tag is the tagShare counter. It is used to find this view in arrayShareView when its
        // close button is tapped.
        // 값을 담아두기 위해서, Tag
        addView.setTag(tag);

        // Init
        TextView tvName = (TextView) addView.findViewById(R.id.tv_name);
        TextView tvEmail = (TextView) addView.findViewById(R.id.tv_email);
        // Bound to tv_memo, which holds the member number. Its line is hidden below, but the text
        // stays in the view and is read when the member list is collected.
        TextView tvNo = (TextView) addView.findViewById(R.id.tv_memo);

        RelativeLayout layoutPhone = (RelativeLayout) addView.findViewById(R.id.layout_phone);
        layoutPhone.setVisibility(View.GONE);
        RelativeLayout layoutNo = (RelativeLayout) addView.findViewById(R.id.layout_memo);
        layoutNo.setVisibility(View.GONE);

        // In this row the email line is relabelled as the account line.
        TextView tvEmailMenu = (TextView) addView.findViewById(R.id.tv_emial_menu);
        if (MainActivity.getInstance().typeLanguage.equals("korea")) {
            tvEmailMenu.setText("계정");
        } else if (MainActivity.getInstance().typeLanguage.equals("english")) {
            tvEmailMenu.setText("Account");
        }

        ImageView imgMore = (ImageView) addView.findViewById(R.id.img_more);
        // The row's more icon becomes a close icon, and its click listener removes the row.
        imgMore.setImageResource(R.drawable.btn_close);

        // Set
        tvName.setText(name);
        tvEmail.setText(email);
        tvNo.setText(no);

        // Removes this row's entry from arrayShareView by matching tags, then rebuilds the layout
        // from what is left. arrayShareView is the only record of the members, so a removed member
        // is no longer sent on save or passed to the picker.
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutAddShare.removeAllViews();
                for (int i = 0; i < arrayShareView.size(); i++) {
                    if (arrayShareView.get(i).getTag() == addView.getTag()) {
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
     * Must run after setContentView, because every view is looked up by id. Order of work: loading
     * fade, view binding, map and location listener, then share toggle state, listeners and
     * language text.
     */
    void init() {

        // 전체 화면
        layoutBody = (LinearLayout) findViewById(R.id.layout_body);

        // 로딩시 뜨는 화면
        layoutPg = (RelativeLayout) findViewById(R.id.layout_pg);
        // The overlay shows first; 300 ms later it fades out while the body fades in.
        layoutPg.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutPg.startAnimation(AnimationUtils.loadAnimation(AddProjectActivity.this, android.R.anim.fade_out));
                layoutBody.startAnimation(AnimationUtils.loadAnimation(AddProjectActivity.this, android.R.anim.fade_in));
                layoutPg.setVisibility(View.GONE);
            }
        }, 300);

        // 담당자를 추가했을때 추가되는 뷰들을 넣기 위한 Layout
        layoutAddPerson = (LinearLayout) findViewById(R.id.layout_add_person);
        layoutAddShare = (LinearLayout) findViewById(R.id.layout_add_share);

        // 주소 출력
        tvAddress = (TextView) findViewById(R.id.tv_address);

        // Title
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // Menu title
        tvMenu0 = (TextView) findViewById(R.id.tv_menu0);
        tvMenu1 = (TextView) findViewById(R.id.tv_menu1);
        tvMenu2 = (TextView) findViewById(R.id.tv_menu2);
        tvMenu3 = (TextView) findViewById(R.id.tv_menu3);

        // 현장명 입력
        etProjectName = (EditText) findViewById(R.id.et_project_name);

        // 메모 입력
        etMemo = (EditText) findViewById(R.id.et_memo);

        imgLeft = (ImageView) findViewById(R.id.img_back);
        imgLeft.setOnClickListener(this);

        imgRight = (ImageView) findViewById(R.id.img_setting);
        imgRight.setVisibility(ImageView.INVISIBLE);

        // 구글맵 초기화
        if (googleMap == null) {
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            if (googleMap != null) {
                UiSettings setting = googleMap.getUiSettings();
                // With gestures and buttons turned off, the map is a fixed preview; the camera
                // moves only through setAnimate.
                setting.setScrollGesturesEnabled(false);
                setting.setZoomControlsEnabled(false);
                setting.setZoomGesturesEnabled(false);
                setting.setMyLocationButtonEnabled(false);
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        beforeLat = lat;
                        beforeLng = lng;
                    }
                });
                // Turning on the my-location layer is what makes onMyLocationChange receive device
                // fixes.
                googleMap.setMyLocationEnabled(true);
                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        double nowLat = location.getLatitude();
                        double nowLng = location.getLongitude();
                        // A fix with either coordinate exactly 0 is treated as invalid. In that
                        // case position becomes (0,0), but lat and lng keep their values.
                        if (nowLat != 0 && nowLng != 0) {
                            position = new LatLng(nowLat, nowLng);
                            // Only the first valid fix, if no address was picked before it, sets
                            // lat and lng, clears the map, starts the address lookup and moves the
                            // camera. Later fixes only update position, so lat, lng and strAddress
                            // from the search screen are not overwritten by them.
                            if (!setLatLng) {
                                lat = nowLat;
                                lng = nowLng;

                                CustomLog.d("set first lat,lng");

                                setLatLng = true;

                                googleMap.clear();
                                // Started after lat and lng are set, so doInBackground sees
                                // non-zero values and can look up the address.
                                ViewAsyncTask mTask = new ViewAsyncTask();
                                mTask.execute();
                                addMarker();
                                setAnimate();
                            }

                        } else {
                            CustomLog.d("lat,lng get fail");
                            position = new LatLng(0, 0);
                        }
                        CustomLog.d("nowLat => " + nowLat + "\n" + "nowLng => " + nowLng);
                        CustomLog.d("lat => " + lat + "\n" + "lng => " + lng);
                    }
                });
            }
        }

        // Button init
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSearch = (Button) findViewById(R.id.btn_search);
        btnPerson = (Button) findViewById(R.id.btn_person);
        btnShare = (Button) findViewById(R.id.btn_add_share);
        btnShareDisuse = (Button) findViewById(R.id.btn_share_off);
        btnShareUse = (Button) findViewById(R.id.btn_share_on);
        // Sharing starts off: the off button is selected, and the share list and its add button
        // are hidden.
        btnShareDisuse.setSelected(true);
        btnShareUse.setSelected(false);

        layoutAddShare.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);

        // Set ClickListener
        btnSave.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnPerson.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnShareDisuse.setOnClickListener(this);
        btnShareUse.setOnClickListener(this);

        // Menu title set
        if (MainActivity.getInstance().typeLanguage.equals("korea")) {
            tvTitle.setText("새 프로젝트");
            btnSearch.setText("변경");

            tvMenu0.setText("공유");
            tvMenu1.setText("프로젝트명");
            tvMenu2.setText("관계자");
            tvMenu3.setText("메모");

            btnPerson.setText("관계자 추가");
            btnShare.setText("공유 멤버 등록");
            btnSave.setText("등록");
            btnShareDisuse.setText("미사용");
            btnShareUse.setText("사용");
        } else if (MainActivity.getInstance().typeLanguage.equals("english")) {
            tvTitle.setText("New Project");
            btnSearch.setText("Change");

            tvMenu0.setText("Share");
            tvMenu1.setText("Project Name");
            tvMenu2.setText("Coworkers");
            tvMenu3.setText("Memo");

            btnPerson.setText("Add Coworker");
            btnShare.setText("Share Setting");
            btnSave.setText("Register");
            btnShareDisuse.setText("inactive");
            btnShareUse.setText("active");
        }
    }

    /**
     * Adds a marker at position. Callers clear the map first so only one marker shows, and they
     * only call this when googleMap is non-null.
     */
    void addMarker() {
        // 마커 추가
        googleMap.addMarker(new MarkerOptions().position(position));
    }

    void setAnimate() {
        // 위치 이동 애니메이션
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }

    void setMove() {
        // 위치 이동
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }

    @Override
    public void onClick(View v) {

        // 공유멤버 추가
        if (btnShare == v) {
            // The current member numbers are joined with commas and passed to the picker. Example:
            // rows with numbers 12 and 40 give "12,40"; with no rows the string stays empty.
            String strNo = "";
            for (int i = 0; i < arrayShareView.size(); i++) {
                View getView = arrayShareView.get(i);
                TextView tvNo = (TextView) getView.findViewById(R.id.tv_memo);      // no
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

        // 공유 사용 유무
        if (btnShareDisuse == v) {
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

        // 뒤로가기
        if (imgLeft == v) {
            finish();
        }

        // Both dialog choices open AddPersonActivity with ADD_PERSON. Only the type extra differs:
        // "" for manual entry and "contact" for picking from contacts.
        if (btnPerson == v) {
            String item1 = "";
            String item2 = "";

            // If the language is neither value, both dialog items are empty strings.
            if (MainActivity.getInstance().typeLanguage.equals("korea")) {
                item1 = "직접 추가";
                item2 = "연락처에서 추가";
            } else if (MainActivity.getInstance().typeLanguage.equals("english")) {
                item1 = "Manual Input";
                item2 = "Select from Contacts";
            }

            CharSequence[] items = {item1, item2};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface mDialog, int which) {
                    if (which == 0) {
                        Intent mIntent = new Intent(AddProjectActivity.this, AddPersonActivity.class);
                        mIntent.putExtra("type", "");
                        startActivityForResult(mIntent, ADD_PERSON);
                    } else if (which == 1) {
                        Intent mIntent = new Intent(AddProjectActivity.this, AddPersonActivity.class);
                        mIntent.putExtra("type", "contact");
                        startActivityForResult(mIntent, ADD_PERSON);
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        if (btnSave == v) {

            String strName = "";
            String strPhone = "";
            String strEmail = "";
            String strMemo = "";
            String strShareMember = "";

            // 관계자 정보 String 으로 변환
            String strProjectName = etProjectName.getText().toString();
            String strProjectMemo = etMemo.getText().toString();

            // Each field is joined separately, so the i-th value of every joined string belongs to
            // the same row. Example: two rows give relation_name "A,B" and relation_ph "1,2".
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

            // 공유 사용 선택이면 공유 멤버 번호를 모음
            if (btnShareUse.isSelected()) {
                for (int i = 0; i < arrayShareView.size(); i++) {
                    View getView = arrayShareView.get(i);
                    TextView tvNo = (TextView) getView.findViewById(R.id.tv_memo);      // no
                    if (i == 0) {
                        strShareMember = tvNo.getText().toString();
                    } else {
                        strShareMember = strShareMember + "," + tvNo.getText().toString();
                    }
                }
            }

            CustomLog.d("strProjectName => " + strProjectName + "\n" + "strProjectMemo => " + strProjectMemo
                    + "\n" + "strName => " + strName + "\n" + "strPhone => " + strPhone
                    + "\n" + "strEmail => " + strEmail + "\n" + "strMemo => " + strMemo
                    + "\n" + "strShareMember => " + strShareMember);

            // 현장명
            if (strProjectName.equals("")) {
                // Toast 출력
                toast = Toast.makeText(this, "프로젝트명을 입력해 주세요.", Toast.LENGTH_SHORT);
                toast.show();
                // 주소
            } else if (strAddress.equals("")) {
                // Toast 출력
                toast = Toast.makeText(this, "주소를 입력해 주세요.", Toast.LENGTH_SHORT);
                toast.show();
            } else {

                RequestParams params = new RequestParams();
                params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
                params.put("project_name", strProjectName);
                params.put("project_address", strAddress);
                params.put("project_memo", strProjectMemo);
                params.put("relation_name", strName);
                params.put("relation_ph", strPhone);
                params.put("relation_email", strEmail);
                params.put("relation_memo", strMemo);
                // A new project is sent with progress "0" and an empty progress memo.
                params.put("progress", "0");
                params.put("progress_memo", "");
                // Sent as the text of the doubles, for example 37.5 becomes "37.5". They stay 0 if
                // neither a fix nor a picked address set them.
                params.put("lat", String.valueOf(lat));
                params.put("lng", String.valueOf(lng));
                params.put("shares", strShareMember);

                // Called with a wait message. On success, after a 100 ms delay, it returns
                // RESULT_OK with resume set to "yes" and closes the screen. On failure it shows
                // HttpConnecter.strMessage and keeps the form open.
                connect.httpConnectToProgress(this, getResources().getString(R.string.API_ADD_PROJECT), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        CustomLog.d("onSuccess => " + jsonObject.toString());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent();
                                i.putExtra("resume", "yes");
                                setResult(RESULT_OK, i);
                                finish();
                            }
                        }, 100);
                    }

                    @Override
                    public void onFailure() {
                        toast = Toast.makeText(AddProjectActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    @Override
                    public void onConnectFinish() {

                    }
                });
            }
        }

        // 주소 검색
        if (btnSearch == v) {
            // The current lat and lng go to the search screen, and its result returns as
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
        // LocationHelper.callAddress is static, so it would outlive this activity; it is reset
        // when the screen is destroyed.
        LocationHelper.callAddress = "";
    }

    /**
     * Only when both the GPS and network providers are off does this offer the location settings.
     * Confirm opens them with GPS_STATUS; cancel just closes the dialog.
     */
    void getGpsStatus() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            CustomLog.d("위치정보 실패");

            AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
            gsDialog.setTitle("위치 서비스 설정");
            gsDialog.setMessage("무선네트워크, GPS를 사용해야 현재 위치를 가져 올 수 있습니다.");
            gsDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivityForResult(intent, GPS_STATUS);
                }
            }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        } else {
            CustomLog.d("위치정보 제공");
        }
    }

    /**
     * Looks up an address for lat and lng off the UI thread and stores it in strAddress. Outcomes
     * reach onPostExecute through the callBackPosition and checkNetwork fields. The only place it
     * is started is the first valid location fix.
     */
    class ViewAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // If either coordinate is 0, no lookup happens and strAddress keeps its value; only
            // callBackPosition is set.
            if (lat != 0 && lng != 0) {
                if (UseUtil.getStatusNetwork(AddProjectActivity.this)) {
                    strAddress = LocationHelper.getLocationInfo(String.valueOf(lat), String.valueOf(lng), AddProjectActivity.this);
                } else {
                    // Without a network, strAddress is cleared, so save rejects the form until an
                    // address is picked through the search screen.
                    strAddress = "";
                    checkNetwork = true;
                }

                CustomLog.d("strAddress => " + strAddress);

            } else {
                callBackPosition = true;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Each flag is cleared after its toast, so a later run starts without a stale message.
            if (callBackPosition) {
                callBackPosition = false;
                Toast.makeText(AddProjectActivity.this, "위치 정보를 가져 올 수 없습니다.", Toast.LENGTH_SHORT).show();
            }

            if (checkNetwork) {
                checkNetwork = false;
                Toast.makeText(AddProjectActivity.this, "네트워크 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
            }

            // The address view always shows strAddress after the task, and it is empty when the
            // network check failed.
            tvAddress.setText(strAddress);
            super.onPostExecute(result);
        }
    }

}

/*
 * Launch screen that checks the server's app version before anything else is shown. onCreate
 * builds the views hidden, then calls the version API; on success compareVersion decides between a
 * store-update prompt and continuing. Continuing goes straight to LoginActivity when
 * PREF_FIRST_CHECK is "yes"; otherwise it sets the flag and reveals a three-page intro pager. The
 * indicator images, page changes and setSelectImg keep the selected page in step, and a leftward
 * swipe on the last page or the start button leads to login.
 */
package com.mirenia.sitepack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.viewpager.PagerAdapter;
import com.mirenia.sitepack.workdiary.SLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends FragmentActivity {

    PagerAdapter adapter;
    ViewPager pager;
    RelativeLayout layoutMenu;

    ImageView imgStartBtn;
    Toast toast;
    PrefUtil pref;
    HttpConnecter connect;

    /**
     * Number of intro pages; it sizes the indicator array, the adapter count and the off-screen
     * page limit, and setSelectImg loops over it.
     */
    private final int IMG_START_SIZE = 3;
    ImageView[] imgStart = new ImageView[IMG_START_SIZE];

    /**
     * Touch x-coordinates of the last down and up events and the page showing at each touch, used
     * to detect a swipe past the last page.
     */
    double startX = 0;
    double endX = 0;
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        pref = new PrefUtil(this);
        connect = new HttpConnecter();

        init();

        RequestParams params = new RequestParams();
        // Shows a progress message while the version is fetched; the menu and pager stay invisible
        // until the success path reveals them.
        connect.httpConnectToProgress(this, getResources().getString(R.string.API_VERSION), params, "버전 체크 중", new HttpConnecter.onHttpConnectStatusChager() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                CustomLog.d("onSuccess => " + jsonObject.toString());
                try {
                    // The server version is the "version" field of the first element of "data"; a
                    // missing key or an empty array throws JSONException, caught below, and the
                    // screen then stays with nothing revealed.
                    String version = jsonObject.getJSONArray("data").getJSONObject(0).getString("version");

                    try {
                        PackageInfo pk = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String nowVersion = pk.versionName;
                        CustomLog.d("version => " + version);
                        CustomLog.d("nowVersion => " + nowVersion);
                        // versions are compared part by part, as numbers
                        if (compareVersion(version, nowVersion) <= 0) {
                            // A server version equal to or older than the installed one continues.
                            // Returning users, flag "yes", go to login; first-time users see the
                            // intro once, because the flag is set here.
                            if (pref.getPrefData(getResources().getString(R.string.PREF_FIRST_CHECK), "no").equals("yes")) {
                                Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                pref.setPrefData(getResources().getString(R.string.PREF_FIRST_CHECK), "yes");
                                layoutMenu.setVisibility(View.VISIBLE);
                                pager.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Example: server "1.0.10" against installed "1.0.4": since 10 > 4 in
                            // the third part, this dialog appears.
                            AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                            builder.setTitle("버전 확인")
                                    .setMessage("새로운 버전이 나왔습니다. 업데이트 하시겠습니까?")
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                                            // Opens this package's store page through a market:
                                            // URI.
                                            marketLaunch.setData(Uri.parse("market://details?id=" + getPackageName()));
                                            startActivity(marketLaunch);
                                            finish();
                                        }
                                    }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            // The dialog cannot be dismissed with Back, so the user must choose
                            // update or cancel, and both choices finish this activity.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // On a request failure a toast shows HttpConnecter's static message, and the menu
                // and pager stay hidden.
                toast = Toast.makeText(StartActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onConnectFinish() {

            }
        });
    }

    /**
     * Compares dotted versions part by part by each part's leading digits (a missing part or one
     * without digits counts as 0): below zero when a is older than b.
     */
    static int compareVersion(String a, String b) {
        // Example: "1.2b" against "1.2.0" splits into 1,2b and 1,2,0; "2b" keeps its leading
        // digits as 2, and the missing third part counts as 0 against 0, so the result is 0. A
        // part with more digits than a long holds makes Long.parseLong throw
        // NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("^(\\d*).*$", "$1") : "";
            String q = i < y.length ? y[i].replaceAll("^(\\d*).*$", "$1") : "";
            int c = Long.compare(p.isEmpty() ? 0 : Long.parseLong(p), q.isEmpty() ? 0 : Long.parseLong(q));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    void init() {
        // Creates the WorkDaily folder under external storage when absent; mkdirs also creates any
        // missing parent folders.
        File f = new File(Environment.getExternalStorageDirectory() + "/SITEPACK/WorkDaily/");
        SLog.LogD(f.exists() + "");
        if (!f.exists()) {
            SLog.LogD("");
            f.mkdirs();
        }

        layoutMenu = (RelativeLayout) findViewById(R.id.layout_bot);
        // Hidden until the version check finds a first launch.
        layoutMenu.setVisibility(View.INVISIBLE);
        imgStartBtn = (ImageView) findViewById(R.id.img_start);
        imgStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        pager = (ViewPager)findViewById(R.id.pager);
        pager.setVisibility(View.INVISIBLE);
        // Opens login on a leftward swipe over the last page (index 2): the up x must be more than
        // 100 pixels left of the down x. Example: down at 600 and up at 450 gives 600 > 550, so
        // login opens. Returning false leaves the event to the ViewPager, so normal paging still
        // works.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                position = pager.getCurrentItem();
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 터치 시작
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 터치해서 이동할 때
                        break;
                    case MotionEvent.ACTION_UP:
                        // 터치 끝
                        endX = event.getX();
                        if(position == 2){
                            CustomLog.d("startX => "+startX);
                            CustomLog.d("endX => "+endX);
                            CustomLog.d("endX+100f => "+endX+100f);
                            if(startX > endX+100f){
                                Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                        break;
                }
                return false;
            }
        });
        adapter = new PagerAdapter (getSupportFragmentManager());
        adapter.setCount(IMG_START_SIZE);
        pager.setAdapter(adapter);
        // Keeps all three pages alive at once rather than rebuilding them while swiping.
        pager.setOffscreenPageLimit(IMG_START_SIZE);

        for(int i = 0; i< IMG_START_SIZE; i++){
            // Copied to a final local so each anonymous listener keeps its own page index.
            final int selectNum = i;
            // Indicators are found by the names img_start1 to img_start3, so the layout must
            // define each of those ids; an unknown name yields id 0 and a null view.
            int resID = getResources().getIdentifier("id/img_start"+(i+1), "id", getPackageName());
            imgStart[i] = (ImageView) findViewById(resID);
            imgStart[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(selectNum);
                    adapter.notifyDataSetChanged();
                    setSelectImg(selectNum);
                }
            });
        }
        setSelectImg(0);
        // Keeps the indicator in step when pages change by swiping; pages other than 0 to 2 leave
        // it unchanged.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                if(page == 0){
                    setSelectImg(0);
                }else if(page == 1){
                    setSelectImg(1);
                }else if(page == 2){
                    setSelectImg(2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Marks only the indicator for the given page as selected and clears the others; a page
     * outside 0 to IMG_START_SIZE-1 clears them all.
     */
    void setSelectImg(int page){
        for(int i = 0; i<IMG_START_SIZE; i++){
            if(page == i){
                imgStart[i].setSelected(true);
            }else{
                imgStart[i].setSelected(false);
            }
        }
    }
}

/*
 * Shows a floor-plan image in a zoomable pin view and lets the plan's owner add pins by tapping,
 * storing each pin on a server. The screen starts from intent extras: init loads the image,
 * converts it to JPEG bytes for the PinView and attaches a gesture detector, while
 * getPinPositionList fetches the saved pins and pushes each one into the view. A tap while add
 * mode is on passes the image coordinates to setPinLocation, which posts them and draws the pin
 * once the server returns its id. In "main" mode the screen first opens the camera and shows a
 * select button; the plan picked from ProjectListPopup returns through onActivityResult, which
 * repeats the same load. The mode flags, the plan fields and checkBack are shared by the click,
 * gesture and back handlers.
 */
package com.mirenia.sitepack;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirenia.sitepack.popup.ProjectListPopup;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.BitmapUtil;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PinView;
import com.mirenia.sitepack.util.PrefUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinImageActivity extends RootActivity {
    /**
     * Holds the activity that last ran onCreate, so other screens can reach it through
     * getInstance.
     */
    public static PinImageActivity instance;
    public PinImageActivity() {
    }
    /**
     * Returns the stored activity if there is one; otherwise it builds one with the no-arg
     * constructor, which never runs onCreate, so that object's views, pref and connect stay null.
     */
    public static synchronized PinImageActivity getInstance() {
        if(instance != null) {
            return instance;
        } else {
            instance = new PinImageActivity();
            return instance;
        }
    }

    PrefUtil pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_image);

        // Published before init so that callers of getInstance see this live activity rather than
        // a new one.
        instance = this;

        pref = new PrefUtil(this);
        // Read here but used only at the end of init to label the select button; an empty value
        // matches neither language, so the layout's own label stays.
        strLanguage = pref.getPrefData(getResources().getString(R.string.PREF_LANGUAGE), "");

        connect = new HttpConnecter();

        // These extras must be read before init, because init branches on strType and strUserNo; a
        // missing "type" extra leaves strType null and the equals call in init throws.
        imgUrl = getIntent().getStringExtra("url");
        planNo = getIntent().getStringExtra("floorplan_no");
        strProjectNo = getIntent().getStringExtra("project_no");
        strType = getIntent().getStringExtra("type");
        strUserNo = getIntent().getStringExtra("user_no");

        CustomLog.d("imgUrl => "+imgUrl);
        CustomLog.d("planNo => "+planNo);
        CustomLog.d("strProjectNo => "+strProjectNo);
        CustomLog.d("strType => "+strType);
        CustomLog.d("strUserNo => "+strUserNo);

        rootView = (RelativeLayout) findViewById(R.id.rootview);
        setPgView(rootView);
        layoutBody = (RelativeLayout) findViewById(R.id.layout_body);

        // Runs last so that every field it reads is already set.
        init();
    }
    RelativeLayout rootView;
    RelativeLayout layoutBody;

    HttpConnecter connect;
    JSONArray jsonArray;
    Toast toast;

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches pins only when neither the last server response nor the view holds any, so
        // coming back to the screen does not load the same pins again; a plan with zero saved pins
        // is fetched again on each resume.
        if(jsonArray == null || jsonArray.length() == 0){
            CustomLog.d("imageView.getPointCount() => "+imageView.getPointCount());
                if(imageView.getPointCount() == 0) {
                    getPinPositionList();
                }
        }
    }

    /* 뷰 초기화*/
    protected void resetView(){
        // Puts the screen back in its plan-picking state: both modes off, the plan fields cleared,
        // strType reset to "main", and the image view emptied and hidden behind the select button.
        addLocationCheck = false;
        delClickCheck = false;
        imgLocation.setSelected(false);
        imgDel.setSelected(false);
        showToast(false, "");
        checkBack = false;

        imgUrl = "";
        planNo = "";
        strProjectNo = "";
        strUserNo = "";
        strType = "main";
        // The bitmap's pixels are released and the field is nulled, so no later code reaches a
        // recycled bitmap.
        if (bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
        imageView.setImageByte(null, null);
        imageView.setInit();
        imageView.invalidate();
        imgSpace.setVisibility(View.VISIBLE);
        btnSelect.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        layoutPg.setVisibility(View.GONE);
    }
    /* 뒤로가기 클릭 */
    @Override
    public void onBackPressed() {
        // checkBack is set once a plan has been picked from the popup, so the first back press
        // returns to the picker and only the next one leaves the activity.
        if(checkBack) {
            resetView();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * The request codes tell onActivityResult which started activity is returning: 3510 for the
     * plan popup, 5555 for the camera.
     */
    public final int GROUP_RESULT = 1001;
    /**
     * Set by launchPhotoCapture and read back when the camera returns, to find the file it wrote.
     */
    private Uri mImageCaptureUri;
    final int CROP_FROM_CAMERA = 5555;
    String strNowTime = "";
    String absolutePath = "";
    final int PROJECT_POPUP_RESULT = 3510;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case PROJECT_POPUP_RESULT:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The new plan is applied on the main looper after 300 ms, not straight
                        // away inside onActivityResult.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkBack = true;
                                imgUrl = data.getStringExtra("url");
                                CustomLog.d("imgUrl => "+imgUrl);
                                planNo = data.getStringExtra("floorplan_no");
                                strProjectNo = data.getStringExtra("project_no");
                                strType = data.getStringExtra("type");
                                strUserNo = data.getStringExtra("user_no");
                                imgSpace.setVisibility(View.GONE);
                                btnSelect.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                // Edit tools are shown only when the plan's user number equals the
                                // logged-in user number stored in preferences; anyone else only
                                // views the pins.
                                if(!strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))){
                                    imgDel.setVisibility(View.GONE);
                                    imgLocation.setVisibility(View.GONE);
                                }else {
                                    imgDel.setVisibility(View.VISIBLE);
                                    imgLocation.setVisibility(View.VISIBLE);
                                }
                                layoutPg.setVisibility(View.VISIBLE);
                                // The pin list request starts before the image load below, so the
                                // two run side by side and layoutPg is hidden when the request
                                // finishes.
                                getPinPositionList();

                                try {
                                    // The same steps as the first load in init, repeated for the
                                    // newly picked plan; the listener set below takes the place of
                                    // the earlier one.
                                    ImageLoader.getInstance().loadImage(imgUrl, mImageLoaderOptions, new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            if(imgUrl.equals("")){
                                                bitmap = null;
                                            }else {
                                                bitmap = loadedImage;
                                                photoW = bitmap.getWidth();
                                                photoH = bitmap.getHeight();
                                                CustomLog.d("photoW => "+photoW);
                                                CustomLog.d("photoH => "+photoH);
                                                // The view is given JPEG bytes re-encoded from the
                                                // loaded bitmap, while photoW and photoH keep that
                                                // bitmap's pixel size for the bounds check on taps.
                                                pinImage = bitmapToByteArray(bitmap);
                                                imageView.setImageByte(pinImage, "byte");

                                                // 드래그 및 단일화 처리 시작
                                                final GestureDetector gestureDetector = new GestureDetector(PinImageActivity.this, new GestureDetector.SimpleOnGestureListener() {
                                                    @Override
                                                    public boolean onSingleTapConfirmed(MotionEvent e) {
                                                        // Converts the touch point from screen pixels into
                                                        // the image's own pixel space, so the stored pins do
                                                        // not depend on zoom or pan.
                                                        PointF sCoord = imageView.viewToSourceCoord(e.getX(), e.getY());

                                                        CustomLog.d("e.getX() => "+e.getX());
                                                        CustomLog.d("e.getY() => "+e.getY());

                                                        if (imageView.isImageReady()) {
                                                            // Add mode is turned off before the bounds check, so
                                                            // each press of the add button allows one tap, even
                                                            // when that tap falls outside the image.
                                                            if (addLocationCheck) {
                                                                /* 단일 클릭시 핀 이미지 좌표지정 */
                                                                addLocationCheck = false;
                                                                imgLocation.setSelected(false);
                                                                // The bounds are inclusive: with photoW 800 and
                                                                // photoH 600, a tap mapped to (800, 600) is
                                                                // accepted, while (820, 300) is rejected because x
                                                                // is over 800.
                                                                if (sCoord.x < 0.0f || sCoord.y < 0.0f || sCoord.x > photoW || sCoord.y > photoH) {
                                                                    if (layoutToast.isShown())
                                                                        showToast(false, "");
                                                                    toast = Toast.makeText(PinImageActivity.this, "이미지 안을 클릭해 주세요.", Toast.LENGTH_SHORT);
                                                                    toast.show();
                                                                } else {
                                                                    if (layoutToast.isShown())
                                                                        showToast(false, "");
                                                                    setPinLocation(sCoord.x, sCoord.y);
                                                                }
                                                            }
                                                        } else {
                                                            Toast.makeText(getApplicationContext(), "Single tap: Image not ready", Toast.LENGTH_SHORT).show();
                                                        }
                                                        return true;
                                                    }

                                                    @Override
                                                    public void onLongPress(MotionEvent e) {
                                                        CustomLog.d("long click");
                                                        // A long press sets the move flags only while delete
                                                        // mode is off.
                                                        if (!delClickCheck) {
                                                            toast = Toast.makeText(PinImageActivity.this, "위치를 이동해주세요.", Toast.LENGTH_SHORT);
                                                            toast.show();
                                                            longClickCheck = true;
                                                            changeLocation = true;
                                                        }
                                                        super.onLongPress(e);
                                                    }
                                                });

                                                // The touch listener hands every event to the
                                                // detector and returns its result.
                                                imageView.setOnTouchListener(new View.OnTouchListener() {
                                                    @Override
                                                    public boolean onTouch(View v, MotionEvent event) {
                                                        return gestureDetector.onTouchEvent(event);
                                                    }
                                                });
                                                // 드래그 및 단일화 처리 종료
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 300);
                    }
                }
                break;
            case CROP_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    try {
                        // The capture is rotated by whatever angle BitmapUtil reports for the
                        // file, so a sideways photo is stored upright.
                        Matrix matrix = new Matrix();
                        float rotation = BitmapUtil.rotationForImage(this, mImageCaptureUri);
                        CustomLog.d("rotation = "+rotation);
                        if (rotation != 0f) {
                            matrix.preRotate(rotation);
                        }
                        absolutePath = mImageCaptureUri.getPath();
                        CustomLog.d("absolutePath => "+absolutePath);

                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        bmOptions.inJustDecodeBounds = true;
                        // This first decode with inJustDecodeBounds reads only the size, without
                        // allocating any pixels.
                        BitmapFactory.decodeFile(absolutePath, bmOptions);

                        bmOptions.inJustDecodeBounds = false;
                        // Subsampling shrinks each side about five times: a 4000-pixel-wide photo
                        // decodes to roughly 800 to 1000 pixels, depending on how the decoder
                        // rounds the factor.
                        bmOptions.inSampleSize = 5;
                        bmOptions.inPurgeable = true;

                        Bitmap selPhoto = BitmapFactory.decodeFile(absolutePath, bmOptions);
                        // The matrix rotates the pixels; at 90 or 270 degrees the width and height
                        // swap, which is why the size limit is checked only after this step.
                        selPhoto = Bitmap.createBitmap(selPhoto, 0, 0, selPhoto.getWidth(), selPhoto.getHeight(), matrix, true);

                        // photoW and photoH are the plan's size; the capture is judged by its own.
                        if(selPhoto.getWidth() > 960 || selPhoto.getHeight() > 960){
                            // Shrinks the image when either side is over 960: 1000 by 750 is
                            // passed to resizeBitmapImage with 960, while 960 by 720 is kept as it
                            // is.
                            selPhoto = BitmapUtil.resizeBitmapImage(selPhoto, 960);
                        }

                        // Overwrites the camera's file with the rotated, reduced bitmap, then
                        // saves its path in preferences for other screens.
                        BitmapUtil.createFileBitmap(absolutePath, selPhoto);

                        pref.setPrefData(getResources().getString(R.string.PREF_IMAGE_PATH), absolutePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast = Toast.makeText(PinImageActivity.this, "이미지를 저장하는데 실패했습니다.", Toast.LENGTH_SHORT);
                        toast.show();
                        // A failed save or a cancelled capture both close the activity, so in
                        // "main" mode, backing out of the camera leaves this screen.
                        finish();
                    }
                } else {
                    toast = Toast.makeText(PinImageActivity.this, "이미지를 불러오지 못했습니다.", Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                }
                break;
        }
    }
    /**
     * Lets other screens reload the pins: it shows the progress layout, then after 500 ms resets
     * the view's pins and fetches the list again.
     */
    public void resumeData(){
        layoutPg.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setInit();
                imageView.invalidate();
                getPinPositionList();
            }
        }, 500);
    }
    /* 평면도 핀 위치 불러오기 */
    void getPinPositionList(){
        RequestParams params = new RequestParams();
        params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
        // Pins are looked up by planNo alone, so this must run only after planNo has been set from
        // the intent or the popup result.
        params.put("floorplan_no", planNo);

        connect.httpConnectToNormal(PinImageActivity.this, getResources().getString(R.string.API_PIN_LOCATION), params, new HttpConnecter.onHttpConnectStatusChager() {

            @Override
            public void onSuccess(JSONObject response) {
                CustomLog.d("onSuccess => " + response.toString());
                try {
                    // Kept in a field so that onResume can tell whether any pins have been loaded.
                    jsonArray = response.getJSONArray("data");

                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The server sends coordinates as strings in image pixel space; they
                            // are parsed as whole numbers and placed exactly where setPinLocation
                            // stored them.
                            int pinX = Integer.parseInt(jsonArray.getJSONObject(i).getString("x_coordinate"));
                            int pinY = Integer.parseInt(jsonArray.getJSONObject(i).getString("y_coordinate"));
                            imageView.setPin(new PointF(pinX, pinY));

                            String strTitle = jsonArray.getJSONObject(i).getString("floor_title");
                            String strNews = jsonArray.getJSONObject(i).getString("news");
                            String strPicNo = jsonArray.getJSONObject(i).getString("floorpic_no");
                            // setInfo is called right after setPin for the same entry, so the
                            // view's pins and their info records stay paired by order.
                            imageView.setInfo(strTitle, strNews, strPicNo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast = Toast.makeText(PinImageActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onConnectFinish() {
                // Runs after both success and failure, so the spinner is always hidden once the
                // request ends.
                layoutPg.setVisibility(View.GONE);
            }
        });
    }

    /* 핀 위치 등록 */
    void setPinLocation(final float pinX, final float pinY){
        RequestParams params = new RequestParams();
        params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
        params.put("floorplan_no", planNo);
        params.put("floor_title", "");
        params.put("project_no", strProjectNo);
        // The tap position is cut down to whole pixels, for example 123.9 is sent as "123", the
        // same value that is then drawn locally.
        params.put("x_coordinate", String.valueOf((int)pinX));
        params.put("y_coordinate", String.valueOf((int)pinY));
        // A new pin starts with an empty title and a news value of "0".
        params.put("news", "0");

        connect.httpConnectToProgress(PinImageActivity.this, getResources().getString(R.string.API_ADD_PLAN_INNER), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {
            @Override
            public void onSuccess(JSONObject response) {
                CustomLog.d("onSuccess => " + response.toString());
                try {
                    String id = response.getJSONObject("data").getString("id");

                    // The pin is drawn only after the server accepts it, and the id it returns is
                    // stored as the pin's picture number, the same slot filled by floorpic_no when
                    // loading.
                    imageView.setPin(new PointF((int)pinX, (int)pinY));
                    imageView.setInfo("", "", id);

                    // Only in "plan" mode does the screen set a result, with resume set to "yes",
                    // to tell the opening screen that a pin was added.
                    if(strType.equals("plan")){
                        Intent intent = new Intent();
                        intent.putExtra("resume", "yes");
                        setResult(RESULT_OK, intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast = Toast.makeText(PinImageActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onConnectFinish() {
            }
        });
    }

    /* toast 생성하여 띄움 */
    public RelativeLayout layoutToast;
    protected TextView tvToast;
    /**
     * Shows or hides the in-layout banner, not an Android Toast: true fades it in with the text,
     * while false fades it out and sets it to GONE after 400 ms, once the fade has had time to
     * run.
     */
    public void showToast(boolean check, String msg) {
        if (check) {
            tvToast.setText(msg);
            layoutToast.setVisibility(View.VISIBLE);
            layoutToast.setAnimation(AnimationUtils.loadAnimation(PinImageActivity.this, android.R.anim.fade_in));
        } else {
            layoutToast.setAnimation(AnimationUtils.loadAnimation(PinImageActivity.this, android.R.anim.fade_out));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutToast.setVisibility(View.GONE);
                }
            }, 400);
        }
    }

    public DisplayImageOptions mImageLoaderOptions = null;
    Bitmap bitmap;
    PinView imageView;
    Button btnSelect;
    public ImageView imgSpace;
    public ImageView imgDel;
    public ImageView imgLocation;
    RelativeLayout layoutPg;
    void init(){
        // The banner views are found first, because later steps and the button handlers call
        // showToast.
        layoutToast = (RelativeLayout) findViewById(R.id.layout_toast);
        layoutToast.setVisibility(View.GONE);
        tvToast = (TextView) findViewById(R.id.tv_toast);

        layoutPg = (RelativeLayout) findViewById(R.id.layout_pg);
        layoutPg.setVisibility(View.VISIBLE);

        // The image options use the add-plan drawable for an empty or failed URI, decode at a
        // power-of-two scale, and cache the image on disk and in memory.
        mImageLoaderOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.ico_bg_add_plan).showImageOnFail(R.drawable.ico_bg_add_plan).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisk(true).cacheInMemory(true).build();

        imgSpace = (ImageView) findViewById(R.id.img_space);
        btnSelect = (Button) findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PinImageActivity.this, ProjectListPopup.class);
                startActivityForResult(intent, PROJECT_POPUP_RESULT);
            }
        });

        imageView = (PinView) findViewById(R.id.img_detail);
        // Limits zoom to three times the view's base scale.
        imageView.setMaxScale(3f);

        try {
            // The global loader must be set up before loadImage; this runs on every init.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
            ImageLoader.getInstance().loadImage(imgUrl, mImageLoaderOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // An empty imgUrl, as in "main" mode before a plan is picked, leaves bitmap
                    // null and sets no image or touch listener.
                    if(imgUrl.equals("")){
                        bitmap = null;
                    }else {
                        bitmap = loadedImage;
                        photoW = bitmap.getWidth();
                        photoH = bitmap.getHeight();
                        CustomLog.d("photoW => "+photoW);
                        CustomLog.d("photoH => "+photoH);
                        pinImage = bitmapToByteArray(bitmap);
                        imageView.setImageByte(pinImage, "byte");

                        // 드래그 및 단일화 처리 시작
                        final GestureDetector gestureDetector = new GestureDetector(PinImageActivity.this, new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                PointF sCoord = imageView.viewToSourceCoord(e.getX(), e.getY());

                                CustomLog.d("e.getX() => "+e.getX());
                                CustomLog.d("e.getY() => "+e.getY());

                                if (imageView.isImageReady()) {
                                    if (addLocationCheck) {
                                        /* 단일 클릭시 핀 이미지 좌표지정 */
                                        addLocationCheck = false;
                                        imgLocation.setSelected(false);
                                        if (sCoord.x < 0.0f || sCoord.y < 0.0f || sCoord.x > photoW || sCoord.y > photoH) {
                                            if (layoutToast.isShown())
                                                showToast(false, "");
                                            toast = Toast.makeText(PinImageActivity.this, "이미지 안을 클릭해 주세요.", Toast.LENGTH_SHORT);
                                            toast.show();
                                        } else {
                                            if (layoutToast.isShown())
                                                showToast(false, "");
                                            setPinLocation(sCoord.x, sCoord.y);
                                        }
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Single tap: Image not ready", Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            }

                            @Override
                            public void onLongPress(MotionEvent e) {
                                CustomLog.d("long click");
                                if (!delClickCheck) {
                                    toast = Toast.makeText(PinImageActivity.this, "위치를 이동해주세요.", Toast.LENGTH_SHORT);
                                    toast.show();
                                    longClickCheck = true;
                                    changeLocation = true;
                                }
                                super.onLongPress(e);
                            }
                        });

                        imageView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return gestureDetector.onTouchEvent(event);
                            }
                        });
                        // 드래그 및 단일화 처리 종료
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        imgDel = (ImageView) findViewById(R.id.img_del);
        imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles delete mode; turning it on also cancels add mode, so at most one of the
                // two buttons is selected at a time.
                if(imgDel.isSelected()) {
                    showToast(false, "");
                    imgDel.setSelected(false);
                    delClickCheck = false;
                }else {
                    addLocationCheck = false;
                    imgLocation.setSelected(false);
                    imgDel.setSelected(true);
                    delClickCheck = true;
                    // The prompt's language comes from MainActivity's typeLanguage; any value
                    // other than "korea" or "english" shows no banner.
                    if (MainActivity.getInstance().typeLanguage.equals("korea")){
                        showToast(true,"삭제할 마커를 선택하세요.");
                    }else if(MainActivity.getInstance().typeLanguage.equals("english")){
                        showToast(true,"Delete Position");
                    }
                }
            }
        });

        imgLocation = (ImageView) findViewById(R.id.img_add_location);
        imgLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles add mode; turning it on clears the delete button's selection and sets
                // changeLocation back to false.
                if(!addLocationCheck){
                    imgDel.setSelected(false);
                    changeLocation = false;
                    addLocationCheck = true;
                    imgLocation.setSelected(true);
                    if (MainActivity.getInstance().typeLanguage.equals("korea")){
                        showToast(true,"터치한 위치에 마커를 생성합니다.");
                    }else if(MainActivity.getInstance().typeLanguage.equals("english")){
                        showToast(true,"Set Position");
                    }
                }else {
                    showToast(false, "");
                    addLocationCheck = false;
                    imgLocation.setSelected(false);
                }
            }
        });

        // In "main" mode the camera opens at once and the picker is shown; in any other mode the
        // plan comes from the intent, and the edit tools are hidden for users other than the owner
        // and for every "inner" screen.
        if(strType.equals("main")) {
            launchPhotoCapture();
            imgSpace.setVisibility(View.VISIBLE);
            btnSelect.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            layoutPg.setVisibility(View.GONE);
        }else {
            imgSpace.setVisibility(View.GONE);
            btnSelect.setVisibility(View.GONE);
            if(!strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))){
                imgDel.setVisibility(View.GONE);
                imgLocation.setVisibility(View.GONE);
            }

            if(strType.equals("inner")){
                imgDel.setVisibility(View.GONE);
                imgLocation.setVisibility(View.GONE);
            }
        }

        if (strLanguage.equals("korea")){
            btnSelect.setText("도면선택");
        }else if(strLanguage.equals("english")){
            btnSelect.setText("Select Plan");
        }
    }

    // 핀 이미지 원래 크기
    public int photoW=0, photoH=0;
    public boolean changeLocation = false;
    public boolean longClickCheck = false, delClickCheck = false;

    byte pinImage[];
    // 함수 bitmapToByteArray는 bitmap을 byte 배열로 변환시키켜주는 함수이고 첫 번째 인수로 bitmap을 넘겨주면 byte 배열로 변환시켜서 리턴합니다.
    public byte[] bitmapToByteArray( Bitmap mBitmap ) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        mBitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream) ;
        return stream.toByteArray();
    }

    /**
     * Set true only after a plan is picked from the popup and cleared by resetView; it decides
     * what the back button does.
     */
    protected boolean checkBack = false;


    /**
     * Add mode; it is cleared by the first accepted tap, by the delete button or by pressing the
     * add button again.
     */
    boolean addLocationCheck = false;
    /****************************** 변수 **************************************/
    public String imgUrl = "";
    public String planNo = "";            // 도면번호(평면도 목록 가져올때 받은값)
    public String strProjectNo = "";    // 프로젝트 번호(노트선택 값)
    /**
     * Static, so the value is shared by every instance of this activity; resetView sets it back to
     * "main".
     */
    public static String strType = "";    // 화면타입(main, plan, inner)
    public String strUserNo = "";        // 회원번호

    /**
     * Saves the camera photo to a file named by the current time in milliseconds under
     * DCIM/SitePack; mkdir creates only that last folder, and the file Uri is passed to the camera
     * as the output so that the result handler can read the same path.
     */
    public void launchPhotoCapture() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/SitePack");
        if (!file.exists()) {
            file.mkdir();
        }
        String url = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/SitePack/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        mImageCaptureUri = Uri.fromFile(new File(url));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(cameraIntent, CROP_FROM_CAMERA);
    }
    /**
     * Read from preferences in onCreate; it sets only the select button's label.
     */
    String strLanguage = "";
}

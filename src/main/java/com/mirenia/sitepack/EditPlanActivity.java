/*
 * Lets the user edit an existing floor plan: it reads the plan number, name and image path from
 * the "json" intent extra, shows the current image through the shared image loader, and lets the
 * user replace that image with a camera shot or a gallery pick, or clear it. Picked images come
 * back through onActivityResult. It decodes a subsampled, rotated bitmap into selPhoto, shrinks it
 * when the source exceeds 960, writes it with BitmapUtil.createFileBitmap and records that file in
 * absolutePath. The save button uploads the name, that file and selPhoto's size to the modify API.
 * absolutePath and selPhoto are the state shared between picking, deleting and saving.
 */
package com.mirenia.sitepack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.BitmapUtil;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.HttpConnecter.onHttpConnectStatusChager;
import com.mirenia.sitepack.util.PrefUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPlanActivity extends RootActivity {
	
	TextView tvTitle, tvMenuTitle;
	EditText etPlanName, etPlanMemo;
	ImageView imgPicture, imgLeft, imgLine, imgRight;
	Toast toast;
	Button btnSave, btnDelete;
	HttpConnecter connect;
	PrefUtil pref;
	static final int CAMERA_PIC_REQUEST = 1000;
	/**
	 * Request code handled in onActivityResult; a RESULT_OK reply carrying "resume"="yes" is
	 * passed on to this screen's caller.
	 */
	final int RESUME_PLAN = 3131;
	/**
	 * File uri handed to the camera app as its output target; the CROP_FROM_CAMERA branch reads
	 * the photo back from it.
	 */
	private Uri mImageCaptureUri;
	RelativeLayout rootView, layoutBody, layoutMemo;
	static final int FILECHOOSER_RESULTCODE   = 1;
	public static final int GROUP_RESULT = 1001;
	/**
	 * Static and rebuilt on every init; used for the single plan-image load.
	 */
	public static DisplayImageOptions mImageLoaderOptions = null;
	/**
	 * Path of the gallery copy relative to external storage, timestamped so each pick gets a new
	 * file.
	 */
	String strNowTime = "";
	JSONObject dataJson;
	/**
	 * Path of the file that save uploads; "" means no picture, and a provider that returns no path
	 * can leave it null until the catch resets it.
	 */
	String absolutePath = "";
	private Uri imgUri;
	static final int CROP_FROM_CAMERA = 5555;
	private Uri cropUri;
	/**
	 * Processed bitmap whose width and height are sent as pic_width and pic_height.
	 */
	private Bitmap selPhoto = null;
	/**
	 * Keys are read in order, so a missing key stops the later ones and leaves them "": a missing
	 * floorplan_file leaves strUrl "" and skips the image load.
	 */
	String strPlanNo = "", strPlanName = "", strUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_plan);
		
		pref = new PrefUtil(this);
		connect = new HttpConnecter();
		// The camera app may outlive this screen; the capture file's uri comes back with the state.
		if (savedInstanceState != null) {
			mImageCaptureUri = savedInstanceState.getParcelable("capture_uri");
		}
		
		try {
			dataJson = new JSONObject(getIntent().getStringExtra("json"));
			strPlanNo = dataJson.getString("floorplan_no");
			strPlanName = dataJson.getString("floorplan_name");
			strUrl = getResources().getString(R.string.HOST) + dataJson.getString("floorplan_file");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		init();
		
	}
	
	void init() {
		
		// Empty uris and failed loads fall back to the add-plan placeholder; images are subsampled
		// by powers of two and cached in memory and on disk.
		mImageLoaderOptions = new DisplayImageOptions.Builder()
        .resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.ico_bg_add_plan).showImageOnFail(R.drawable.ico_bg_add_plan)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisk(true).cacheInMemory(true)
        .build();
		
		layoutMemo = (RelativeLayout)findViewById(R.id.layout2);
		layoutMemo.setVisibility(View.GONE);
		
		rootView = (RelativeLayout) findViewById(R.id.rootview);
		setPgView(rootView);
		
		layoutBody = (RelativeLayout) findViewById(R.id.layout_body);
		// The progress overlay covers the body only while the plan image loads; the load callbacks
		// below clear it.
		setVisiblePg(!strUrl.equals(""), layoutBody);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvMenuTitle = (TextView) findViewById(R.id.tv_menu_title);
		etPlanName = (EditText) findViewById(R.id.et_plan_name);
		if (!strPlanName.equals("")) {
			etPlanName.setText(strPlanName);
		}
		imgPicture = (ImageView) findViewById(R.id.img_picture);
		if (!strUrl.equals("")) {
			// loadImage only delivers the bitmap, so the listener puts it into the view itself and
			// clears the progress overlay on both success and failure.
			MainActivity.mImageLoader.loadImage(strUrl, mImageLoaderOptions, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (!strUrl.equals("")) {
						imgPicture.setImageBitmap(loadedImage);
						imgPicture.setScaleType(ScaleType.FIT_CENTER);
					}
					setVisiblePg(false, layoutBody);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					setVisiblePg(false, layoutBody);
				}
			});
		}
		imgPicture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pictureData();
			}
		});
		imgLeft = (ImageView) findViewById(R.id.img_back);
		// The back arrow is hidden; the right icon and the delete button (relabeled "Cancel") both
		// close without saving.
		imgLeft.setVisibility(View.INVISIBLE);
		imgRight = (ImageView) findViewById(R.id.img_setting);
		imgRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setText("수정");
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnDelete.setVisibility(View.VISIBLE);
		btnDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a fully empty name is rejected; whitespace passes.
				if (etPlanName.getText().toString().equals("")) {
					toast = Toast.makeText(EditPlanActivity.this, "도면명을 입력해 주세요.", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					
					// Both sizes stay 0 when no photo was picked on this screen or it was deleted,
					// and the server then receives "0". Otherwise they are the size of the decoded,
					// rotated and possibly resized bitmap.
					int photoWidth = 0;
					int photoHeight = 0;
					if (selPhoto != null) {
						photoWidth = selPhoto.getWidth();
						photoHeight = selPhoto.getHeight();
					}
					
					CustomLog.d("photo width => " + photoWidth);
					CustomLog.d("photo height => " + photoHeight);
					
					RequestParams params = new RequestParams();
					
					// absolutePath is "" until a picture is saved, and again after deleteImg;
					// "photo" is then sent as an empty string. A missing file sends nothing.
					if (!absolutePath.equals("")) {
						File picture = new File(absolutePath);
						try {
							params.put("photo",picture);
						} catch(FileNotFoundException e) {
							e.printStackTrace();
							toast = Toast.makeText(EditPlanActivity.this, "이미지를 불러오지 못했습니다.", Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
					} else {
						params.put("photo","");
					}
					
					// The login token comes from preferences, defaulting to "".
					params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
					params.put("floorplan_no", strPlanNo);
					params.put("floorplan_name", etPlanName.getText().toString());
					params.put("pic_width", String.valueOf(photoWidth));
					params.put("pic_height", String.valueOf(photoHeight));
					
					// Shows a progress dialog with the waiting message while the request runs,
					// then reports through the callbacks below.
					connect.httpConnectToProgress(EditPlanActivity.this, getResources().getString(R.string.API_PLAN_MODIFY), params, "잠시만 기다려 주세요.", new onHttpConnectStatusChager() {
						
						@Override
						public void onSuccess(JSONObject jsonObject) {

							CustomLog.d("onSuccess => " + jsonObject.toString());
							Intent intent = new Intent();
							intent.putExtra("resume", "yes");
							setResult(RESULT_OK, intent);
							// finish only schedules teardown, so the media-scan broadcast below
							// still runs.
							finish();
							if (!absolutePath.equals("")) {
								// Above API 18 the single file is scanned; older versions get the
								// media-mounted broadcast instead.
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
									sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(absolutePath))));
								} else {
									sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(absolutePath))));
								}
							} 
						}
						
						@Override
						public void onFailure() {
							// Shows the message HttpConnecter kept from the failed request.
							toast = Toast.makeText(EditPlanActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
							toast.show();
						}
						
						@Override
						public void onConnectFinish() { 
						}
					});
					
				}
			}
		});	
		

		// Labels follow MainActivity's language; any other value keeps the layout texts and the
		// save label set above.
		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			tvTitle.setText("도면수정");
			tvMenuTitle.setText("도면명");
			etPlanName.setHint("");
			btnSave.setText("수정");
			btnDelete.setText("취소");
		} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			tvTitle.setText("Edit Plan");
			tvMenuTitle.setText("Plan Name");
			etPlanName.setHint("");
			btnSave.setText("Update");
			btnDelete.setText("Cancel");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		
		// Gallery picks, camera captures and the plan-resume reply are told apart by request code.
		switch(requestCode) {
		case FILECHOOSER_RESULTCODE:
			
			if (resultCode == RESULT_OK) {
       
				try {
					Matrix matrix = new Matrix();
					// Rotation is read from the picked content uri and applied when the bitmap is
					// copied below.
					float rotation = BitmapUtil.rotationForImage(EditPlanActivity.this, data.getData());
					CustomLog.d("rotation = " + rotation);
					if (rotation != 0f) {
				    matrix.preRotate(rotation);
					}
				
					Uri selectImageUri = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// The DATA column gives the picked image's file path, which
					// BitmapFactory.decodeFile needs.
					Cursor imageCursor = getContentResolver().query(selectImageUri, filePathColumn, null, null, null);
					try {
						imageCursor.moveToFirst();
						int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
						absolutePath = imageCursor.getString(columnIndex);
					} finally {
						imageCursor.close();
					}
					CustomLog.d("absolutePath => " + absolutePath);
					CustomLog.d("data.getData() => " + data.getData().getPath());
		
					// Get the dimensions of the View
					int targetW = imgPicture.getWidth();
					int targetH = imgPicture.getHeight();
					
					CustomLog.d("targetW => " + targetW);
					CustomLog.d("targetH => " + targetH);
		
					// Get the dimensions of the bitmap
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(absolutePath, bmOptions);
					int photoW = bmOptions.outWidth;
					int photoH = bmOptions.outHeight;
					
					CustomLog.d("photoW => " + photoW);
					CustomLog.d("photoH => " + photoH);
					
					// Determine how much to scale down the image
					int scaleFactor = Math.min(photoW/ targetW, 
							photoH/ targetH);
					
					CustomLog.d("photoW/targetW => " + photoW/ targetW);
					CustomLog.d("photoH/targetH => " + photoH/ targetH);

					CustomLog.d("scaleFactor => " + scaleFactor);
					
					// Decode the image file into a Bitmap sized to fill the view
					bmOptions.inJustDecodeBounds = false;
					// The decoder rounds inSampleSize down to a power of two, so 3 acts as 2.
					bmOptions.inSampleSize = scaleFactor;
					bmOptions.inPurgeable = true;
					
					selPhoto = BitmapFactory.decodeFile(absolutePath,
							bmOptions);
					selPhoto = Bitmap.createBitmap(selPhoto, 0, 0, selPhoto.getWidth(), selPhoto.getHeight(), matrix, true);
		        
					// The view shows the rotated bitmap before the resize below, while the size
					// sent on save is that of the resized one.
					imgPicture.setImageBitmap(selPhoto);

					imgPicture.setScaleType(ScaleType.FIT_CENTER);
					
					// The test uses the source size, not the decoded one: the 4000x3000 example
					// decodes to 1000x750 and is still resized.
					if (photoW > 960 || photoH > 960) {
						selPhoto = BitmapUtil.resizeBitmapImage(selPhoto, 960);
					}
		        
					// The processed picture goes to a new file, so the original gallery image is
					// left untouched and absolutePath now points at the copy.
					strNowTime = "/DCIM/SitePack/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
			        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/SitePack");
			        if (!file.exists()) {
			        	// mkdir makes only the last directory level.
			        	file.mkdir();
			        }
		        
					String filePath =  Environment.getExternalStorageDirectory() + strNowTime;
			        imgUri = Uri.fromFile(new File(filePath));
			        absolutePath = imgUri.getPath();
			        CustomLog.d("resize absolutePath => " + absolutePath);
			        BitmapUtil.createFileBitmap(absolutePath, selPhoto);
						
				} catch(Exception e) {
					e.printStackTrace();
					// A provider that gives no file path leaves no picture to send.
					if (absolutePath == null) {
						absolutePath = "";
					}
					toast = Toast.makeText(EditPlanActivity.this, "이미지를 저장하는데 실패했습니다.", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			else {
				toast = Toast.makeText(EditPlanActivity.this, "이미지를 불러오지 못했습니다.", Toast.LENGTH_SHORT);
				toast.show();
			}
	     
			break;
		case CROP_FROM_CAMERA:
			if (resultCode == RESULT_OK) {
				
				
				try {
					Matrix matrix = new Matrix();
					// mImageCaptureUri may have been restored from saved state if this activity
					// was recreated while the camera ran.
					float rotation = BitmapUtil.rotationForImage(EditPlanActivity.this, mImageCaptureUri);
					CustomLog.d("rotation = " + rotation);
					if (rotation != 0f) {
				    matrix.preRotate(rotation);
					}
				
					absolutePath = mImageCaptureUri.getPath();
					CustomLog.d("absolutePath => " + absolutePath);
					// Get the dimensions of the View
					int targetW = imgPicture.getWidth();
					int targetH = imgPicture.getHeight();
		
					// Get the dimensions of the bitmap
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(absolutePath, bmOptions);
					int photoW = bmOptions.outWidth;
					int photoH = bmOptions.outHeight;
					
					// Determine how much to scale down the image
					int scaleFactor = Math.min(photoW/ targetW, 
							photoH/ targetH);
					
					// Decode the image file into a Bitmap sized to fill the view
					bmOptions.inJustDecodeBounds = false;
					bmOptions.inSampleSize = scaleFactor;
					bmOptions.inPurgeable = true;
		        
					selPhoto = BitmapFactory.decodeFile(absolutePath,
							bmOptions);
					selPhoto = Bitmap.createBitmap(selPhoto, 0, 0, selPhoto.getWidth(), selPhoto.getHeight(), matrix, true);
		        
					// Unlike the gallery branch, the scale type is not changed here.
					imgPicture.setImageBitmap(selPhoto);
					if (photoW > 960 || photoH > 960) {
						selPhoto = BitmapUtil.resizeBitmapImage(selPhoto, 960);
					}
			        	
					// Overwrites the captured file in place with the rotated, resized bitmap; the
					// rotation was read before this write.
					BitmapUtil.createFileBitmap(absolutePath, selPhoto);
						
				} catch(Exception e) {
					e.printStackTrace();
					toast = Toast.makeText(EditPlanActivity.this, "이미지를 저장하는데 실패했습니다.", Toast.LENGTH_SHORT);
					toast.show();
				}
	     
				
			} else {
				toast = Toast.makeText(EditPlanActivity.this, "이미지를 불러오지 못했습니다.", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		case RESUME_PLAN:
			if (resultCode == RESULT_OK) {
				if (data.getStringExtra("resume").equals("yes")) {
					Intent intent = new Intent();
					intent.putExtra("resume", "yes");
					setResult(RESULT_OK, intent);
					toast = Toast.makeText(EditPlanActivity.this, "수정되었습니다.", Toast.LENGTH_SHORT);
					toast.show();
					finish();
				}
			}
			break;
		}
	}
	
	/**
	 * Builds a three-choice dialog in the current language: 0 takes a photo, 1 opens the gallery,
	 * any other choice clears the image.
	 */
	private void pictureData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String _options[] = new String[3];
        if (MainActivity.getInstance().typeLanguage.equals("korea")) {
        builder.setTitle("이미지 선택");
        _options[0] = "사진 촬영";
        _options[1] = "앨범에서 선택";
        _options[2] = "이미지 삭제";
        } else if (MainActivity.getInstance().typeLanguage.equals("english")) {
        	builder.setTitle("Select Photo");
        	 _options[0] = "Camera";
             _options[1] = "Album";
             _options[2] = "Delete";
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            if( which >= 0 && which <= _options.length ) {
                if (which == 0) {
                    launchPhotoCapture();
                } else if (which == 1) {
                	launchGalleryPhoto();
                }else{
                	deleteImg();
                }
            }
            dialog.dismiss();
            }};
         
        // Item 0 is only pre-checked; the listener runs when the user taps a choice, then closes
        // the dialog.
        builder.setSingleChoiceItems(_options, 0, listener);
        builder.show();
    }
	
	/**
	 * Clearing absolutePath and selPhoto makes the next save send "photo" as an empty string with
	 * sizes 0.
	 */
	public void deleteImg() {
		imgPicture.setImageBitmap(null);
		imgPicture.setImageResource(R.drawable.ico_bg_add_plan);
		imgPicture.setScaleType(ScaleType.CENTER);
		absolutePath = "";
		selPhoto = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("capture_uri", mImageCaptureUri);
	}
	
	

	/**
	 * The photo is written to a timestamped file under DCIM/SitePack via EXTRA_OUTPUT, so the
	 * result intent's data is not used; the CROP_FROM_CAMERA branch reads that file back.
	 */
	public void launchPhotoCapture(){
	    Intent mCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	    // Create a directory to store the image
	    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/SitePack");
	    if (!file.exists()) {
	    	file.mkdir();
	    }
	    String filePath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/SitePack" + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
	    
	    mImageCaptureUri = Uri.fromFile(new File(filePath));

	    mCameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
	    startActivityForResult(mCameraIntent, CROP_FROM_CAMERA);

	}
	
	/**
	 * Opens the media-store image picker; the choice comes back under FILECHOOSER_RESULTCODE.
	 */
	public void launchGalleryPhoto() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, FILECHOOSER_RESULTCODE);
		
	}


}

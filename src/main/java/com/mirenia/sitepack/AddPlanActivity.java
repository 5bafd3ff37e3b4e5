/*
 * Lets the user add a floor plan to a project: a name plus one picture, taken with the camera or
 * picked from the gallery, uploaded as a multipart request. Picture choice goes through a dialog,
 * which opens on its own shortly after creation and again on tapping the image. The result then
 * reaches onActivityResult, which decodes the file downsampled to the image view, rotates it,
 * shrinks it if either side of the original exceeds 960 and writes it to a JPEG whose path is kept
 * in absolutePath. The save button reads absolutePath and selPhoto to build the request, and an
 * empty absolutePath blocks saving.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.BitmapUtil;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * Ends with RESULT_OK and a "resume" = "yes" extra after a successful upload, so the launching
 * screen can tell that a plan was added.
 */
public class AddPlanActivity extends RootActivity {

	ImageView imgLeft, imgRight, imgPicture;
	TextView tvTitle, tvMenuTitle, tvMenuTitle2;
	Button btnSave, btnDelete;
	ImageView imgLine;
	RelativeLayout layoutMemo;
	
	EditText etPlanName, etPlanMemo;
	
	PrefUtil pref;
	
	Toast toast;
	
	public final int GROUP_RESULT = 1001;
	
	/**
	 * Request codes that onActivityResult switches on to pick its branch, so they must stay
	 * distinct.
	 */
	final int CAMERA_PIC_REQUEST = 1000;
    final int FILECHOOSER_RESULTCODE  = 1;
    final int CROP_FROM_CAMERA = 5555;
	
	/**
	 * Path of the gallery copy relative to external storage, built from the current time in
	 * milliseconds, e.g. /DCIM/SitePack/<millis>.jpg.
	 */
	String strNowTime = "";
	
	/**
	 * absolutePath is the file that will be uploaded, with "" meaning no picture; strProjectNo
	 * comes from the "project_no" intent extra and is sent unchanged.
	 */
	String absolutePath = "", strProjectNo = "";
	
	HttpConnecter connect;
	
	/**
	 * Last decoded, rotated and possibly shrunk bitmap; its size becomes pic_width and pic_height
	 * in the upload.
	 */
	private Bitmap selPhoto;
	
	/**
	 * mImageCaptureUri is the file the camera writes to; it is set before the camera starts and
	 * read when its result returns.
	 */
	private Uri imgUri, cropUri, mImageCaptureUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_plan);
		
		pref = new PrefUtil(this);
		
		connect = new HttpConnecter();
		
		strProjectNo = this.getIntent().getStringExtra("project_no");
		// The camera app may outlive this screen; the capture file's uri comes back with the state.
		if (savedInstanceState != null) {
			mImageCaptureUri = savedInstanceState.getParcelable("capture_uri");
		}
		
		this.init();
		
		// Posted so the chooser opens after onCreate returns; since onCreate runs again on
		// recreation, the chooser reappears then too.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AddPlanActivity.this.pictureData();
			}
		}, 100);
	}
	
	void init() {
		layoutMemo = (RelativeLayout)findViewById(R.id.layout2);
		layoutMemo.setVisibility(View.GONE);
		
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvMenuTitle = (TextView)findViewById(R.id.tv_menu_title);
		
		etPlanName = (EditText)findViewById(R.id.et_plan_name);
		
		imgPicture = (ImageView)findViewById(R.id.img_picture);
		imgPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pictureData();
			}
		});
		
		imgLeft = (ImageView)findViewById(R.id.img_back);
		imgLeft.setVisibility(View.INVISIBLE);
		
		imgRight = (ImageView)findViewById(R.id.img_setting);
		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnSave = (Button)findViewById(R.id.btn_save);
		btnDelete = (Button)findViewById(R.id.btn_delete);
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run name first, then picture; each failure shows a toast and sends
				// nothing.
				if (etPlanName.getText().toString().equals("")) {
					toast = Toast.makeText(AddPlanActivity.this, "도면명을 입력해 주세요.", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				if(absolutePath.equals("")){
					toast = Toast.makeText(AddPlanActivity.this, "사진을 등록해 주세요.", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				
				// Sizes of the bitmap as last processed (after any shrink to 960), not of the
				// original file; both stay 0 when no bitmap is held.
				int photoW = 0, photoH = 0;
				if(selPhoto != null){
					photoW = selPhoto.getWidth();
					photoH = selPhoto.getHeight();
				}
				
				CustomLog.d("photo width => " + photoW);
				CustomLog.d("photo height => " + photoH);
				
				RequestParams params = new RequestParams();
				
				if(!absolutePath.equals("")){
					File picture = new File(absolutePath);
				    // Putting a File throws FileNotFoundException when the file is gone, e.g.
				    // removed after it was chosen; the user is then asked for a picture again.
				    try {
						params.put("photo", picture);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						toast = Toast.makeText(AddPlanActivity.this, "사진을 등록해 주세요.", Toast.LENGTH_SHORT);
						toast.show();
						return;
					}
				}
				
				// Token stored in preferences under the key named by R.string.TOKEN, or "" if none
				// is stored.
				params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
				params.put("project_no", strProjectNo);
				params.put("floorplan_name", etPlanName.getText().toString());
				params.put("pic_width", String.valueOf(photoW));
				params.put("pic_height", String.valueOf(photoH));
				
				connect.httpConnectToProgress(AddPlanActivity.this, getResources().getString(R.string.API_ADD_PLAN), params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						CustomLog.d("onSuccess => " + jsonObject.toString());
						
						// Result, toast and finish run 100 ms after the success callback, on a new
						// Handler.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent();
								intent.putExtra("resume", "yes");
								AddPlanActivity.this.setResult(RESULT_OK, intent);
								
								toast = Toast.makeText(AddPlanActivity.this, "등록되었습니다.", Toast.LENGTH_SHORT);
								toast.show();
								
								finish();
								
								// Media scan so the JPEG in DCIM/SitePack appears in gallery apps:
								// API 19 and later get a single-file scan request, older releases
								// the ACTION_MEDIA_MOUNTED broadcast instead.
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
									sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(absolutePath))));
								} else {
									sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.fromFile(new File(absolutePath))));
								}
							}
						}, 100);
					}

					@Override
					public void onFailure() {
						// Shows the message held in the static HttpConnecter.strMessage, then
						// clears the picture, so saving again needs a new one.
						toast = Toast.makeText(AddPlanActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
						toast.show();
						
						deleteImg();
					}

					@Override
					public void onConnectFinish() {
					}
				});
			}
		});
		
		// Only "korea" and "english" change the texts; any other value keeps the layout's
		// defaults.
		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			tvTitle.setText("도면추가");
			tvMenuTitle.setText("도면명");
			etPlanName.setHint("");
			btnSave.setText("등록");
			btnDelete.setText("삭제");
		} else if (MainActivity.getInstance().typeLanguage
				.equals("english")) {
			tvTitle.setText("Add Plan");
			tvMenuTitle.setText("Plan Name");
			etPlanName.setHint("");
			btnSave.setText("Register");
			btnDelete.setText("Delete");
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FILECHOOSER_RESULTCODE://갤러리 이미지 선택
                if( resultCode == RESULT_OK ){
					try {
						Matrix matrix = new Matrix();
						
						// Rotation is read from the picked uri and applied later through the
						// matrix when the decoded bitmap is copied.
						float rotation = BitmapUtil.rotationForImage(this, data.getData());
						CustomLog.d("rotation = " + rotation);
						if (rotation != 0f) {
							matrix.preRotate(rotation);
						}
						
						Uri selectImageUri = data.getData();

						// Resolves the content uri to a file path through the MediaStore DATA
						// column; the finally closes the cursor even when the lookup throws.
						String[] filePathColumn = {MediaStore.Images.Media.DATA};
						Cursor imageCursor = getContentResolver().query(selectImageUri, filePathColumn, null, null, null);
						
						try {
							imageCursor.moveToFirst();
							
							int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
							
							absolutePath = imageCursor.getString(columnIndex);
						} finally {
							imageCursor.close();
						}
						CustomLog.d("absolutePath => " + absolutePath);
						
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
						int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

						CustomLog.d("photoW/targetW => " + photoW / targetW);
						CustomLog.d("photoH/targetH => " + photoH / targetH);
						CustomLog.d("scaleFactor => " + scaleFactor);
						
						// Decode the image file into a Bitmap sized to fill the view
						bmOptions.inJustDecodeBounds = false;
						// The decoder rounds inSampleSize down to a power of two, so 5 decodes at
						// 1/4 (3000x4000 becomes 750x1000); 0 or 1 decodes at full size.
						bmOptions.inSampleSize = scaleFactor;
						bmOptions.inPurgeable = true;

						selPhoto = BitmapFactory.decodeFile(absolutePath, bmOptions);
						// Copying through the matrix applies the rotation, with filtering on.
						selPhoto = Bitmap.createBitmap(selPhoto, 0, 0, selPhoto.getWidth(), selPhoto.getHeight(), matrix, true);	
						// The view gets the bitmap before any shrink to 960; the shrunk one is
						// only used for the file and the upload sizes.
						imgPicture.setImageBitmap(selPhoto);
						
						// The test uses the original file's size, not the decoded one, so a
						// 1200x900 photo is passed to the shrink even if decoding already reduced
						// it.
						if(photoW > 960 || photoH > 960){
							selPhoto = BitmapUtil.resizeBitmapImage(selPhoto, 960);
						}
						
						// The gallery picture is written to a new file rather than over the picked
						// one, and absolutePath moves to that copy.
						strNowTime = "/DCIM/SitePack/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
			    		
				    	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/SitePack");
						if (!file.exists() ) {
							file.mkdir();
						}
						
						String filePath = Environment.getExternalStorageDirectory() + strNowTime;
						imgUri = Uri.fromFile(new File(filePath));
						
						absolutePath = imgUri.getPath();
						
						CustomLog.d("resize absolutePath => " + absolutePath);

						// selPhoto is handed to BitmapUtil.createFileBitmap with the new path,
						// which is the file the save button uploads.
						BitmapUtil.createFileBitmap(absolutePath, selPhoto);
					} catch (Exception e) {
						e.printStackTrace();
						// A provider that gives no file path leaves no picture to send.
						if (absolutePath == null) {
							absolutePath = "";
						}
						
						toast = Toast.makeText(this, "이미지를 저장하는데 실패했습니다.", Toast.LENGTH_SHORT);
						toast.show();
					}		    
				}else{
					toast = Toast.makeText(this, "이미지를 불러오지 못했습니다.", Toast.LENGTH_SHORT);
					toast.show();
				}
                break;
            case CAMERA_PIC_REQUEST://카메라 이미지 촬영
				if( resultCode == AddPlanActivity.RESULT_OK ){  
					 cropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString(), String.valueOf(System.currentTimeMillis()) + ".jpg"));
			    	 Intent intent = new Intent("com.android.camera.action.CROP");
			         intent.setDataAndType(mImageCaptureUri, "image/*");
			         intent.putExtra("crop", "false");
			         intent.putExtra("outputX", 640);
			         intent.putExtra("outputY", 640);
			         intent.putExtra("scale", true);
			         intent.putExtra("output", cropUri);
			         startActivityForResult(intent, CROP_FROM_CAMERA);
			    }
                break;
            case CROP_FROM_CAMERA://카메라 이미지 잘라냄
    			// Also receives the camera's own result, since launchPhotoCapture uses
    			// CROP_FROM_CAMERA as its request code; the picture is read from mImageCaptureUri,
    			// not from data, which a camera given EXTRA_OUTPUT may leave null.
    			if( resultCode == RESULT_OK ){
   		           	try {		   		           		
   		           		Matrix matrix = new Matrix();
   						
						float rotation = BitmapUtil.rotationForImage(this, mImageCaptureUri);
						CustomLog.d("rotation = " + rotation);
						if (rotation != 0f) {
							matrix.preRotate(rotation);
						}
   		           		
   		           		// Unlike the gallery branch, the processed bitmap is written back over the
   		           		// captured file itself.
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
						int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
			    		
						// Decode the image file into a Bitmap sized to fill the view
						bmOptions.inJustDecodeBounds = false;
						bmOptions.inSampleSize = scaleFactor;
						bmOptions.inPurgeable = true;

						selPhoto = BitmapFactory.decodeFile(absolutePath, bmOptions);
						selPhoto = Bitmap.createBitmap(selPhoto, 0, 0, selPhoto.getWidth(), selPhoto.getHeight(), matrix, true);	
						imgPicture.setImageBitmap(selPhoto);
			    		
						if(photoW > 960 || photoH > 960){
							selPhoto = BitmapUtil.resizeBitmapImage(selPhoto, 960);
						}
   		           		
						BitmapUtil.createFileBitmap(absolutePath, selPhoto);
			    	 } catch ( Exception e) {
		    			e.printStackTrace();
		    			
		    			toast = Toast.makeText(this, "이미지를 저장하는데 실패했습니다.", Toast.LENGTH_SHORT);
		    			toast.show();
				     }
			    }else{
			    	toast = Toast.makeText(this, "이미지를 불러오지 못했습니다.", Toast.LENGTH_SHORT);
	    			toast.show();
			    }
                break;
        }
    }
	
	private void pictureData() {
		// Three labels; for a language other than the two checked, they stay null and the dialog
		// gets no title.
		final String[] options = new String[3];
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			builder.setTitle("이미지 선택");
			options[0] = "사진 촬영";
			options[1] = "앨범에서 선택";
			options[2] = "이미지 삭제";
		} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			builder.setTitle("Select Photo");
			options[0] = "Camera";
			options[1] = "Album";
			options[2] = "Delete";
		}
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 starts the camera and 1 the gallery; any other index, such as 2, clears
				// the picture; the dialog is dismissed in every case.
				if (which >= 0 && which <= options.length) {
					if (which == 0) {
						launchPhotoCapture();
					} else if (which == 1) {
						launchGalleryPhoto();
					} else {
						deleteImg();
					}
				}

				dialog.dismiss();
			}
		};
		// Item 0 is preselected and a tap fires the listener at once, without an OK button.
		builder.setSingleChoiceItems(options, 0, listener);
		builder.show();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate, or a recreated screen loses the
		// capture file's uri.
		outState.putParcelable("capture_uri", mImageCaptureUri);
	}
	
	/**
	 * Restores the placeholder drawable and empties absolutePath, so saving is refused until a new
	 * picture is chosen; called from the dialog and after a failed upload.
	 */
	public void deleteImg(){
		imgPicture.setImageBitmap(null);
		imgPicture.setImageResource(R.drawable.ico_bg_add_plan);
		absolutePath = "";
	}
	
	public void launchPhotoCapture(){
		Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
    	
    	// Creates the folder before the camera is asked to write into it.
    	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/SitePack");
		if (!file.exists() ) {
			file.mkdir();
		}
    	
    	String url = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/SitePack/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
    	
    	// Kept in a field and in the saved state because the result handler reads the captured
    	// file from this uri, not from the returned intent.
    	mImageCaptureUri = Uri.fromFile(new File(url));
    	
    	cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
    	startActivityForResult(cameraIntent, CROP_FROM_CAMERA);
	}
	
    public void launchGalleryPhoto(){
    	// The picker returns a content uri in data.getData(), which the FILECHOOSER_RESULTCODE
    	// branch turns into a file path.
    	Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	startActivityForResult(intent, FILECHOOSER_RESULTCODE);
    }
}

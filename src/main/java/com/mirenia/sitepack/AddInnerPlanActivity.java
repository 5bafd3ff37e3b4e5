/*
 * Lets the user attach one photo, from the camera or the gallery, with a name and memo, and
 * uploads it with the plan number and coordinates received in the launching Intent. onCreate reads
 * the extras, wires the views in init, and then opens the picker dialog from pictureData. A choice
 * leads through launchPhotoCapture or launchGalleryPhoto to onActivityResult, which rotates,
 * downsamples and writes the image to a file and keeps its path in absolutePath. The save button
 * uploads only while absolutePath is non-empty, and deleteImg resets it to empty, so that field
 * decides whether a photo is ready. After a successful upload the activity returns RESULT_OK with
 * a "resume" extra and finishes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.BitmapUtil;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.workdiary.SLog;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class AddInnerPlanActivity extends RootActivity {

	static final int CAMERA_PIC_REQUEST = 1000;
	/**
	 * Request code for the camera capture started in launchPhotoCapture; onActivityResult handles
	 * it by reading the file at mImageCaptureUri rather than the returned Intent.
	 */
	static final int CROP_FROM_CAMERA = 5555;
	public static final int GROUP_RESULT = 1001;

	TextView tvTitle;
	TextView tvMenuTitle;
	TextView tvMenuTitle2;
	EditText etPlanName;
	EditText etPlanMemo;
	Button btnSave;
	Button btnDelete;

	ImageView imgPicture;
	ImageView imgLeft;
	ImageView imgRight;

	HttpConnecter connect;

	PrefUtil pref;

	Toast toast;

	/**
	 * Request code for the gallery pick started in launchGalleryPhoto.
	 */
	static final int FILECHOOSER_RESULTCODE = 1;
	private Uri imgUri;
	private Uri cropUri;

	// 플랜 화면 데이터
	String strNowTime = "";
	/**
	 * Path of the file to upload; the empty string means no photo, which the save button checks
	 * and deleteImg restores.
	 */
	String absolutePath = "";
	private Bitmap selPhoto;
	/**
	 * File URI the camera is told to write to; it is set before the camera starts and read back
	 * when its result arrives.
	 */
	private Uri mImageCaptureUri;

	/**
	 * Position passed in by the caller and sent unchanged as x_coordinate and y_coordinate; each
	 * defaults to 0 when its extra is missing.
	 */
	int imageX = 0, imageY = 0;
	String strNews = "", strPlanNo = "";
	String strTitle = "";
	String strProjectNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_plan);

		pref = new PrefUtil(this);
		connect = new HttpConnecter();

		Intent intent = getIntent();
		imageX = intent.getIntExtra("image_x", 0);
		imageY = intent.getIntExtra("image_y", 0);
		strPlanNo = intent.getStringExtra("plan_no");
		strProjectNo = intent.getStringExtra("project_no");
		strNews = intent.getStringExtra("news");
		strTitle = intent.getStringExtra("title");

		CustomLog.d("imageX => " + imageX);
		CustomLog.d("imageY => " + imageY);

		init();

		// Opens the photo picker by itself 100 ms after onCreate returns, so the user is asked for
		// a picture right away.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pictureData();
			}
		}, 100);
	}

	void init() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvMenuTitle = (TextView) findViewById(R.id.tv_menu_title);
		tvMenuTitle2 = (TextView) findViewById(R.id.tv_menu_title2);

		etPlanName = (EditText) findViewById(R.id.et_plan_name);
		etPlanMemo = (EditText) findViewById(R.id.et_plan_memo);

		imgPicture = (ImageView) findViewById(R.id.img_picture);
		// Tapping the photo reopens the picker, so the image can be replaced or removed.
		imgPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pictureData();
			}
		});

		imgLeft = (ImageView) findViewById(R.id.img_back);
		imgLeft.setVisibility(View.INVISIBLE);

		imgRight = (ImageView) findViewById(R.id.img_setting);
		// Closes without calling setResult, so the caller gets RESULT_CANCELED and nothing is
		// uploaded.
		imgRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSave = (Button) findViewById(R.id.btn_save);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (absolutePath.equals("")) {
					toast = Toast.makeText(AddInnerPlanActivity.this, "사진을 등록해 주세요.", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					String strPicTitle = etPlanName.getText().toString();
					// An empty name is replaced by a default name before it is sent.
					if (strPicTitle.equals("")) {
						strPicTitle = "이름없음";
					}

					RequestParams params = new RequestParams();

					if (!absolutePath.equals("")) {
						File picture = new File(absolutePath);
						try {
							params.put("photo", picture);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// The photo file is gone, so nothing is sent and a new photo is asked for.
							toast = Toast.makeText(AddInnerPlanActivity.this, "사진을 등록해 주세요.", Toast.LENGTH_SHORT);
							toast.show();
							deleteImg();
							return;
						}
					}

					// Token read from preferences, or the empty string if none is stored.
					params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
					params.put("project_no", strProjectNo);
					params.put("floorpic_name", strPicTitle);
					params.put("floorpic_memo", etPlanMemo.getText().toString());
					params.put("floor_title", strTitle);
					params.put("news", strNews);
					params.put("floorplan_no", strPlanNo);

					params.put("x_coordinate", String.valueOf(imageX));
					params.put("y_coordinate", String.valueOf(imageY));

					SLog.LogD("" + params.toString());

					// Posts the multipart request while showing a progress message; exactly one of
					// the callbacks below decides the outcome.
					connect.httpConnectToProgress(AddInnerPlanActivity.this,
							getResources().getString(R.string.API_ADD_PLAN_INNER), params, "잠시만 기다려 주세요.",
							new HttpConnecter.onHttpConnectStatusChager() {

								@Override
								public void onSuccess(JSONObject jsonObject) {
									CustomLog.d("onSuccess => " + jsonObject.toString());
									// Sets the result, shows a toast and finishes, then asks the
									// system to scan the uploaded file so it appears in the
									// gallery; versions at or below JELLY_BEAN_MR2 send
									// ACTION_MEDIA_MOUNTED instead.
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											Intent intent = new Intent();
											intent.putExtra("resume", "yes");
											setResult(RESULT_OK, intent);

											toast = Toast.makeText(AddInnerPlanActivity.this, "등록되었습니다.",
													Toast.LENGTH_SHORT);
											toast.show();
											finish();

											if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
												sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
														Uri.fromFile(new File(absolutePath))));
											} else {
												sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
														Uri.fromFile(new File(absolutePath))));
											}
										}
									}, 100);
								}

								@Override
								public void onFailure() {
									// Shows the message stored in HttpConnecter.strMessage and
									// clears the photo, so a new one must be picked before saving
									// again.
									toast = Toast.makeText(AddInnerPlanActivity.this, HttpConnecter.strMessage,
											Toast.LENGTH_SHORT);
									toast.show();
									deleteImg();
								}

								@Override
								public void onConnectFinish() {
								}
							});
				}
			}
		});

		// Labels follow the language chosen in MainActivity; for any other value the layout's own
		// texts stay.
		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			tvTitle.setText("사진추가");
			tvMenuTitle.setText("사진명");
			tvMenuTitle2.setText("메모");
			etPlanName.setHint("");
			etPlanMemo.setHint("");
			btnSave.setText("등록");
			btnDelete.setText("삭제");
		} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			tvTitle.setText("Add Photo");
			tvMenuTitle.setText("Photo Name");
			tvMenuTitle2.setText("Memo");
			etPlanName.setHint("");
			etPlanMemo.setHint("");
			btnSave.setText("Register");
			btnDelete.setText("Delete");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FILECHOOSER_RESULTCODE:
			if (resultCode == RESULT_OK) {
				try {
					Matrix matrix = new Matrix();

					// Rotation read for the picked image; preRotate runs only when it is non-zero,
					// so upright images keep the identity matrix.
					float rotation = BitmapUtil.rotationForImage(AddInnerPlanActivity.this, data.getData());
					CustomLog.d("rotation = " + rotation);

					if (rotation != 0f) {
						matrix.preRotate(rotation);
					}

					Uri selectImageUri = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					// Turns the content URI into a file path through the MediaStore DATA column,
					// because decodeFile below needs a path.
					Cursor imageCursor = getContentResolver().query(selectImageUri, filePathColumn, null, null, null);
					try {
						imageCursor.moveToFirst();

						int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
						absolutePath = imageCursor.getString(columnIndex);
						CustomLog.d("absolutePath => " + absolutePath);
						CustomLog.d("data.getData() => " + data.getData().getPath());
					} finally {
						imageCursor.close();
					}

					int targetW = imgPicture.getWidth();
					int targetH = imgPicture.getHeight();

					CustomLog.d("targetW => " + targetW);
					CustomLog.d("targetH => " + targetH);

					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					// This first decode fills only outWidth and outHeight, without allocating
					// pixels.
					bmOptions.inJustDecodeBounds = true;

					BitmapFactory.decodeFile(absolutePath, bmOptions);
					int photoW = bmOptions.outWidth;
					int photoH = bmOptions.outHeight;
					CustomLog.d("photoW => " + photoW);
					CustomLog.d("photoH => " + photoH);
					// Integer division, e.g. a 4000x3000 photo in an 800x600 view gives min(5, 5)
					// = 5; a photo smaller than the view gives 0, which the decoder treats as 1.
					int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
					CustomLog.d("photoW/targetW => " + photoW / targetW);
					CustomLog.d("photoH/targetH => " + photoH / targetH);
					CustomLog.d("scaleFactor => " + scaleFactor);

					bmOptions.inJustDecodeBounds = false;
					bmOptions.inSampleSize = scaleFactor;
					bmOptions.inPurgeable = true;

					selPhoto = BitmapFactory.decodeFile(absolutePath, bmOptions);

					// Applies the rotation to the decoded pixels, with filtering for smoother
					// output.
					selPhoto = Bitmap.createBitmap(selPhoto, 0, 0, selPhoto.getWidth(), selPhoto.getHeight(),
							matrix, true);

					imgPicture.setImageBitmap(selPhoto);

					// 이미지가 큰경우 리사이징
					if (photoW > 960 || photoH > 960)
						selPhoto = BitmapUtil.resizeBitmapImage(selPhoto, 960);

					// 저장할 파일 이름
					strNowTime = "/DCIM/SitePack/" + String.valueOf(System.currentTimeMillis()) + ".jpg";

					// 이미지 저장소에 없을 경우 폴더 생성
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/SitePack");

					// mkdir creates only the last folder, so the DCIM folder above it has to exist
					// already.
					if (!file.exists()) {
						file.mkdir();
					}

					// 경로와 생성할 파일이름 조합
					String filePath = Environment.getExternalStorageDirectory() + strNowTime;
					imgUri = Uri.fromFile(new File(filePath));
					// From here absolutePath points at the processed copy, so the upload sends
					// that copy and not the gallery original.
					absolutePath = imgUri.getPath();
					CustomLog.d("resize absolutePath => " + absolutePath);
					// Writes the rotated and possibly resized bitmap to the new file.
					BitmapUtil.createFileBitmap(absolutePath, selPhoto);
				} catch (Exception e) {
					e.printStackTrace();
					toast = Toast.makeText(this, "이미지를 저장하는데 실패했습니다.", Toast.LENGTH_SHORT);
					toast.show();
					// A picture the provider gives no file path for (or that fails to decode) is not kept.
					deleteImg();
				}
			} else {
				toast = Toast.makeText(this, "이미지를 불러오지 못했습니다.", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;

		// The camera wrote its image to mImageCaptureUri, so the returned Intent is not read.
		case CROP_FROM_CAMERA:
			if (resultCode == RESULT_OK) {
				try {
					Matrix matrix = new Matrix();
					float rotation = BitmapUtil.rotationForImage(AddInnerPlanActivity.this, mImageCaptureUri);
					CustomLog.d("rotation = " + rotation);

					if (rotation != 0f) {
						matrix.preRotate(rotation);
					}

					// The processed bitmap is later written back over this same camera file, which
					// then becomes the upload.
					absolutePath = mImageCaptureUri.getPath();
					CustomLog.d("absolutePath => " + absolutePath);
					int targetW = imgPicture.getWidth();
					int targetH = imgPicture.getHeight();

					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(absolutePath, bmOptions);
					int photoW = bmOptions.outWidth;
					int photoH = bmOptions.outHeight;

					// Same sampling as the gallery branch, e.g. 3264x2448 in a 1080x540 view gives
					// min(3, 4) = 3.
					int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

					bmOptions.inJustDecodeBounds = false;
					bmOptions.inSampleSize = scaleFactor;
					bmOptions.inPurgeable = true;

					selPhoto = BitmapFactory.decodeFile(absolutePath, bmOptions);

					selPhoto = Bitmap.createBitmap(selPhoto, 0, 0, selPhoto.getWidth(), selPhoto.getHeight(),
							matrix, true);

					imgPicture.setImageBitmap(selPhoto);

					// 이미지가 큰경우 리사이징
					if (photoW > 960 || photoH > 960)
						selPhoto = BitmapUtil.resizeBitmapImage(selPhoto, 960);
					// Replaces the camera's file with the rotated and possibly resized image.
					BitmapUtil.createFileBitmap(absolutePath, selPhoto);

				} catch (Exception e) {
					e.printStackTrace();
					toast = Toast.makeText(this, "이미지를 저장하는데 실패했습니다.", Toast.LENGTH_SHORT);
					toast.show();
				}
			} else {
				toast = Toast.makeText(this, "이미지를 불러오지 못했습니다.", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		}
	}

	// 카메라를 선택할지 갤러리를 선택할지 사용자에게 선택하게 해줍니다. alert창으로
	private void pictureData() {

		// Builds a three-entry picker; the labels are filled only for "korea" or "english",
		// otherwise the entries stay null.
		final AlertDialog.Builder builder = new AlertDialog.Builder(AddInnerPlanActivity.this);
		final String[] options = new String[3];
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
			@Override
			public void onClick(DialogInterface dialog, int choice) {
				// Index 0 starts the camera, 1 the gallery, and any other index clears the photo;
				// the dialog closes after every tap.
				if (choice >= 0 && choice <= options.length) {
					if (choice == 0) {
						launchPhotoCapture();
					} else if (choice == 1) {
						launchGalleryPhoto();
					} else {
						deleteImg();
					}
				}
				dialog.dismiss();
			}
		};

		// Item 0 is shown preselected, but the listener runs only on a tap, so the camera still
		// has to be tapped.
		builder.setSingleChoiceItems(options, 0, listener);
		builder.show();
	}

	/**
	 * Puts the placeholder back and empties absolutePath, so save refuses to upload until a new
	 * photo is picked.
	 */
	public void deleteImg() {
		imgPicture.setImageBitmap(null);
		imgPicture.setImageResource(R.drawable.ico_bg_add_plan);
		absolutePath = "";
	}

	public void launchPhotoCapture() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// File name from the current time in milliseconds.
		String url = String.valueOf(System.currentTimeMillis()) + ".jpg";

		// 이미지 저장소에 없을 경우 폴더 생성
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/SitePack");

		if (!file.exists()) {
			file.mkdir();
		}

		// 경로와 생성할 파일이름 조합
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/SitePack/" + url;

		// The camera writes the full image to this file through EXTRA_OUTPUT, and the result comes
		// back as CROP_FROM_CAMERA.
		mImageCaptureUri = Uri.fromFile(new File(filePath));

		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

		startActivityForResult(cameraIntent, CROP_FROM_CAMERA);
	}

	public void launchGalleryPhoto() {
		// Picks from external MediaStore images; the result's data holds a content URI that
		// onActivityResult resolves to a path.
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, FILECHOOSER_RESULTCODE);
	}

}

/*
 * Shows one floor-plan picture of a pager as a zoomable view with measured lines drawn on it, and
 * lets the user add or edit those lines through a Bluetooth device and a distance popup.
 * onCreateView reads the page's entry from InnerPlanListActivity.imageArray, init wires the views,
 * and setData fetches the line list from the server. When that request ends, lodingImage loads the
 * picture, turns each server line into start and end points plus a distance label, and installs
 * the tap and touch handlers. Taps collect a start and an end point, and a touch on a label
 * reopens its line; both paths go to DistancePopup, and onActivityResult takes the edited lists
 * back. The lists startArray, endArray and distanceArray are shared by all these steps and are
 * pushed to the view with setLineArray and setDistance after each change.
 */
package com.mirenia.sitepack.viewpager;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirenia.sitepack.InnerPlanListActivity;
import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.bluetooth.BluetoothLeService;
import com.mirenia.sitepack.bluetooth.DeviceScanActivity;
import com.mirenia.sitepack.popup.DistancePopup;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.FontUtil;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PinInnerView;
import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.util.UseUtil;
import com.mirenia.sitepack.util.ViewUtility;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one page index; the page data itself comes from a static list in
 * InnerPlanListActivity, so the arguments only carry the index, the owner's user number and a
 * retry flag.
 */
public class ViewPagerDetail extends Fragment {
	public static String message = "";

	 /**
	  * Index into InnerPlanListActivity.imageArray, read from the page argument in onCreate.
	  */
	 int pageNum;

	PinInnerView imageView;
	TextView tvTitle, tvDate, tvMemo, tvToast, tvDistance;
	ImageView imgEdit, imgDistance;
	HttpConnecter connect;
	PrefUtil pref;
	Toast toast;
	ProgressBar pg;
	/**
	 * JPEG bytes of the loaded picture, handed to the view with setImageByte and dropped in
	 * onDestroyView.
	 */
	byte[] pinImage;

	/**
	 * POPUP_DISTANCE and BLUETOOTH_SELECT are request codes that route results back into
	 * onActivityResult.
	 */
	final int BLUETOOTH_FINISH = 3145, BLUETOOTH_SELECT = 3146, POPUP_DISTANCE = 4414;

	Button btnScan;
	public DisplayImageOptions mImageLoaderOptions = null;

	Bitmap bitmap = null;
	/**
	 * Page data copied out of imageArray in onCreateView; each starts empty, and an empty
	 * strInnerTitle or strMemo hides its text view in init.
	 */
	String imgUrl = "", strTitle = "", strMemo = "", strDate = "", strInnerTitle = "", strPicNo = "", strUserNo = "";
	/**
	 * checkBluetooth is true while the user is picking points for a new line; checkCenter,
	 * checkDialog and checkRetry are passed to DistancePopup and read back from its result.
	 */
	boolean checkDialog = false, checkCenter = false, checkRetry = false, checkBluetooth = false, checkSelect = false;

	/**
	 * Parallel lists where index i holds the start point, end point and distance label of line i.
	 * While a measurement is half done startArray is one longer than endArray, which is how the
	 * distance button and the scan result detect a pending line.
	 */
	ArrayList<PointF> startArray = new ArrayList<PointF>();
	ArrayList<PointF> endArray = new ArrayList<PointF>();
	ArrayList<String> distanceArray = new ArrayList<String>();

	/**
	 * Index of the line being edited, kept across the device-scan detour so BLUETOOTH_SELECT can
	 * reopen the popup on the same line.
	 */
	int editPosition = 0;
	/**
	 * Valid taps in the current measurement: 0 before the start point, 1 after it; the second tap
	 * sets it back to 0.
	 */
	int scanCount = 0;
	int clickPosition = 0;

	/**
	 * The page's lines as JSON: first taken from imageArray, then replaced by the distance API
	 * response, and later by the string DistancePopup returns.
	 */
	JSONArray jsonArray = null;

	/**
	 * Size of the loaded picture in pixels, used to refuse taps that map outside it.
	 */
	public int photoW = 0, photoH = 0;
	public String selectAddress = "";
	private static final int REQUEST_ENABLE_BT = 3;
	/**
	 * Counts finished loads; the spinner is hidden when it reaches 2. Reset in onCreateView so a
	 * recreated view counts again from zero.
	 */
	int pgCount = 0;
	

	Typeface typeFaceNormal;

	/**
	 * Builds a page fragment; the values go into the arguments bundle because it survives fragment
	 * recreation, and onCreate reads them back from there.
	 */
	public static ViewPagerDetail create(int pageNumber, String strUserNo) {
		ViewPagerDetail fragment = new ViewPagerDetail();
		Bundle args = new Bundle();
		args.putInt("page", pageNumber);
		args.putString("user_no", strUserNo);
		args.putBoolean("checkRetry", false);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageNum = getArguments().getInt("page");
		strUserNo = getArguments().getString("user_no");
		checkRetry = getArguments().getBoolean("checkRetry");

		pref = new PrefUtil(getActivity());
		connect = new HttpConnecter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CustomLog.d("onCreateView");
		pgCount = 0;
		View v = ViewUtility.inflateView(R.layout.viewpager_detail, getActivity());

		try {
			// The page depends on the list screen having filled imageArray, and pageNum must be a
			// valid index into it.
			if (InnerPlanListActivity.imageArray != null && InnerPlanListActivity.imageArray.size() != 0) {
				CustomLog.d("imageArray  not null");

				imgUrl = getResources().getString(R.string.HOST)
						+ InnerPlanListActivity.imageArray.get(pageNum).getJSONObject("data").getString("floorpic_file");
				strInnerTitle = InnerPlanListActivity.imageArray.get(pageNum).getJSONObject("data").getString("floorpic_name");
				strPicNo = InnerPlanListActivity.imageArray.get(pageNum).getJSONObject("data").getString("floorpic_no");

				strTitle = InnerPlanListActivity.strTitle;
				strMemo = InnerPlanListActivity.imageArray.get(pageNum).getJSONObject("data").getString("floorpic_memo");
				strDate = InnerPlanListActivity.imageArray.get(pageNum).getJSONObject("data").getString("created_at");
				jsonArray = InnerPlanListActivity.imageArray.get(pageNum).getJSONArray("bluetooth");

				// Keeps the first ten characters and swaps dashes for dots, so a value shaped like
				// YYYY-MM-DD hh:mm:ss shows as YYYY.MM.DD. A non-empty value shorter than ten
				// characters makes substring throw, and only JSONException is caught here.
				if (!strDate.equals("")) {
					strDate = strDate.substring(0, 10);
					strDate = strDate.replace("-", ".");
				}

			} else {
				CustomLog.d("imageArray null");
				// Finishing the activity does not end this method: init and setData still run with
				// the empty strings.
				getActivity().finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// init must run before setData, because setData shows pg and, through lodingImage, uses
		// imageView and mImageLoaderOptions, all of which init sets up.
		init(v);
		setData();

		return v;
	}

	/**
	 * Asks the distance API for this picture's lines, keyed by the saved token and floorpic_no.
	 * The picture is loaded only after this request ends, so the response's lines are in jsonArray
	 * before lodingImage converts them.
	 */
	void setData() {
		pg.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
		params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
		params.put("floorpic_no", strPicNo);

		connect.httpConnectToNormal(getActivity(), getResources().getString(R.string.API_DISTANCE_BLUEETOOTH), params,
				new HttpConnecter.onHttpConnectStatusChager() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						CustomLog.d("onSuccess => " + jsonObject.toString());

						try {
							// On success the response replaces the list read from imageArray; on a
							// JSONException the earlier list stays.
							jsonArray = jsonObject.getJSONObject("data").getJSONArray("bluetooth");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {
						toast = Toast.makeText(getActivity(), HttpConnecter.strMessage, Toast.LENGTH_SHORT);
						toast.show();
					}

					@Override
					public void onConnectFinish() {
						pgCount++;
						
						if(pgCount==2){
							pg.setVisibility(View.GONE);
						}
						
						lodingImage();
					}
				});
	}

	/**
	 * Loads the picture at imgUrl with the options built in init; ImageLoader is initialised with
	 * the default configuration on each call.
	 */
	void lodingImage() {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
		ImageLoader.getInstance().loadImage(imgUrl, mImageLoaderOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				pg.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				// An empty URL counts as the second finished load for the spinner and leaves the
				// page without a picture or touch handlers.
				if (imgUrl.equals("")) {
					bitmap = null;
					pgCount++;
					
					if(pgCount==2){
						pg.setVisibility(View.GONE);
					}
					
				} else {

					try {
						// Each server entry holds distance plus x_start, y_start, x_end and y_end
						// as strings, parsed to whole numbers; for example x_start "120" and
						// y_start "40" give PointF(120, 40).
						if (jsonArray != null && jsonArray.length() != 0) {

							for (int i = 0; i < jsonArray.length(); i++) {
								try {
									distanceArray.add(jsonArray.getJSONObject(i).getString("distance"));
									startArray.add(new PointF(Integer.parseInt(jsonArray.getJSONObject(i).getString("x_start")),
											Integer.parseInt(jsonArray.getJSONObject(i).getString("y_start"))));
									endArray.add(new PointF(Integer.parseInt(jsonArray.getJSONObject(i).getString("x_end")),
											Integer.parseInt(jsonArray.getJSONObject(i).getString("y_end"))));

									// Pushed on every pass, so the view holds all parsed lines
									// once the loop ends.
									imageView.setLineArray(startArray, endArray);
									imageView.setDistance(distanceArray);

								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						photoW = loadedImage.getWidth();
						photoH = loadedImage.getHeight();

						CustomLog.d("photoW => " + photoW);
						CustomLog.d("photoH => " + photoH);

						pg.setVisibility(View.GONE);
						// photoW and photoH come from the decoded bitmap, and the JPEG made from
						// it keeps that size.
						pinImage = bitmapToByteArray(loadedImage);

						imageView.setImageByte(pinImage, "byte");
						imageView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));

						// Single taps drive a new measurement: the first valid tap stores a start
						// point, the second stores an end point and opens DistancePopup.
						final GestureDetector gestureDetector = new GestureDetector(getActivity(),
								new GestureDetector.SimpleOnGestureListener() {

									@Override
									public boolean onSingleTapConfirmed(MotionEvent e) {

										// Tap position mapped by viewToSourceCoord into the same
										// space as photoW and photoH, which the bounds check below
										// relies on.
										PointF sCoord = imageView.viewToSourceCoord(e.getX(), e.getY());

										CustomLog.d("e.getX() => " + e.getX());
										CustomLog.d("e.getY() => " + e.getY());

										if (imageView.isImageReady()) {

											// Taps do nothing unless measuring mode is on;
											// scanCount is 0 or 1 here because the second tap
											// resets it.
											if (checkBluetooth && scanCount < 2) {

												// Points outside the picture, for example x = -5 or
												// x = photoW + 1, are refused and do not count as a
												// tap.
												if (sCoord.x < 0 || sCoord.y < 0 || sCoord.x > photoW || sCoord.y > photoH) {

													toast = Toast.makeText(getActivity(), "이미지 안을 클릭해 주세요.", Toast.LENGTH_SHORT);
													toast.show();

												} else {

													scanCount++;

													// After the first tap scanCount is 1: only the start
													// point is recorded, leaving endArray one shorter
													// until the second tap.
													if (scanCount < 2) {
														startArray.add(new PointF((int) sCoord.x, (int) sCoord.y));

														tvToast.setText("끝점을 선택해 주세요.");

														AlphaAnimation newAnim = new AlphaAnimation(0.0f, 1.0f);
														newAnim.setDuration(500);
														newAnim.setFillAfter(true);

														tvToast.startAnimation(newAnim);
													} else {

														endArray.add(new PointF((int) sCoord.x, (int) sCoord.y));
														checkCenter = false;
														checkDialog = false;

														// The popup gets the full lists plus the index of
														// the new line, endArray.size()-1; with two earlier
														// lines that index is 2.
														Intent intent = new Intent(getActivity(), DistancePopup.class);
														intent.putExtra("start", startArray);
														intent.putExtra("end", endArray);
														intent.putExtra("distance", distanceArray);
														intent.putExtra("checkCenter", checkCenter);
														intent.putExtra("checkDialog", checkDialog);
														intent.putExtra("checkRetry", checkRetry);
														intent.putExtra("jsonArray", jsonArray.toString());
														intent.putExtra("strPicNo", strPicNo);
														intent.putExtra("type", "new");
														intent.putExtra("position", endArray.size()-1);

														startActivityForResult(intent, POPUP_DISTANCE);

														// Measuring mode ends as soon as the popup opens, so
														// further taps are ignored until the distance button
														// is pressed again.
														checkBluetooth = false;

														imgDistance.setSelected(false);
														scanCount = 0;

														AlphaAnimation newAnim = new AlphaAnimation(1.0f, 0.0f);
														newAnim.setDuration(500);
														newAnim.setFillAfter(true);

														newAnim.setAnimationListener(new Animation.AnimationListener() {

															@Override
															public void onAnimationStart(Animation animation) {
																
															}

															@Override
															public void onAnimationRepeat(Animation animation) {
																
															}

															@Override
															public void onAnimationEnd(Animation animation) {
																
																tvToast.setVisibility(View.GONE);
															}
														});

														tvToast.startAnimation(newAnim);
													}

													// Pushes the updated lists to the view after either
													// tap.
													imageView.setLineArray(startArray, endArray);

												}

											}

										} else {
											Toast.makeText(getActivity(), "Single tap: Image not ready", Toast.LENGTH_SHORT).show();
										}
										return true;
									}
								});

						// Handles touches on distance labels: on finger up it compares each label
						// centre with a box around the tap and opens the matching line for
						// editing.
						imageView.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View view, MotionEvent motionEvent) {

								PointF bitmapPointF = imageView.viewToSourceCoord(motionEvent.getX(), motionEvent.getY());

								if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

									// Half-size of the hit box in picture pixels: 70 screen pixels
									// divided by the zoom, so 35 at scale 2. Below scale 1 it is
									// fixed at 50 instead, so scale 0.5 gives 50 rather than 140.
									float touchSize = 70 / imageView.getScale();

									if (imageView.getScale() < 1) {
										touchSize = 50;
									}

									int touchX = 0;
									int touchY = 0;

									ArrayList<PointF> centerArray = imageView.getCenterArray();
									ArrayList<String> disArray = imageView.getDistanceArray();

									if (centerArray.size() > 0) {

										for (int i = 0; i < centerArray.size(); i++) {

											if (bitmapPointF != null) {

												// touchX and touchY stay 0 when there are no labels
												// or the point could not be mapped, so the hit test
												// then compares against the image origin.
												if (disArray.size() > 0) {

													Paint textPaint = new Paint();
													textPaint.setTextSize(UseUtil.convertDpToPixel(15, getActivity()));
													textPaint.setAntiAlias(true);

													try {

														// The tap point is moved left by half the label's
														// measured width and down by 20, both divided by the
														// zoom. With a 60-pixel label at scale 2, a tap at
														// (100, 100) becomes (85, 110).
														int textWidth = (int) Math.ceil(textPaint.measureText(disArray.get(i)));
														touchX = (int) (bitmapPointF.x - ((textWidth / 2) / imageView.getScale()));
														touchY = (int) (bitmapPointF.y + (20 / imageView.getScale()));

													} catch (Exception e) {
														e.printStackTrace();
														touchX = 0;
														touchY = 0;
													}
												}
											} else {
												CustomLog.d("bitmapPointF null");
											}

											// Strict comparisons on both axes: the label centre
											// must lie less than touchSize from the shifted point
											// in x and in y.
											if (touchX - touchSize < centerArray.get(i).x && (touchX + touchSize > centerArray.get(i).x)
													&& (touchY - touchSize < centerArray.get(i).y)
													&& (touchY + touchSize > centerArray.get(i).y)) {

												// With a known device address the popup opens at
												// once; otherwise the device scan runs first and
												// BLUETOOTH_SELECT reopens the popup at
												// editPosition.
												if (!MainActivity.getInstance().mDeviceAddress.equals("")) {

													MainActivity.getInstance().startBluetoothService();
													
													checkRetry = true;
													checkCenter = true;
													checkDialog = false;

													Intent intent = new Intent(getActivity(), DistancePopup.class);

													intent.putExtra("start", startArray);
													intent.putExtra("end", endArray);
													intent.putExtra("distance", disArray);
													intent.putExtra("checkCenter", checkCenter);
													intent.putExtra("checkDialog", checkDialog);
													intent.putExtra("checkRetry", checkRetry);
													intent.putExtra("jsonArray", jsonArray.toString());
													intent.putExtra("strPicNo", strPicNo);
													intent.putExtra("type", "edit");
													intent.putExtra("position", i);

													editPosition = i;
													// distanceArray takes the view's label list, so the
													// popup and later steps work from the same labels.
													distanceArray = disArray;

													startActivityForResult(intent, POPUP_DISTANCE);

												} else {

													checkRetry = true;
													checkCenter = true;
													checkDialog = false;
													editPosition = i;
													distanceArray = disArray;

													Intent serverIntent = new Intent(getActivity(), DeviceScanActivity.class);
													serverIntent.putExtra("type", "edit");
													startActivityForResult(serverIntent, BLUETOOTH_SELECT);

												}
											}
										}
									}
								}
								
								// Every event also goes to the gesture detector, so single taps
								// still reach onSingleTapConfirmed after the label check.
								return gestureDetector.onTouchEvent(motionEvent);
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * The lists are cleared because onLoadingComplete appends the server lines to them; without
	 * this a recreated view would draw each line twice.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		CustomLog.d("onDestroyView");
		
		imageView = null;
		pinImage = null;
		tvDistance = null;

		checkRetry = false;

		startArray.clear();
		endArray.clear();
		distanceArray.clear();
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		
		CustomLog.d("onResume");
		
	}

	@Override
	public void onStop() {
		super.onStop();
		CustomLog.d("onStop");
	}

	/**
	 * Continues the flows started from the distance button, the label touch and the popup; each
	 * case acts only on RESULT_OK, except the enable request, which also leaves measuring mode
	 * when refused.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				Intent serverIntent = new Intent(getActivity(), DeviceScanActivity.class);
				if (checkSelect)
					serverIntent.putExtra("type", "edit");
				startActivityForResult(serverIntent, BLUETOOTH_SELECT);
			} else {
				// User did not enable Bluetooth or an error occurred
				CustomLog.d("BT not enabled");

				imgDistance.setSelected(false);
				checkBluetooth = false;
				scanCount = 0;
			}
			break;

		case BLUETOOTH_SELECT:
			if (resultCode == Activity.RESULT_OK) {
				// The label touch starts the scan with type edit; a returned edit type reopens the
				// popup at editPosition, another non-null type does nothing further, and a null
				// type goes on to start a measurement.
				String type = data.getStringExtra("type");
				selectAddress = data.getStringExtra("address");

				pref.setPrefData(getResources().getString(R.string.PREF_BLUETOOTH_ADDRESS), selectAddress);
				MainActivity.getInstance().startBluetoothService();

				CustomLog.d("selectAddress => " + selectAddress);

				if (type != null) {

					if (type.equals("edit")) {

						Intent intent = new Intent(getActivity(), DistancePopup.class);

						intent.putExtra("start", startArray);
						intent.putExtra("end", endArray);
						intent.putExtra("distance", distanceArray);
						intent.putExtra("checkCenter", checkCenter);
						intent.putExtra("checkDialog", checkDialog);
						intent.putExtra("checkRetry", checkRetry);
						intent.putExtra("jsonArray", jsonArray.toString());
						intent.putExtra("strPicNo", strPicNo);
						intent.putExtra("type", "edit");
						intent.putExtra("position", editPosition);

						startActivityForResult(intent, POPUP_DISTANCE);
					}

				} else {

					if (!selectAddress.equals("")) {

						// Equal lists mean no pending line, so measuring mode starts; otherwise a
						// start point is waiting and only the prompt is shown again.
						if (startArray.size() == endArray.size()) {
							imgDistance.setSelected(true);
							checkBluetooth = true;

							tvToast.setText("시작점을 선택해 주세요.");

							tvToast.setVisibility(View.VISIBLE);

							AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
							anim.setDuration(500);
							anim.setFillAfter(true);

							tvToast.startAnimation(anim);

						} else {

							tvToast.setText("끝점을 선택해 주세요.");

							AlphaAnimation newAnim = new AlphaAnimation(0.0f, 1.0f);
							newAnim.setDuration(500);
							newAnim.setFillAfter(true);

							tvToast.startAnimation(newAnim);
						}
					}
				}
			}
			break;

		case POPUP_DISTANCE:

			if (resultCode == Activity.RESULT_OK) {

				checkRetry = false;

				// The popup returns the full lists, flags and JSON, which replace the local ones
				// before the view is redrawn from them.
				startArray = (ArrayList<PointF>) data.getSerializableExtra("start");
				endArray = (ArrayList<PointF>) data.getSerializableExtra("end");
				distanceArray = data.getStringArrayListExtra("distance");
				checkCenter = data.getBooleanExtra("checkCenter", false);
				checkDialog = data.getBooleanExtra("checkDialog", false);

				try {
					jsonArray = new JSONArray(data.getStringExtra("jsonArray"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				imageView.setDistance(distanceArray);
				imageView.setLineArray(startArray, endArray);

				// Marks the hosting activity's result as OK with resume set to yes.
				Intent intent = new Intent();
				intent.putExtra("resume", "yes");
				getActivity().setResult(Activity.RESULT_OK, intent);
			}

			break;
		}
	}

	/**
	 * Binds the views and sets their first state; it reads strInnerTitle, strMemo, strDate and
	 * strUserNo, so onCreateView must fill them first.
	 */
	void init(View v) {
		typeFaceNormal = FontUtil.getInstance().getNanumGothNormal(getActivity());

		tvToast = (TextView) v.findViewById(R.id.tv_toast);
		tvToast.setVisibility(View.GONE);

		btnScan = (Button) v.findViewById(R.id.btn_scan);
		btnScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Only the korea and english values set a label; any other value leaves the layout's text.
		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			btnScan.setText("측정");
		} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			btnScan.setText("Measurement");
		}

		imgDistance = (ImageView) v.findViewById(R.id.img_distance);
		imgDistance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// While btnScan is visible the distance button only shows a toast.
				if (btnScan.isShown()) {

					toast = Toast.makeText(getActivity(), "측정을 완료해 주세요.", Toast.LENGTH_SHORT);
					toast.show();

				} else {

					// With no pending line the button toggles measuring mode; pressing it while
					// selected clears scanCount and the selection and fades the prompt out.
					if (startArray.size() == endArray.size()) {

						if (imgDistance.isSelected()) {

							scanCount = 0;
							imgDistance.setSelected(false);

							AlphaAnimation newAnim = new AlphaAnimation(1.0f, 0.0f);
							newAnim.setDuration(500);
							newAnim.setFillAfter(true);

							newAnim.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									tvToast.setVisibility(View.GONE);
								}
							});

							tvToast.startAnimation(newAnim);

						} else {

							// Turning measuring on can take up to two detours, the system enable
							// request when the adapter is off and the device scan when no address
							// is known, and both results land in onActivityResult.
							if (!((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled()) {

								CustomLog.d("bluetooth off");
								Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

							} else {

								CustomLog.d("bluetooth on");

								if (MainActivity.getInstance().mDeviceAddress.equals("")) {
									CustomLog.d("bluetooth on 1");

									Intent serverIntent = new Intent(getActivity(), DeviceScanActivity.class);
									startActivityForResult(serverIntent, BLUETOOTH_SELECT);

								} else {

									MainActivity.getInstance().startBluetoothService();
									CustomLog.d("bluetooth on 2");

									imgDistance.setSelected(true);
									checkBluetooth = true;

									tvToast.setText("시작점을 선택해 주세요.");
									tvToast.setVisibility(View.VISIBLE);

									AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
									anim.setDuration(500);
									anim.setFillAfter(true);
									tvToast.startAnimation(anim);

								}
							}
						}

					} else {
						tvToast.setText("끝점을 선택해 주세요.");

						AlphaAnimation newAnim = new AlphaAnimation(0.0f, 1.0f);
						newAnim.setDuration(500);
						newAnim.setFillAfter(true);

						tvToast.startAnimation(newAnim);
					}
				}
			}
		});

		pg = (ProgressBar) v.findViewById(R.id.pg);
		pg.setVisibility(View.VISIBLE);

		tvTitle = (TextView) v.findViewById(R.id.tv_title);
		if (strInnerTitle.equals("")) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(strInnerTitle);
		}

		tvDate = (TextView) v.findViewById(R.id.tv_date);
		tvDate.setText(strDate);

		tvMemo = (TextView) v.findViewById(R.id.tv_memo);
		if (strMemo.equals("")) {
			tvMemo.setVisibility(View.GONE);
		} else {
			tvMemo.setText(strMemo);
		}

		tvTitle.setTypeface(typeFaceNormal);
		tvDate.setTypeface(typeFaceNormal);
		tvMemo.setTypeface(typeFaceNormal);

		imgEdit = (ImageView) v.findViewById(R.id.img_edit);
		// The edit button is shown only when the page's user number matches the stored one; the
		// click handler checks the same condition again.
		if (!strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), "")))
			imgEdit.setVisibility(View.GONE);

		imgEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))) {

					final View view = ViewUtility.inflateView(R.layout.popup_inner_edit, getActivity());

					final Button btnOk = (Button) view.findViewById(R.id.btn_ok);
					final ImageView btnCancel = (ImageView) view.findViewById(R.id.img_close);
					final TextView tvPopupTitle = (TextView) view.findViewById(R.id.tv_title);
					final TextView tvMenu1 = (TextView) view.findViewById(R.id.tv_menu1);
					final TextView tvMenu2 = (TextView) view.findViewById(R.id.tv_menu2);
					final EditText etTitle = (EditText) view.findViewById(R.id.et_title);
					final EditText etMemo = (EditText) view.findViewById(R.id.et_memo);

					if (MainActivity.getInstance().typeLanguage.equals("korea")) {
						tvMenu1.setText("사진명");
						tvMenu2.setText("메모");
						btnOk.setText("입력");
						tvPopupTitle.setText("사진 정보");
					} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
						tvMenu1.setText("Photo Name");
						tvMenu2.setText("Memo");
						btnOk.setText("Input");
						tvPopupTitle.setText("Info Picture");
					}

					tvMenu1.setTypeface(typeFaceNormal);
					tvMenu2.setTypeface(typeFaceNormal);
					tvPopupTitle.setTypeface(typeFaceNormal);
					etTitle.setTypeface(typeFaceNormal);
					etMemo.setTypeface(typeFaceNormal);
					btnOk.setTypeface(typeFaceNormal);

					// When strInnerTitle equals the fixed string in this check, the title field
					// starts empty.
					if (strInnerTitle.equals("이름없음")) {
						etTitle.setText("");
					} else {
						etTitle.setText(strInnerTitle);
					}
					etMemo.setText(strMemo);

					final Dialog mainDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
					mainDialog.setContentView(view);
					mainDialog.show();

					btnOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							EditText etTitle = (EditText) view.findViewById(R.id.et_title);
							EditText etMemo = (EditText) view.findViewById(R.id.et_memo);

							// An empty title is refused with a toast and nothing is sent.
							if (etTitle.getText().toString().equals("")) {
								toast = Toast.makeText(getActivity(), "제목을 입력해 주세요.", Toast.LENGTH_SHORT);
								toast.show();
							} else {

								final String title = etTitle.getText().toString();
								final String memo = etMemo.getText().toString();

								// Sends the new name and memo with the picture number and the plan
								// title taken from InnerPlanListActivity.
								RequestParams params = new RequestParams();
								params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
								params.put("floorpic_name", title);
								params.put("floorpic_memo", memo);
								params.put("floorpic_no", strPicNo);
								params.put("floor_title", strTitle);

								connect.httpConnectToProgress(getActivity(), getResources().getString(R.string.API_PLAN_INNER_EDIT), params,
										"잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {

											@Override
											public void onSuccess(JSONObject jsonObject) {
												CustomLog.d("onSuccess => " + jsonObject.toString());

												Intent intent = new Intent();
												intent.putExtra("resume", "yes");
												getActivity().setResult(Activity.RESULT_OK, intent);

												// The title cannot be empty here because the OK
												// handler rejects it. An empty memo hides the memo
												// line, as when the page is built.
												strMemo = memo;
												tvMemo.setText(memo);
												tvMemo.setVisibility(memo.equals("") ? View.GONE : View.VISIBLE);

												if (!title.equals("")) {
													strInnerTitle = title;
													tvTitle.setText(title);
													tvTitle.setVisibility(View.VISIBLE);
												}

												mainDialog.dismiss();
											}

											@Override
											public void onFailure() {
												toast = Toast.makeText(getActivity(), HttpConnecter.strMessage, Toast.LENGTH_SHORT);
												toast.show();
											}

											@Override
											public void onConnectFinish() {
											}
										});
							}
						}
					});

					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mainDialog.dismiss();
						}
					});
				} else {
					toast = Toast.makeText(getActivity(), "권한이 없습니다.", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		imageView = (PinInnerView) v.findViewById(R.id.img_detail);
		imageView.setInit();
		imageView.setMaxScale(3f);

		// Options used by lodingImage: bg_round_top for an empty URI or a failed load,
		// power-of-two downsampling, and caching in memory and on disk.
		mImageLoaderOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.bg_round_top)
				.showImageOnFail(R.drawable.bg_round_top).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisk(true)
				.cacheInMemory(true).build();
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 into an in-memory stream and returns its bytes.
	 */
	public byte[] bitmapToByteArray(Bitmap mBitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

		return stream.toByteArray();
	}

}

/*
 * Shows the photos attached to one point on a floor plan as a two-column list, loaded from the
 * server by plan number and the x/y coordinates passed in the launching Intent. onCreate reads the
 * extras, init builds the title bar, the header with the add button and the adapter, and setData
 * requests the photos and folds them into rows of two that the adapter draws. Every raw photo item
 * is also appended to the static imageArray, so a cell's index there is its row times two, plus
 * one for the right cell. The add, delete, detail and rename screens report back through
 * onActivityResult, which clears the lists, rebuilds the adapter and loads again. Adding, deleting
 * and renaming are offered only when the passed user number equals the one stored in preferences.
 */
package com.mirenia.sitepack;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirenia.sitepack.adapter.JsonArrayAdapter;
import com.mirenia.sitepack.popup.DeletePicPopup;
import com.mirenia.sitepack.popup.LocationChangePopup;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomListView;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.FontUtil;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.util.UseUtil;
import com.mirenia.sitepack.util.ViewUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list's "more" callback is registered, but onMore does nothing and the footer is hidden, so
 * all photos come from a single request.
 */
public class InnerPlanListActivity extends RootActivity implements CustomListView.onMoreListener {


	CustomListView list;

	/**
	 * RESUME_PLAN is used for the add screen, RESUME_PLAN_DELETE for the delete popup,
	 * RESUME_PLAN_BLUETOOTH for the photo detail screen and RESULT_LOCATION_CHANGE for the rename
	 * popup.
	 */
	final int RESUME_PLAN = 8888,		//plan 다시 세팅
			RESUME_PLAN_DELETE = 8889,			//plan 삭제후 다시 세팅
			RESUME_PLAN_BLUETOOTH = 8859,		//plan 다시 세팅
			RESULT_LOCATION_CHANGE = 9225;
	
	/**
	 * Built over the field array, so rows added to array show up after notifyDataSetChanged; a new
	 * instance is made on every reload.
	 */
	JsonArrayAdapter adapter;	//리스트 adapter

	PrefUtil		pref;
	HttpConnecter	connect;
	Toast			toast;

	Typeface 	typeFaceNormal;

	LinearLayout rootView;
	LinearLayout layoutBody, layoutSpace;

	TextView tvTitle, tvSpace;
	ImageView imgLeft, imgRight;

	protected RelativeLayout layoutTitle;

	public DisplayImageOptions mImageLoaderOptions = null;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * One entry per list row, holding two photos' fields with suffixes 1 and 2; when the photo
	 * count is odd the last row's "2" fields are empty strings.
	 */
	public ArrayList<JSONObject> array = new ArrayList<>();
	/**
	 * Flat list of the raw photo items in server order; it is static, so it outlives this activity
	 * and must be cleared before each new load.
	 */
	public static ArrayList<JSONObject> imageArray = new ArrayList<>();

	boolean moreLock = false;

	int pageCount = 1;

	/**
	 * Coordinates of the selected point on the plan; they default to 0 when the extra is missing,
	 * are sent with the list request and are forwarded to the add screen.
	 */
	int imageX = 0;
	int imageY = 0;

	public String strNews = "";
	public String strPlanNo = "";
	public String strProjectNo = "";
	public String strUserNo = "";
	public String strPicNo = "";

	/**
	 * Static, so the latest title stays readable after this screen is gone; it is replaced by the
	 * rename result.
	 */
	public static String strTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan);
		// The static list may still hold the previous screen's photos, and setData only appends to
		// it.
		imageArray.clear();

		//전달된 값 받음
		Intent intent = getIntent();

		imageX = intent.getIntExtra("image_x", 0);
		imageY = intent.getIntExtra("image_y", 0);

		CustomLog.d("imageX => " + imageX);
		CustomLog.d("imageY => " + imageY);

		// strTitle and strUserNo must be supplied, because init and the adapter call equals on
		// them.
		strPlanNo = intent.getStringExtra("plan_no");
		strProjectNo = intent.getStringExtra("project_no");
		strNews = intent.getStringExtra("news");
		strTitle = intent.getStringExtra("title");
		strUserNo = intent.getStringExtra("user_no");
		strPicNo = intent.getStringExtra("floorpic_no");

		//초기화
		pref = new PrefUtil(this);
		connect = new HttpConnecter();

		init();
		setVisiblePg(true, layoutBody);
		// imageArray was cleared above, so this branch runs and the list loads on every create.
		if (imageArray.size() == 0) {
			setVisiblePg(true, layoutBody);
			setData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch that checks "resume" expects a non-null data Intent carrying that extra
		// whenever the result is RESULT_OK.
		switch (requestCode) {
		case RESUME_PLAN_BLUETOOTH:
			if (resultCode == RESULT_OK) {

				if (data.getStringExtra("resume").equals("yes")) {
					setVisiblePg(true, layoutBody);
					Handler han = new Handler();
					// The reload is posted to run 500 ms later on the main thread, with the
					// progress view already shown.
					han.postDelayed(new Runnable() {
						@Override
						public void run() {

							// The reload clears both lists, builds a new adapter, detaches and
							// reattaches it so no recycled rows stay bound, and then fetches
							// again; setData only appends, so skipping the clears would duplicate
							// every row.
							array.clear();
							imageArray.clear();
							adapter = null;
							adapter = setAdapter();
							list.setAdapter(null);
							list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							setData();

						}
					}, 500);
				}
			}

			break;

		case RESUME_PLAN:
			if (resultCode == RESULT_OK) {

				if (data.getStringExtra("resume").equals("yes")) {
					setVisiblePg(true, layoutBody);
					Handler han = new Handler();
					han.postDelayed(new Runnable() {
						@Override
						public void run() {

							array.clear();
							imageArray.clear();
							adapter = null;
							adapter = setAdapter();
							list.setAdapter(null);
							list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							setData();

							// Only a photo added while PinImageActivity's static type is "plan"
							// raises the flag that finish() uses to refresh PlanListActivity.
							if (PinImageActivity.strType.equals("plan")) {
								planListCheck = true;
							}

							// Passes resume=yes on to this screen's own caller; if the reload
							// comes back empty, setData later sets resume=no, and the last
							// setResult before finishing is the one delivered.
							Intent intent = new Intent();
							intent.putExtra("resume", "yes");
							setResult(RESULT_OK, intent);
						}
					}, 500);
				}
			}

			break;

		case RESUME_PLAN_DELETE:
			if (resultCode == RESULT_OK) {

				if (data.getStringExtra("resume").equals("yes")) {
					setVisiblePg(true, layoutBody);
					Handler han = new Handler();
					han.postDelayed(new Runnable() {
						
						@Override
						public void run() {

							array.clear();
							imageArray.clear();
							adapter = null;
							adapter = setAdapter();
							list.setAdapter(null);
							list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							setData();

						}
					}, 500);
				}
			}

			break;

		case RESULT_LOCATION_CHANGE:
			if (resultCode == RESULT_OK) {
				// The rename popup returns the new name; an empty name falls back to the
				// placeholder title also used by init.
				strTitle = data.getStringExtra("location_name");

				if (strTitle.equals("")) {
					strTitle = "정보 없음";
				}
				tvTitle.setText(strTitle);

				try {
					// PinImageActivity is asked to reload so it shows the new name; any exception
					// from this call is only printed.
					PinImageActivity.getInstance().resumeData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;

		default:
			break;
		}
	}

	void init() {

		typeFaceNormal = FontUtil.getInstance().getNanumGothNormal(this);

		// Corner radius of the photo thumbnails: 15 dp converted to pixels for this screen's
		// density. Missing or failed images fall back to the same drawable, and images are cached
		// both in memory and on disk.
		int roundPx = (int) UseUtil.convertDpToPixel(15, this);

		//이미지 로딩 셋팅
		mImageLoaderOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageForEmptyUri(R.drawable.bg_round_top)
				.showImageOnFail(R.drawable.bg_round_top).imageScaleType(
						ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(roundPx))
				.cacheOnDisk(true).cacheInMemory(true).build();

		rootView = (LinearLayout) findViewById(R.id.rootview);
		setPgView(rootView);

		layoutBody = (LinearLayout) findViewById(R.id.layout_body);

		layoutSpace = (LinearLayout) findViewById(R.id.layout_space);
		tvSpace = (TextView) findViewById(R.id.tv_space);

		tvTitle = (TextView) findViewById(R.id.tv_title);

		// An empty title shows the same placeholder text used after a rename.
		if (strTitle.equals("")) {
			tvTitle.setText("정보 없음");
		} else {
			tvTitle.setText(strTitle);
		}

		layoutTitle = (RelativeLayout) findViewById(R.id.layout_title);

		imgRight = (ImageView) findViewById(R.id.img_setting);
		// The right-hand image becomes the close button, and the back button on the left is
		// hidden, so finish() (including its refresh hook) is the way out.
		imgRight.setImageResource(R.drawable.btn_close);
		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgLeft = (ImageView) findViewById(R.id.img_back);
		imgLeft.setVisibility(View.INVISIBLE);

		list = (CustomListView) findViewById(R.id.listview);
		list.setDivider(null);
		list.setOnMoreListener(this);
		// The loading footer stays hidden, since no further pages are ever requested.
		list.setVisibilFooter(false);
		list.setFooterDividersEnabled(false);

		//헤더 뷰
		View viewHeader = ViewUtility.inflateView(R.layout.item_inner_plan_list_header, this);

		LinearLayout layoutAddProject = (LinearLayout) viewHeader.findViewById(R.id.layout_add_project);
		TextView tvName = (TextView) viewHeader.findViewById(R.id.tv_title);

		// Texts are set only for "korea" and "english"; any other language value leaves the
		// layout's own defaults.
		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			tvName.setText("사진추가");
			tvSpace.setText("사진이 없습니다.");
		}

		else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			tvName.setText("Add");
			tvSpace.setText("Add photos");
		}

		// Non-owners: the add button is kept as an invisible 20 dp strip, so the header still
		// takes up space above the first row.
		if (!strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutAddProject.getWidth()
					, (int) UseUtil.convertDpToPixel(20, this));

			layoutAddProject.setLayoutParams(params);
			layoutAddProject.setVisibility(View.INVISIBLE);
		} else {
			// Owners get an edit icon beside the title, and tapping the title bar opens the rename
			// popup with the current name and photo number.
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_title_edit, 0);
			tvTitle.setCompoundDrawablePadding((int) UseUtil.convertDpToPixel(5, this));

			layoutTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent;

					intent = new Intent(InnerPlanListActivity.this, LocationChangePopup.class);
					intent.putExtra("location_name", strTitle);
					intent.putExtra("floorpic_no", strPicNo);

					startActivityForResult(intent, RESULT_LOCATION_CHANGE);

				}
			});
		}

		tvName.setTypeface(typeFaceNormal);

		layoutAddProject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Ownership is checked again when the button is clicked; a non-owner gets a toast
				// instead of the add screen.
				if (strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))) {

					Intent intent = new Intent(InnerPlanListActivity.this, AddInnerPlanActivity.class);
					intent.putExtra("project_no", strProjectNo);
					intent.putExtra("plan_no", strPlanNo);
					intent.putExtra("image_x", imageX);
					intent.putExtra("image_y", imageY);
					intent.putExtra("news", strNews);
					intent.putExtra("title", strTitle);
					startActivityForResult(intent, RESUME_PLAN);

				} else {
					toast = Toast.makeText(InnerPlanListActivity.this, "권한이 없습니다.", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		// The header is added before the first setAdapter call, which older ListView versions
		// require.
		list.addHeaderView(viewHeader);
		adapter = setAdapter();
		list.setAdapter(adapter);
	}

	/**
	 * 사진 삭제
	 *
	 * @param picNo
	 * @param dialog
	 */
	void setDelete(final String picNo, final Dialog dialog) {
		// Deletes one photo through a request that shows a progress dialog; on success the rows
		// are rebuilt and reloaded and the caller's dialog is dismissed, while on failure the
		// server message is shown and the dialog stays open.
		RequestParams params = new RequestParams();
		params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
		params.put("floorpic_no", picNo);

		connect.httpConnectToProgress(this, getResources().getString(R.string.API_PLAN_INNER_DELETE),
				params, "잠시만 기다려 주세요.", new HttpConnecter.onHttpConnectStatusChager() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						CustomLog.e("onSuccess  jsonObject = > " + jsonObject.toString());

						setVisiblePg(true, layoutBody);
						adapter.notifyDataSetChanged();

						// Same rebuild as in onActivityResult: a fresh adapter over an emptied
						// array, then a new fetch.
						array.clear();
						adapter = null;
						adapter = setAdapter();
						list.setAdapter(null);
						list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						setData();

						dialog.dismiss();
					}

					@Override
					public void onFailure() {
						toast = Toast.makeText(InnerPlanListActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
						toast.show();
					}

					@Override
					public void onConnectFinish() {

					}
				});
	}

	/**
	 * Plan 하위 사진 리스트 가져오기
	 */
	void setData() {

		// The token comes from preferences, and the coordinates are sent as decimal strings, e.g.
		// imageX 120 becomes "120".
		RequestParams params = new RequestParams();
		params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
		params.put("floorplan_no", strPlanNo);
		params.put("x_coordinate", String.valueOf(imageX));
		params.put("y_coordinate", String.valueOf(imageY));
		params.put("news", strNews);

		connect.httpConnectToNormal(this, getResources().getString(R.string.API_PLAN_INNER_LIST),
				params, new HttpConnecter.onHttpConnectStatusChager() {

					@Override
					public void onSuccess(JSONObject jsonObject) {

						try {
							CustomLog.e("onSuccess  jsonObject = > " + jsonObject.toString());

							JSONArray json = jsonObject.getJSONArray("data");

							// An empty result hides the list, shows the empty message and tells
							// the caller there is nothing to reload.
							if (json.length() == 0) {
								list.setVisibilFooter(false);
								list.setVisibility(View.GONE);
								layoutSpace.setVisibility(View.VISIBLE);

								Intent intent = new Intent();
								intent.putExtra("resume", "no");
								setResult(RESULT_OK, intent);

							} else {
								list.setVisibility(View.VISIBLE);
								layoutSpace.setVisibility(View.GONE);

								// 두 장씩 묶어 한 행으로 구성
								for (int i = 0; i < json.length(); i++) {

									imageArray.add(json.getJSONObject(i));

									if (i % 2 != 1) {

										if (json.length() - 1 == i) {
											JSONObject jsonData = new JSONObject();
											// Each field is read from the item's nested "data"
											// object; a missing key throws JSONException, which
											// ends the loop with the rows built so far kept.
											jsonData.put("title1", json.getJSONObject(i).getJSONObject("data").getString("floorpic_name"));
											jsonData.put("title2", "");
											jsonData.put("plan_no1", json.getJSONObject(i).getJSONObject("data").getString("floorplan_no"));
											jsonData.put("plan_no2", "");
											jsonData.put("plan_inner_no1", json.getJSONObject(i).getJSONObject("data").getString("floorpic_no"));
											jsonData.put("plan_inner_no2", "");
											jsonData.put("image_origin1", json.getJSONObject(i).getJSONObject("data").getString("floorpic_file"));
											jsonData.put("image_origin2", "");
											jsonData.put("image_resize1", json.getJSONObject(i).getJSONObject("data").getString("thumbnail1"));
											jsonData.put("image_resize2", "");

											array.add(jsonData);
										} else {
											JSONObject jsonData = new JSONObject();
											jsonData.put("title1", json.getJSONObject(i).getJSONObject("data").getString("floorpic_name"));
											jsonData.put("title2", json.getJSONObject(i + 1).getJSONObject("data").getString("floorpic_name"));
											jsonData.put("plan_no1", json.getJSONObject(i).getJSONObject("data").getString("floorplan_no"));
											jsonData.put("plan_no2", json.getJSONObject(i + 1).getJSONObject("data").getString("floorplan_no"));
											jsonData.put("plan_inner_no1", json.getJSONObject(i).getJSONObject("data").getString("floorpic_no"));
											jsonData.put("plan_inner_no2", json.getJSONObject(i + 1).getJSONObject("data").getString("floorpic_no"));
											jsonData.put("image_origin1", json.getJSONObject(i).getJSONObject("data").getString("floorpic_file"));
											jsonData.put("image_origin2", json.getJSONObject(i + 1).getJSONObject("data").getString("floorpic_file"));
											jsonData.put("image_resize1", json.getJSONObject(i).getJSONObject("data").getString("thumbnail1"));
											jsonData.put("image_resize2", json.getJSONObject(i + 1).getJSONObject("data").getString("thumbnail1"));

											array.add(jsonData);
										}
									}
								}
							}
							// Runs for both branches; the adapter already refers to array, so this
							// only redraws it.
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
							// A parse error shows the empty message without hiding the list.
							layoutSpace.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure() {
						toast = Toast.makeText(InnerPlanListActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
						toast.show();
					}

					@Override
					public void onConnectFinish() {
						// The progress view shown before setData is hidden here, when the request
						// finishes.
						setVisiblePg(false, layoutBody);
					}
				});
	}

	//adapter 사용
	private JsonArrayAdapter setAdapter() {
		// Assigns the field as well as returning the new adapter; rows are bound through the
		// callback below.
		adapter = new JsonArrayAdapter(this, array, new JsonArrayAdapter.CustomJsonListView() {

			@Override
			public View listLayout(final int position, View convertView, ViewGroup parent) {

				ViewHolder holder;
				// position counts rows of two photos, not single photos.
				final JSONObject json = array.get(position);

				if (convertView == null) {
					holder = new ViewHolder();
					convertView = ViewUtility.inflateView(R.layout.item_inner_plan_list, InnerPlanListActivity.this);

					holder.tvTitle1 = (TextView) convertView.findViewById(R.id.tv_title1);
					holder.tvTitle2 = (TextView) convertView.findViewById(R.id.tv_title2);

					holder.imgPlan1 = (ImageView) convertView.findViewById(R.id.img_plan1);
					holder.imgPlan2 = (ImageView) convertView.findViewById(R.id.img_plan2);
					holder.imgDelete1 = (ImageView) convertView.findViewById(R.id.img_delete1);
					holder.imgDelete2 = (ImageView) convertView.findViewById(R.id.img_delete2);

					holder.layout1 = (RelativeLayout) convertView.findViewById(R.id.layout1);
					holder.layout2 = (RelativeLayout) convertView.findViewById(R.id.layout2);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				try {
					final String strTitle1 = json.getString("title1");
					final String strTitle2 = json.getString("title2");

					// Full URLs are made by putting the HOST resource in front of the server path,
					// so an empty path leaves just the host.
					final String imgUrlOrigin1 = getResources().getString(R.string.HOST)
							+ json.getString("image_origin1");
					final String imgUrlOrigin2 = getResources().getString(R.string.HOST)
							+ json.getString("image_origin2");

					final String imgUrl1 = getResources().getString(R.string.HOST)
							+ json.getString("image_resize1");
					final String imgUrl2 = getResources().getString(R.string.HOST)
							+ json.getString("image_resize2");

					final String picNo1 = json.getString("plan_inner_no1");
					final String picNo2 = json.getString("plan_inner_no2");

					// The delete icons on both cells are shown only to the owner.
					if (!strUserNo.equals(pref.getPrefData(getResources().getString(R.string.PREF_USER_NO), ""))) {
						holder.imgDelete1.setVisibility(View.GONE);
						holder.imgDelete2.setVisibility(View.GONE);
					} else {
						holder.imgDelete1.setVisibility(View.VISIBLE);
						holder.imgDelete2.setVisibility(View.VISIBLE);
					}

					// The right cell is made INVISIBLE rather than GONE, so a half-empty last row
					// keeps the left cell at its normal width.
					if (strTitle2.equals("")) {
						holder.layout2.setVisibility(View.INVISIBLE);
					} else {
						holder.layout2.setVisibility(View.VISIBLE);
					}

					// With no thumbnail path, the placeholder is centred; otherwise the thumbnail
					// is loaded with the rounded, cached options and stretched to the view.
					if (json.getString("image_resize1").equals("")) {
						holder.imgPlan1.setImageResource(R.drawable.ico_bg_add_plan);
						holder.imgPlan1.setScaleType(ImageView.ScaleType.CENTER);
					} else {
						try {
							// The loader is initialised on every bind before loading; any
							// exception is only printed.
							ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(InnerPlanListActivity.this));
							ImageLoader.getInstance().displayImage(imgUrl1, holder.imgPlan1,
									mImageLoaderOptions, animateFirstListener);
						} catch (Exception e) {
							e.printStackTrace();
						}

						holder.imgPlan1.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					holder.tvTitle1.setText(strTitle1);

					if (json.getString("image_resize2").equals("")) {
						holder.imgPlan2.setImageResource(R.drawable.ico_bg_add_plan);
						holder.imgPlan2.setScaleType(ImageView.ScaleType.CENTER);
					} else {
						try {
							ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(InnerPlanListActivity.this));
							ImageLoader.getInstance().displayImage(imgUrl2, holder.imgPlan2,
									mImageLoaderOptions, animateFirstListener);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					holder.tvTitle2.setText(strTitle2);

					holder.tvTitle1.setTypeface(typeFaceNormal);
					holder.tvTitle2.setTypeface(typeFaceNormal);

					// Listeners are set again on each bind because row views are recycled, and
					// each one captures this row's photo numbers.
					holder.imgDelete1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent;
							intent = new Intent(InnerPlanListActivity.this, DeletePicPopup.class);
							intent.putExtra("pic_no", picNo1);
							startActivityForResult(intent, RESUME_PLAN_DELETE);
						}
					});

					holder.imgDelete2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent;
							intent = new Intent(InnerPlanListActivity.this, DeletePicPopup.class);
							intent.putExtra("pic_no", picNo2);
							startActivityForResult(intent, RESUME_PLAN_DELETE);
						}
					});

					holder.layout1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Removing HOST from the URL checks whether the server gave any path
							// at all; with none, a toast is shown instead of the detail screen.
							if (imgUrlOrigin1.replace(getResources().getString(R.string.HOST), "").equals("")) {
								toast = Toast.makeText(InnerPlanListActivity.this, "이미지가 없습니다.", Toast.LENGTH_SHORT);
								toast.show();
							} else {
								// Maps the cell back to its imageArray index: row 2 gives 4 for
								// the left cell and 5 for the right.
								int index = position * 2 ;
								Intent intent = new Intent(InnerPlanListActivity.this, DetailInnerActivity.class);
								intent.putExtra("position", index);
								intent.putExtra("user_no", strUserNo);
								startActivityForResult(intent, RESUME_PLAN_BLUETOOTH);
							}
						}
					});

					holder.layout2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (imgUrlOrigin2.replace(getResources().getString(R.string.HOST), "").equals("")) {
								toast = Toast.makeText(InnerPlanListActivity.this, "이미지가 없습니다.", Toast.LENGTH_SHORT);
								toast.show();
							} else {
								int index = position * 2 + 1;
								Intent intent = new Intent(InnerPlanListActivity.this, DetailInnerActivity.class);
								intent.putExtra("position", index);
								intent.putExtra("user_no", strUserNo);
								startActivityForResult(intent, RESUME_PLAN_BLUETOOTH);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return convertView;
			}

		});

		return adapter;
	}

	//plan 리스트 다시 세팅 하기위한
	boolean planListCheck = false;
	@Override
	public void finish() {
		// The parent's finish runs first; the flag is then cleared so PlanListActivity's setResume
		// is called at most once, and only if that activity has a live instance.
		super.finish();

		if (planListCheck) {

			planListCheck = false;

			if (PlanListActivity.getInstance() != null) {
				PlanListActivity.getInstance().setResume();
			}
		}
	}

	//viewHolder
	class ViewHolder {

		/**
		 * Fields ending in 1 belong to the left cell and those ending in 2 to the right cell of
		 * one row.
		 */
		TextView tvTitle1, tvTitle2;

		ImageView imgPlan1, imgPlan2,
				imgDelete1, imgDelete2;

		RelativeLayout layout1, layout2;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The shared list of already-shown URIs is static, so it is emptied here, and images fade
		// in again the next time this screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	@Override
	public void onMore() {
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * A synchronized list wrapper, shared by every listener instance.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is skipped; an image fades in over 500 ms only the first time its URI
			// is shown, and later binds of the same URI appear at once.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}

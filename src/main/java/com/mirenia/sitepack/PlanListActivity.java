/*
 * Lists the floor plans of one project, whose number, name and owner number arrive as intent
 * extras. onResume calls setData while the shared array is empty; setData posts the token and
 * project number to the plan list API and appends each entry of "data" to the array that the
 * JsonArrayAdapter renders. Every child screen is started with RESUME_PLAN, and a result whose
 * "resume" extra is yes clears the array and reloads it after a 500 ms delay. Add, delete and edit
 * controls show only when the user_no extra matches the stored PREF_USER_NO. Row thumbnails load
 * through Universal Image Loader with rounded corners and fade in the first time each URI is
 * shown.
 */
package com.mirenia.sitepack;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class PlanListActivity extends RootActivity implements CustomListView.onMoreListener {

	/**
	 * Set to the newest instance in onCreate; getInstance returns it, or null before any onCreate
	 * has run.
	 */
	public static PlanListActivity instance;

	public static synchronized PlanListActivity getInstance() {
		return instance != null ? instance : null;
	}

	LinearLayout rootView, layoutBody, layoutSpace;

	TextView tvTitle;
	ImageView imgLeft, imgRight;

	HttpConnecter connect;

	Typeface typeFaceNormal;
	Toast toast;
	PrefUtil pref;

	/**
	 * Holds the whole last successful plan list response, assigned in onSuccess before "data" is
	 * read.
	 */
	public JSONObject dataJson;
	/**
	 * One request code is shared by the add, delete, edit and pin screens, so onActivityResult
	 * handles them all in one case.
	 */
	final int RESUME_PLAN = 9999;

	CustomListView list;

	/**
	 * Rows backing the adapter, which reads them by position; setData only appends, so each
	 * refresh path clears this list first.
	 */
	ArrayList<JSONObject> array = new ArrayList<JSONObject>();
	JsonArrayAdapter adapter;
	boolean moreLock = false;
	int pageCount = 1;
	String strProjectNo = "";
	String strProjectName = "";
	/**
	 * strUserNo is compared with equals in init and in row binding, so the user_no extra is
	 * expected to be present.
	 */
	String strUserNo = "";

	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan);
		instance = this;

		pref = new PrefUtil(this);
		connect = new HttpConnecter();

		strProjectNo = getIntent().getStringExtra("project_no");
		strProjectName = getIntent().getStringExtra("project_name");
		strUserNo = getIntent().getStringExtra("user_no");

		// init builds the views and the empty adapter first; the progress shown next over
		// layoutBody is hidden by setData's onConnectFinish.
		init();
		setVisiblePg(true, layoutBody);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESUME_PLAN:
			if (resultCode == RESULT_OK) {
				// A child that returns RESULT_OK needs a "resume" extra; any value other than yes
				// leaves the list untouched.
				if (data.getStringExtra("resume").equals("yes")) {
					setVisiblePg(true, layoutBody);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Clearing the array and binding a new adapter before setData keeps
							// the reload from appending to the old rows.
							array.clear();
							adapter = setAdapter();
							list.setAdapter(adapter);
							adapter.notifyDataSetChanged();

							setData();
						}
					}, 500);
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loads only on an empty list: the first resume after onCreate, or a later resume when the
		// last load returned no rows. With 3 plans loaded, a resume finds size 3 and sends no
		// request, so no rows repeat.
		if (array.size() == 0) {
			setData();
		}
	}

	/**
	 * Same refresh as the yes result in onActivityResult, but it detaches the old adapter before
	 * attaching the new one.
	 */
	public void setResume() {
		PlanListActivity.this.setVisiblePg(true, layoutBody);
		try {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					array.clear();
					adapter = null;
					adapter = setAdapter();
					list.setAdapter(null);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					setData();
				}
			}, 500);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void init() {

		typeFaceNormal = FontUtil.getInstance().getNanumGothNormal(this);

		// Corner radius, 15 dp converted to pixels, for the RoundedBitmapDisplayer below.
		int roundPx = (int) UseUtil.convertDpToPixel(15, this);
		CustomLog.d("roundPx => " + roundPx);

		// An empty URI or a failed load shows ico_bg_add_plan; images are downsampled by powers of
		// two and cached in memory and on disk.
		mImageLoaderOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageForEmptyUri(R.drawable.ico_bg_add_plan)
				.showImageOnFail(R.drawable.ico_bg_add_plan)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(roundPx))
				.cacheOnDisk(true).cacheInMemory(true).build();

		rootView = (LinearLayout) findViewById(R.id.rootview);
		setPgView(rootView);

		layoutBody = (LinearLayout) findViewById(R.id.layout_body);
		layoutSpace = (LinearLayout) findViewById(R.id.layout_space);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(strProjectName);
		imgRight = (ImageView) findViewById(R.id.img_setting);
		imgRight.setImageResource(R.drawable.image_76);
		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlanListActivity.this,
						DeletePlanListActivity.class);
				startActivityForResult(intent, RESUME_PLAN);
			}
		});
		// Hidden as INVISIBLE, so it keeps its space, when the viewer's stored user number
		// (default "") differs from the project's user_no.
		if (!strUserNo.equals(pref.getPrefData(getResources().getString(
				R.string.PREF_USER_NO), ""))) {
			imgRight.setVisibility(View.INVISIBLE);
		}
		imgLeft = (ImageView) findViewById(R.id.img_back);
		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// list setting
		list = (CustomListView) findViewById(R.id.listview);
		list.setDivider(null);
		list.setOnMoreListener(this);
		list.setVisibilFooter(true);
		list.setFooterDividersEnabled(false);
		list.setVisibilFooter(false);

		View viewHeader = ViewUtility.inflateView(
				R.layout.item_plan_list_header, this);
		LinearLayout layoutAddProject = (LinearLayout) viewHeader
				.findViewById(R.id.layout_add_project);
		TextView tvName = (TextView) viewHeader.findViewById(R.id.tv_title);

		// Needs a live MainActivity; a language other than korea or english keeps the header
		// layout's own text.
		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			tvName.setText("새 도면");
		} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			tvName.setText("New Plan");
		}

		// For non-owners the add-plan row becomes an invisible strip 20 dp high, which still
		// leaves a gap above the first plan row.
		if (!strUserNo.equals(pref.getPrefData(getResources().getString(
				R.string.PREF_USER_NO), ""))) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					layoutAddProject.getWidth(), (int) UseUtil
							.convertDpToPixel(20, this));
			layoutAddProject.setLayoutParams(params);
			layoutAddProject.setVisibility(View.INVISIBLE);
		}

		tvName.setTypeface(typeFaceNormal);

		layoutAddProject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ownership is checked again on click; a non-owner gets a Korean toast instead of
				// the add screen.
				if (strUserNo.equals(pref.getPrefData(
						getResources().getString(R.string.PREF_USER_NO), ""))) {

					Intent intent = new Intent(PlanListActivity.this,
							AddPlanActivity.class);
					intent.putExtra("project_no", strProjectNo);
					startActivityForResult(intent, RESUME_PLAN);
				} else {
					toast = Toast.makeText(PlanListActivity.this, "권한이 없습니다.",
							Toast.LENGTH_SHORT);
					toast.show();
				}

			}
		});

		// Added before setAdapter, so the header sits above the rows; the adapter's positions
		// index the array directly, without counting the header.
		list.addHeaderView(viewHeader);
		adapter = setAdapter();
		list.setAdapter(adapter);
	}

	/**
	 * Sends token and project_no. The response is appended to the array and nothing is cleared
	 * here, so callers either clear first or call only when the array is empty.
	 */
	void setData() {
		RequestParams params = new RequestParams();
		params.put("token",
				pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
		params.put("project_no", strProjectNo);

		connect.httpConnectToNormal(PlanListActivity.this, getResources()
				.getString(R.string.API_PLAN_LIST), params,
				new HttpConnecter.onHttpConnectStatusChager() {

					@Override
					public void onConnectFinish() {
						// Hides the progress that onCreate or a refresh path showed over
						// layoutBody.
						setVisiblePg(false, layoutBody);
					}

					@Override
					public void onSuccess(JSONObject jsonObject) {
						try {
							CustomLog.e("onSuccess  jsonObject = > "+jsonObject.toString());
							
							dataJson = jsonObject;
							// A response without "data" throws a JSONException; the catch below
							// leaves the rows and layoutSpace as they were.
							JSONArray json = jsonObject.getJSONArray("data");
							// An empty array shows the layoutSpace placeholder; any rows hide it
							// again.
							if (json.length() == 0) {
								layoutSpace.setVisibility(View.VISIBLE);
							} else {
								layoutSpace.setVisibility(View.GONE);

								for (int i = 0; i < json.length(); i++) {
									array.add(json.getJSONObject(i));
								}

							}
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {
						// The failure text comes from the static HttpConnecter.strMessage.
						toast = Toast.makeText(PlanListActivity.this,
								HttpConnecter.strMessage, Toast.LENGTH_SHORT);
						toast.show();
					}
				});

	}

	/**
	 * Builds a new adapter over the same array, stores it in the adapter field and returns it.
	 */
	private JsonArrayAdapter setAdapter() {
		adapter = new JsonArrayAdapter(this, array,
				new JsonArrayAdapter.CustomJsonListView() {
					@Override
					public View listLayout(final int position, View v,
							ViewGroup parent) {
						// A new row inflates item_plan_list and caches its views in the tag, while
						// a recycled row reuses them. Every field is set again on each bind,
						// including scale type and visibility, so no earlier row's state carries
						// over.
						ViewHolder holder = null;
						final JSONObject json = array.get(position);

						if (v == null) {
							holder = new ViewHolder();
							v = ViewUtility.inflateView(R.layout.item_plan_list,
									PlanListActivity.this);

							holder.tvTitle = (TextView) v
									.findViewById(R.id.tv_title);
							holder.tvAddressCount = (TextView) v
									.findViewById(R.id.tv_address_count);
							holder.tvPictureCount = (TextView) v
									.findViewById(R.id.tv_picture_count);

							holder.imgPlan = (ImageView) v
									.findViewById(R.id.img_plan);
							holder.imgMore = (ImageView) v
									.findViewById(R.id.img_more);

							v.setTag(holder);
						} else {
							holder = (ViewHolder) v.getTag();
						}

						try {
							// set datas & setting listener
							String strTitle = json.getString("floorplan_name");
							final String strNo = json.getString("floorplan_no");
							String strAddressCount = json
									.getString("location_cnt");
							String strPictureCount = json.getString("pic_cnt");
							// Both URLs are HOST followed by a path from the row; an empty path
							// leaves the bare HOST.
							String imgUrlResize = getResources().getString(
									R.string.HOST)
									+ json.getString("thumbnail1");
							final String imgUrl = getResources().getString(
									R.string.HOST)
									+ json.getString("floorplan_file");

							// no thumbnail: show the placeholder image
							if (imgUrlResize.replace(getResources().getString(
									R.string.HOST), "").equals("")) {
								holder.imgPlan
										.setImageResource(R.drawable.ico_bg_add_plan);
								holder.imgPlan
										.setScaleType(ImageView.ScaleType.CENTER);
							} else {
								try {
									
									// Initializes the global ImageLoader with a default
									// configuration, then loads the thumbnail asynchronously with
									// the shared options and the fade-in listener.
									ImageLoader
									.getInstance()
									.init(ImageLoaderConfiguration
											.createDefault(PlanListActivity.this));
							ImageLoader.getInstance()
									.displayImage(
											imgUrlResize,
											holder.imgPlan,
											mImageLoaderOptions,
											animateFirstListener);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Loaded thumbnails stretch to fill the view; the placeholder
								// above stays centered at its own size.
								holder.imgPlan
										.setScaleType(ImageView.ScaleType.FIT_XY);
							}

							// Only the project owner sees the more icon that opens the edit
							// screen.
							if (!strUserNo.equals(pref.getPrefData(
									getResources().getString(
											R.string.PREF_USER_NO), ""))) {
								holder.imgMore.setVisibility(View.GONE);
							} else {
								holder.imgMore.setVisibility(View.VISIBLE);
							}

							holder.tvTitle.setText(strTitle);
							holder.tvAddressCount.setText(strAddressCount);
							holder.tvPictureCount.setText(strPictureCount);

							holder.tvTitle.setTypeface(typeFaceNormal);
							holder.tvAddressCount.setTypeface(typeFaceNormal);
							holder.tvPictureCount.setTypeface(typeFaceNormal);

							// Listeners are set again on every bind, so a recycled row opens the
							// plan it currently shows.
							holder.imgMore.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											PlanListActivity.this,
											EditPlanActivity.class);
									// The edit screen gets the whole row as a JSON string.
									intent.putExtra("json", json.toString());
									startActivityForResult(intent, RESUME_PLAN);
								}
							});

							v.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A tap checks floorplan_file, not the thumbnail: an empty
									// path shows a Korean toast, and otherwise the pin screen
									// opens with the full image URL, the plan, project and user
									// numbers, and type "plan".
									if (imgUrl.replace(getResources().getString(
											R.string.HOST), "").equals("")) {
										toast = Toast.makeText(
												PlanListActivity.this,
												"이미지가 없습니다.",
												Toast.LENGTH_SHORT);
										toast.show();
									} else {
										Intent intent = new Intent(
												PlanListActivity.this,
												PinImageActivity.class);
										intent.putExtra("url", imgUrl);
										intent.putExtra("floorplan_no", strNo);
										intent.putExtra("project_no",
												strProjectNo);
										intent.putExtra("user_no", strUserNo);
										intent.putExtra("type", "plan");
										startActivityForResult(intent,
												RESUME_PLAN);
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}

						return v;
					}
				});

		return adapter;
	}

	class ViewHolder {
		TextView tvTitle, tvAddressCount, tvPictureCount;
		ImageView imgPlan, imgMore;
	}

	@Override
	public void onMore() {
	}

	/**
	 * Static, and rebuilt in each init call; rows read it when they request an image.
	 */
	public static DisplayImageOptions mImageLoaderOptions = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the shared record of shown URIs, so the next list fades its images in again.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	/**
	 * Fades a loaded image in over 500 ms only the first time its URI completes; the static
	 * synchronized list is shared by every instance of this listener.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains on the linked list scans every recorded URI in turn.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
}

/*
 * Lets the user tick plans taken from the plan list and delete them together on the server.
 * onCreate copies the "data" array held by the PlanListActivity instance into array and sizes
 * isCheck to match, so one row position indexes both. The adapter fills each row from array and
 * flips the matching isCheck flag on a tap. The delete button joins the floorplan_no of the ticked
 * rows with commas and posts them with the stored token. On success the activity returns RESULT_OK
 * with the extra "resume" set to "yes" and closes.
 */
package com.mirenia.sitepack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeletePlanListActivity extends RootActivity {

    LinearLayout rootView;
    RelativeLayout layoutBody;
    LinearLayout layoutSpace, layoutBot;

    ImageView imgLeft, imgRight;

    TextView tvTitle;
    Button btnCancel, btnDelete;

    CustomListView list;
    JsonArrayAdapter adapter;

    PrefUtil pref;
    HttpConnecter connect;
    /**
     * Starts as an empty array so the length checks in onCreate and init still work when the plan
     * list holds no data.
     */
    JSONArray jsonArray = new JSONArray();
    /**
     * One flag per entry of array, at the same index; it stays null when the data array is empty.
     */
    Boolean[] isCheck;
    Toast toast;
    public DisplayImageOptions mImageLoaderOptions = null;
    public ImageLoader mImageLoader = null;
    ArrayList<JSONObject> array = new ArrayList<JSONObject>();
    boolean moreLock = false;
    int pageCount = 1;
    Typeface typeFaceNormal;
    String strProjectName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_delete);
        pref = new PrefUtil(this);
        connect = new HttpConnecter();

        // Until the plan list has answered, or when its data cannot be read, the list stays empty.
        try {
            if (PlanListActivity.getInstance().dataJson != null)
                jsonArray = PlanListActivity.getInstance().dataJson
                    .getJSONArray("data");

            if (jsonArray.length() != 0) {
                // Allocated only when there is at least one row; each flag starts false, so
                // nothing is ticked when the screen opens.
                isCheck = new Boolean[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    array.add(jsonArray.getJSONObject(i));
                    isCheck[i] = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // init must run after the data is loaded, because it builds the adapter on array and reads
        // jsonArray's length to pick the empty layout.
        init();
        setVisiblePg(false, layoutBody);
    }

    void init() {
        typeFaceNormal = FontUtil.getInstance().getNanumGothNormal(this);

        // A radius of 15 dp, converted to pixels, rounds the corners of the thumbnails.
        int roundPx = (int) UseUtil.convertDpToPixel(15, this);
        // Missing or failed images fall back to the add-plan drawable. Images are decoded at
        // power-of-two sample sizes and cached both in memory and on disc.
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ico_bg_add_plan)
                .showImageOnFail(R.drawable.ico_bg_add_plan)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(roundPx)).cacheOnDisc(true)
                .cacheInMemory(true).build();

        mImageLoader = ImageLoader.getInstance();
        // The loader is a shared singleton. Destroying one that was already set up lets the
        // following init apply a fresh default configuration bound to this activity.
        if (mImageLoader.isInited())
            mImageLoader.destroy();
        mImageLoader
                .init(ImageLoaderConfiguration.createDefault(DeletePlanListActivity.this));


        rootView = (LinearLayout) findViewById(R.id.rootview);
        setPgView(rootView);
        layoutBody = (RelativeLayout) findViewById(R.id.layout_body);
        layoutSpace = (LinearLayout) findViewById(R.id.layout_space);
        layoutBot = (LinearLayout) findViewById(R.id.layout_bot);

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnDelete = (Button) findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String strNo = "";
                ArrayList<String> noArray = new ArrayList<String>();
                // Walks isCheck by position; array.get(i) is the matching row because both were
                // filled in the same loop. A ticked row whose floorplan_no cannot be read is left
                // out.
                for (int i = 0; i < isCheck.length; i++) {
                    if (isCheck[i]) {
                        try {
                            noArray.add(array.get(i).getString("floorplan_no"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Joins the numbers with commas; for example, ticked numbers "12" and "30" give
                // "12,30".
                for(int i=0; i<noArray.size();i++){
                	if(i==0){
                		strNo = noArray.get(i);
                	}else{
                		strNo = strNo+","+noArray.get(i);
                	}
                }

                // An empty string means no number was collected, so a toast asks for a selection
                // and no request is sent.
                if(strNo.equals("")){
                	toast = Toast.makeText(DeletePlanListActivity.this, "도면을 선택해 주세요.", Toast.LENGTH_SHORT);
                    toast.show();
                }else{
                	   RequestParams params = new RequestParams();

                       // The token is read from preferences under the key named by R.string.TOKEN,
                       // with an empty default.
                       params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
                       params.put("floorplan_no", strNo);

                       // Posts to the address in API_PLAN_DELETE and passes a wait message along
                       // with the request.
                       connect.httpConnectToProgress(DeletePlanListActivity.this,
                               getResources().getString(R.string.API_PLAN_DELETE), params,
                               "잠시만 기다려 주세요.",
                               new HttpConnecter.onHttpConnectStatusChager() {

                                   @Override
                                   public void onSuccess(JSONObject jsonObject) {

                                       CustomLog.d("onSuccess => " + jsonObject.toString());

                                       // The result is set before finish so that it reaches the
                                       // calling activity.
                                       Intent intent = new Intent();
                                       intent.putExtra("resume", "yes");
                                       setResult(Activity.RESULT_OK, intent);

                                       toast = Toast.makeText(DeletePlanListActivity.this, "삭제되었습니다.", Toast.LENGTH_SHORT);
                                       toast.show();

                                       finish();
                                   }

                                   @Override
                                   public void onFailure() {
                                	   // On failure the toast shows the message held in
                                	   // HttpConnecter. The activity stays open with its ticks
                                	   // kept, so the user can try again.
                                	   toast = Toast.makeText(DeletePlanListActivity.this, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
                                       toast.show();
                                   }

                                   @Override
                                   public void onConnectFinish() {

                                   }
                               });
                }
            }
        });

        tvTitle = (TextView) findViewById(R.id.tv_title);

        // The right-hand image works like the cancel button: it closes the screen without setting
        // a result.
        imgRight = (ImageView) findViewById(R.id.img_setting);
        imgRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        imgLeft = (ImageView) findViewById(R.id.img_back);
        // The back image is hidden, so the screen is closed only through cancel, the right-hand
        // image or a successful delete.
        imgLeft.setVisibility(View.INVISIBLE);

        list = (CustomListView) findViewById(R.id.listview);
        list.setDivider(null);
        list.setFooterDividersEnabled(false);
        list.setVisibilFooter(false);

        // Labels follow the language held by MainActivity. For any other value, the texts from the
        // layout stay.
        if (MainActivity.getInstance().typeLanguage.equals("korea")) {

            tvTitle.setText("도면삭제");
            btnCancel.setText("취소");
            btnDelete.setText("삭제");
        } else if (MainActivity.getInstance().typeLanguage.equals("english")) {

            tvTitle.setText("Delete Plan");
            btnCancel.setText("Cancel");
            btnDelete.setText("Accept");
        }

        adapter = setAdapter();
        list.setAdapter(adapter);

        // With no plans, the space layout is shown and the bottom layout is hidden.
        if (jsonArray.length() == 0) {
            layoutSpace.setVisibility(View.VISIBLE);
            layoutBot.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the adapter over array. Each row view is recycled through a ViewHolder stored as the
     * view's tag.
     */
    private JsonArrayAdapter setAdapter() {
        adapter = new JsonArrayAdapter(this, array,
                new JsonArrayAdapter.CustomJsonListView() {
                    // One holder field is shared by all calls and is reassigned at the start of
                    // each call before it is used.
                    ViewHolder holder;

                    @Override
                    public View listLayout(final int position, View convertView,
                            ViewGroup parent) {

						JSONObject json = array.get(position);

						// A new view is inflated and its children are looked up once. A recycled
						// view reuses the holder kept in its tag.
						if (convertView == null) {
							holder = new ViewHolder();

							convertView = ViewUtility.inflateView(
									R.layout.item_delete_plan_list,
									DeletePlanListActivity.this);

							holder.tvTitle = (TextView) convertView
									.findViewById(R.id.tv_title);
							holder.tvAddressCount = (TextView) convertView
									.findViewById(R.id.tv_address_count);
							holder.tvPictureCount = (TextView) convertView
									.findViewById(R.id.tv_picture_count);

							holder.imgPlan = (ImageView) convertView
									.findViewById(R.id.img_plan);
							holder.imgMore = (ImageView) convertView
									.findViewById(R.id.img_more);
							holder.imgCheck = (ImageView) convertView
									.findViewById(R.id.img_check);

							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}

						try {
							String strTitle = json.getString("floorplan_name");
							String strAddressCount = json
									.getString("location_cnt");
							String strPictureCount = json.getString("pic_cnt");
							// imgUrl is HOST followed by thumbnail1. Removing HOST again leaves
							// only the path, so an empty thumbnail1 gives "".
							String imgUrl = getResources().getString(
									R.string.HOST)
									+ json.getString("thumbnail1");

			                    String strReplace = getResources().getString(R.string.HOST);

			                    String strResultUrl = imgUrl.replace(strReplace, "");

			                    // An empty thumbnail path shows the placeholder image
			                    if (strResultUrl.equals("")) {
			                        holder.imgPlan.setImageResource(R.drawable.ico_bg_add_plan);
			                        holder.imgPlan.setScaleType(ImageView.ScaleType.CENTER);
			                    } else {
									mImageLoader.displayImage(imgUrl,
											holder.imgPlan, mImageLoaderOptions,
											null);

			                    }

							holder.tvTitle.setText(strTitle);
							holder.tvAddressCount.setText(strAddressCount);
							holder.tvPictureCount.setText(strPictureCount);

							holder.tvTitle.setTypeface(typeFaceNormal);
							holder.tvAddressCount.setTypeface(typeFaceNormal);
							holder.tvPictureCount.setTypeface(typeFaceNormal);

							// The tick state comes from isCheck, not from the view, because a
							// recycled view may last have shown another position.
							if (isCheck[position]) {
								holder.imgCheck.setSelected(true);

							} else {
								holder.imgCheck.setSelected(false);
							}

							// The listener needs its own copy, since holder is reassigned when
							// later rows are bound.
							final ViewHolder innerHolder = holder;

							// The listener is replaced on every bind, so a recycled view flips the
							// flag of the position it now shows.
							convertView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if (!isCheck[position]) {
                                        isCheck[position] = true;
										innerHolder.imgCheck.setSelected(true);
									} else {
                                        isCheck[position] = false;
                                        innerHolder.imgCheck.setSelected(false);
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

	/**
	 * Caches the child views of one inflated row.
	 */
	class ViewHolder {
		TextView tvTitle, tvAddressCount, tvPictureCount;
		ImageView imgPlan, imgMore, imgCheck;
	}

}

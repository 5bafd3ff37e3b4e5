/*
 * Shows a project's floor plans in a transparent, title-less popup and opens the tapped plan in
 * PinImageActivity. onCreate reads the project and user numbers from the intent. init binds the
 * views and sets the list's adapter over the shared `array`. setData then posts the token and
 * project number through HttpConnecter and appends each returned plan object to `array` before
 * notifying the adapter. The body stays hidden until the request finishes, when the progress bar
 * fades out and the body fades in. A touch outside the window's hit rectangle closes the popup.
 */
package com.mirenia.sitepack.popup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.PinImageActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.adapter.JsonArrayAdapter;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomListView;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.FontUtil;
import com.mirenia.sitepack.util.HttpConnecter;
import com.mirenia.sitepack.util.PrefUtil;
import com.mirenia.sitepack.util.ViewUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanListPopup extends RootActivity implements CustomListView.onMoreListener {

    public DisplayImageOptions mImageLoaderOptions = null;
    public ImageLoader mImageLoader = null;

    CustomListView list;

    JsonArrayAdapter adapter;

    HttpConnecter connect;
    PrefUtil pref;
    ImageView imgClose;

    ProgressBar pg;
    LinearLayout layoutBody;
    Bitmap bitmap;

    Toast toast;
    Typeface typeFaceNormal;

    TextView tvTitle, tvSpace;

    /**
     * The adapter is built over this same list, so setData only appends here and the rows appear
     * after notifyDataSetChanged.
     */
    ArrayList<JSONObject> array = new ArrayList<>();
    /**
     * Set once a response has any plans; onMore then only reports completion to the list instead
     * of requesting again.
     */
    boolean moreLock = false;
    /**
     * Counted up by onMore before each further setData call.
     */
    int pageCount = 1;

    String strProjectNo = "";
    String strUserNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; with the transparent background
        // only the layout's own shape is visible as the popup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_plan_list);

        pref = new PrefUtil(this);
        connect = new HttpConnecter();

        // The project number is posted by setData, while the user number is only forwarded to
        // PinImageActivity when a plan is tapped.
        strProjectNo = getIntent().getStringExtra("project_no");
        strUserNo = getIntent().getStringExtra("user_no");

        init();

        // Kept hidden until onConnectFinish reveals it with a fade-in.
        layoutBody.setVisibility(View.GONE);

        setData();
    }

    /**
     * Each event of a gesture is checked, moves included, and it is still passed on to normal
     * dispatch after finish() is called.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            finish();
        }

        return super.dispatchTouchEvent(ev);
    }

    void init() {
        typeFaceNormal = FontUtil.getInstance().getNanumGothNormal(this);

        // Empty or failed image URIs fall back to the add-plan drawable, and images are
        // downsampled by powers of two and cached in memory and on disc.
        mImageLoaderOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ico_bg_add_plan)
                .showImageOnFail(R.drawable.ico_bg_add_plan)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisc(true).cacheInMemory(true).build();
        mImageLoader = ImageLoader.getInstance();
        // Initialises the shared ImageLoader singleton with default settings each time the popup
        // is created.
        mImageLoader.init(ImageLoaderConfiguration.createDefault(this));

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSpace = (TextView) findViewById(R.id.tv_space);

        layoutBody = (LinearLayout) findViewById(R.id.layout_body);

        pg = (ProgressBar) findViewById(R.id.pg);

        imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list = (CustomListView) findViewById(R.id.listview);
        list.setDivider(null);
        list.setOnMoreListener(this);
        // The footer starts visible and setData hides it again when the server returns no plans.
        list.setVisibilFooter(true);
        list.setFooterDividersEnabled(false);
        // setAdapter also stores the adapter in the field itself, so the list and the field hold
        // the same instance.
        adapter = setAdapter();
        list.setAdapter(adapter);

        // MainActivity's instance must exist here; for any language value other than these two,
        // the layout's own texts stay.
        if (MainActivity.getInstance().typeLanguage.equals("korea")) {
            tvTitle.setText("도면 목록");
            tvSpace.setText("도면이 없습니다.");
        } else if (MainActivity.getInstance().typeLanguage.equals("english")) {
            tvTitle.setText("Plan List");
            tvSpace.setText("Add plans");
        }
    }

    void setData() {
        RequestParams params = new RequestParams();
        // The token is read from preferences under the key held in resources, with "" when nothing
        // is stored.
        params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));
        params.put("project_no", strProjectNo);

        connect.httpConnectToNormal(PlanListPopup.this, getResources().getString(R.string.API_PLAN_LIST), params, new HttpConnecter.onHttpConnectStatusChager() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    CustomLog.e("onSuccess  jsonObject = > " + jsonObject.toString());

                    // A missing or non-array "data" throws JSONException, which is only printed,
                    // so the list stays as it was.
                    JSONArray json = jsonObject.getJSONArray("data");

                    // An empty array, for example "data": [], removes the footer and shows the
                    // tvSpace message above an empty list.
                    if (json.length() == 0) {
                        list.setVisibilFooter(false);
                        list.setVisibility(View.VISIBLE);
                        tvSpace.setVisibility(View.VISIBLE);
                    } else {
                        tvSpace.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        for (int i = 0; i < json.length(); i++) {
                            array.add(json.getJSONObject(i));
                        }
                        // The plan list takes no page and answers with every plan at once, so
                        // further loading is locked whatever the count.
                        moreLock = true;
                        // Tells the list that loading is done so it leaves its loading state.
                        list.onMoreComplete(0, 0);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // Shows whatever message HttpConnecter holds in strMessage.
                toast = Toast.makeText(PlanListPopup.this, connect.strMessage, Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onConnectFinish() {
                // Runs a second notify and the reveal animation in this callback, after the
                // success or failure handler has been called.
                adapter.notifyDataSetChanged();
                pg.setVisibility(View.GONE);
                layoutBody.setVisibility(View.VISIBLE);
                pg.startAnimation(AnimationUtils.loadAnimation(PlanListPopup.this, android.R.anim.fade_out));
                layoutBody.startAnimation(AnimationUtils.loadAnimation(PlanListPopup.this, android.R.anim.fade_in));
            }
        });
    }

    /**
     * Builds the adapter whose callback inflates each row once, reuses it through a tagged
     * ViewHolder, and fills in the plan title and click target from the JSON object at that
     * position.
     */
    private JsonArrayAdapter setAdapter() {
        adapter = new JsonArrayAdapter(this, array, new JsonArrayAdapter.CustomJsonListView() {
            // Shared across calls, but it is reassigned on every listLayout call before it is
            // used.
            ViewHolder holder;

            @Override
            public View listLayout(int position, View convertView, ViewGroup parent) {
                JSONObject json = array.get(position);

                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = ViewUtility.inflateView(R.layout.item_popup_plan_list, PlanListPopup.this);
                    holder.tvPlanTitle = (TextView) convertView.findViewById(R.id.tv_plan_title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                try {
                    final String strPlanTitle = json.getString("floorplan_name");
                    final String strPlanNo = json.getString("floorplan_no");
                    // The URL is the resource host followed by the plan's file path, so an empty
                    // "floorplan_file" leaves just the host.
                    final String imgUrl = getResources().getString(R.string.HOST) + json.getString("floorplan_file");

                    holder.tvPlanTitle.setText(strPlanTitle);
                    holder.tvPlanTitle.setTypeface(typeFaceNormal);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing the host leaves only the file path. With an empty path, a
                            // toast is shown instead of opening the plan. With a path such as
                            // "plans/a.png", what remains is non-empty, so the plan opens.
                            if (imgUrl.replace(getResources().getString(R.string.HOST), "").equals("")) {
                                toast = Toast.makeText(PlanListPopup.this, "이미지가 없습니다.", Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                Intent intent = new Intent(PlanListPopup.this, PinImageActivity.class);
                                intent.putExtra("url", imgUrl);
                                intent.putExtra("floorplan_no", strPlanNo);
                                intent.putExtra("project_no", strProjectNo);
                                intent.putExtra("user_no", strUserNo);
                                intent.putExtra("type", "popup");
                                startActivity(intent);
                                // Closes this popup once PinImageActivity has been started, so
                                // returning from it doesn't land back on the list.
                                finish();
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

    @Override
    public void onMore() {
        // After any non-empty response moreLock is true, so this branch runs only while the first
        // response is still outstanding or came back empty.
        if (!moreLock) {
            pageCount++;
            setData();
        } else
            list.onMoreComplete(0, 0);
    }

    /**
     * Caches the row's title view in the row's tag, so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView tvPlanTitle;

    }
}

/*
 * Base activity that other screens extend for two shared behaviours: a progress overlay and shared
 * fonts. onCreate inflates the overlay from R.layout.fragment_progress and keeps its container.
 * Subclasses attach the overlay with setPgView and then toggle it against their content layout
 * with setVisiblePg. On every onStart, setTypeface walks the whole window's view tree, picks a
 * normal or bold face from FontUtil for each text view and, on screens above 300 dpi, re-sets the
 * text size in sp. getWeek turns a Calendar into a weekday name in the language MainActivity
 * reports.
 */
package com.mirenia.sitepack.root;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.util.FontUtil;
import com.mirenia.sitepack.util.ViewUtility;

import java.util.Calendar;

public class RootActivity extends Activity {

    /**
     * Progress overlay, inflated once in onCreate with no parent; it belongs to whichever root
     * setPgView adds it to.
     */
    View pgView;
    /**
     * Container inside pgView whose visibility setVisiblePg switches; it is null until onCreate
     * has run.
     */
    RelativeLayout pgLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setPgView or setVisiblePg, because both of them dereference these
        // fields.
        pgView = ViewUtility.inflateView(R.layout.fragment_progress, this);
        pgLayout = (RelativeLayout) pgView.findViewById(R.id.progress_container);
    }


    /**
     * Adds the single overlay instance to root. A view can have only one parent, so a second call
     * to this or the RelativeLayout overload throws IllegalStateException unless the overlay was
     * removed first.
     */
    public void setPgView(LinearLayout root) {
        root.addView(pgView);
    }

    public void setPgView(RelativeLayout root) {
        root.addView(pgView);
    }

    /**
     * pg true hides the body and shows the overlay with no animation; pg false does the reverse
     * and fades the overlay out and the body in. Visibility is set before the animations start, so
     * the end state holds even if an animation never plays. Any exception, such as one from a null
     * layoutBody, is printed and swallowed here.
     */
    public void setVisiblePg(boolean pg, LinearLayout layoutBody) {
        try {
            if (!pg) {
                pgLayout.setVisibility(View.GONE);
                layoutBody.setVisibility(View.VISIBLE);
                pgLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                layoutBody.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            } else {
                layoutBody.setVisibility(View.GONE);
                pgLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same switch for a RelativeLayout body, but without the catch, so a null layoutBody or a call
     * before onCreate throws to the caller.
     */
    public void setVisiblePg(boolean pg, RelativeLayout layoutBody) {
        if (!pg) {
            pgLayout.setVisibility(View.GONE);
            layoutBody.setVisibility(View.VISIBLE);
            pgLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            layoutBody.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        } else {
            layoutBody.setVisibility(View.GONE);
            pgLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Runs on each start, so fonts are re-applied whenever the activity comes back to the
        // foreground; views added after onStart keep their fonts until the next start.
        super.onStart();
        setTypeface(getWindow().getDecorView());
    }

    /**
     * Depth-first walk: a ViewGroup only recurses into its children, and only leaf views get
     * fonts. The tag must be the String "bold" to select the bold face; any other tag, or no tag,
     * gets the normal face.
     */
    public void setTypeface(View v) {
        if (v != null) {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;

                int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View vChild = vg.getChildAt(i);
                    setTypeface(vChild);
                }
            } else {
                if (v instanceof TextView) {
                    try {
                        if (((TextView) v).getTag() != null && ((TextView) v).getTag().equals("bold")) {
                            Log.d("bold", "bold");
                            ((TextView) v).setTypeface(FontUtil.getInstance().getNanumGothBold(this));
                        } else {
                            ((TextView) v).setTypeface(FontUtil.getInstance().getNanumGothNormal(this));
                        }
                        // On dense screens the pixel size is converted to sp and set back in sp
                        // units. For example, 48 px at scaledDensity 3 becomes 16 sp, which
                        // renders again as 48 px, so the size is now held in sp.
                        if (displayCheck())
                            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(((TextView) v).getTextSize()));
                    } catch (Exception e) {
                        ((TextView) v).setTypeface(FontUtil.getInstance().getNanumGothNormal(this));
                        e.printStackTrace();
                    }
                }
                // EditText and Button both extend TextView, so such a view has already passed
                // through the block above and gets its typeface and size set a second time here.
                if (v instanceof EditText) {
                    try {
                        if (((EditText) v).getTag() != null && ((EditText) v).getTag().equals("bold")) {
                            ((EditText) v).setTypeface(FontUtil.getInstance().getNanumGothBold(this));
                        } else {
                            ((EditText) v).setTypeface(FontUtil.getInstance().getNanumGothNormal(this));
                        }
                        if (displayCheck())
                            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(((TextView) v).getTextSize()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ((EditText) v).setTypeface(FontUtil.getInstance().getNanumGothNormal(this));
                    }
                }
                if (v instanceof Button) {
                    try {
                        if (((Button) v).getTag() != null && ((Button) v).getTag().equals("bold")) {
                            ((Button) v).setTypeface(FontUtil.getInstance().getNanumGothBold(this));
                        } else {
                            ((Button) v).setTypeface(FontUtil.getInstance().getNanumGothNormal(this));
                        }
                        if (displayCheck())
                            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(((TextView) v).getTextSize()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ((Button) v).setTypeface(FontUtil.getInstance().getNanumGothNormal(this));
                    }
                }
            }
        }
    }

    /**
     * True when densityDpi is above 300, for example at 320 or 480 dpi, but not at 240.
     */
    public boolean displayCheck() {
        if (densityDpi() > 300) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the default display's density into a fresh DisplayMetrics on each call, so every
     * styled view in the walk queries the window manager again.
     */
    public int densityDpi() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }

    /**
     * Divides by scaledDensity, which includes the user's font scale; with scaledDensity 2.625, a
     * 42 px size gives 16 sp. A null px throws on unboxing.
     */
    public float pixelsToSp(Float px) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The language string from MainActivity
     * must be exactly "korea" for Korean names or "english" for English ones; any other value, or
     * a day outside 1..7, returns null, and a null typeLanguage throws.
     */
    public String getWeek(Calendar c) {
        int week_idx = c.get(Calendar.DAY_OF_WEEK);
        if (MainActivity.getInstance().typeLanguage.equals("korea")) {
            switch (week_idx) {
                case 1:
                    return "일요일";
                case 2:
                    return "월요일";
                case 3:
                    return "화요일";
                case 4:
                    return "수요일";
                case 5:
                    return "목요일";
                case 6:
                    return "금요일";
                case 7:
                    return "토요일";
            }
        } else if (MainActivity.getInstance().typeLanguage.equals("english")) {
            switch (week_idx) {
                case 1:
                    return "Sunday";
                case 2:
                    return "Monday";
                case 3:
                    return "Tuesday";
                case 4:
                    return "Wednesday";
                case 5:
                    return "Thursday";
                case 6:
                    return "Friday";
                case 7:
                    return "Saturday";
            }
        }
        return null;
    }
}

/*
 * Support-library FragmentActivity base for screens that host fragments, with the same progress
 * overlay and font handling as RootActivity. onCreate inflates R.layout.fragment_progress once; a
 * subclass adds it with setPgView and toggles it against a LinearLayout body with setVisiblePg.
 * onStart walks the window's view tree through setTypeface, which picks a bold or normal face from
 * FontUtil and, on screens above 300 dpi, re-sets text sizes in sp.
 */
package com.mirenia.sitepack.root;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.sitepack.R;
import com.mirenia.sitepack.util.FontUtil;
import com.mirenia.sitepack.util.ViewUtility;

public class RootFragmentActivity extends FragmentActivity {

    /**
     * Overlay view; it has no parent until setPgView adds it to one.
     */
    View pgView;
    RelativeLayout pgLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setPgView and setVisiblePg use the fields set here, so those calls must come after
        // onCreate.
        pgView = ViewUtility.inflateView(R.layout.fragment_progress, this);
        pgLayout = (RelativeLayout) pgView.findViewById(R.id.progress_container);
    }


    /**
     * Only one of the two overloads can succeed for this overlay, since a view that already has a
     * parent cannot be added again.
     */
    public void setPgView(LinearLayout root) {
        root.addView(pgView);
    }

    public void setPgView(RelativeLayout root) {
        root.addView(pgView);
    }

    /**
     * There is no exception handling here, so a null layoutBody or a call before onCreate throws.
     * Showing the overlay only sets visibility; showing the body fades the overlay out and the
     * body in after the visibility change.
     */
    public void setVisiblePg(boolean pg, LinearLayout layoutBody) {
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
        super.onStart();
        // Fonts are re-applied on every start, so views inflated later keep their current fonts
        // until then.
        setTypeface(getWindow().getDecorView());
    }

    /**
     * Only leaf views are styled, while groups just recurse. The tag has to equal the String
     * "bold" for the bold face.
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
                            ((TextView) v).setTypeface(FontUtil.getInstance().getNanumGothBold(this));
                        } else {
                            ((TextView) v).setTypeface(FontUtil.getInstance().getNanumGothNormal(this));
                        }
                        // Converts the pixel size to sp and sets it back; for example, 30 px at
                        // scaledDensity 1.875 becomes 16 sp, which renders at 30 px again.
                        if (displayCheck())
                            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(((TextView) v).getTextSize()));
                    } catch (Exception e) {
                        ((TextView) v).setTypeface(FontUtil.getInstance().getNanumGothNormal(this));
                        e.printStackTrace();
                    }
                }
                // An EditText or Button has already gone through the TextView block, since both
                // extend TextView, so it is styled twice.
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
     * The threshold is strict: a density of 300 dpi or less returns false.
     */
    public boolean displayCheck() {
        if (densityDpi() > 300) {
            return true;
        } else {
            return false;
        }
    }

    public int densityDpi() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }

    /**
     * scaledDensity includes the system font scale, and a null px throws on unboxing.
     */
    public float pixelsToSp(Float px) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}

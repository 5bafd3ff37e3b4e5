/*
 * ListView that appends a footer with a message and a spinner, and asks a listener for more rows
 * when the user scrolls to the bottom. The list registers itself as its own scroll listener and
 * forwards events to the one a caller sets. A lock stops repeated requests until onMoreComplete
 * reports a full page of 15 or more rows.
 */
package com.mirenia.sitepack.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirenia.sitepack.R;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    private onMoreListener onMoreListener;
    private OnScrollListener onScrollListener;
    View footerView;
    Context mContext;
    TextView tvBody;
    ProgressBar pg;

    public CustomListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
    }

    public void setOnMoreListener(onMoreListener onMoreListener) {
        this.onMoreListener = onMoreListener;
    }

    public void init() {
        footerView = ViewUtility.inflateView(R.layout.view_footer, mContext);
        tvBody = (TextView) footerView.findViewById(R.id.tv_body);
        pg = (ProgressBar) footerView.findViewById(R.id.progress);
        addFooterView(footerView);
        // Must go through super, because this class's override would only store the listener.
        super.setOnScrollListener(this);
    }

    public void setVisibilFooter(boolean visible) {
        if (visible) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    public void setTextFooter(String str) {
        tvBody.setText(str);
    }

    private int currentScrollState;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View lastView = view.getChildAt(view.getChildCount() - 1);
        View firstView = view.getChildAt(0);
        if (lastView != null) {
            // Fires when the last adapter position (footer included) is visible, the last child's
            // bottom is inside the list, the user is scrolling rather than idle, and no load is
            // pending. For example, it fires with firstVisibleItem 10 and 5 visible items against
            // a total of 15.
            if (totalItemCount == firstVisibleItem + visibleItemCount && lastView.getBottom() <= view.getHeight() && currentScrollState != SCROLL_STATE_IDLE && !moreLock) {
                moreLock = true;
                onMore();
                CustomLog.d("scroll bot");
            }
            if (onScrollListener != null) {
                onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Only logs, and only when the first row's top edge lies strictly within 15 px of the
            // list's top.
            if ((firstView.getTop() > -15 && firstView.getTop() < 15) && firstVisibleItem == 0) {
                CustomLog.d("scroll top");
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored for the idle check in onScroll.
        currentScrollState = scrollState;

        if (currentScrollState == SCROLL_STATE_IDLE) {
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    private boolean moreLock = false;

    /**
     * Fewer than 15 rows marks the last page: the footer is blanked and moreLock stays set, so no
     * further onMore calls happen. 15 or more rows releases the lock and shows the loading text
     * and spinner.
     */
    public void onMoreComplete(int size, int beforPosion) {
        if (size < 15) {
            tvBody.setText("");
            pg.setVisibility(View.GONE);
        } else {
            moreLock = false;
            tvBody.setText("목록을 불러오는 중입니다.");
            pg.setVisibility(View.VISIBLE);
        }
    }

    public void onMore() {
        if (onMoreListener != null) {
            onMoreListener.onMore();
        }
    }

    public interface onMoreListener {
        public abstract void onMore();
    }


}

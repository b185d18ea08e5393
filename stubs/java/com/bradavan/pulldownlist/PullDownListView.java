package com.bradavan.pulldownlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the maker's pull-to-refresh list (not served): a ListView with a header built in
 * code. Pulling down at the top of the list opens the header; letting go once it is open past
 * the threshold starts a refresh (onRefresh) that lasts until stopRefresh. Loading more by pulling
 * up is not offered.
 */
public class PullDownListView extends ListView {

    // The finger moves this many pixels for each pixel the header opens.
    private static final float PULL_RATIO = 2f;
    private static final float THRESHOLD_DP = 60f;

    private TextView headerTv;
    private int threshold;
    private boolean pullRefreshEnable = true;
    private boolean refreshing;
    private float lastY = -1;
    private float pullDownDistance;
    private OnPullDownListener onPullDownListener;

    public interface OnPullDownListener {
        void onRefresh();

        void onLoadMore();
    }

    public PullDownListView(Context context) {
        super(context);
        init(context);
    }

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullDownListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        threshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout header = new LinearLayout(context);
        headerTv = new TextView(context);
        headerTv.setGravity(Gravity.CENTER);
        header.addView(headerTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /**
     * Its one caller turns loading more off, which this stand-in never offers.
     */
    public void setPullLoadEnable(boolean enable) {
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        onPullDownListener = listener;
    }

    /**
     * Ends the refresh and closes the header.
     */
    public void stopRefresh() {
        refreshing = false;
        pullDownDistance = 0;
        setHeaderHeight(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The down event may have gone to a row, so the first move starts the count.
                if (lastY == -1) {
                    lastY = ev.getY();
                }
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (pullRefreshEnable && !refreshing && isAtTop() && (pullDownDistance > 0 || dy > 0)) {
                    pullDownDistance = Math.max(0, pullDownDistance + dy);
                    int h = (int) (pullDownDistance / PULL_RATIO);
                    headerTv.setText(h >= threshold ? "松开刷新" : "下拉刷新");
                    setHeaderHeight(h);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getAction() == MotionEvent.ACTION_UP;
                lastY = -1;
                if (!refreshing && pullDownDistance > 0) {
                    if (released && pullDownDistance / PULL_RATIO >= threshold) {
                        refreshing = true;
                        headerTv.setText("正在刷新...");
                        setHeaderHeight(threshold);
                        if (onPullDownListener != null) {
                            onPullDownListener.onRefresh();
                        }
                    } else {
                        pullDownDistance = 0;
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    private void setHeaderHeight(int h) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerTv.getLayoutParams();
        lp.height = h;
        headerTv.setLayoutParams(lp);
    }
}

package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Stand-in for SmartRefreshLayout 1.1.x, written from this app's calls: the support library's
 * SwipeRefreshLayout does the pull-down refresh; pulling up at the end of the content, or
 * scrolling a RecyclerView to its end, calls onLoadMore. Wraps one content view.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private com.scwang.smartrefresh.layout.listener.OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mLoadingMore;
    private View mContent;
    private float mDownY;
    private boolean mPulledUp;
    private final int mTouchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        setEnabled(enabled);
    }

    /** Shows the spinner and calls onRefresh at once, as a pull would. */
    public void autoRefresh() {
        if (!isRefreshing()) {
            setRefreshing(true);
            notifyRefresh();
        }
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishLoadMore() {
        mLoadingMore = false;
    }

    private void notifyRefresh() {
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        } else {
            setRefreshing(false);
        }
    }

    /** True when it called onLoadMore. */
    private boolean loadMoreIfAtEnd() {
        if (mLoadMoreListener != null && !mLoadingMore && !isRefreshing() && !mContent.canScrollVertically(1)) {
            mLoadingMore = true;
            mLoadMoreListener.onLoadMore(this);
            return true;
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content view: the last child once inflated, after the spinner that SwipeRefreshLayout
        // adds first (and later moves to the end while it shows).
        mContent = getChildAt(getChildCount() - 1);
        if (mContent instanceof RecyclerView) {
            // A fling that reaches the end after the finger has left.
            ((RecyclerView) mContent).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        loadMoreIfAtEnd();
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A pull up while the content cannot scroll further down, short lists included: one
        // load-more a gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulledUp = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulledUp && mDownY - ev.getY() > mTouchSlop) {
            mPulledUp = loadMoreIfAtEnd();
        }
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.dispatchTouchEvent(ev);
        // A pull down released far enough has just started the spinner: onRefresh goes out at
        // once rather than when the spinner's animation ends.
        if (!wasRefreshing && isRefreshing()) {
            notifyRefresh();
        }
        return handled;
    }
}

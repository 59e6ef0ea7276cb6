// Stand-in for LoadMoreListView (com.costum.android.widget): a ListView with a progress footer that asks for more rows when the user scrolls to its end.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private ListScrollListener listScrollListener;
    private OnScrollListener onScrollListener;
    private ProgressBar progressBarLoadMore;
    private boolean isLoadingMore;
    private int currentScrollState = SCROLL_STATE_IDLE;
    private int listHeight;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        FrameLayout footer = new FrameLayout(context);
        progressBarLoadMore = new ProgressBar(context);
        progressBarLoadMore.setVisibility(View.GONE);
        footer.addView(progressBarLoadMore, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setListScrollListener(ListScrollListener listScrollListener) {
        this.listScrollListener = listScrollListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (listScrollListener != null) {
            listScrollListener.onScroll();
        }
        // Only a scroll by the user asks for more, and only once until onLoadMoreComplete().
        if (onLoadMoreListener != null && !isLoadingMore && currentScrollState != SCROLL_STATE_IDLE
                && visibleItemCount > 0 && visibleItemCount < totalItemCount
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLoadingMore = true;
            progressBarLoadMore.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void onLoadMoreComplete() {
        isLoadingMore = false;
        progressBarLoadMore.setVisibility(View.GONE);
    }

    /** Measures every row at the list's width and keeps their total height for getListHeight(). */
    public void computeScrollY() {
        int height = 0;
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, this);
                row.measure(widthSpec, heightSpec);
                height += row.getMeasuredHeight();
            }
        }
        listHeight = height;
    }

    public int getListHeight() {
        return listHeight;
    }
}

/*
 * Turns scrolling into paging requests. Each scroll change measures how far the last child's
 * bottom lies below the visible bottom and calls the listener whenever that gap is small enough.
 */
package com.quavodor.school.dashboard.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that asks its listener for more rows when it is scrolled to within LOAD_MORE_PX of
 * the end of its content.
 */
public class CustomScrollView extends ScrollView {

    private static final int LOAD_MORE_PX = 200;
    private LoadMoreListener loadMoreListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (loadMoreListener == null || getChildCount() == 0) {
            return;
        }
        View content = getChildAt(getChildCount() - 1);
        // For example, a content bottom of 2000, a height of 800 and a scrollY of 1050 leave 150,
        // which is within range, so loadMore fires.
        int remaining = content.getBottom() - (getHeight() + getScrollY());
        // This fires on every scroll change inside the range, not just once, so the listener has
        // to ignore repeated calls while a load is already running.
        if (remaining <= LOAD_MORE_PX) {
            loadMoreListener.loadMore(x, y, oldx, oldy);
        }
    }

    public interface LoadMoreListener {
        void loadMore(int x, int y, int oldx, int oldy);
    }
}

package com.quavodor.school.modules.content.model.listener;

import android.widget.AbsListView;

/**
 * Measures how fast a list scrolls, in rows per second, so that its adapter can skip costly
 * work while the list flies by.
 */
public class SpeedScrollListener implements AbsListView.OnScrollListener {

    private int previousFirstVisibleItem = 0;
    private long previousEventTime = 0;
    private double speed = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A list that comes to rest has no speed.
        if (scrollState == SCROLL_STATE_IDLE)
            speed = 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (previousFirstVisibleItem != firstVisibleItem) {
            long currentTime = System.currentTimeMillis();
            long timeToScrollOneElement = currentTime - previousEventTime;
            if (timeToScrollOneElement > 0)
                speed = ((double) 1 / timeToScrollOneElement) * 1000;
            previousFirstVisibleItem = firstVisibleItem;
            previousEventTime = currentTime;
        }
    }

    public double getSpeed() {
        return speed;
    }
}

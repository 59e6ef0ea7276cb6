// Stand-in for LoadMoreListView's ListScrollListener (com.costum.android.widget): told each time the list scrolls.
package com.costum.android.widget;

public interface ListScrollListener {

    void onScroll();
}

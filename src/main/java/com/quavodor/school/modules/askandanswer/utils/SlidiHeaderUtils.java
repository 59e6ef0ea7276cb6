/*
 * Inflates a header view and, when select is 2, adds it above the expert-answer list; the list's
 * scroll listener is registered for every select value. setListHeight installs a global-layout
 * listener. On each layout pass that listener records the quick-return view's height when that
 * view is set, and caches the list's height. onScroll fetches the first child and prints any
 * exception it throws.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;

import com.androidquery.AQuery;
import com.costum.android.widget.ListScrollListener;
import com.costum.android.widget.LoadMoreListView;
import com.quavodor.school.R;

public class SlidiHeaderUtils implements ListScrollListener {

	private View mQuickReturnView;
	private View mPlaceHolder;
	private View mHeader;
	private int mCachedVerticalScrollRange;
	private int mQuickReturnHeight;
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	private int mState = STATE_ONSCREEN;
	private int mScrollY;
	private int mMinRawY = 0;
	private TranslateAnimation anim;
	private Context context;
	private LoadMoreListView mListView;
	private LayoutInflater layoutInflater;
	public static boolean global = false;

	public SlidiHeaderUtils(Context context, AQuery aQuery, int select) {
		this.context = context;

		mListView = (LoadMoreListView) aQuery.id(R.id.expertanswerlist)
				.getListView();
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeader = layoutInflater.inflate(R.layout.header, null);
		mHeader.setTag("Hiiii");
		mPlaceHolder = mHeader.findViewById(R.id.placeholder);

		// Any other select value still builds the header but leaves it off the list.
		if (select == 2) {
			mListView.addHeaderView(mHeader);
		}

		mListView.setListScrollListener(this);
	}

	public void setListHeight() {
		ViewTreeObserver observer = mListView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				if (mQuickReturnView != null) {
					mQuickReturnHeight = mQuickReturnView.getHeight();
				}
				mListView.computeScrollY();
				mCachedVerticalScrollRange = mListView.getListHeight();
			}
		});
	}

	@Override
	public void onScroll() {
		try {
			mListView.getChildAt(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

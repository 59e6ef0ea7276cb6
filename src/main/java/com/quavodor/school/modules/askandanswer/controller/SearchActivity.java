/*
 * Hosts the ask-and-answer search screen: it sets up the toolbar and restyles the platform
 * SearchView, then leaves searching and the results list to SearchUtils, which it creates over the
 * same AQuery. It closes on a local broadcast for either of two actions, on the home button, or
 * through closeButtonClick. Results from child screens are routed by request code, either as
 * filter data or as a list refresh. Analytics registration follows onStart and onStop, and a page
 * view is sent on every resume.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.askandanswer.AnaBaseActivity;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.modules.askandanswer.utils.SearchUtils;

import java.lang.reflect.Field;

public class SearchActivity extends AnaBaseActivity{
	private SearchUtils searchUtils;
	/**
	 * Bound to this activity and shared with SearchUtils, so both reach the same views.
	 */
	private AQuery aQuery = new AQuery(this);
	
	@Override
	public void sendInternalPageView() {
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("ana_search"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initializeView, which looks up the toolbar and search view
		// inside it.
		setContentView(R.layout.askandanswer_search);
		initializeView();
		setLocalBroadCastToFinish();
	}
	
	/**
	 * Finishes the activity on any broadcast it is registered for.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	private void setLocalBroadCastToFinish(){
		// Either action closes this screen.
		IntentFilter intentFilter = new IntentFilter("OnSwipeForNextTest");
		intentFilter.addAction("question_posted");
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
		      intentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration done in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	public void nullIfyListAdapter(){
		searchUtils.nullIfyListAdapter();
	}
	
	public void initializeView() {
		setupToolbar();
		searchUtils = new SearchUtils(this, aQuery);
		setSerachViewToolBar(this);
	}

	@Override
	public void setSerachViewToolBar(AppCompatActivity activity) {
		SearchView searchView = (SearchView) activity.findViewById(R.id.searchView);
		
		// Getting the SearchView's view and changing its appearance.
		int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		EditText textView = (EditText) searchView.findViewById(id);
		textView.setTextColor(Color.GRAY);
		textView.setHintTextColor(Color.GRAY);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		// Changing search icon
		int searchImgId = searchView.getResources().getIdentifier("android:id/search_mag_icon", null, null);
		ImageView searchImg = (ImageView) searchView.findViewById(searchImgId);
		searchImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_lens_gray));

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adds 16dp of space above and below the search icon.
		iconParams.setMargins(0, Utils.convertDpToPixel(16, this), 0, Utils.convertDpToPixel(16, this));
		searchImg.setLayoutParams(iconParams);

		// Changing close button appearance
		try {
			// The close button is reached through a private SearchView field; if the lookup or
			// cast fails, the exception is dropped and the default close button stays.
			Field searchField = SearchView.class.getDeclaredField("mCloseButton");
			searchField.setAccessible(true);
			ImageView closeButton = (ImageView) searchField.get(searchView);
			closeButton.setVisibility(View.VISIBLE);
            closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_18dp));
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void setupToolbar() {
		Toolbar toolbar = (Toolbar)findViewById(R.id.tlbSearch);
		// Zero content insets let the search view use the toolbar's full width.
		toolbar.setContentInsetsAbsolute(0, 0);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Closes the screen, the same as the home button.
	 */
	public void closeButtonClick(View v) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 0 carries filter choices and is passed on only when data is present; request 2
		// with RESULT_OK refreshes the results list after an answer was added.
		if(data != null && requestCode == 0){
			
			searchUtils.setFilterData(requestCode, resultCode, data);
			
		} else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
            	ListView listView = aQuery.id(R.id.listSearch).getListView();
            	AnAUtils.notify_List_Adapter_On_Add_Answer(listView);
            }
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.registerGA(this, GAConstants.CATEGORY_ANA_SEARCH);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsHelper.UnregisterGA(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes results each time the screen returns, then sends the ask_ans_search page view;
		// sendInternalPageView uses ana_search instead.
		searchUtils.notifyAdapter();
		trackAskAndAnsSearchEvent();
	}
	
	private void trackAskAndAnsSearchEvent(){
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("ask_ans_search"));	
	}
	
}

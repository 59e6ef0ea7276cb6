/*
 * Shows the ask-and-answer question screen. onCreate registers a logout receiver, reads where the
 * user came from, inflates the layout and hands all view building to QuestionScreenUtils. It then
 * sends a screen-view hit that carries profile dimensions. The receiver registered in onCreate is
 * released in onDestroy, with a shared flag recording whether it is live. The GA registration made
 * in onStart is undone in onStop. A RESULT_OK from any activity started from here rebuilds the
 * screen.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.utils.QuestionScreenUtils;

public class QuestionScreenActivity extends BaseActivity {

    private AQuery aQuery = new AQuery(this);
    private TextView headerText;
    private String navigationFrom;
    private BroadcastReceiver broadcastReceiver;
    /**
     * True only between registerReceivers and unregisterReceivers, so unregistering happens at
     * most once per registration.
     */
    private boolean bReceiversRegistered = false;

    @Override
    protected void onCreate(Bundle arg0) {

        super.onCreate(arg0);
        registerReceivers();
        // Must run before initializeUi, because navigationFrom is passed into QuestionScreenUtils
        // there.
        getIntentData();
        setContentView(R.layout.askandanswer_questionlist);
        initializeUi();
        Tracker t = ((QuavodorApplication)this.getApplication()).getTracker();
        t.setScreenName(GAConstants.CATEGORY_ANA_QUESTION_SCREEN);
        // Dimension 1 is the subscription status, turned into a String by concatenating it with
        // "". Dimensions 2 and 3 are the board name and the grade name.
        t.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus()+"").setCustomDimension(2, QuavodorApplication.getInstance().getNewProfileData().getBoardName()).setCustomDimension(3, QuavodorApplication.getInstance().getNewProfileData().getGradeName()).build());
        MLog.e("DEBUG123-", "QuestionScreenActivityscreen");

    }
    /**
     * Only the NAVIGATION_KEY extra is read and other keys are ignored. With no extras, or without
     * that key, navigationFrom stays null.
     */
    private void getIntentData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()){
                switch (key) {
                    case "NAVIGATION_KEY":
                        navigationFrom = bundle.getString("NAVIGATION_KEY", null);
                        break;
                }
            }
        }
    }
    private void unregisterReceivers() {
        // Repeated calls do nothing once the flag is cleared and the reference dropped.
        if(bReceiversRegistered && broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            bReceiversRegistered = false;
            broadcastReceiver = null;
        }
    }

    @Override
    public void sendInternalPageView(){
        Intent intent = getIntent();
        // The question id arrives as a String extra and is parsed with 0 given as the fallback, so
        // "42" is tracked as 42.
        String qid = intent.getStringExtra("questionId");
        sendInternalTracking(InternalTrackingManager.getInstance()
                        .getPageViewTrackingInstance("question_detail")
                        .setQuestionId(Utils.parseInt(qid, 0))
        );
    }
    
    /**
     * Zeroing the content insets lets the toolbar content start at the edge. The up arrow it
     * enables is handled in onOptionsItemSelected.
     */
    public void setToolBar(String title) {
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }
    
    private View.OnClickListener mClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
			
		}
	};

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow simply finishes this activity, returning to whatever screen is below
            // it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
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
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        // Any broadcast with this action closes this screen, so a logout elsewhere in the app
        // removes it from the back stack.
        intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");
        // The flag is set before registering, and unregisterReceivers relies on both the flag and
        // the non-null receiver.
        bReceiversRegistered = true;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                QuestionScreenActivity.this.finish();
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * This method initalize the UI of QuestionScreenActivity
     */
    public void initializeUi() {
        // The helper does its work through construction, and the instance is not kept.
        new QuestionScreenUtils(this, aQuery, headerText, navigationFrom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
           // A fresh helper rebuilds the question list after a child activity reports RESULT_OK.
           // Other result codes leave the current view unchanged.
           new QuestionScreenUtils(this, aQuery, headerText, navigationFrom);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with UnregisterGA in onStop, so analytics registration follows the visible
        // lifetime.
        AnalyticsHelper.registerGA(QuestionScreenActivity.this,GAConstants.CATEGORY_ANA_QUESTION_SCREEN);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsHelper.UnregisterGA(QuestionScreenActivity.this);
    }
}

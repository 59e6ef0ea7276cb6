/*
 * Shows the similar-questions screen: onCreate sets the question-list layout, sets up the toolbar,
 * and hands this activity and its AQuery to SimilarQuestionUtils. Analytics are registered in
 * onStart and unregistered in onStop, and a screen event goes to WebEngage on each start. onResume
 * passes the list to AnAUtils.removeFlagedObject, any key press sends a broadcast before the
 * default handling, and onDestroy logs a back event. The toolbar home button finishes the
 * activity.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.modules.askandanswer.utils.SimilarQuestionUtils;
import com.webengage.sdk.android.WebEngage;

import org.json.JSONException;

public class SimilarQuestionActivity extends BaseActivity implements OnAPIResponseListener {
	
	/**
	 * Created at field initialization and bound to this activity before onCreate runs.
	 * initializeUi and onResume use it to reach views.
	 */
	private AQuery aQuery = new AQuery(this);


    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	finish();
        }
    };
	@Override
    protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.askandanswer_questionlist);
		initializeUi();

		
    }

	@Override
	public void sendInternalPageView() {
		this.sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("similar_question"));
		
	}
	@Override
	protected void onStart() {
	    super.onStart();
	    AnalyticsHelper.registerGA(this, GAConstants.ACTION_ANA_SIMILAR_QUESTION_FOUND);
	    WebEngage.get().analytics().screenNavigated("AnA_Similar_Question");

	}
	@Override
	protected void onStop() {
	    super.onStop();
	    AnalyticsHelper.UnregisterGA(this);
	}


	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	/**
	 * UI  initialization
	 */
	public void initializeUi(){
		// setupToolbar runs first, and the SimilarQuestionUtils instance is not kept in a field.
		setupToolbar();
		new SimilarQuestionUtils(this,aQuery);
		
	} 
	
	
	@Override
	protected void setupToolbar() { 
		// Content insets are zeroed. When an action bar exists, it shows the up arrow and the
		// similar-questions title.
		Toolbar tlbSearch = (Toolbar) findViewById(R.id.tlbSearch);
		tlbSearch.setContentInsetsAbsolute(0, 0);
		setSupportActionBar(tlbSearch);
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getResources().getString(R.string.Similar_Questions_Found));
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
	
    @Override
    protected void onResume() {
        
        super.onResume();
        AnAUtils.removeFlagedObject(aQuery.id(R.id.similarquestionlist).getListView());

    }
    @Override
	public void onAPIResponse(AppData _appData, String _uniqueId) {

	}

	@Override
	public void onAPIParsingException(JSONException _exception, String _wsCode) {

	}

	@Override
	public void onInternalServerError(String _message, String _wsCode) {

	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Runs for every key, not only back, and before the default key handling.
    	AnAUtils.sendBroadCast(this);
    	return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	AnAUtils.setGAEvent(GAConstants.CATEGORY_ANA_ASk_QUESTION, GAConstants.ACTION_ANA_SIMILAR_QUESTION_FOUND,GAConstants.LABEL_ANA_BACK,this);
    }
}

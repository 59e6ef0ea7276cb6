/*
 * Hosts the ask-and-answer screen. onCreate registers a logout receiver, records the display size,
 * sets up the bottom navigation on tab 0, then builds the toolbar and the AskandAnswerUtils
 * instance that owns the question list. Later callbacks such as onNewIntent, onResume,
 * onActivityResult, setPosition and nullIfyListAdapter forward to that utils object, so they rely
 * on onCreate having run first. The Ask button starts AskQuestionActivity with request code 2, and
 * an OK result for that code is handed back through setCommentData. onDestroy unregisters the
 * receiver, guarded by the registration flag.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.utils.AskandAnswerUtils;
import com.quavodor.school.modules.askandanswer.utils.MyQandAUtils;
import com.quavodor.school.utils.CommonUtils;

public class AskandAnswerActivity extends BaseActivity {

    /**
     * Bound to this activity and passed into AskandAnswerUtils; it is also used here to hide the
     * top shadow view.
     */
    private AQuery aQuery = new AQuery(this);
    private AskandAnswerUtils askandAnswerUtils;
    /**
     * Set to true just before registering and cleared after unregistering, so unregisterReceivers
     * does its work at most once per registration.
     */
    private boolean bReceiversRegistered = false;
    private BroadcastReceiver broadcastReceiver;
    private AHBottomNavigation mBottomNavTabs;
    /**
     * Static, so it is shared across instances; in this class it is only written in onResume,
     * where it becomes true.
     */
    public static boolean activityResumed = false;
    public int width;
    public int height;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().
                getPageViewTrackingInstance("ask_and_answer"));
    }

    /**
     * nullIfy Current Adapter in AnaUtils
     */

    public void nullIfyListAdapter() {
        askandAnswerUtils.nullIfyListAdapter();
    }

    /**
     * Set the current Position of list view
     *
     */
    public void setPosition(int pos) {
        askandAnswerUtils.setPosition(pos);
    }

    /**
     * The order matters: initializeView creates askandAnswerUtils, and onResume and
     * onActivityResult call into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_askand_answer);
        /*
         * This will register the receivers
         */
        registerReceivers();

        /**
         * to get the height and width of the display
         */
        Display display = getWindowManager().getDefaultDisplay();
        // Pixel size of the default display, kept in the public width and height fields.
        width = display.getWidth();
        height = display.getHeight();

        mBottomNavTabs = findViewById(R.id.bottomNavTabs);
        // Index 0 highlights this screen's tab, and onResume selects the same index again.
        CommonUtils.setUpBottomNavBar(mBottomNavTabs, this, 0);
        initializeView();
        // Only logs the "boardId" extra sent with the launching intent.
        MLog.e("DEBUG123-", "Filter is removed or not intent "
                + getIntent().getExtras().getString("boardId"));
        setToolbarColor();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String ask = null;
        MLog.e("DEBUG123-", "Filter is removed or not intentsak value on intent value"
                + (intent.getExtras() != null ? intent.getExtras().getString("ask") : null));
        // If the new intent carries no extras, the exception is swallowed and ask stays null.
        try {
            ask = intent.getExtras().getString("ask");
        } catch (Exception t) {
            //do nothing
        }
        // Both branches pass the "ask" value through, so the utils receive null whenever the extra
        // is absent.
        if (ask != null) {
            askandAnswerUtils.setFilteredOpenQuestions(intent, ask, null);
        } else {
            askandAnswerUtils.setFilteredOpenQuestions(intent, null, null);
        }
    }

    /**
     * this function is to hide the shadow view
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The shadow view is hidden the first time the window gains focus, and again on later
        // focus gains.
        if (hasFocus) {
            aQuery.id(R.id.shadowViewTopId).gone();
        }
    }

    @Override
    public boolean hasWindowFocus() {
        return super.hasWindowFocus();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch on the screen dismisses the MyQandAUtils popup before normal dispatch; the
        // null checks cover touches that arrive before initializeView or before a popup owner
        // exists.
        if (askandAnswerUtils != null) {
            MyQandAUtils objQandA = askandAnswerUtils.getMyQandAUtilsObject();
            if (objQandA != null) {
                objQandA.cancelPopUp();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * This function is called to initialize view objects of this class
     *
     */
    public void initializeView() {
        MLog.e("DEBUG123-", "initializeView" + getIntent().getExtras());
        setToolbarViews(AskandAnswerActivity.this, true, false, false, "", false, false, null);
        // The toolbar view is looked up after setToolbarViews has configured it, and the same view
        // is handed to AskandAnswerUtils below.
        View view = findViewById(R.id.rlActionBarView);
        Spinner spinnerActionbar = view.findViewById(R.id.ics_spinner);
        new AQuery(view);

        TextView askButton = view.findViewById(R.id.toolbarActionTv);
        askButton.setText(getResources().getString(R.string.ask));
        askButton.setVisibility(View.VISIBLE);
        askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askButtonClick(view);
            }
        });
        CommonUtils.setProgressBarColor(this,
                (ProgressBar) findViewById(R.id.progressBar));
        // Created last, after the toolbar and the progress bar are styled; it receives the shared
        // AQuery, the toolbar view and 0.
        askandAnswerUtils = new AskandAnswerUtils(AskandAnswerActivity.this,
                aQuery, view, 0);
    }

    /**
     * Ask a Doubt button action This function calls the AskQuestionActivity
     *
     */
    public void askButtonClick(View view) {
        // The analytics event is logged before the ask screen is opened.
        AnalyticsHelper.trackGAEvent(new GAAnalytics(),
                new GAEvent(GAConstants.CATEGORY_ANA_TOP_HEADER,
                        GAConstants.ACTION_ANA_ASk_QUESTION,
                        GAConstants.LABEL_ANA_CLICK), this);

        Bundle data = new Bundle();
        data.putString("ask_question", "ask_question");
        // Request code 2 selects the setCommentData branch in onActivityResult.
        CommonUtils.openActivity(this, null,
                AskQuestionActivity.class, false, data, 2);
    }

    /**
     * Called from onCreate to register the receivers
     *
     */
    private void registerReceivers() {
        // This is needed as if we try to unregister receiver that is not
        // registered,
        // then an exception is caused
        IntentFilter intentFilter = new IntentFilter();
        bReceiversRegistered = true;
        intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");

        // Any matching logout broadcast simply finishes this activity.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // messages handled here
                finish();
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    /**
     * This function is called to unregister the receivers This is invoked from
     * onDestroy method of this class.
     *
     */
    private void unregisterReceivers() {
        if (bReceiversRegistered) {
            if (broadcastReceiver != null) {
                // Clearing the flag and the field makes a repeated call do nothing.
                unregisterReceiver(broadcastReceiver);
                bReceiversRegistered = false;
                broadcastReceiver = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
        // Refreshes the list on every resume, including the return from AskQuestionActivity.
        askandAnswerUtils.notifyAdapter();
        // Reselects tab 0 when the bar exists; otherwise it looks the bar up and sets it up again.
        if (mBottomNavTabs != null)
            mBottomNavTabs.setCurrentItem(0);
        else {
            mBottomNavTabs = findViewById(R.id.bottomNavTabs);
            CommonUtils.setUpBottomNavBar(mBottomNavTabs, this ,0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 with OK goes to setCommentData and code 1 with OK goes to setFilterData. Code 10
        // plays the slide-back animation whatever the result; every other code is ignored.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            askandAnswerUtils.setCommentData(data);
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            askandAnswerUtils.setFilterData(requestCode, resultCode, data, null);
        } else if (requestCode == 10) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

	public void setSpinnerItem(int position) {
	}
}

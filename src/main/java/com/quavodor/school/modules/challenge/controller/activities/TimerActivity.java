/*
 * Shows a short countdown before a challenge test starts, after loading that test's questions.
 * onCreate reads the test id from the intent and records it as QuestionnaireActivity's current
 * test. It clears that test's notifications and requests its questions, either directly or, when
 * opened from a push, only after the test stats show the test is not yet attempted. onAPIResponse
 * gets both replies by request tag. Once questions arrive they are sorted and a Timer starts; its
 * task posts ticks to mHandler until COUNTER reaches zero, then opens QuestionnaireActivity with
 * the questions and forwarded extras.
 */
package com.quavodor.school.modules.challenge.controller.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.challenge.model.data.QuestionModel;
import com.quavodor.school.modules.challenge.model.data.TestStatsModel;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationDaoManager;
import com.quavodor.school.modules.challenge.model.manager.TopicManager;
import com.quavodor.school.modules.challenge.model.parser.TopicParser;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * This class shows a countdown timer and then starts the questionnaire activity.
 */

public class TimerActivity extends Activity implements View.OnClickListener, OnAPIResponseListener {

    /**
     * Next number to display. It is decremented on the main thread by updateViewAndSetCounter and
     * read on the Timer thread to decide when the countdown is over.
     */
    private int COUNTER = 3;
    private TextView mTimerTv;
    /**
     * Set by the close button and back press. The timer task checks it on each run and cancels
     * itself, so no questionnaire is launched after the user leaves.
     */
    private boolean mIsCancelled;

    private String mTestStcMapId;

    private Dialog mProgressDialog;
    /**
     * Filled from the get_test_questions_tag reply, sorted in place, and handed to
     * QuestionnaireActivity.
     */
    private ArrayList<QuestionModel> mTestQuestionArray;
    private TimerTask timerTask;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countdown_timer);
        setViewsWithData();
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, new IntentFilter("finish_activity"));


    }

    @Override
    protected void onResume() {
        super.onResume();
        InternalTrackingManager.getInstance().sendInternalTracking(
                InternalTrackingManager.getInstance().getPageViewTrackingInstance("challenger_start_timer"));
    }

    /**
     * Built during field initialisation without a Looper argument, so it binds to the thread
     * creating the activity, normally the main thread. The message content is ignored: each
     * message is one tick. The null check skips ticks until setTimer has looked up the text view.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mTimerTv == null)
                return;
            updateViewAndSetCounter();

        }
    };

    /**
     * Shows the current value, then decrements it. Starting from 3, three ticks display 3, 2, 1
     * and leave COUNTER at 0, which the timer task treats as finished.
     */
    private void updateViewAndSetCounter() {
        if (COUNTER <= 0)
            return;

        mTimerTv.setText(COUNTER-- + "");
    }


    /**
     * The id must be read first, because setCurrentTestId, the question request and the
     * notification cleanup all use mTestStcMapId.
     */
    private void setViewsWithData() {
        setClickListeners();
        mTestStcMapId = getIntent().getStringExtra("testStcMapId");
        QuestionnaireActivity.setCurrentTestId(mTestStcMapId);
        getQuestionsForTheTest();
        deleteTestIdFromNotification();
    }

    /**
     * Runs first immediately, then every 1000 ms. Trace: runs at 0 s, 1 s and 2 s post ticks that
     * show 3, 2, 1; at 3 s COUNTER is 0, so the task cancels itself and starts the questionnaire.
     * The task runs on the Timer's own thread, which is why display updates go through mHandler.
     */
    private void setTimer() {
        mTimerTv = (TextView) findViewById(R.id.txt_count_down_timer);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (mIsCancelled) {
                    this.cancel();
                    return;
                }

                if (COUNTER == 0 || COUNTER < 0) {
                    this.cancel();
                    startQuestionnaireActivity();
                } else
                    mHandler.obtainMessage(1).sendToTarget();
            }
        };
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * Called from the Timer thread. The toast is posted to the UI thread, while finish is called
     * directly. The test id is sent under both "testStcMapId" and "test_id"; the other extras are
     * copied from the incoming intent with the same defaults.
     */
    private void startQuestionnaireActivity() {
        if (!NetworkUtils.isConnected(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChallengeUtility.showToast(TimerActivity.this, "no network connection");
                }
            });
            finish();
        } else {
            Intent intent = new Intent(TimerActivity.this, QuestionnaireActivity.class);
            intent.putExtra(QuestionModel.class.getSimpleName(), mTestQuestionArray);
            intent.putExtra("testStcMapId", mTestStcMapId);
            intent.putExtra("test_id", mTestStcMapId);
            intent.putExtra(NotificationData.class.getSimpleName(), (Parcelable) getIntent().getParcelableExtra(NotificationData.class.getSimpleName()));
            intent.putExtra("testUserId", getIntent().getStringExtra("testUserId"));
            intent.putExtra("is_last_set", getIntent().getIntExtra("is_last_set", 0));
            intent.putExtra("is_from_notificaiton", getIntent().getBooleanExtra("is_from_notificaiton", false));
            intent.putExtra("slo_title", getIntent().getStringExtra("slo_title"));
            intent.putExtra("set_name", getIntent().getStringExtra("set_name"));
            startActivity(intent);

            overridePendingTransition(R.anim.slide_in, 0);
            TimerActivity.this.finish();
        }

    }

    private void setClickListeners() {
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Marks the countdown cancelled so the pending timer task stops on its next run, and
        // resets the current test id to empty before closing.
        switch (view.getId()) {
            case R.id.llImageBtnClose:
            case R.id.btn_close:
                mIsCancelled = true;
                QuestionnaireActivity.setCurrentTestId("");
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Topic Selector",
                        "Starting In", "Cross"), this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The loader is dismissed before the window goes away. The task and the timer are both
     * cancelled so no tick or launch follows. The receiver registered in onCreate is unregistered
     * here.
     */
    @Override
    protected void onDestroy() {
        hideLoader();
        super.onDestroy();

        if (timerTask != null) {
            timerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
    }

    /**
     * Returns without a request when the id is null or empty or there is no network; then no
     * loader and no timer start, and the screen stays until closed. When is_from_push is true, the
     * flag is reset in the intent so a later call goes straight to the questions.
     */
    private void getQuestionsForTheTest() {
        if (mTestStcMapId == null || mTestStcMapId.equals("")) {
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            ChallengeUtility.showToast(this, "No" +
                    " internet connection.");
            return;
        }
        showLoader();

        if(getIntent().getBooleanExtra("is_from_push",false))
        {
            fetchTestStats();
            getIntent().putExtra("is_from_push",false);
        }
       else
       {
           callQuestionsAPI();

       }
    }

    private void fetchTestStats() {
        // Reads the same extra that getQuestionsForTheTest already checked as non-empty through
        // mTestStcMapId.
        String stc_Map_id=getIntent().getStringExtra("testStcMapId");
        if(stc_Map_id.equals(""))
        {
            Toast.makeText(TimerActivity.this,"Test sets not available",Toast.LENGTH_SHORT).show();
            return;
        }
        new TopicManager(new TopicParser(), TimerActivity.this).getTestStatsForSets(stc_Map_id,"get_topics_test_stats_tag");

    }

    private void callQuestionsAPI() {
        new TopicManager(new TopicParser(), this).getQuestions(mTestStcMapId,
                QuavodorApplication.getInstance().getNewProfileData().getUserId(),  "get_test_questions_tag");
    }

    /**
     * Not cancelable, so the user waits until hideLoader runs on a reply or an error.
     */
    private void showLoader() {
        mProgressDialog = new Dialog(this, R.style.CustomDialogTheme);
        mProgressDialog.setContentView(R.layout.dialog_loader);
        mProgressDialog.setCancelable(false);
        if(!isFinishing())
            mProgressDialog.show();

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void hideLoader() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A null or failed reply is passed to the common error handling and ends the activity.
     * Otherwise the tag picks the branch: a question reply is sorted and starts the timer, and a
     * stats reply decides whether to request questions. The casts rely on the parser returning
     * lists of these types.
     */
    @Override
    public void onAPIResponse(AppData data, String request) {
        hideLoader();

        if (data == null || !data.isSucceeded()) {
            ChallengeUtility.handleChallengeModuleCommonErrors("", data, this);
            finish();
            return;
        }

        switch (request) {
            case "get_test_questions_tag":
                mTestQuestionArray = (ArrayList<QuestionModel>) data.getData();
                sortTestQuestionArray();
                setTimer();
                break;

            case "get_topics_test_stats_tag":
                startTestIfTestIsAttempted((ArrayList<TestStatsModel>) data.getData());

        }


    }

    /**
     * Finds the stats entry whose id matches case-insensitively. If isAttempted is 1, the user is
     * told and the activity closes; otherwise questions are requested. If no entry matches,
     * nothing is requested, and since the loader is already hidden the screen just stays open.
     */
    private void startTestIfTestIsAttempted(ArrayList<TestStatsModel> list) {
        String stcMapId=getIntent().getStringExtra("testStcMapId");
        for(int i=0;i<list.size();i++)
        {
            TestStatsModel testStatsModel=list.get(i);
            if(testStatsModel.getTestStcMapId().equalsIgnoreCase(stcMapId))
            {
                if(testStatsModel.getIsAttempted()==1)
                {
                    ChallengeUtility.showToastLong(this,"Test already finished, you can try another one");
                    finish();
                }
                else{
                    callQuestionsAPI();
                }
                break;
            }
        }
    }

    private void sortTestQuestionArray() {
        if (mTestQuestionArray == null)
            return;

        // Ascending by question flow, compared as Integer values: flows 2, 10, 1 sort as 1, 2, 10.
        // Collections.sort is stable, so questions with equal flow keep the server's order.
        Collections.sort(mTestQuestionArray, new Comparator<QuestionModel>() {
            @Override
            public int compare(QuestionModel lhs, QuestionModel rhs) {
                int result = Integer.valueOf(lhs.getTestQuestionFlow()).compareTo(Integer.valueOf(rhs.getTestQuestionFlow()));
                if (result != 0)
                    return result;
                return 0;
            }

        });
    }

    @Override
    public void onBackPressed() {
        // The flag is set after super.onBackPressed, which finishes the activity; the timer task
        // still sees it on its next run and cancels itself.
        QuestionnaireActivity.setCurrentTestId("");
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        mIsCancelled = true;
    }

    /**
     * Unlike a failed reply in onAPIResponse, errors here only hide the loader and do not finish
     * the activity.
     */
    @Override
    public void onInternalServerError(String message, String request) {
        ChallengeUtility.handleChallengeModuleCommonErrors(message, null, this);
        hideLoader();
    }

    @Override
    public void onAPIParsingException(JSONException e, String request) {
        ChallengeUtility.handleChallengeModuleCommonErrors("", null, this);
        hideLoader();
    }

    private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Removes this test's own tray notification by its stored id. If any played-notification rows
     * were deleted, the whole challenge tray is cleared. "notification_deleted" is broadcast
     * whether or not anything was deleted.
     */
    private void deleteTestIdFromNotification() {
        ChallengeNotificationDaoManager challengeNotificationDaoManager = new ChallengeNotificationDaoManager();
        NotificationData notificationData = challengeNotificationDaoManager.getNotificationDataForTestId(mTestStcMapId);
        if (notificationData != null) {
            ChallengeUtility.clearNotificationFromTrayById(this, notificationData.getNotificationId());
        }
        if (challengeNotificationDaoManager.deletePlayedNotifications(new String[]{mTestStcMapId}) > 0) {
            //clear tray
            ChallengeUtility.clearChallengeNotificationTray(this);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification_deleted"));
    }
}

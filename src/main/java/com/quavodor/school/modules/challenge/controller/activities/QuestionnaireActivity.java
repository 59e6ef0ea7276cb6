/*
 * Runs one timed question set. onCreate reads the questions, set id and optional notification data
 * from the intent, shows the first question and posts a one-second tick on mTimerHandler. Ticks
 * and wrong answers both lower mTimeLeft. Answering the last question, or reaching zero, goes
 * through finishTest, and mIsTestOver makes sure the score is submitted only once. The server
 * reply returns through onAPIResponse or the error callbacks, filtered by tag, and then either
 * opens the score screen or leaves. The static sCurrentTestId is set on start and reset to "" by
 * leaveTest and openScoreScreen.
 */
package com.quavodor.school.modules.challenge.controller.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.controller.utils.LoaderUtility;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.challenge.model.data.QuestionModel;
import com.quavodor.school.modules.challenge.model.listener.ForfeitChallengeObserver;
import com.quavodor.school.modules.challenge.model.manager.TopicManager;
import com.quavodor.school.modules.challenge.model.parser.TopicParser;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Plays a challenge set against a 60 second clock. The questions come one after the other; every
 * answer moves on, and a wrong one costs 5 seconds. The seconds left when the last question is
 * answered are the score (0 when the clock runs out); it is saved on the server and then shown by
 * ScoreActivity, which asks this screen to finish once it is drawn.
 */
public class QuestionnaireActivity extends Activity implements View.OnClickListener, OnAPIResponseListener,
        ForfeitChallengeObserver.OnForfeitChallengeListener {

    /**
     * Start value of the clock, and so the highest score possible.
     */
    private static final int TOTAL_TIME_SECONDS = 60;
    /**
     * Taken from mTimeLeft on each wrong option; onOptionChosen clamps the result at 0.
     */
    private static final int WRONG_ANSWER_PENALTY_SECONDS = 5;
    /**
     * Passed to submitScore and handed back in the API callbacks. Only SUBMIT_SCORE_TAG replies
     * are acted on, so the reply to a forfeit is ignored.
     */
    private static final String SUBMIT_SCORE_TAG = "submit_challenge_score_tag";
    private static final String FORFEIT_SCORE_TAG = "forfeit_challenge_score_tag";

    /**
     * The set being played, or "" when none is; a challenge push for the running set is not shown.
     */
    private static String sCurrentTestId = "";

    /**
     * mCurrentQuestionIndex points into this list and only grows, from 0 up to its size.
     */
    private ArrayList<QuestionModel> mQuestionList;
    private int mCurrentQuestionIndex;
    /**
     * Seconds remaining, lowered by mTimerTick and by penalties.
     */
    private int mTimeLeft = TOTAL_TIME_SECONDS;
    /**
     * Kept by finishTest so that openScoreScreen can pass it on once the server has replied.
     */
    private int mScore;
    /**
     * Set once the set ends in any way. After that, answers are ignored, a second submit or
     * forfeit does nothing and back presses do nothing.
     */
    private boolean mIsTestOver;
    /**
     * Read from the "testStcMapId" extra; it is sent with the score and stored in sCurrentTestId.
     */
    private String mTestStcMapId;
    /**
     * Optional parcelable extra. When present, its notifier id goes with the score and the object
     * is forwarded to ScoreActivity.
     */
    private NotificationData mNotificationData;
    /**
     * Created lazily by showLoader.
     */
    private LoaderUtility mLoaderUtility;

    private TextView mTimerTv;
    private TextView mQuestionCountTv;
    private TextView mQuestionTv;
    private TextView mPenaltyTv;
    private LinearLayout mOptionsLl;

    /**
     * Created on the main thread while the activity is built, so ticks run on the same thread as
     * click handling.
     */
    private final Handler mTimerHandler = new Handler();
    /**
     * First posted by onCreate, then re-posted every 1000 ms until mTimeLeft reaches 0. For
     * example, from 3 it shows 2s, then 1s, then 0s and calls finishTest(0). Using <= also catches
     * a value that penalties have already pushed to 0.
     */
    private final Runnable mTimerTick = new Runnable() {
        @Override
        public void run() {
            mTimeLeft--;
            showTimeLeft();
            if (mTimeLeft <= 0) {
                finishTest(0);
            } else {
                mTimerHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * openScoreScreen starts ScoreActivity without finishing this one, so this screen stays open
     * until this local broadcast arrives.
     */
    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static String getCurrentTestId() {
        return sCurrentTestId;
    }

    /**
     * Null is stored as "", so getCurrentTestId never returns null.
     */
    public static void setCurrentTestId(String testId) {
        sCurrentTestId = testId != null ? testId : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);

        mTimerTv = (TextView) findViewById(R.id.tv_questionnaire_timer);
        mQuestionCountTv = (TextView) findViewById(R.id.tv_questionnaire_count);
        mQuestionTv = (TextView) findViewById(R.id.tv_questionnaire_question);
        mPenaltyTv = (TextView) findViewById(R.id.tv_questionnaire_penalty);
        mOptionsLl = (LinearLayout) findViewById(R.id.ll_questionnaire_options);
        findViewById(R.id.iv_questionnaire_close).setOnClickListener(this);

        // Unchecked cast of the list stored under QuestionModel's simple name. A missing extra
        // gives null, which the check below handles.
        mQuestionList = (ArrayList<QuestionModel>) getIntent().getSerializableExtra(QuestionModel.class.getSimpleName());
        mTestStcMapId = getIntent().getStringExtra("testStcMapId");
        mNotificationData = getIntent().getParcelableExtra(NotificationData.class.getSimpleName());
        // Recorded before the empty-list check; if the set cannot start, leaveTest resets it.
        setCurrentTestId(mTestStcMapId);

        // Both registrations happen before the early return, so they match the unconditional
        // removals in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver,
                new IntentFilter("finish_questionnaire_activity"));
        ForfeitChallengeObserver.getSharedInstance().addListener(this);

        // Nothing to play: the screen leaves before any tick is posted.
        if (mQuestionList == null || mQuestionList.isEmpty()) {
            ChallengeUtility.showToast(this, "No questions in this set yet");
            leaveTest();
            return;
        }
        showQuestion();
        showTimeLeft();
        // The first tick fires after one second, so 60s stays on screen for that first second.
        mTimerHandler.postDelayed(mTimerTick, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InternalTrackingManager.getInstance().sendInternalTracking(
                InternalTrackingManager.getInstance().getPageViewTrackingInstance("challenger_questionnaire"));
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick so it cannot run after the activity is gone.
        mTimerHandler.removeCallbacks(mTimerTick);
        hideLoader();
        ForfeitChallengeObserver.getSharedInstance().removeListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }

    private void showTimeLeft() {
        // Clamped so the display never shows a negative number.
        mTimerTv.setText(Math.max(mTimeLeft, 0) + "s");
    }

    private void showQuestion() {
        QuestionModel question = mQuestionList.get(mCurrentQuestionIndex);
        // Counts from 1, so index 2 in a list of 10 shows "Question 3 of 10".
        mQuestionCountTv.setText("Question " + (mCurrentQuestionIndex + 1) + " of " + mQuestionList.size());
        mQuestionTv.setText(Html.fromHtml(question.getQuestion()));

        // Old buttons are removed first, so only the current question's options remain.
        mOptionsLl.removeAllViews();
        ArrayList<String> options = question.getOptions();
        for (int i = 0; i < options.size(); i++) {
            Button optionBtn = (Button) getLayoutInflater().inflate(R.layout.item_questionnaire_option, mOptionsLl, false);
            optionBtn.setText(Html.fromHtml(options.get(i)));
            // The tag is the option's number, as the answer gives it.
            optionBtn.setTag(i + 1);
            // onClick sends any view with an Integer tag to onOptionChosen.
            optionBtn.setOnClickListener(this);
            mOptionsLl.addView(optionBtn);
        }
    }

    private void onOptionChosen(int option) {
        if (mIsTestOver) {
            return;
        }
        // The 1-based option is compared with getAnswer. A wrong pick at 12s leaves 7s. At 4s it
        // leaves 0, and the set ends at once with a score of 0 instead of moving on.
        if (option != mQuestionList.get(mCurrentQuestionIndex).getAnswer()) {
            mTimeLeft = Math.max(0, mTimeLeft - WRONG_ANSWER_PENALTY_SECONDS);
            mPenaltyTv.setText("Wrong answer: -" + WRONG_ANSWER_PENALTY_SECONDS + "s");
            mPenaltyTv.setVisibility(View.VISIBLE);
            showTimeLeft();
            if (mTimeLeft == 0) {
                finishTest(0);
                return;
            }
        } else {
            // A right answer hides the penalty notice left over from an earlier question.
            mPenaltyTv.setVisibility(View.INVISIBLE);
        }

        // Any answer, right or wrong, moves on. After the last one, the seconds left become the
        // score: finishing with 23s submits 23.
        mCurrentQuestionIndex++;
        if (mCurrentQuestionIndex < mQuestionList.size()) {
            showQuestion();
        } else {
            finishTest(mTimeLeft);
        }
    }

    /**
     * Stops the clock and saves the score; the score screen opens when the server has it.
     */
    private void finishTest(int score) {
        if (mIsTestOver) {
            return;
        }
        mIsTestOver = true;
        mScore = score;
        mTimerHandler.removeCallbacks(mTimerTick);

        // Offline, the score is not saved and the screen closes without a score screen.
        if (!NetworkUtils.isConnected(this)) {
            ChallengeUtility.showNoNetworkToast(this);
            leaveTest();
            return;
        }
        // The loader stays up until a SUBMIT_SCORE_TAG reply or error hides it.
        showLoader();
        submitScore(score, SUBMIT_SCORE_TAG);
    }

    private void submitScore(int score, String tag) {
        // Without notification data, no challenger id is sent.
        String challengerId = mNotificationData != null ? mNotificationData.getNotifiedByUserId() : null;
        // A new manager is built for each call, with this activity as the listener for the reply.
        new TopicManager(new TopicParser(), this).submitScore(mTestStcMapId,
                QuavodorApplication.getInstance().getNewProfileData().getUserId(), score, challengerId, tag);
    }

    /**
     * The user gave up the set (exit dialog, or a challenge notification opened meanwhile): it is
     * saved with a score of 0 and the screen closes without a score screen.
     */
    public void callFinishTestAPIOnUserCancelAction() {
        if (mIsTestOver) {
            return;
        }
        mIsTestOver = true;
        mTimerHandler.removeCallbacks(mTimerTick);
        // An offline forfeit is not saved. Either way the screen closes without waiting for a
        // reply.
        if (NetworkUtils.isConnected(this)) {
            submitScore(0, FORFEIT_SCORE_TAG);
        }
        leaveTest();
    }

    private void leaveTest() {
        setCurrentTestId("");
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void openScoreScreen() {
        Intent intent = new Intent(this, ScoreActivity.class);
        intent.putExtra("score", mScore);
        intent.putExtra("testStcMapId", mTestStcMapId);
        // These extras are copied unchanged from this activity's own intent, under the same keys.
        intent.putExtra("is_last_set", getIntent().getIntExtra("is_last_set", 0));
        intent.putExtra("is_from_notificaiton", getIntent().getBooleanExtra("is_from_notificaiton", false));
        intent.putExtra("slo_title", getIntent().getStringExtra("slo_title"));
        intent.putExtra("set_name", getIntent().getStringExtra("set_name"));
        if (mNotificationData != null) {
            // The cast selects the Parcelable overload of putExtra.
            intent.putExtra(NotificationData.class.getSimpleName(), (Parcelable) mNotificationData);
        }
        // Cleared here because this path does not go through leaveTest.
        setCurrentTestId("");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, 0);
    }

    @Override
    public void onClick(View v) {
        // The close icon asks through the exit dialog; option buttons are told apart by their
        // Integer tag.
        if (v.getId() == R.id.iv_questionnaire_close) {
            ChallengeUtility.showExitTestDialog(this);
        } else if (v.getTag() instanceof Integer) {
            onOptionChosen((Integer) v.getTag());
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. During play it opens the exit dialog; after the
        // set ends it does nothing while the score is being saved.
        if (!mIsTestOver) {
            ChallengeUtility.showExitTestDialog(this);
        }
    }

    @Override
    public void onForfeitChallenge(Object data) {
        callFinishTestAPIOnUserCancelAction();
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // A given-up set has already closed this screen.
        if (!SUBMIT_SCORE_TAG.equals(tag)) {
            return;
        }
        hideLoader();
        // A missing or failed reply shows the common error and leaves, so no score screen opens.
        if (appData == null || !appData.isSucceeded()) {
            ChallengeUtility.handleChallengeModuleCommonErrors("", appData, this);
            leaveTest();
            return;
        }
        openScoreScreen();
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Handled like a failed submit reply; other tags are ignored.
        if (!SUBMIT_SCORE_TAG.equals(tag)) {
            return;
        }
        hideLoader();
        ChallengeUtility.handleChallengeModuleCommonErrors(message, null, this);
        leaveTest();
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parsing failure is treated as a server error with an empty message.
        onInternalServerError("", tag);
    }

    private void showLoader() {
        if (mLoaderUtility == null) {
            mLoaderUtility = new LoaderUtility(this);
        }
        mLoaderUtility.showLoader(this);
    }

    private void hideLoader() {
        if (mLoaderUtility != null) {
            mLoaderUtility.hideLoader();
        }
    }
}

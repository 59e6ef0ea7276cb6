/*
 * Shows the result screen after a test set, with one of two layouts chosen by whether the
 * launching intent carries a NotificationData parcelable. Without one, the single layout animates
 * the user's score out of 60 and runs a wave that publishes the score after four seconds unless
 * the user cancels it first. With one, the challenge layout runs a chain of network requests:
 * challenger name, then in some cases the user's own score, then the challenger's score. Every
 * response comes back through onAPIResponse and is routed by its tag string. Local broadcasts
 * coordinate with other screens: this screen finishes the questionnaire once laid out, closes when
 * the app is reopened through a notification, and tells other screens to move to the next test or
 * resume.
 */
package com.quavodor.school.modules.challenge.controller.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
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
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.controller.utils.LoaderUtility;
import com.quavodor.school.modules.challenge.controller.widgets.RoundedEdgeProgressBar;
import com.quavodor.school.modules.challenge.controller.widgets.WaveAnimView;
import com.quavodor.school.modules.challenge.controller.widgets.WaveHelper;
import com.quavodor.school.modules.challenge.model.constants.ChallengeConstants;
import com.quavodor.school.modules.challenge.model.data.ChallengerProfileData;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.challenge.model.data.UserChallengesData;
import com.quavodor.school.modules.challenge.model.data.UserProfileData;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationDaoManager;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationManager;
import com.quavodor.school.modules.challenge.model.manager.TopicManager;
import com.quavodor.school.modules.challenge.model.parser.NotificationParser;
import com.quavodor.school.modules.challenge.model.parser.TopicParser;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Serves as the click listener for its own buttons and as the response listener for every manager
 * request it starts. Each request is given a tag string, and onAPIResponse maps that tag back to
 * the matching handler.
 */
public class ScoreActivity extends Activity implements View.OnClickListener, OnAPIResponseListener {
    private static final int NOT_FROM_NOTIFICATION_KEY = 0;
    private static final int FROM_NOTIFICATION_KEY = 1;
    /**
     * Set only in setScoreInView, to the entry whose testStcMapId matches the notification's.
     * setChallengeScoreProgress reads the challenger's score from it.
     */
    UserChallengesData mChallengerData;
    LoaderUtility mLoaderUtility;
    /**
     * When true, showChallengeHomeScreen returns to BottomTabParentActivity instead of
     * broadcasting a resume to the question screen. It is set for the last set and on the
     * swipe-home path.
     */
    boolean showHome = false;
    private WaveHelper mWaveHelper;
    /**
     * Holds a VIEW_TYPE ordinal. It is assigned in setViewAccordingToScreenType, before
     * setClickListeners and setProfileImage read it to pick their views.
     */
    private int mViewType;
    private WaveAnimView mWaveAnimView;
    /**
     * Percent counter advanced by the progress timer tasks. It starts at 0 and is not reset
     * anywhere shown, so each screen instance runs the bar animation from zero once.
     */
    private int progress = 0;
    private TimerTask mProgressTimerTask;
    private float dX;
    private float dY;
    private int screenHeight;
    private int screenWidth;
    /**
     * User score as an integer percent of 60. For example, a score of 45 gives 4500 / 60 = 75.
     */
    private int mTotalComputedUserScore;
    private int mTotalComputedChallengerScore;
    /**
     * User's own score from the challenge_score_tag response. 0 means no value, and
     * setChallengeScoreProgress then falls back to the intent's "score" extra.
     */
    private int mChallengeeScore;
    /**
     * Filled from the get_challenger_name response, which comes first in the challenge chain, so
     * it is set before setUIAccordingToScores writes it into the view.
     */
    private String mChallengerName;
    /**
     * Read once from the intent when the layout is chosen. Null selects the single layout.
     */
    private NotificationData notificationData;
    /**
     * Registered in registerReceivers and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the "message" extra rather than the intent action, so the sender must put the
            // same text in both.
            String string = intent.getStringExtra("message");
            if (string.equals("app_reopened_through_noitfication")) {
                finish();
            }
        }
    };

    /**
     * All setup runs from setUpViewsAndData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpViewsAndData();
    }

    /**
     * The order matters. The layout must be inflated and mViewType set before the listener,
     * profile-image and button steps look up views that exist only in the chosen layout.
     */
    private void setUpViewsAndData() {
        setViewAccordingToScreenType();
        initListeners();
        setProfileImage();
        showHideSwipeNextButton();
        registerReceivers();
    }

    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter("app_reopened_through_noitfication"));

        //finish the questionnaire activity once the layout of this screen has been drawn
        findViewById(R.id.rl_score_parent).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        finishQuestionnaireActivity();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in registerReceivers, so no receiver outlives the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void initListeners() {
        setClickListeners();
        setDrawerListener();
    }

    /**
     * From a notification, the method only relabels the button and returns without setting
     * showHome. showChallengeHomeScreen still takes the home path because it checks the same extra
     * itself.
     */
    private void showHideSwipeNextButton() {
        int isLastSet = getIntent().getIntExtra("is_last_set", 0);

        View swipeButtonView = findViewById(R.id.btn_swipe);

        if (getIntent().getBooleanExtra("is_from_notificaiton", false)) {
            ((Button) swipeButtonView).setText("View Other Topics");
            return;
        }

        if (isLastSet == 1) {
            ((Button) swipeButtonView).setText("View Other Topics");
            showHome = true;
        }
    }

    /**
     * In the single layout, drawing starts at once. In the challenge layout, the score views are
     * filled only after the request chain that starts with fetchChallengerName.
     */
    private void setViewAccordingToScreenType() {

        notificationData = getNotificationDataFromIntent();

        if (null == notificationData) {
            setContentView(R.layout.activity_score);
            mViewType = VIEW_TYPE.SINGLE.ordinal();
            setScoreProgress();
            setTestNameAndTitle();
            drawWave();
        } else {
            setContentView(R.layout.activity_challenge_score);
            mViewType = VIEW_TYPE.MULTIPLE.ordinal();
            fetchChallengerName(notificationData);
        }
    }

    private void setTestNameAndTitle() {
        TextView tvSetName = findViewById(R.id.tvSetName);
        TextView tvTestName = findViewById(R.id.tvSetValue);

        String setName = getIntent().getStringExtra("slo_title");
        tvTestName.setText(getIntent().getStringExtra("set_name"));
        tvSetName.setText(setName);
    }

    /**
     * Reads the notification type by ordinal from NOTIFICATION_TYPE. As a side effect it hides the
     * share button for WIN, LOSS and TIE and shows it for any other type.
     */
    private boolean isWinOrLossNotificationType(NotificationData notificationData) {

        if (notificationData == null) {
            return false;
        }
        ChallengeConstants.NOTIFICATION_TYPE notification_type =
                ChallengeConstants.NOTIFICATION_TYPE.values()[notificationData.getNotificationType()];
        switch (notification_type) {
            case WIN:
            case LOSS:
            case TIE:
                findViewById(R.id.btn_share_score).setVisibility(View.GONE);
                return true;
            default:
                findViewById(R.id.btn_share_score).setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * Requests the user's own score for this challenge. The user id falls back to 0 when no
     * profile data is loaded. The response arrives under challenge_score_tag, and
     * handleChallengeeScoreResponse then requests the challenger's score.
     */
    private void fetchChallengeScoreInCaseOfNotification(final NotificationData notificationData) {
        if (notificationData == null) {
            return;
        }

        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        int userId = newProfileData != null ? newProfileData.getUserId() : 0;

        //fetch the user's own score for this challenge
        ChallengeNotificationManager challengeNotificationManager = new ChallengeNotificationManager(
                new NotificationParser(), this);
        challengeNotificationManager.getChallengeeScore(userId, notificationData.getTestStcMapId(),
                "challenge_score_tag");
    }

    /**
     * Returns null when the screen was opened without a notification, which is the single-score
     * case.
     */
    private NotificationData getNotificationDataFromIntent() {
        return (NotificationData) getIntent().getParcelableExtra(NotificationData.class.getSimpleName());
    }

    /**
     * The response arrives under get_challenger_score_tag and reaches setScoreInView through
     * handleChallengeScoreResponse.
     */
    private void getChallengerScore(NotificationData notificationData) {
        if (notificationData == null) {
            return;
        }
        showLoader();
        ChallengeNotificationManager challengeNotificationManager = new ChallengeNotificationManager(
                new NotificationParser(), this);
        challengeNotificationManager.getChallengerScore(notificationData, "get_challenger_score_tag");
    }

    /**
     * Creates the loader once and reuses it. Every response and error callback calls hideLoader.
     */
    private void showLoader() {
        if (mLoaderUtility == null) {
            mLoaderUtility = new LoaderUtility(this);
        }

        mLoaderUtility.showLoader(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance()
                .getPageViewTrackingInstance("challenger_score"));
    }

    /**
     * Tells the questionnaire screen to finish, so back navigation does not return to the finished
     * test.
     */
    private void finishQuestionnaireActivity() {
        Intent intent = new Intent();
        intent.setAction("finish_questionnaire_activity");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Offline, it hides the publish status and returns without a wave or a publish timer. Online,
     * it schedules two main-thread posts: after 200 ms the wave starts and the cancel button
     * appears, and after 4000 ms the score is published if it has not been cancelled.
     */
    private void drawWave() {

        if (!NetworkUtils.isConnected(this)) {
            findViewById(R.id.txt_score_publish_status).setVisibility(View.INVISIBLE);
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }

        mWaveAnimView = findViewById(R.id.wave_animation);
        mWaveHelper = new WaveHelper(mWaveAnimView);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWaveAnimView.setWaveColor(
                        getResources().getColor(R.color.wave_color),
                        getResources().getColor(R.color.wave_color));
                setCancelPublishButtonVisibility();
                mWaveHelper.start();
            }
        }, 200);

        // Set right away, so the shape is in place before the delayed wave start.
        mWaveAnimView.setShapeType(WaveAnimView.ShapeType.SQUARE);

        //publish the score if the user doesn't cancel publishing within 4 sec
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The show-wave flag doubles as the not-cancelled signal. cancelWaveAnim clears
                // it, so a cancel within four seconds stops publishing.
                if (mWaveAnimView.isShowWave()) {
                    //score is still in publish state so publish it
                    publishScore();
                }
            }
        }, 4000);
    }

    private void setCancelPublishButtonVisibility() {
        findViewById(R.id.ll_cancel_publish).setVisibility(View.VISIBLE);
    }

    /**
     * The same button also has a click listener, but onClick has no case for it. The swipe action
     * is handled here on ACTION_UP.
     */
    private void setDrawerListener() {
        findViewById(R.id.btn_swipe).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                findViewById(R.id.content);

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        //dont allow further touch of button
                        view.setEnabled(false);

                        int isLastSet = getIntent().getIntExtra("is_last_set", 0);

                        // From a notification or on the last set, the user goes home because there
                        // is no next test to open.
                        if (getIntent().getBooleanExtra("is_from_notificaiton", false) || isLastSet == 1) {
                            showHome = true;
                            showChallengeHomeScreen(false);
                            return false;
                        }

                        // Returning true consumes the up event once the next-test broadcast is
                        // sent and this screen has finished.
                        startTimerActivity();

                        //track this event
                        GAAnalytics gaAnalytics = new GAAnalytics();
                        GAEvent gaEvent = new GAEvent("Score Screen", "Footer", "Swipe Up");
                        AnalyticsHelper.trackGAEvent(gaAnalytics, gaEvent, ScoreActivity.this);

                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Broadcasts OnSwipeForNextTest with the testStcMapId of the test to continue from, then
     * finishes. For WIN, LOSS and TIE notifications the id comes from the notification. Otherwise
     * it comes from the launching intent.
     */
    private void startTimerActivity() {
        Intent mIntent = new Intent("");
        mIntent.setAction("OnSwipeForNextTest");
        mIntent.putExtra("message", "OnSwipeForNextTest");
        if (notificationData != null) {
            ChallengeConstants.NOTIFICATION_TYPE notification_type =
                    ChallengeConstants.NOTIFICATION_TYPE.values()[notificationData.getNotificationType()];
            switch (notification_type) {
                case WIN:
                case LOSS:
                case TIE:
                    mIntent.putExtra("testStcMapId", notificationData.getTestStcMapId());
                    break;
                default:
                    mIntent.putExtra("testStcMapId", getIntent().getStringExtra("testStcMapId"));
            }
        } else {
            mIntent.putExtra("testStcMapId", getIntent().getStringExtra("testStcMapId"));
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);

        finish();
    }

    /**
     * Animates the single-score bar. For example, a score of 30 gives 3000 / 60 = 50. After 500 ms
     * the timer ticks every 10 ms, posts the current progress to the UI thread and increments it,
     * and it cancels once progress reaches 50, which takes about half a second. A zero score
     * returns early and leaves the bar empty.
     */
    private void setScoreProgress() {
        final RoundedEdgeProgressBar progressBarView = findViewById(R.id.pb_challenger_score);

        int userScore = getIntent().getIntExtra("score", 0);
        mTotalComputedUserScore = (userScore * 100) / 60;
        ((TextView) findViewById(R.id.txt_user_score)).setText(userScore + "/60");
        if (mTotalComputedUserScore == 0) {
            return;
        }
        final Timer timer = new Timer();
        mProgressTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBarView.setProgress(progress);
                    }
                });
                progress++;
                if (progress >= mTotalComputedUserScore) {
                    timer.cancel();
                }
            }
        };

        timer.scheduleAtFixedRate(mProgressTimerTask, 500, 10);
    }

    /**
     * Only the challenge layout wires the share button, and only the single layout wires the
     * cancel-publish button. Both wire swipe and the logo.
     */
    private void setClickListeners() {
        if (mViewType == VIEW_TYPE.MULTIPLE.ordinal()) {
            findViewById(R.id.btn_swipe).setOnClickListener(this);
            findViewById(R.id.btn_share_score).setOnClickListener(this);
        } else {
            findViewById(R.id.btn_swipe).setOnClickListener(this);
            findViewById(R.id.ib_cancel_publish).setOnClickListener(this);
        }
        findViewById(R.id.score_nav_logo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_cancel_publish:

                //cancel the wave animation
                cancelWaveAnim();
                // Stops the wave helper after the flag is cleared, so the animation halts as well
                // as the pending publish.
                mWaveHelper.cancel();

                //track this event
                GAAnalytics gaAnalytics = new GAAnalytics();
                GAEvent gaEvent = new GAEvent("Score Screen", "Undo Publish", "Cross");
                AnalyticsHelper.trackGAEvent(gaAnalytics, gaEvent, this);
                break;
            case R.id.btn_share_score:

                shareScoreWithChallenger();

                //track this event
                GAAnalytics gaAnalyticsForShare = new GAAnalytics();
                GAEvent gaEventForShare = new GAEvent("Score Screen", "Button", "Share");
                AnalyticsHelper.trackGAEvent(gaAnalyticsForShare, gaEventForShare, this);
                break;
            case R.id.score_nav_logo:
                showChallengeHomeScreen(false);
                break;
        }
    }

    /**
     * Clearing the show-wave flag is what stops the four-second publish check in drawWave.
     */
    private void cancelWaveAnim() {
        mWaveAnimView.setShowWave(false);
        findViewById(R.id.ll_cancel_publish).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.txt_score_publish_status))
                .setText(getResources().getString(R.string.not_published_text));
    }

    /**
     * Returns silently when offline. It sends the notification's testStcMapId, the id of the user
     * who sent the notification, and the user's own id. The response arrives under
     * share_challenge_played_score_tag.
     */
    private void shareScoreWithChallenger() {

        if (!NetworkUtils.isConnected(this)) {
            return;
        }

        showLoader();
        NotificationData notificationData = getNotificationDataFromIntent();
        TopicManager topicManager = new TopicManager(new TopicParser(), this);
        topicManager.shareChallengePlayedScore(notificationData.getTestStcMapId(),
                notificationData.getNotifiedByUserId(),
                ""+QuavodorApplication.getInstance().getNewProfileData().getUserId(), "share_challenge_played_score_tag");

    }

    /**
     * Animates both challenge bars together. For example, a user score of 48 and a challenger
     * score of 36 give 80 and 60. Both bars grow each tick, the challenger's stops at 60 and the
     * user's at 80, and the timer cancels once progress passes 80. Here progress is incremented
     * inside the UI runnable, while the cancel check runs on the timer thread.
     */
    private void setChallengeScoreProgress() {

        //get user's score
        int userScore = mChallengeeScore != 0?mChallengeeScore:getIntent().getIntExtra("score", 0);

        //get challenger's score
        int challengerScore = mChallengerData.getScore();

        mTotalComputedUserScore = (userScore * 100) / 60;
        mTotalComputedChallengerScore = (challengerScore * 100) / 60;

        final RoundedEdgeProgressBar userProgressBar = findViewById(R.id.pb_user_score);
        final RoundedEdgeProgressBar challengerProgressBar = findViewById(R.id.pb_challenger_score);

        setUIAccordingToScores(userScore, challengerScore, userProgressBar, challengerProgressBar);

        final Timer timer = new Timer();
        mProgressTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //if user's score is 90% then his bar should stop at 90% not 100 % to make it in sync with text
                        //same in challenger's case
                        if (progress <= mTotalComputedUserScore) {
                            userProgressBar.setProgress(progress);
                        }

                        if (progress <= mTotalComputedChallengerScore) {
                            challengerProgressBar.setProgress(progress);
                        }
                        progress++;
                    }
                });

                // The timer is cancelled only after progress passes the larger of the two percentages,
                // so the longer bar can finish.
                int max = (mTotalComputedUserScore > mTotalComputedChallengerScore) ? mTotalComputedUserScore :
                        mTotalComputedChallengerScore;
                if (progress > max) {
                    timer.cancel();
                }
            }
        };

        timer.scheduleAtFixedRate(mProgressTimerTask, 500, 10);
    }

    /**
     * Compares the raw scores out of 60. The higher side gets green, the lower side gets red, and
     * both get gray on a tie. The header text follows the same result.
     */
    private void setUIAccordingToScores(int userScore, int challengerSocre,
                                        RoundedEdgeProgressBar userProgressBar,
                                        RoundedEdgeProgressBar challengerProgressBar) {
        TextView tvMsg = findViewById(R.id.tv_score_header);
        TextView tvChallengeeScore = findViewById(R.id.txt_challengee_score);
        TextView tvChallengerTopicScore = findViewById(R.id.txt_challenger_score);
        TextView tvChallengeeName = findViewById(R.id.tvChallengeeName);
        TextView tvChallengerName = findViewById(R.id.tvChallengerName);

        tvChallengeeScore.setText(userScore + "");
        tvChallengerTopicScore.setText(challengerSocre + "");
        tvChallengeeName.setText("You");
        tvChallengerName.setText(mChallengerName);

        if (userScore > challengerSocre) {

            tvMsg.setText(getString(R.string.you_win));
            tvMsg.setTextColor(getResources().getColor(R.color.light_green));
            tvChallengeeScore.setTextColor(getResources().getColor(R.color.light_green));
            tvChallengerTopicScore.setTextColor(getResources().getColor(R.color.red_progress_color));
            userProgressBar.setPrimaryProgressColor(getResources().getColor(R.color.light_green));
            challengerProgressBar.setPrimaryProgressColor(getResources().getColor(R.color.red_progress_color));

        } else if (userScore < challengerSocre) {

            tvMsg.setText(getString(R.string.you_lose));
            tvMsg.setTextColor(getResources().getColor(R.color.red_progress_color));
            tvChallengeeScore.setTextColor(getResources().getColor(R.color.red_progress_color));
            tvChallengerTopicScore.setTextColor(getResources().getColor(R.color.light_green));
            userProgressBar.setPrimaryProgressColor(getResources().getColor(R.color.red_progress_color));
            challengerProgressBar.setPrimaryProgressColor(getResources().getColor(R.color.light_green));

        } else if (userScore == challengerSocre) {

            tvMsg.setText(getString(R.string.tie));
            tvMsg.setTextColor(getResources().getColor(R.color.gray_progress_color));
            tvChallengeeScore.setTextColor(getResources().getColor(R.color.gray_progress_color));
            tvChallengerTopicScore.setTextColor(getResources().getColor(R.color.gray_progress_color));
            userProgressBar.setPrimaryProgressColor(getResources().getColor(R.color.gray_progress_color));
            challengerProgressBar.setPrimaryProgressColor(getResources().getColor(R.color.gray_progress_color));

        }
    }

    /**
     * The single layout shows only the user's own avatar. The challenge layout also shows the
     * challenger's avatar, loading it from the notification URL or, when that is null or empty,
     * fetching it by user id.
     */
    private void setProfileImage() {
        if (mViewType == VIEW_TYPE.SINGLE.ordinal()) {
            ProfileUtils.setProfilePic((ImageView) findViewById(R.id.img_avatar));
        }

        if (mViewType == VIEW_TYPE.MULTIPLE.ordinal()) {
            NotificationData notificationData = getNotificationDataFromIntent();
            String challengerImageUrl = notificationData.getUserAvatarUrl();
            ImageView challengerImgView = findViewById(R.id.img_avatar_challenger);
            if (challengerImageUrl != null && !challengerImageUrl.equals("")) {
                Utils.fetchImageFromNetwork(challengerImageUrl, challengerImgView);
            } else {
                fetchUserProfile(notificationData.getNotifiedByUserId(), challengerImgView);
            }

            ImageView challengeeImgView = findViewById(R.id.img_avatar_challengee);
            ProfileUtils.setProfilePic(challengeeImgView);
        }
    }

    /**
     * Returns silently when offline. The image view is handed to the parser so the response
     * carries it back, and handleUserProfileResponse then loads the URL into that same view.
     */
    private void fetchUserProfile(String userId, ImageView userProfileImageView) {

        if (!NetworkUtils.isConnected(this)) {
            return;
        }

        showLoader();
        NotificationParser notificationParser = new NotificationParser();
        notificationParser.setUserProfileImageView(userProfileImageView);
        ChallengeNotificationManager challengeNotificationManager = new ChallengeNotificationManager(notificationParser, this);
        challengeNotificationManager.getProfileImageUrlForUserId(userId, "get_user_profile_tag");
    }

    /**
     * Uses the launching intent's testStcMapId. The response arrives under publish_score_tag and
     * switches the status to published.
     */
    private void publishScore() {
        String userId = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
        String testStcMapId = getIntent().getStringExtra("testStcMapId");
        ChallengeNotificationManager challengeNotificationManager = new ChallengeNotificationManager(
                new NotificationParser(), this);
        challengeNotificationManager.publishScore(userId, testStcMapId, "publish_score_tag");
    }

    /**
     * The superclass call finishes the activity first. showChallengeHomeScreen then sends its
     * broadcast and calls finish again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showChallengeHomeScreen(true);
    }

    /**
     * The home path starts BottomTabParentActivity and then reuses the same Intent as a broadcast
     * telling the notification screen to finish. The other path broadcasts activity_resuming to
     * the question screen.
     */
    private void showChallengeHomeScreen(boolean showPopup) {

        Intent intent = new Intent("");

        if (getIntent().getBooleanExtra("is_from_notificaiton", false) || showHome) {

            //bring the user back to BottomTabParentActivity
            intent.setClass(ScoreActivity.this, BottomTabParentActivity.class);
            // Brings an existing BottomTabParentActivity to the front and finishes the activities
            // above it in its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);


            //now send broadcast to notification activity to finish itself
            intent.setAction("finish_notification_activity");
            intent.putExtra("message", "finish_notification_activity");
            LocalBroadcastManager.getInstance(ScoreActivity.this).sendBroadcast(intent);

        } else {
            //send broadcast to update question activity
            intent.setAction("activity_resuming");
            intent.putExtra("message", "activity_resuming");

            //add testStcMapId to broadcast so that activity can check
            //if back is requested for this test stcmapId
            intent.putExtra("testStcMapId", getIntent().getStringExtra("testStcMapId"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        finish();
        // Plays only the slide-out exit animation, with no enter animation.
        overridePendingTransition(0, R.anim.slide_out);
    }

    /**
     * Works in two steps: the tag maps to a request number, then the number maps to a handler. An
     * unknown tag leaves -1 and nothing is handled. A null or failed result goes to the common
     * error handler. The loader is hidden first in every case.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideLoader();
        if (appData != null && appData.isSucceeded()) {

            int reuestType = -1;
            switch (tag) {

                case "get_challenger_score_tag":
                    reuestType = 0;
                    break;

                case "publish_score_tag":
                    reuestType = 3;
                    break;
                case "get_user_profile_tag":
                    reuestType = 2;
                    break;
                case "share_challenge_played_score_tag":
                    reuestType = 1;
                    break;

                //called when challenge score tag is used
                case "challenge_score_tag":
                    reuestType = 4;
                    break;
                case "get_challenger_name":
                    reuestType = 5;
            }

            //handle result according to request type
            switch (reuestType) {
                case 0:
                    handleChallengeScoreResponse(appData);
                    break;

                case 1:
                    handleShareChallengeResponse(appData);
                    break;

                case 2:
                    handleUserProfileResponse(appData);
                    break;

                case 3:
                    handlePublishChallengeResponse(appData);
                    break;
                //called tag when getChallengeeScore method was used
                case 4:
                    handleChallengeeScoreResponse(appData);
                    break;

                case 5:
                    handleChallengerNameResponse(appData);
                    break;
            }
        } else {
            //handle server side error
            ChallengeUtility.handleChallengeModuleCommonErrors("", appData, this);
        }
    }

    /**
     * For WIN, LOSS and TIE notifications, it fetches the user's own score before the
     * challenger's. For other types, it fetches the challenger's score directly.
     */
    private void handleChallengerNameResponse(AppData appData) {
        ChallengerProfileData challengerProfileData = (ChallengerProfileData) appData.getData();
        mChallengerName = challengerProfileData.getChallengerName();

        //for win, loss or tie notifications fetch the user's latest score first
        if (isWinOrLossNotificationType(notificationData)) {
            fetchChallengeScoreInCaseOfNotification(notificationData);
        } else {
            getChallengerScore(notificationData);
        }
    }

    /**
     * Takes the first list entry's score as the user's own, then requests the challenger's score
     * to continue the chain.
     */
    private void handleChallengeeScoreResponse(AppData appData) {
        ArrayList<UserChallengesData> userChallengesDataList = (ArrayList<UserChallengesData>) appData.getData();
        mChallengeeScore = userChallengesDataList.get(0).getScore();
        getChallengerScore(getNotificationDataFromIntent());
    }

    private void handlePublishChallengeResponse(AppData appData) {
        setPublishScoreSatus();
    }

    private void handleUserProfileResponse(AppData appData) {
        // Casts the result object itself, not getData(), because the parsed profile carries both
        // the URL and the target image view.
        UserProfileData userProfileData = (UserProfileData) appData;
        setProfileImage(userProfileData);
    }

    private void handleChallengeScoreResponse(AppData appData) {
        ArrayList<UserChallengesData> arrayList = (ArrayList<UserChallengesData>) appData.getData();
        setScoreInView(arrayList);
    }

    /**
     * Shows the server's message, then hides the share button so the score is not shared twice.
     */
    private void handleShareChallengeResponse(AppData appData) {
        ChallengeUtility.showToast(this, appData.getData().toString());

        findViewById(R.id.btn_share_score).setVisibility(View.GONE);

        //the user has sent his score to the challenger so the reminder notifications
        //for this challenge are no longer needed
        deletRemindedNotificationsForChallenge();
    }

    /**
     * Deletes the stored notifications that have this notification's testStcMapId and type. A null
     * list means there is nothing to delete.
     */
    private void deletRemindedNotificationsForChallenge() {

        NotificationData notificationData = getNotificationDataFromIntent();

        String testStcMapId = notificationData.getTestStcMapId();

        ChallengeNotificationDaoManager challengeNotificationDaoManager = new ChallengeNotificationDaoManager();

        //get all challenge notification data
        List<NotificationData> notificationDataList = challengeNotificationDaoManager.getNotificationData(testStcMapId,
                notificationData.getNotificationType());

        if (notificationDataList == null) {
            return;
        }

        for (int i = 0; i < notificationDataList.size(); i++) {
            challengeNotificationDaoManager.deleteNotificationData("" + notificationDataList.get(i).getNotificationId());
        }
    }

    /**
     * Passes the server message to the common handler, then hides the loader.
     */
    @Override
    public void onInternalServerError(String message, String tag) {
        ChallengeUtility.handleChallengeModuleCommonErrors(message, null, this);
        hideLoader();
    }

    /**
     * Parsing failures use the common handler with no message.
     */
    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        ChallengeUtility.handleChallengeModuleCommonErrors("", null, this);
        hideLoader();
    }

    /**
     * Stops the wave after a successful publish, in the same way cancelWaveAnim stops it.
     */
    private void setPublishScoreSatus() {
        ((TextView) findViewById(R.id.txt_score_publish_status)).setText("Published!");
        findViewById(R.id.ll_cancel_publish).setVisibility(View.GONE);
        mWaveAnimView.setShowWave(false);
        mWaveHelper.cancel();
    }

    /**
     * Loads the URL into the image view that fetchUserProfile gave to the parser.
     */
    private void setProfileImage(UserProfileData userProfileData) {
        Utils.fetchImageFromNetwork(userProfileData.getProfileImageUrl(), userProfileData.getImgView());

    }

    /**
     * Uses the first entry whose testStcMapId equals the notification's. If no entry matches, the
     * challenge bars are not drawn.
     */
    private void setScoreInView(ArrayList<UserChallengesData> userChallengesDataList) {
        if (userChallengesDataList == null) {
            return;
        }

        //get stcmapid of notificaion for which this activity was called
        String stcMApId = getNotificationDataFromIntent().getTestStcMapId();

        for (int i = 0; i < userChallengesDataList.size(); i++) {

            //compare stcMApId of each element in userChallengesDataList with
            //stcMapId of notification data
            UserChallengesData userChallengesData = userChallengesDataList.get(i);
            if (userChallengesData.getTestStcMapId().equals(stcMApId)) {
                mChallengerData = userChallengesData;

                setChallengeScoreProgress();
                break;
            }
        }
    }

    /**
     * Does nothing if no request ever showed the loader.
     */
    private void hideLoader() {
        if (mLoaderUtility == null) {
            return;
        }

        mLoaderUtility.hideLoader();
    }

    private void unPublishScore() {

    }

    /**
     * Starts the challenge chain. The response arrives under get_challenger_name and is handled by
     * handleChallengerNameResponse.
     */
    private void fetchChallengerName(NotificationData notificationData) {
        if (notificationData == null) {
            return;
        }

        showLoader();

        NotificationParser notificationParser = new NotificationParser();
        ChallengeNotificationManager challengeNotificationManager = new ChallengeNotificationManager(notificationParser, this);
        challengeNotificationManager.fetchChallengerName(notificationData, "get_challenger_name");
    }

    /**
     * Stored as an ordinal in mViewType. SINGLE uses activity_score and MULTIPLE uses
     * activity_challenge_score.
     */
    public enum VIEW_TYPE {
        SINGLE,
        MULTIPLE
    }
}

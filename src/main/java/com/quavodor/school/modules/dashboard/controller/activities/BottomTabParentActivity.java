/*
 * Hosts the main screen behind a bottom navigation bar, putting one content fragment at a time
 * into the container view or showing a separate profile pane in its place. On creation it reads
 * either a deep-link payload or a starting tab index from the launching intent. It also registers
 * two local broadcast receivers and starts a chain of background syncs in which each step starts
 * from the previous step's completion callback. Child fragments call back through the public
 * getters and register listeners for app mode, view events and badges, which this activity
 * forwards to. The tab index read at creation is reused whenever offline or online mode rebuilds
 * the bar.
 */
package com.quavodor.school.modules.dashboard.controller.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.model.CustomFeed;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.ana.controller.fragments.AnaDashboardFragment;
import com.quavodor.school.modules.askandanswer.controller.QuestionScreenActivity;
import com.quavodor.school.modules.challenge.model.data.TestStatsModel;
import com.quavodor.school.modules.content.model.manager.ContentManager;
import com.quavodor.school.modules.content.model.parser.ContentParser;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.dashboard.controller.fragments.DashboardFragment;
import com.quavodor.school.modules.dashboard.controller.fragments.FeedFragmentNew;
import com.quavodor.school.modules.dashboard.controller.fragments.FragmentChallenge;
import com.quavodor.school.modules.dashboard.controller.fragments.ProfileFragment;
import com.quavodor.school.modules.dashboard.controller.fragments.SchoolTalkFragment;
import com.quavodor.school.modules.dashboard.model.data.DailyDoseTestData;
import com.quavodor.school.modules.dashboard.model.manager.DeepLinkHandler;
import com.quavodor.school.modules.mnOffline.controller.ProductActivationErrorReportActivity;
import com.quavodor.school.modules.mnOffline.model.data.OfflineError;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.user.model.manager.PushNotificationManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Besides hosting the tabs, it is the profile fragment's offline-mode listener, the feed's badge
 * callback target and an API response listener.
 */
public class BottomTabParentActivity extends BaseActivity implements ProfileFragment.OfflineModeListener, CustomFeed.BadgesCallBacks, OnAPIResponseListener {

    private static final String TAG = "BottomTabParentActivity";

    /**
     * Taken from the deep_data extra and set back to null right after checkDeepLink runs, so the
     * payload is handled once per creation.
     */
    private String deepData;
    /**
     * Read from current_tab_index, with -1 when the extra is absent. It is only read on the
     * non-deep-link path, so after a deep-link launch it keeps the int default of 0.
     */
    private int tabIndex;
    /**
     * Assigned in initDataAndViews; getBottomNavTab also looks it up if it is read before that.
     */
    private AHBottomNavigation mBottomNavTabs;
    /**
     * Seeded from the bar's current item during setup, then overwritten by setTabSelection unless
     * the index is -1.
     */
    private int mLastSelectedTab;
    private BroadcastReceiver questionPostedReceiver;
    private AppModeListener appModeListener;
    /**
     * The only receiver for focus, touch and new-intent events; setting a new one replaces the old
     * one.
     */
    public ViewEventListeners listener;
    private BadgesCallbackListener badgesCallbackListener;
    private DailyDoseTestData dailyDoseTestData;
    /**
     * Double-back-to-exit flag. It stays true for three seconds after the first back press.
     */
    boolean mIsBackButtonClicked = false;

    public void setAppModeListener(AppModeListener appModeListener) {
        this.appModeListener = appModeListener;
    }

    /**
     * Lazy lookup, so a caller such as onNewIntent gets the bar even if the field is still unset.
     */
    public AHBottomNavigation getBottomNavTab() {
        if (mBottomNavTabs == null) {
            mBottomNavTabs = findViewById(R.id.bottomNavTabs);
        }
        return mBottomNavTabs;
    }

    public DailyDoseTestData getDailyDoseTestData() {
        return dailyDoseTestData;
    }

    public void setDailyDoseTestData(DailyDoseTestData dailyDoseTestData) {
        this.dailyDoseTestData = dailyDoseTestData;
    }

    /**
     * A badge tap from the feed is dropped when no badge listener has registered.
     */
    @Override
    public void openBadgeDetail(int badgeId) {
        if (badgesCallbackListener != null) {
            badgesCallbackListener.openBadgeDetail(badgeId);
        }
    }


    public interface ClassClick {
        void onClassClick(String subId, String subName, String classId, String className);
    }

    public interface CourseClick {
        void onCourseClick(String courseId);
    }

    /**
     * These lookups depend on setFragment tagging each fragment with its simple class name. Each
     * returns null when that fragment is not the one in the container, because replace removes the
     * previous fragment.
     */
    public DashboardFragment getDashboardFragment() {
        return (DashboardFragment) getSupportFragmentManager().findFragmentByTag(DashboardFragment.class.getSimpleName());
    }

    public FeedFragmentNew getFeedFragment() {
        return (FeedFragmentNew) getSupportFragmentManager().findFragmentByTag(FeedFragmentNew.class.getSimpleName());
    }

    public FragmentChallenge getChallengeFragment() {
        return (FragmentChallenge) getSupportFragmentManager().findFragmentByTag(FragmentChallenge.class.getSimpleName());
    }

    public ProfileFragment getProfileFragment() {
        return (ProfileFragment) getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getSimpleName());
    }

    public int getLastSelectedItem() {
        return mLastSelectedTab;
    }

    public void setLastSelectedTab(int selectedTab) {
        this.mLastSelectedTab = selectedTab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        QuavodorApplication.getInstance().initWebEngageUser();
        // The layout must be set before initDataAndViews, which looks up the bar, the app bar and
        // the container views.
        setContentView(R.layout.activity_bottom_tab_parent);

        // Read first because initDataAndViews uses it to choose between deep-link handling and the
        // plain tab index.
        deepData = getIntent().getStringExtra("deep_data");
        initDataAndViews();
        registerNotificationReceiver();
        settingGlobalAlarmReceiver();
        updateAppVersion();
        checkOfflineActivationError();
        syncChapterUnlockCount();
        // Config sync runs first. Its completion starts the single-chapter price sync, whose
        // completion starts the micro-product sync.
        new AccountManager().syncMobileConfig(new AccountManager.SyncConfigListener() {
            @Override
            public void onSyncCompleted() {
                syncSingleChapterProductsPrice();
            }
        });

        new AccountManager().syncUserProfile(this);
        new PushNotificationManager().sendFirebaseTokenToServer(this);

        sendWEScreenView("Dashboard");
        logFabricEvent();

        switchUserMode();
    }

    private void logFabricEvent() {
        // Logs one Answers custom event per creation, tagged with the current network type string.
        String networkType = Utils.getAvailableNetworkType(this);
        Answers.getInstance().logCustom(new CustomEvent("Dashboard")
                .putCustomAttribute("Internet Source", networkType));
    }

    private void syncSingleChapterProductsPrice() {
        new PurchaseManager().syncSingleChapterProductAndPrices(new PurchaseManager.SyncProductListener() {
            @Override
            public void onSyncComplete() {
                syncAllMicroProducts();
            }
        });
    }

    private void syncAllMicroProducts() {
        new PurchaseManager().syncAllMicroProducts(new PurchaseManager.SyncProductListener() {
            // Last link of the sync chain, so nothing follows it.
            @Override
            public void onSyncComplete() {

            }
        });
    }

    /**
     * If a serialized OfflineError was saved, the activation error report screen opens on top. A
     * null result opens nothing, and a read failure is only printed.
     */
    private void checkOfflineActivationError() {
        OfflineError error = null;
        try {
            error = (OfflineError) new UserManager().getDeSerializedBeanObject(QuavodorApplication.getInstance().getApplicationContext(), "OfflineError");
            if(error != null){
                openActivity(ProductActivationErrorReportActivity.class, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void updateAppVersion() {
        // The version data is written only while the stored flag says it has not been updated. The
        // flag is then set to true in every case, so later launches skip the write.
        if (!SharedPrefUtils.isAppVersionUpdated()) {
            SharedPrefUtils.putAppVersionData();
        }
        MLog.e(TAG, "setting  app versionData");
        SharedPrefUtils.putAppupdated(true);
    }

    /**
     * Alarms are scheduled on a background thread in two cases: on the first run, when the stored
     * installation time is 0, or when the lesson-updated flag is false. Both cases also reset the
     * stored installation time to now. Otherwise nothing is scheduled.
     */
    private void settingGlobalAlarmReceiver() {
        if (SharedPrefUtils.getInstallationtime() == 0) {
            SharedPrefUtils.putInstallationtime(System.currentTimeMillis());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.settingALarm(getApplicationContext());
                }
            });
            thread.start();
        } else if (!SharedPrefUtils.getIsUpdatedLession()) {
            SharedPrefUtils.putInstallationtime(System.currentTimeMillis());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.settingALarm(getApplicationContext());
                }
            });
            thread.start();
        }
    }

    private void initDataAndViews() {

        setStatusBarColor();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mBottomNavTabs = findViewById(R.id.bottomNavTabs);
        mLastSelectedTab = mBottomNavTabs.getCurrentItem();

        // set the tab index to be selected when the bottom nav bar was initialised
        if (deepData == null) {
            // -1 marks a launch with no explicit tab; setTabSelection treats it specially.
            tabIndex = getIntent().getIntExtra("current_tab_index", -1);
            setTabSelection();
        } else {
            checkDeepLink();
            // Cleared so that this payload is never handled twice.
            deepData = null;
        }

        // When a question_posted message arrives, the ask-and-answer content comes back and the
        // bar moves to index 0. Both steps run 100 ms later on a handler bound to the receiving
        // thread's looper.
        questionPostedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getStringExtra("message");
                // The intent filter matches on the action, but this check reads the message extra,
                // so a sender must set both to question_posted.
                if (action.equals("question_posted")) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setUpAskAndAnsFragment();
                            mBottomNavTabs.setCurrentItem(0);

                        }
                    }, 100);

                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("question_posted");
        // Unregistered in onDestroy, together with the notification receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(questionPostedReceiver,
                intentFilter);
    }

    /**
     * Index 0 and any unknown value show ask-and-answer, 1 shows school talk and 2 shows the
     * profile pane. For -1 it returns straight after showing ask-and-answer, leaving the stored
     * position, the bar selection and the question-screen check untouched. For example, index 5
     * shows ask-and-answer but still passes 5 to the stored position and to the bar.
     */
    private void setTabSelection() {
        switch (tabIndex) {
            case -1:
                setUpAskAndAnsFragment();
                return;
            case 0:
                setUpAskAndAnsFragment();
                break;
            case 1:
                setSchoolTalkFragment();
                break;
            case 2:
                setProfileFragment();
                break;
            default:
                setUpAskAndAnsFragment();
        }
        CommonUtils.setBottomTabSelectedPos(tabIndex);
        setLastSelectedTab(tabIndex);
        setBottomTabSelection(tabIndex);

        // A question screen opens on top only when the launch intent carries
        // OpenQuestionScreenActivity set to true. It receives the intent's questionId string,
        // which may be null.
        boolean openQuestionScreenActivity = false;
        if (getIntent() != null && getIntent().getExtras() != null)
            openQuestionScreenActivity = getIntent().getExtras().getBoolean("OpenQuestionScreenActivity", false);
        if (openQuestionScreenActivity) {
            Intent intent = new Intent(BottomTabParentActivity.this, QuestionScreenActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("questionId", getIntent().getStringExtra("questionId"));
            intent.putExtras(bundle);
            startActivity(intent);
        }


    }

    /**
     * Depends on mBottomNavTabs having been assigned in initDataAndViews.
     */
    public void setBottomTabSelection(int position) {
        mBottomNavTabs.setCurrentItem(position);
    }

    public void setSchoolTalkFragment() {
        setProfileVisibility(false);
        Fragment fragment = new SchoolTalkFragment();
        setFragment(fragment, SchoolTalkFragment.class.getSimpleName());
        showToolBar(true);
    }

    public void setFeedFragment() {

        // Each tab setter records its own page-view key and, for some tabs, a Bottom Navigation
        // analytics event every time the tab is shown.
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Bottom Navigation", "Feed", "Feed"), this);
        setProfileVisibility(false);
        Fragment fragment = new FeedFragmentNew();
        setFragment(fragment, FeedFragmentNew.class.getSimpleName());
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("dashboard_feed"));
        showToolBar(true);


    }

    public void setChallengeFragment() {

        setProfileVisibility(false);
        showToolBar(false);
        setStatusBarColor();

        // A new instance is created on every call, so the previous challenge state is not reused.
        Fragment fragment = new FragmentChallenge();
        setFragment(fragment, FragmentChallenge.class.getSimpleName());

        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("dashboard_challenger"));

    }

    public void setDashboardFragment() {
        Fragment fragment = new DashboardFragment();
        setFragment(fragment, DashboardFragment.class.getSimpleName());
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("dashboard"));
        showToolBar(false);
        setProfileVisibility(false);
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Bottom Navigation", "Study", "Study"), this);
        setStatusBarColor();
    }

    public void showToolBar(boolean isShow) {
        View appBarLayout = findViewById(R.id.appbar);
        if (isShow)
            appBarLayout.setVisibility(View.GONE);
        else
            appBarLayout.setVisibility(View.GONE);
    }


    public void setUpAskAndAnsFragment() {
        setProfileVisibility(false);
        // Unlike the other tabs, this one is built through the fragment's own factory method.
        Fragment fragment = AnaDashboardFragment.newInstance();
        setFragment(fragment, AnaDashboardFragment.class.getSimpleName());
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("dashboard_ana"));
        showToolBar(false);
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Bottom Navigation", "Ask n Ans", "Ask n Ans"), this);

    }

    public void setProfileFragment() {

        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Bottom Navigation", "Me", "Me"), this);

        // Profile is having its own toolbar.
        showToolBar(false);
        setStatusBarColor();

        setProfileVisibility(true);
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("dashboard_profile"));

        // The status bar colour is applied once immediately and again 200 ms later, through a
        // runnable posted on the profile pane view.
        findViewById(R.id.llProfileFragment).postDelayed(new Runnable() {
            @Override
            public void run() {
                setStatusBarColor();
            }
        }, 200);

    }


    /**
     * The profile pane and the fragment container are exclusive: showing one hides the other. The
     * profile fragment is found by the fragProfile id rather than placed by setFragment, so
     * switching tabs does not replace it. When the pane is shown, only its picture is refreshed.
     */
    public void setProfileVisibility(boolean visible) {
        if (visible) {
            findViewById(R.id.llProfileFragment).setVisibility(View.VISIBLE);
            findViewById(R.id.container).setVisibility(View.GONE);
            ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.fragProfile);
            if (profileFragment != null) {
                profileFragment.refreshProfilePic();
            }
        } else {
            findViewById(R.id.llProfileFragment).setVisibility(View.GONE);
            findViewById(R.id.container).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Replaces whatever the container holds, so each switch drops the old fragment and its state.
     * commitAllowingStateLoss lets the switch go through even after state has been saved, such as
     * from delayed handlers, but such a change may be lost if the activity is later restored.
     */
    private void setFragment(Fragment fragment, String tag) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    protected void onResume() {
        // Rebuilds the bar from the globally stored tab position on every resume, so a position
        // stored elsewhere shows up when the user returns.
        CommonUtils.setUpBottomNavBar(mBottomNavTabs, this, CommonUtils.getBottomTabSelectedPos());
        super.onResume();

    }


    private void checkDeepLink() {
        new DeepLinkHandler().checkdeeplink(this);
    }


    @Override
    protected void onDestroy() {

        // Both receivers are registered once during onCreate, so each is released once here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(questionPostedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onDestroy();

    }

    @Override
    public boolean hasWindowFocus() {
        return super.hasWindowFocus();
    }

    // Offline mode feature
    @Override
    public void setOfflineMode() {
        // Forwarded to the most recently registered mode listener; nothing happens if none is set.
        if (appModeListener != null)
            appModeListener.switchToOfflineMode();
    }

    @Override
    public void setOnlineMode() {
        if (appModeListener != null)
            appModeListener.switchToOnlineMode();
    }


    /**
     * Only one implementer can be held at a time, through setAppModeListener.
     */
    public interface AppModeListener {
        void switchToOfflineMode();

        void switchToOnlineMode();
    }

    @Override
    public void switchToOfflineMode() {
        // The listener is told first. Then the bar is cleared and rebuilt at the creation-time
        // tab, with -1 mapped to 0, and that position is stored globally. For example, a launch
        // with current_tab_index 2 rebuilds with tab 2 selected, and a deep-link launch rebuilds
        // at 0.
        setOfflineMode();
        mBottomNavTabs.removeAllItems();
        if (tabIndex == -1) {
            CommonUtils.setUpBottomNavBar(mBottomNavTabs, this, 0);
            CommonUtils.setBottomTabSelectedPos(0);
        } else {
            CommonUtils.setUpBottomNavBar(mBottomNavTabs, this, tabIndex);
            CommonUtils.setBottomTabSelectedPos(tabIndex);
        }
        setToolbarColor();


    }

    @Override
    public void switchToOnlineMode() {
        // Same rebuild as switchToOfflineMode, except that the listener is told to go online.
        setOnlineMode();
        mBottomNavTabs.removeAllItems();
        if (tabIndex == -1) {
            CommonUtils.setUpBottomNavBar(mBottomNavTabs, this, 0);
            CommonUtils.setBottomTabSelectedPos(0);
        } else {
            CommonUtils.setUpBottomNavBar(mBottomNavTabs, this, tabIndex);
            CommonUtils.setBottomTabSelectedPos(tabIndex);
        }
        setToolbarColor();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The platform handling runs first; the registered listener, if any, is told afterwards.
        if (listener != null)
            listener.onWindowFocusChanged(hasFocus);
    }

    public interface ViewEventListeners {
        void onWindowFocusChanged(boolean hasFocus);

        void dispatchTouchEvent(MotionEvent ev);

        void onNewIntent(Intent intent);
    }

    /**
     * Registers the single listener for focus, touch and new-intent forwarding, replacing any
     * earlier one.
     */
    public void setOnFocusChangeLisetner(ViewEventListeners listeners) {
        this.listener = listeners;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener only observes the event; the return value is still the platform's own
        // dispatch result.
        if (listener != null)
            listener.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClickSwitchMode(boolean checked) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            Bundle extras = intent.getExtras();
            // An intent whose home_tab_key extra equals home_tab rebuilds the bar on tab 0 and is
            // not passed on. Any other non-null intent goes to the view event listener. getIntent
            // still returns the launch intent because setIntent is not called.
            String key = extras != null ? extras.getString("home_tab_key") : null;
            if (key != null && key.equals("home_tab")) {
                CommonUtils.setUpBottomNavBar(getBottomNavTab(), this, 0);
            } else {
                if (listener != null)
                    listener.onNewIntent(intent);
            }
        }
    }

    public void setBadgesCallbackListener(BadgesCallbackListener badgesCallbackListener) {
        this.badgesCallbackListener = badgesCallbackListener;
    }

    public interface BadgesCallbackListener {
        void openBadgeDetail(int badgeID);
    }

    @Override
    public void onBackPressed() {
        // The first press only arms the flag and shows a hint. A second press within three seconds
        // runs the default back handling and stops the shared server timer. Once the delayed
        // runnable clears the flag, the next press starts over.
        if (mIsBackButtonClicked) {
            super.onBackPressed();
            ServerTimerHelper.getInstance().stopTimer();
        } else {
            mIsBackButtonClicked = true;
            showShortToast(getResources().getString(R.string.press_back_to_exit_msg));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsBackButtonClicked = false;
                }
            }, 3000);
        }
    }

    /**
     * Each of these View-taking handlers forwards to the feed fragment. It does nothing when the
     * feed is not the fragment in the container.
     */
    public void OnClickUpdateProfileCard(View view) {

        FeedFragmentNew feedFragment = getFeedFragment();
        if (feedFragment == null) {
            return;
        }
        feedFragment.OnClickUpdateProfileCard(view);


    }

    public void editEmail(View view) {

        FeedFragmentNew feedFragment = getFeedFragment();
        if (feedFragment == null) {
            return;
        }
        feedFragment.editEmail(view);


    }

    public void openEditProfileActivity(View view) {

        FeedFragmentNew feedFragment = getFeedFragment();
        if (feedFragment == null) {
            return;
        }
        feedFragment.openEditProfileActivity(view);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only request code 7707 is treated as a payment result; every other result reaches just
        // the base class.
        super.onActivityResult(requestCode, resultCode, intent);
        // payment request
        if (requestCode == 7707) {
            handlePaymentResponse(resultCode, intent);
        }
    }

    private void handlePaymentResponse(int resultCode, Intent intent) {
        // Result code 4 shows dialog variant 2 and hides it after three seconds. Result code 3
        // shows variant 1, then after two seconds hides it and reloads the activity. Any other
        // code does nothing, including the platform's RESULT_OK (-1) and RESULT_CANCELED (0).
        switch (resultCode) {

            case 4:
                showPaymentDialog(2);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePaymentDialog();
                    }
                }, 3000);
                break;
            case 3:
                showPaymentDialog(1);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePaymentDialog();
                        reloadActivity();
                    }
                }, 2000);

                break;
        }
    }

    private void reloadActivity() {
        // The new copy starts with the same launch extras before this one finishes, so the
        // original tab index or deep_data is applied again.
        openActivity(BottomTabParentActivity.class, getIntent().getExtras());
        finish();
    }

    private void registerNotificationReceiver() {
        // Works like the question receiver: the action and the message extra must both be
        // challenge_app_notification.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
                new IntentFilter("challenge_app_notification"));
    }

    /**
     * Created together with the activity instance, so it already exists when onCreate registers
     * it.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message.equals("challenge_app_notification")) {
                updateNotificationIcon();
            }
        }
    };

    private void updateNotificationIcon() {
        mBottomNavTabs.getItem(3);
        // Updates the notification badge on the bar item at position 3, then requests a layout so
        // the change is drawn.
        CommonUtils.setNotificationUiForChallenge(this, 3, mBottomNavTabs);
        mBottomNavTabs.requestLayout();
    }


    /**
     * Returns null when the challenge fragment is not the one in the container.
     */
    public ArrayList<TestStatsModel> getTestStatsArray() {
        FragmentChallenge fragmentChallenge = getChallengeFragment();
        if (fragmentChallenge == null)
            return null;

        return fragmentChallenge.getTestStatsArray();

    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {

        // Only a missing or failed response is acted on, through the base class's common error
        // handling; successful data is not used here.
        if (data == null || !data.isSucceeded()) {
            handleCommonErrors(data);
            return;
        }

    }


    public void startTestFromChallenge(String id) {
        // Does nothing when the challenge fragment is not the one in the container.
        FragmentChallenge fragmentChallenge = getChallengeFragment();
        if (fragmentChallenge == null)
            return;
        fragmentChallenge.startTestFromChallenge(id);
        Fragment fragment = new Fragment();

    }

    @Override
    public void sendInternalPageView() {

    }

    private void syncChapterUnlockCount() {
        // The request is tagged UNLOCK_CHAPTER_COUNT_TAG and this activity is handed to the
        // manager. Nothing in onCreate waits for it before the screen is shown.
        ContentManager contentManager = new ContentManager(new ContentParser(), this);
        contentManager.getChapterUnlockCount("UNLOCK_CHAPTER_COUNT_TAG");
    }


    /**
     * Server errors and JSON parsing failures reported to this listener are ignored; only
     * onAPIResponse reacts to failures.
     */
    @Override
    public void onInternalServerError(String message, String requestTag) {

    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String requestTag) {

    }

}

/*
 * Builds and runs a dashboard screen: a six-column grid RecyclerView whose rows are rebuilt from
 * fields, plus a toolbar and a navigation drawer that lists the user's courses. The parent
 * activity's mode callbacks drive setup. switchToOnlineMode binds views, loads courses and
 * subjects, resets paging, and starts the popular-videos request, whose response always chains
 * into the first page of popular questions. switchToOfflineMode builds the same grid without those
 * requests, the scroll listener or push handling. Every manager reports back to this fragment, and
 * onAPIResponse dispatches on the response code string, either rebuilding all rows through
 * setAdapter or updating the adapter in place. Failures go to handleResponseWhenDataNotFound or
 * handleFailure, which reset the paging flags, spinners and offset.
 */
package com.quavodor.school.modules.dashboard.controller.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.data.PushNotificationData;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.utils.SharedPrefUtils;
import com.quavodor.school.modules.ana.controller.activities.AnAPostActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.dashboard.controller.DashboardAdapter;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;
import com.quavodor.school.modules.dashboard.model.data.AITSJeeCard;
import com.quavodor.school.modules.dashboard.model.data.AITSNeetCard;
import com.quavodor.school.modules.dashboard.model.data.BoardExamPrepCard;
import com.quavodor.school.modules.dashboard.model.data.CTPCard;
import com.quavodor.school.modules.dashboard.model.data.ChapterDataForDashboard;
import com.quavodor.school.modules.dashboard.model.data.DailyDoseTestData;
import com.quavodor.school.modules.dashboard.model.data.DashboardItem;
import com.quavodor.school.modules.dashboard.model.data.DashboardTopHeaderData;
import com.quavodor.school.modules.dashboard.model.data.DashboardTopHeaderItem;
import com.quavodor.school.modules.dashboard.model.data.ExamCard;
import com.quavodor.school.modules.dashboard.model.data.OlympiadCardData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesUserFilterData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuestionHeader;
import com.quavodor.school.modules.dashboard.model.data.PopularVideoHeader;
import com.quavodor.school.modules.dashboard.model.data.RecentStudiedData;
import com.quavodor.school.modules.dashboard.model.data.RecentlyStudiedHeader;
import com.quavodor.school.modules.dashboard.model.data.ServerTimeData;
import com.quavodor.school.modules.dashboard.model.data.SubjectsHeader;
import com.quavodor.school.modules.dashboard.model.data.UpcomingClassData;
import com.quavodor.school.modules.dashboard.model.data.UpgradeCourse;
import com.quavodor.school.modules.dashboard.model.manager.DashboardManager;
import com.quavodor.school.modules.dashboard.model.manager.PushNotificationDataTrafficHandler;
import com.quavodor.school.modules.dashboard.model.parser.DashboardParser;
import com.quavodor.school.modules.nuu_mobile.model.data.NuuOfferCardData;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.school.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.school.modules.search.controller.AppSearchActivity;
import com.quavodor.school.modules.user.model.data.PushNotificationStatus;
import com.quavodor.school.modules.user.model.manager.PushNotificationManager;
import com.quavodor.school.modules.user.model.parser.PushNotificationParser;
import com.quavodor.school.utils.CommonUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * One instance listens for drawer selections, every API response and both kinds of mode switch.
 * The managers' callbacks are told apart only by the response code string each request was given.
 */
public class DashboardFragment extends Fragment implements NavigationView.OnNavigationItemSelectedListener, OnAPIResponseListener, ProfileFragment.OfflineModeListener, BottomTabParentActivity.AppModeListener {


    public static final int RECENT_STUDIED_LIMIT = 5;
    /**
     * Shared instance handed out by getInstance. setInstance clears it, so the next getInstance
     * call creates a new fragment.
     */
    private static DashboardFragment dashboardFragment;
    private ProgressBar mProgressBarRv;
    private TextView mSpinnerTv;
    private AccountManager accountManager;
    private ImageView mIconSearchIv;
    private RecyclerView mDashboardRv;
    private Button askFabButton;
    private RelativeLayout mProgressBarRl;
    private ProgressBar mProgressBarPopQues;
    private TextView mGoToTopTv;
    private Toolbar mToolbar;
    /**
     * Rows shown by the grid. setAdapter clears and refills this same list and passes it to each
     * new adapter, and refreshTopHeader swaps its first element in place.
     */
    ArrayList<DashboardItem> dashboardItemArrayList = new ArrayList<>();
    private DashboardAdapter mDashboardAdapter;
    /**
     * Course selected in the drawer, passed to every new adapter. It stays null when
     * getDefaultCourseId finds no matching course.
     */
    private CourseData courseData;
    /**
     * Subject rows, taken from the application's subject list on setup and on course change.
     * setAdapter replaces null with an empty list before using it.
     */
    private ArrayList<SubjectData> mSubjectsList = new ArrayList<>();
    /**
     * Course id stored by fetchTimeFromServer and read later by fetchUpComingClasses, after the
     * server time response arrives.
     */
    private String mCourseId;
    /**
     * Courses keyed by integer course id, reloaded by getDefaultCourseId. Drawer menu ids, tag
     * checks and daily dose course ids all come from this map.
     */
    HashMap<Integer, CourseData> courseDataHashMap = new HashMap<>();
    DrawerLayout drawer;
    NavigationView navigationView;
    /**
     * Total question count reported by the server, not the number loaded so far. isDataDownloadReq
     * compares against it to decide whether more pages remain.
     */
    private int mQuesTotalCount;
    /**
     * Page size for popular questions. mOffSet advances by this amount per scroll-triggered page
     * and steps back by it when a paginated request fails.
     */
    private int limit = 10;
    private int mOffSet = 0;
    /**
     * The popular videos list holds grid rows after the first two shuffled videos. The
     * video-of-the-day list holds those first two, shown in the top header. Both lists are
     * replaced on each popular_videos response that has data.
     */
    private List<VideoDataStudyMaterial> mPopularVideosList = new ArrayList<>();
    private List<VideoDataStudyMaterial> mVideoOfTheDayList = new ArrayList<>();
    /**
     * Set before a question page request and cleared on every popular_questions outcome. While it
     * is set, isDataDownloadReq refuses another page.
     */
    private boolean mIsDataDownloading = false;
    /**
     * Distinguishes a scroll-triggered page from the first load. It chooses the adapter update
     * flag and decides whether a failure rolls mOffSet back.
     */
    private boolean mIsFromPagination = false;
    /**
     * All question pages received so far, appended page by page. setAdapter places them after the
     * question header. An online switch empties it, and so does a failure handled by
     * handleFailure.
     */
    private List<PopularQuesUserFilterData> mTotalQuesList = new ArrayList<>();
    private int mTotalDataCount;
    /**
     * Number of fetched videos kept, capped at 6. It includes the two moved to the header, and it
     * feeds the page-count check in isDataDownloadReq.
     */
    private int mVideoListSize = 0;
    private int mHeaderCount = 0;
    /**
     * Upcoming classes from the last upcoming_class response. getTopHeaderData adds them to the
     * header, and chapter thumbnails are written into these same objects.
     */
    private List<UpcomingClassData> mUpcomingClassList = new ArrayList<>();
    /**
     * Set by setTestPrepCard for the current course. When true, setAdapter adds an ExamCard after
     * the subject rows.
     */
    private boolean mIsToShowEntranceExamView = false;
    /**
     * -1 means no qualifying course has been resolved. Once another value is stored, later calls
     * reuse it and skip the purchase lookup. The fallback test requests in
     * handleResponseWhenDataNotFound also use it.
     */
    int processedDailyDoesId = -1;

    /**
     * Creates the instance lazily on first call and returns the same object until setInstance
     * resets the field.
     */
    public static DashboardFragment getInstance() {
        if (dashboardFragment == null) {
            dashboardFragment = new DashboardFragment();
        }
        return dashboardFragment;
    }

    public static void setInstance() {
        dashboardFragment = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        if (context instanceof BottomTabParentActivity) {
            ((BottomTabParentActivity) context).setAppModeListener(this);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container. setUpToolbar runs here and casts the host to BottomTabParentActivity.
        View view = inflater.inflate(R.layout.m_dashboard_fragment, null, false);
        setUpToolbar(view);
        return view;
    }

    /**
     * Requests today's test for the resolved course, and the answer arrives as
     * GET_TODAY_DAILY_DOSE. setUpData calls this twice, once directly and once after the server
     * time sync, so the lookup is retried if the first pass found nothing.
     */
    private void getDailyDoseTestDataFromServer() {
        if (processedDailyDoesId == -1) {
            List<Integer> idList = getDailyDoesCourseIds();
            PurchaseManager purchaseManager = new PurchaseManager();
            // The returned value is compared with -1 below. A -1 result leaves the test
            // unrequested and lets the next call repeat the lookup.
            processedDailyDoesId = purchaseManager.isUserPaidForDailyDose(idList);
        }
        if (processedDailyDoesId != -1) {
            new TestManager(new TestParser(), this).getTodaysTest("GET_TODAY_DAILY_DOSE",processedDailyDoesId,"17");
        }
    }

    /**
     * Collects the ids of courses whose tag string contains any of three markers. Ids that fail to
     * parse become 0. The result is empty when the map is null or no course matches.
     */
    private List<Integer> getDailyDoesCourseIds(){
        List<Integer> idList = new ArrayList<>();
        if (courseDataHashMap != null) {
            List<CourseData> dataList = new ArrayList<>(courseDataHashMap.values());
            for (CourseData data:dataList) {
                if (data.getCourseTags().contains("#34#") ||
                        data.getCourseTags().contains("#35#") ||
                        data.getCourseTags().contains("#36#")) {
                    idList.add(Utils.parseInt(data.getCourseId(), 0));
                }
            }
        }
        return idList;
    }
    @Override
    public void onStart() {
        // Reports the screen view to the analytics SDK and asks the parent to recolour the status
        // bar. The cast assumes the host is BottomTabParentActivity.
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Dashboard");
        BottomTabParentActivity activity = (BottomTabParentActivity) getActivity();
        activity.setStatusBarColor();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Asks the parent activity to apply the current user mode. This fragment's row and data
        // setup lives in the mode-switch callbacks, not in the lifecycle methods.
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof BottomTabParentActivity) {
            ((BottomTabParentActivity) activity).switchUserMode();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).setColorForStatusBar(getResources().getColor(R.color.transparent_status_bar));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Refreshes the recently studied block each time the fragment resumes. Before the first
        // adapter exists this does nothing.
        super.onResume();
        refreshRecentlyStudied();
    }

    private void refreshRecentlyStudied() {
        if (mDashboardAdapter != null)
            mDashboardAdapter.refreshRecentStudied();
    }

    /**
     * Consumes a push payload from the host intent once. It opens the target screen with the
     * current subject list, then clears the extra. Without the payload the method returns
     * immediately.
     */
    private void handlePushNotification() {
        FragmentActivity activity = getActivity();
        PushNotificationDataTrafficHandler dtHandler = new PushNotificationDataTrafficHandler();
        Bundle extras = activity.getIntent().getExtras();
        if (extras == null || extras.getSerializable("push_data") == null) {
            return;
        }
        dtHandler.startIntentWithPushData(activity,
                (PushNotificationData) extras.getSerializable("push_data"), mSubjectsList);
        // Intent.getExtras returns a copy, so the cleared value must be written back with
        // putExtras. Otherwise the same payload would be handled again on the next online switch.
        extras.putSerializable("push_data", null);
        activity.getIntent().putExtras(extras);

    }

    /**
     * Requests the user's push setting. The GET_PUSH_NOTIFICATION_STATUS response stores 1 or 0 in
     * the profile.
     */
    private void getPushNotificationStatus() {
        PushNotificationManager mPushNotificationManager = new PushNotificationManager(
                new PushNotificationParser(), this);
        mPushNotificationManager.getPushNotificationStatus("GET_PUSH_NOTIFICATION_STATUS",
                QuavodorApplication.getInstance().getNewProfileData().getUserId() + "", getActivity().getPackageName());
    }

    /**
     * Asks the quick link manager for up to 5 recent entries. It returns null, not an empty list,
     * when the manager returns null, and setAdapter checks for both.
     */
    private ArrayList<QuickLinkData> getRecentStudied() {
        List<QuickLinkData> quickLinkDataList = new QuickLinkManager().getRecentStudied(5L);
        if (quickLinkDataList != null) {
            return (ArrayList<QuickLinkData>) quickLinkDataList;
        }
        return null;
    }

    /**
     * Rebuilds and notifies only position 0, so other rows are not rebound. It does nothing when
     * detached or when the adapter has no rows yet, since there is no header to replace.
     */
    public void refreshTopHeader() {
        if (mDashboardAdapter != null && mDashboardAdapter.getItemCount() > 0 && getActivity() != null) {
            dashboardItemArrayList.remove(0);
            dashboardItemArrayList.add(0, getTopHeaderData());
            mDashboardAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Header order is: daily dose test, upcoming classes, then the board prep and both AITS cards
     * (only when no daily dose test is set), then CTP and Olympiad cards when purchased, then the
     * videos of the day. For example, a daily dose test, a CTP purchase and two day videos give
     * [test, CTP, video, video].
     */
    private DashboardTopHeaderData getTopHeaderData() {
        DashboardTopHeaderData topHeaderData = new DashboardTopHeaderData();
        ArrayList<DashboardTopHeaderItem> dashboardTopHeaderItemArrayList = new ArrayList<>();
        if (((BottomTabParentActivity)getActivity()).getDailyDoseTestData() != null )dashboardTopHeaderItemArrayList.add(((BottomTabParentActivity)getActivity()).getDailyDoseTestData());
        if (mUpcomingClassList != null && mUpcomingClassList.size() > 0) {

            dashboardTopHeaderItemArrayList.addAll(mUpcomingClassList);
        }
        if (new PurchaseManager().hasBoardExamPrepProduct() && ((BottomTabParentActivity)getActivity()).getDailyDoseTestData() == null ) {
            dashboardTopHeaderItemArrayList.add(new BoardExamPrepCard());
        }
        if (new PurchaseManager().hasAitsJeeProduct() && ((BottomTabParentActivity)getActivity()).getDailyDoseTestData() == null ) {
            dashboardTopHeaderItemArrayList.add(new AITSJeeCard());
        }
        if (new PurchaseManager().hasAitsNeetProduct() && ((BottomTabParentActivity)getActivity()).getDailyDoseTestData() == null ) {
            dashboardTopHeaderItemArrayList.add(new AITSNeetCard());
        }
        if (new PurchaseManager().hasCTPProduct()) {
            dashboardTopHeaderItemArrayList.add(new CTPCard());
        }
        if (new PurchaseManager().hasOlympiadProduct()) {
            dashboardTopHeaderItemArrayList.add(new OlympiadCardData());
        }
        if (mVideoOfTheDayList != null && mVideoOfTheDayList.size() > 0) {
            dashboardTopHeaderItemArrayList.addAll(mVideoOfTheDayList);
        }
        topHeaderData.setDashboardTopHeaderItemArrayList(dashboardTopHeaderItemArrayList);
        return topHeaderData;
    }


    /**
     * Rebuilds the whole row list from fields and installs a new adapter on every call while attached. Row order
     * is: top header, upgrade or offer card, recently studied block, subjects, exam card, popular
     * videos block, popular questions block. The top header must stay at index 0 for
     * refreshTopHeader.
     */
    private void setAdapter() {
        // Returns when detached, because the adapter is built with the activity context.
        if (getActivity() == null) {
            return;
        }
        if (mSubjectsList == null) {
            mSubjectsList = new ArrayList<>();
        }
        dashboardItemArrayList.clear();
        dashboardItemArrayList.add(getTopHeaderData());

        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // Subscription status 1 can show the upgrade card, but only if an upgradable product
        // exists and the alert preference allows it. Any other status shows the offer card when
        // the offer status is 1. At most one of the two is added.
        if (newProfileData.getSubscriptionStatus() == 1) {

            AccountManager mAccountManager = new AccountManager();
            if (mAccountManager.isUpgradableProductAvaialable() && SharedPrefUtils.isShowSubscriptionAlert()) {
                dashboardItemArrayList.add(new UpgradeCourse());
            }

        }else{
            if (newProfileData.getNuuOfferStatus() == 1){

                dashboardItemArrayList.add(new NuuOfferCardData());
            }
        }


        ArrayList<QuickLinkData> quickLinkDataArrayList = getRecentStudied();
        // The recently studied header, its block and a subjects header are added together only
        // when recent entries exist. Otherwise the subject rows follow with no header above them.
        if(quickLinkDataArrayList!=null&&quickLinkDataArrayList.size()>0) {
            dashboardItemArrayList.add(new RecentlyStudiedHeader());
            RecentStudiedData recentStudiedData = new RecentStudiedData();
            recentStudiedData.setQuickLinkDataArrayList(quickLinkDataArrayList);
            dashboardItemArrayList.add(recentStudiedData);
            dashboardItemArrayList.add(new SubjectsHeader());
        }
        dashboardItemArrayList.addAll(mSubjectsList);

        if (mIsToShowEntranceExamView) {
            dashboardItemArrayList.add(new ExamCard());
        }
        if (mPopularVideosList.size() > 0) {
            dashboardItemArrayList.add(new PopularVideoHeader());
            dashboardItemArrayList.addAll(mPopularVideosList);

        }
        if (mTotalQuesList.size() > 0) {
            dashboardItemArrayList.add(new PopularQuestionHeader());
            dashboardItemArrayList.addAll(mTotalQuesList);

        }
        // A fresh adapter replaces mDashboardAdapter on each call. Later in-place updates, such as
        // question pages and header refreshes, therefore go to the newest one.
        mDashboardAdapter = new DashboardAdapter(getActivity(), dashboardItemArrayList, courseData);
        mDashboardRv.setAdapter(mDashboardAdapter);
    }

    private void setOnClickListeners() {
        // Only the search icon is wired here. The ask button gets its listener in setFab.
        mIconSearchIv.setOnClickListener(mClickListener);
    }

    private void addRecyclerViewOnScrollListener(final GridLayoutManager gridLayoutManager) {
        // Each call adds another listener, which captures the given layout manager.
        mDashboardRv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls are checked. The last visible position is first visible
                // plus child count. For example, first 20 with 6 children gives 26, which equals
                // an item count of 26 when the final row is on screen.
                if (dy > 0) {
                    int visibleItemCount = gridLayoutManager.getChildCount();
                    int totalItemCount = gridLayoutManager.getItemCount();
                    int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

                    int lastVisibleItemPosition = visibleItemCount + firstVisibleItemPosition;
                    if (isDataDownloadReq(lastVisibleItemPosition, totalItemCount)) {
                        // Both flags are set before the request so that further scroll events
                        // cannot start a second page. The offset advances by limit before the
                        // fetch, giving 0, 10, 20 and so on. The flags are cleared when the
                        // popular_questions response, error or failure is handled.
                        mIsDataDownloading = true;
                        mIsFromPagination = true;
                        mProgressBarRl.setVisibility(View.VISIBLE);
                        mOffSet = mOffSet + limit;
                        fetchPopularQuestions();
                    }
                }

            }
        });
    }

    // Next page is needed once the end of the list is reached and not all items are loaded yet
    private boolean isDataDownloadReq(int lastVisibleItemPosition, int totalItemCount) {
        // Expected total is subjects + kept videos + question total + one header per non-empty
        // section. For example, 4 subjects, 6 videos and 40 questions give 4+6+40+2 = 52. With 26
        // rows shown, the end reached and nothing downloading, this returns true.
        boolean isReq = true;
        mHeaderCount = ((mVideoListSize != 0) ? 1 : 0) + (mQuesTotalCount != 0 ? 1 : 0);
        mTotalDataCount = mSubjectsList.size() + mVideoListSize + mQuesTotalCount + mHeaderCount;
        // With no adapter, no page is requested, whatever the scroll position.
        if (mDashboardAdapter != null) {
            if (lastVisibleItemPosition != totalItemCount || mIsDataDownloading || totalItemCount >= mTotalDataCount) {
                isReq = false;
            }
        } else
            isReq = false;
        return isReq;
    }

    /**
     * Ignores clicks when the host is not BottomTabParentActivity. Only the search icon id is
     * handled: it logs an event and opens search with navigation_from 0.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (!(activity instanceof BottomTabParentActivity))
                return;
            BottomTabParentActivity bActivity = (BottomTabParentActivity) activity;
            switch (v.getId()) {
                case R.id.searchIconIv:
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Bottom Navigation", "Search", "Search"), DashboardFragment.this.getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putInt("navigation_from", 0);
                    bActivity.openActivity(AppSearchActivity.class, bundle);
                    break;
            }
        }
    };

    /**
     * Returns before changing visibility when the view or profile data is null, leaving the button
     * as the layout set it. The click handler checks the activity captured here, then casts the
     * current one.
     */
    private void setFab(View view) {

        FragmentActivity mActivity = getActivity();
        if(view == null){
            return;
        }
        askFabButton = view.findViewById(R.id.askFabButton);
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        if(data == null){
            return;
        }
        askFabButton.setVisibility(View.VISIBLE);
        askFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActivity instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    activity.openActivity(AnAPostActivity.class);
                }
            }
        });

    }

    /**
     * Six columns allow 6, 3 or 2 spans per item: full width, two per row, or three per row.
     */
    int SPAN_COUNT = 6;


    /**
     * Returns -1 for any position outside the list, and the span lookup sends that to its default
     * full-width branch.
     */
    private int getDashboardItemType(int position) {

        try {
            return dashboardItemArrayList.get(position).getDashboardItemType();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private GridLayoutManager initializeLayoutManager() {
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        // Worked example: a SUBJECT row takes 6/3 = 2 spans, so three subjects share a row. A
        // POPULAR_VIDEOS row takes 6/2 = 3 spans, so two videos share a row. Every other type,
        // known or unknown, takes all 6 spans.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = SPAN_COUNT / 1;
                switch (getDashboardItemType(position)) {
                    case DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED_HEADER:
                    case DASHBOARD_ITEM_TYPE.SUBJECT_HEADER:
                    case DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS_HEADER:
                    case DASHBOARD_ITEM_TYPE.POPULAR_QUESTION_HEADER:
                        spanSize = SPAN_COUNT / 1;
                        break;

                    case DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED:
                        spanSize = SPAN_COUNT / 1;
                        break;

                    case DASHBOARD_ITEM_TYPE.SUBJECT:
                        spanSize = SPAN_COUNT / 3;
                        break;

                    case DASHBOARD_ITEM_TYPE.ENTRANCE_EXAMS:
                        spanSize = SPAN_COUNT / 1;
                        break;

                    case DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS:
                        spanSize = SPAN_COUNT / 2;
                        break;

                    case DASHBOARD_ITEM_TYPE.POPULAR_QUESTION:
                        spanSize = SPAN_COUNT / 1;
                        break;

                    default:
                        spanSize = SPAN_COUNT / 1;
                        break;

                }
                return spanSize;
            }
        });
        return gridLayoutManager;

    }

    /**
     * Rebinds view references from the given root and runs on every mode switch. setFab here also
     * sets the ask button's click listener again.
     */
    private void initializeUi(View view) {
        mDashboardRv = view.findViewById(R.id.rvDashboard);
        mProgressBarRl = view.findViewById(R.id.rlProgressBar);
        mProgressBarPopQues = view.findViewById(R.id.progressBarPopQues);
        CommonUtils.setProgressBarColor(getActivity(), mProgressBarPopQues);
        mGoToTopTv = view.findViewById(R.id.tvGoToTop);
        mProgressBarRv = view.findViewById(R.id.progressBarRv);
        mIconSearchIv = view.findViewById(R.id.searchIconIv);
        setFab(view);

        CommonUtils.setProgressBarColor(getActivity(), mProgressBarRv);
    }

    /**
     * Installs the fragment's toolbar as the host's support action bar, with the title and up
     * arrow hidden, then wires the drawer. It runs from onCreateView and again on each offline
     * switch.
     */
    private void setUpToolbar(View view) {
        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(Color.BLACK);
        mToolbar.setNavigationIcon(R.drawable.ic_dashboard_menu);
        BottomTabParentActivity parentActivity = (BottomTabParentActivity) getActivity();
        parentActivity.setSupportActionBar(mToolbar);
        ActionBar actionBar = parentActivity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        setUpNavigationView(view);
    }

    private void setUpNavigationView(View view) {
        drawer = view.findViewById(R.id.drawer_layout);
        // The toggle links the toolbar navigation icon to the drawer. syncState then matches the
        // icon to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = view.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every item except the about entry is treated as a course, because course menu item ids
        // are course ids. The drawer closes in every case, and returning true marks the item as
        // selected.
        if (item.getItemId() != R.id.nav_about) {
            handleCourseClicks(item);
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens the drawer once per install. The stored flag stops later calls, and a null drawer
     * skips the hint without setting the flag.
     */
    public void openDrawerForHint() {
        if (drawer != null && !com.quavodor.school.utils.SharedPrefUtils.isHintForNavigationDrawerShown()) {
            drawer.openDrawer(GravityCompat.START);
            com.quavodor.school.utils.SharedPrefUtils.setHintForNavigationDrawerShown(true);
        }
    }

    private void handleCourseClicks(@NonNull MenuItem item) {
        int id = item.getItemId();
        item.setChecked(true);
        // The menu id keys into courseDataHashMap. setTestPrepCard runs before any setAdapter call
        // so the exam card flag matches the new course.
        courseData = courseDataHashMap.get(id);
        mSpinnerTv.setText(courseData.getCourseName());
        setTestPrepCard(id);
        // Subjects are reloaded and rows rebuilt only when the chosen course differs from the
        // application's current course id. setApplicationSubjectData must run before the subject
        // list is read back.
        if(id != Utils.parseInt(QuavodorApplication.getInstance().getCourseId(), 0)) {
            accountManager.setApplicationSubjectData(id + "");
            mSubjectsList = (ArrayList<SubjectData>) QuavodorApplication.getInstance().getSubjectDataList();
            if (mDashboardAdapter != null) {
                setAdapter();
            }
        }
        // Server time, and through it upcoming classes, is requested on every course selection,
        // including reselecting the current course.
        fetchTimeFromServer(id + "");
        showHideFab();
    }

    private void setCoursesInNavigationViewMenu() {

        // getDefaultCourseId must run first, because it recreates accountManager and reloads the
        // course map used below.
        int defaultCourseId = getDefaultCourseId();
        mSpinnerTv = mToolbar.findViewById(R.id.tvSpinnerText);
        this.courseData = courseDataHashMap.get(defaultCourseId);
        if(courseData!=null) {
            mSpinnerTv.setText(courseData.getCourseName());
            setTestPrepCard(defaultCourseId);
            mSpinnerTv.setVisibility(View.VISIBLE);
            mSpinnerTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawer.openDrawer(GravityCompat.START);
                }
            });
            Set<Integer> keys = courseDataHashMap.keySet();
            Menu menu = navigationView.getMenu();
            MenuItem menuItem = menu.getItem(0);
            SubMenu subMenu = menuItem.getSubMenu();
            int counter = 0;
            // Clearing the group first means repeated calls replace the course entries instead of
            // duplicating them. Entries follow the map's key iteration order.
            subMenu.removeGroup(R.id.courseGroup);
            for (Integer courseId : keys) {
                CourseData data = courseDataHashMap.get(courseId);
                // Each item id is the parsed course id, so handleCourseClicks can look the course
                // up. An unparsable id becomes 0.
                subMenu.add(R.id.courseGroup, Utils.parseInt(data.getCourseId(), 0), counter, data.getCourseName());
                counter++;
            }
            // Makes the course group single-choice, so checking the default course below, or a
            // clicked one, unchecks the others.
            subMenu.setGroupCheckable(R.id.courseGroup, true, true);
            for (int i = 0; i < subMenu.size(); i++) {
                MenuItem item = subMenu.getItem(i);
                item.setIcon(R.drawable.ic_folder_black_24dp);
            }
            navigationView.setCheckedItem(defaultCourseId);
        } else {
            // With no course for the default id, only the spinner is hidden, and the course
            // submenu keeps its previous entries.
            mSpinnerTv.setVisibility(View.GONE);
        }
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null) {
            // The header shows the name and board–grade text only when profile data exists. The
            // about item's title is replaced with the app version on every call.
            TextView name = navigationView.getHeaderView(0).findViewById(R.id.tvName);
            name.setText(newProfileData.getFullName());
            TextView gradeTv = navigationView.getHeaderView(0).findViewById(R.id.tvClass);
            gradeTv.setText(newProfileData.getBoardName() + " - " + newProfileData.getGradeName());
        }
        navigationView.getMenu().findItem(R.id.nav_about).setTitle("Version " + Utils.getAppVersionName(getActivity()));
        openDrawerForHint();
    }

    /**
     * Resets the flag first, so switching to a course without the marker clears it. An id missing
     * from the map also leaves the flag false.
     */
    private void setTestPrepCard(int courseId) {
        mIsToShowEntranceExamView = false;
        if(courseDataHashMap.get(courseId) != null && courseDataHashMap.get(courseId).getCourseTags().contains("#22#")){
            mIsToShowEntranceExamView = true;
        }
    }

    /**
     * Recreates accountManager and replaces courseDataHashMap as side effects. It picks the
     * application's course when the map has it, otherwise the first course in key order whose tags
     * contain a marker, otherwise 0. The caller shows a course only if that key exists.
     */
    private int getDefaultCourseId() {
        int defaultCourseId = 0;
        accountManager = new AccountManager();
        courseDataHashMap = accountManager.getFilteredCourseIdList();
        String userCourseId = QuavodorApplication.getInstance().getCourseId();
        if (courseDataHashMap.containsKey(Utils.parseInt(userCourseId, 0))) {
            defaultCourseId = Utils.parseInt(userCourseId, 0);
        } else {
            Set<Integer> keys = courseDataHashMap.keySet();
            for (Integer id : keys) {
                CourseData data = courseDataHashMap.get(id);
                if (data.getCourseTags().contains("#21#")) {
                    defaultCourseId = Utils.parseInt(data.getCourseId(), 0);
                    break;
                }
            }
        }
        return defaultCourseId;
    }

    private void setUpData() {
        // Subjects are read from the application here, so setAdapter can place them even before
        // any network response.
        mSubjectsList = (ArrayList<SubjectData>) QuavodorApplication.getInstance().getSubjectDataList();
        getDailyDoseTestDataFromServer();
        // After the server time sync reports, the daily dose request is repeated. That second call
        // also retries the purchase lookup if the first found no course.
        ServerTimerHelper.getInstance().getCurrentTimeInMillis(new ServerTimerHelper.OnServerTimeSyncListener() {
            @Override
            public void onTimeSync(long currentTimeInMillis) {
                getDailyDoseTestDataFromServer();
            }
        });

    }

    /**
     * Stores the course id for the later upcoming-class request and starts the chain
     * get_server_time → upcoming_class → chapters_data_for_upcoming_sess. The chain starts only
     * when the course has a non-empty live subject id.
     */
    private void fetchTimeFromServer(String courseId) {
        BottomTabParentActivity bActivity = (BottomTabParentActivity) getActivity();
        mCourseId = courseId;
        String subjectId = accountManager.getLiveSubjectIdForCourseId(mCourseId);
        if (!subjectId.equals("")) {
            DashboardManager dashboardManager = new DashboardManager(new DashboardParser(), this);
            dashboardManager.getCurrentTimeFromServer("get_server_time");
        }
    }

    /**
     * Uses mCourseId from fetchTimeFromServer and the time value taken from the get_server_time
     * response.
     */
    private void fetchUpComingClasses(long timeInMillis) {
        DashboardManager dashboardManager = new DashboardManager(new DashboardParser(), this);
        String subjectId = accountManager.getLiveSubjectIdForCourseId(mCourseId);
        dashboardManager.fetchUpcomingClassesData(mCourseId, timeInMillis, subjectId, "upcoming_class");
    }

    private void fetchPopularVideos() {
        BottomTabParentActivity bActivity = (BottomTabParentActivity) getActivity();
        // Shows the full-list spinner. It is hidden when the chained popular_questions request
        // completes or fails, not when the videos arrive.
        bActivity.showProgressBar(mProgressBarRv);
        DashboardManager dashboardManager = new DashboardManager(new DashboardParser(), this);
        dashboardManager.fetchPopularVideosFromNw("popular_videos");
    }

    /**
     * Requests one page of limit questions starting at mOffSet. Callers set the offset first: 0 on
     * online switch, advanced by the scroll listener.
     */
    private void fetchPopularQuestions() {
        DashboardManager dashboardManager = new DashboardManager(new DashboardParser(), this);
        dashboardManager.fetchRecommemdedQues("0", "0", limit, mOffSet, "popular_questions");
    }

    private void fetchChaptersData(String chapterIdList) {
        DashboardManager dashboardManager = new DashboardManager(new DashboardParser(), this);
        dashboardManager.fetchChaptersData("chapters_data_for_upcoming_sess", chapterIdList);
    }

    @Override
    public void onAPIResponse(AppData appData, String responseCode) {
        // A successful AppData updates fields and rows by response code. An unsuccessful one goes
        // to handleResponseWhenDataNotFound. A null AppData is ignored.
        BottomTabParentActivity bActivity = (BottomTabParentActivity) getActivity();
        if (appData != null && appData.isSucceeded()) {
            switch (responseCode) {
                case "GET_PUSH_NOTIFICATION_STATUS": {
                    if (appData.getData() != null) {
                        // The profile stores 1 only for the string "1"; any other status becomes
                        // 0.
                        int value = ((PushNotificationStatus) appData.getData()).getPushNotificationStatus().equals("1") ? 1 : 0;
                        QuavodorApplication.getInstance().getNewProfileData().setPushNotificationChoice(value);

                    }
                    break;
                }
                case "popular_videos": {
                    // The first question page is requested whether or not video data came back, so
                    // questions always follow the video response.
                    if (appData.getData() == null) {
                        fetchPopularQuestions();
                        return;
                    }
                    fetchPopularQuestions();
                    List<VideoDataStudyMaterial> videosList = (List<VideoDataStudyMaterial>) appData.getData();
                    if (videosList != null && videosList.size() > 0) {
                        // After shuffling, at most 6 videos are used. For example, 10 videos give
                        // size 6: items 2–5 become grid rows with indexes 0–3, and items 0 and 1
                        // go to the header. With 1 or 2 videos, only the first becomes a grid row
                        // and the header gets none.
                        Collections.shuffle(videosList);
                        mPopularVideosList = new ArrayList<>();
                        mVideoOfTheDayList = new ArrayList<>();
                        if (videosList.size() > 6) {
                            mVideoListSize = 6;
                        } else {
                            mVideoListSize = videosList.size();
                        }
                        if (mVideoListSize != 0) {
                            if (mVideoListSize > 2) {
                                for (int i = 2; i < mVideoListSize; i++) {
                                    videosList.get(i).setIndex(i - 2);
                                    mPopularVideosList.add(videosList.get(i));
                                }
                                mVideoOfTheDayList.add(videosList.get(0));
                                mVideoOfTheDayList.add(videosList.get(1));
                            } else {
                                videosList.get(0).setIndex(0);
                                mPopularVideosList.add(videosList.get(0));
                            }

                            // Rows are rebuilt only when at least one video was kept. An empty
                            // list leaves the previous rows and video lists untouched.
                            setAdapter();
                        }
                    }
                    break;
                }

                case "popular_questions": {
                    if (appData.getData() == null) {
                        // With no data, the spinners are hidden and the paging flags cleared, so
                        // scrolling can request again. mOffSet keeps its advanced value.
                        mProgressBarRl.setVisibility(View.GONE);
                        if (bActivity != null)
                            bActivity.hideProgressBar(mProgressBarRv);
                        mIsDataDownloading = false;
                        mIsFromPagination = false;
                        return;
                    }
                    mProgressBarRl.setVisibility(View.GONE);
                    PopularQuesData popularQuesData = (PopularQuesData) appData.getData();
                    List<PopularQuesUserFilterData> list = popularQuesData.getQuesUserFilterDataList();
                    if (bActivity != null)
                        bActivity.hideProgressBar(mProgressBarRv);
                    if (list != null && list.size() > 0) {
                        // Sorting uses the items' natural ordering and applies within this page
                        // only, before the page is appended to the running list.
                        Collections.sort(list);
                        mTotalQuesList.addAll(list);
                        // The total is refreshed from every page, so isDataDownloadReq always uses
                        // the server's latest count.
                        mQuesTotalCount = popularQuesData.getTotalNoOfQuestions();

                        // The first load and paginated loads pass different flags to the adapter.
                        // The pagination flags are reset once the page is handled.
                        if (mDashboardAdapter != null && !mIsFromPagination) {
                            mDashboardAdapter.updatePopQuesDataList(list, true);

                        } else if (mDashboardAdapter != null) {
                            mDashboardAdapter.updatePopQuesDataList(list, false);
                            mIsDataDownloading = false;
                            mIsFromPagination = false;
                        }
                    }
                    // Flags are cleared on every successful response, including an empty or null
                    // page list.
                    mIsDataDownloading = false;
                    mIsFromPagination = false;
                    break;
                }

                case "get_server_time": {
                    if (appData.getData() == null) {
                        return;
                    }
                    // The server time is passed straight into the upcoming-class request. A null
                    // payload ends the chain here.
                    fetchUpComingClasses(((ServerTimeData) appData.getData()).getTimeInseconds());
                    break;
                }

                case "upcoming_class": {
                    if (appData.getData() == null) {
                        return;
                    }
                    // Replaces the stored classes, then rebuilds rows and requests chapter
                    // thumbnails when any classes exist.
                    mUpcomingClassList = (List<UpcomingClassData>) appData.getData();
                    showVideoOfDayOrUpcomingSess();
                    break;
                }

                case "chapters_data_for_upcoming_sess": {
                    if (appData.getData() == null) {
                        return;
                    }
                    List<ChapterDataForDashboard> chapterDataForDashboard = (List<ChapterDataForDashboard>) appData.getData();
                    setImageUrlForUpcomingClasses(chapterDataForDashboard);
                    break;
                }
                case "GET_TODAY_DAILY_DOSE":
                case "GET_TODAY_AITS_TEST":
                case "GET_TODAYS_PRE_BOARD_TEST": {
                    // The AppData itself is the test object. It is stored on the host, where
                    // getTopHeaderData reads it, and then only the header row is refreshed.
                    DailyDoseTestData dailyDoseTestData = (DailyDoseTestData) appData;
                    if (getActivity() != null && getActivity() instanceof BottomTabParentActivity) {
                        ((BottomTabParentActivity)getActivity()).setDailyDoseTestData(dailyDoseTestData);
                    }
                    refreshTopHeader();
                }
            }
        } else if (appData != null && !appData.isSucceeded()) {
            handleResponseWhenDataNotFound(responseCode, appData);
        }
    }

    /**
     * With no upcoming classes this does nothing, so rows are not rebuilt. Otherwise the rows are
     * rebuilt first, and thumbnails are requested only when at least one class has a chapter id.
     */
    private void showVideoOfDayOrUpcomingSess() {
        if (mUpcomingClassList != null && mUpcomingClassList.size() > 0) {

            setAdapter();

            String chapterIdList = getCommaSeparatedChapterIds();
            if (!TextUtils.isEmpty(chapterIdList))
                fetchChaptersData(chapterIdList);
        }
    }

    /**
     * For each class, the first chapter with an equal id sets its thumbnail to that image url, or
     * to the "DefaultImage" marker when the url is empty. Unmatched classes keep their thumbnail.
     * No adapter notification is made here; the changed objects are the ones setAdapter put in the
     * header.
     */
    private void setImageUrlForUpcomingClasses(List<ChapterDataForDashboard> chapterDataList) {
        for (int i = 0; i < mUpcomingClassList.size(); i++) {
            for (int j = 0; j < chapterDataList.size(); j++) {
                if (mUpcomingClassList.get(i).getChapterId().equals(chapterDataList.get(j).getChapterId())) {
                    if (!TextUtils.isEmpty(chapterDataList.get(j).getImgUrl())) {
                        mUpcomingClassList.get(i).setThumbNailImgUrl(chapterDataList.get(j).getImgUrl());
                    } else {
                        mUpcomingClassList.get(i).setThumbNailImgUrl("DefaultImage");
                    }
                    break;
                }
            }
        }
    }


    /**
     * Builds the id list and marks classes without a chapter id in the same pass. For example, ids
     * "12", "" and "40" give "12,40", and the middle class gets "DefaultImage" at once.
     */
    private String getCommaSeparatedChapterIds() {
        String chapterIdList = "";
        UpcomingClassData upcomingClassData;
        for (int i = 0; i < mUpcomingClassList.size(); i++) {
            upcomingClassData = mUpcomingClassList.get(i);
            if (!TextUtils.isEmpty(upcomingClassData.getChapterId())) {
                if (!TextUtils.isEmpty(chapterIdList)) {
                    chapterIdList = chapterIdList + ",";
                }
                chapterIdList = chapterIdList + upcomingClassData.getChapterId();
            } else {
                upcomingClassData.setThumbNailImgUrl("DefaultImage");
            }
        }
        return chapterIdList;
    }

    /**
     * Maps the response code to a screen, then acts. A video failure clears videos and still loads
     * questions, a question failure rolls back a failed page and clears the paging flags and
     * spinners, and a daily dose failure may request a fallback test.
     */
    private void handleResponseWhenDataNotFound(String responseCode, AppData appData) {
        String errorMessage = appData.getErrorMessage();
        int errorCode = appData.getErrorCode();
        // Codes not listed keep -1, and no branch below handles -1. The push status and the
        // fallback test codes therefore get no handling here.
        int screen = -1;
        switch (responseCode) {
            case "popular_videos":
                screen = 0;
                break;

            case "popular_questions":
                screen = 1;
                break;

            case "get_server_time":
                screen = 2;
                break;

            case "upcoming_class":
                screen = 3;
                break;

            case "chapters_data_for_upcoming_sess":
                screen = 4;
                break;
            case "GET_TODAY_DAILY_DOSE":
                screen = 5;
                break;
        }

        switch (screen) {
            case 0:
                mPopularVideosList = new ArrayList<>();
                fetchPopularQuestions();
                break;

            case 1:
                // Stepping back means the next scroll-triggered request asks for the same page
                // again. Already loaded questions are kept in this path.
                if (mIsFromPagination)
                    mOffSet = mOffSet - limit;
                if (mProgressBarRl != null)
                    mProgressBarRl.setVisibility(View.GONE);
                BottomTabParentActivity bActivity = (BottomTabParentActivity) getActivity();
                if (mProgressBarRv != null && bActivity != null)
                    bActivity.hideProgressBar(mProgressBarRv);
                mIsDataDownloading = false;
                mIsFromPagination = false;
                break;

            case 2:
                break;

            case 3:
                break;

            case 4:
                break;
            case 5:
               // The cast works because the test managers' error responses are the test data
               // objects themselves.
               DailyDoseTestData dailyDoseTestData = (DailyDoseTestData) appData;
                // No daily dose test available: fall back to the pre-board or AITS test
                if(dailyDoseTestData.getErrorCode() == 2585){
                    // Grade id 10 asks for the pre-board test and other grades ask for the AITS
                    // test, both for the already resolved course id. Their own failures map to no
                    // screen, so no further fallback follows.
                    if (QuavodorApplication.getInstance().getNewProfileData().getGradeId() == 10){
                        new TestManager( new TestParser(),this).getTodaysTest("GET_TODAYS_PRE_BOARD_TEST",
                                processedDailyDoesId,"10");
                    } else {
                        new TestManager( new TestParser(),this).getTodaysTest("GET_TODAY_AITS_TEST",
                                processedDailyDoesId,"2");
                    }

                }
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String responseCode) {
        // Server errors and parse exceptions share one handler, and only the two content requests
        // get specific recovery.
        handleFailure(responseCode);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String responseCode) {
        handleFailure(responseCode);
    }

    /**
     * Unlike handleResponseWhenDataNotFound, a question failure here also empties mTotalQuesList.
     * The paging flags are cleared for every response code, including unmapped ones.
     */
    private void handleFailure(String responseCode) {
        int screen = -1;
        switch (responseCode) {
            case "popular_videos":
                screen = 0;
                break;

            case "popular_questions":
                screen = 1;
                break;

        }
        switch (screen) {
            case 0:
                mPopularVideosList = new ArrayList<>();
                fetchPopularQuestions();
                break;

            case 1:
                if (mIsFromPagination)
                    mOffSet = mOffSet - limit;
                mTotalQuesList = new ArrayList<>();
                if (mProgressBarRl != null)
                    mProgressBarRl.setVisibility(View.GONE);
                break;
        }
        BottomTabParentActivity bActivity = (BottomTabParentActivity) getActivity();
        // The flag is read before it is reset below. A failed page never showed the full-list
        // spinner, only the bottom progress bar hidden above.
        if (!mIsFromPagination)
            if (mProgressBarRv != null && bActivity != null)
                bActivity.hideProgressBar(mProgressBarRv);
        mIsFromPagination = false;
        mIsDataDownloading = false;

    }

    /**
     * Shows the ask button unless the switch-mode preference is set. askFabButton must already be
     * bound by setFab.
     */
    private void showHideFab() {
        if(!com.quavodor.school.utils.SharedPrefUtils.getSwitchMode()) {
            askFabButton.setVisibility(View.VISIBLE);
        }else{
            askFabButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOfflineMode() {
        switchToOfflineMode();
    }

    @Override
    public void setOnlineMode() {
        switchToOnlineMode();
    }

    @Override
    public void switchToOfflineMode() {
        // Order matters here. setUpToolbar binds mToolbar and navigationView before the course
        // menu is filled, and the layout manager must be set before setAdapter. No video, question
        // or scroll-paging requests are made in this mode.
        View view = getView();
        initializeUi(view);
        setUpToolbar(view);
        setCoursesInNavigationViewMenu();
        setUpData();
        GridLayoutManager gridLayoutManager = initializeLayoutManager();
        setLayoutManager(gridLayoutManager);
        setAdapter();
        mToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.offline_color_theme));
        mIconSearchIv.setVisibility(View.GONE);
        // This runs after setLayoutManager, which enables nested scrolling, so offline mode ends
        // with it disabled.
        mDashboardRv.setNestedScrollingEnabled(false);
        if(mSpinnerTv!=null){
            mSpinnerTv.setTextColor(Color.WHITE);
            mSpinnerTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dashboard_arrow_down_white_24dp, 0);
        }
    }

    @Override
    public void switchToOnlineMode() {
        // The toolbar is not set up again here; it relies on the one from onCreateView. Courses
        // load before setUpData, because the daily dose lookup reads courseDataHashMap.
        View view = getView();
        initializeUi(view);
        setCoursesInNavigationViewMenu();
        setUpData();
        // Paging is reset before the video request, because its response starts the first question
        // page at mOffSet.
        mOffSet = 0;
        mTotalQuesList = new ArrayList<>();
        fetchPopularVideos();
        getPushNotificationStatus();
        GridLayoutManager gridLayoutManager = initializeLayoutManager();
        setLayoutManager(gridLayoutManager);
        // Rows are shown at once from subjects and local data. The video and question responses
        // rebuild or extend them later.
        setAdapter();
        setFab(getView());
        addRecyclerViewOnScrollListener(gridLayoutManager);
        setOnClickListeners();
        // Runs after setUpData, so the push handler receives the freshly loaded subject list.
        handlePushNotification();
        if(mSpinnerTv!=null){
            mSpinnerTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_secondary));
            mSpinnerTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_arrow_gray, 0);
        }
    }

    private void setLayoutManager(GridLayoutManager gridLayoutManager) {
        // Re-enables nested scrolling and fixed size on each call. Offline mode turns nested
        // scrolling off again afterwards.
        mDashboardRv.setNestedScrollingEnabled(true);
        mDashboardRv.setHasFixedSize(true);
        mDashboardRv.setLayoutManager(gridLayoutManager);
    }

    /**
     * No action for this callback. Mode changes reach this fragment through switchToOfflineMode
     * and switchToOnlineMode.
     */
    @Override
    public void onClickSwitchMode(boolean isToSwitchToOfflineMode) {
    }
}

/*
 * Shows a subject's or chapter's online tuition classes in a list with past and upcoming tabs,
 * built from a chain of asynchronous requests. Creating the view starts the chain: a tuition
 * status request settles the course id, then session data is fetched for course and subject,
 * chapter cover images for the sessions' distinct chapters, and test stats for each session's
 * first test. Each reply reaches onAPIResponse, which routes it by request tag to the next step.
 * The past and upcoming lists are shared fields split out of the tuition manager's sessions and
 * feed the adapter. A local broadcast about a finished or paused test sets a refresh flag so the
 * next session reply reloads the list.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.adapters.OnlineTuitionRecyclerViewAdapter;
import com.quavodor.school.modules.content.model.data.ChapterDetails;
import com.quavodor.school.modules.content.widgets.HeaderDecoration;
import com.quavodor.school.modules.content.widgets.VerticalSpaceItemDecoration;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.model.TestStatsData;
import com.quavodor.school.modules.onlinetution.model.data.SessionData;
import com.quavodor.school.modules.onlinetution.model.data.TestDetailData;
import com.quavodor.school.modules.onlinetution.model.manager.TutionManager;
import com.quavodor.school.modules.onlinetution.model.parser.TutionParser;
import com.quavodor.school.modules.user.model.data.OnlineTutionData;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * The fragment is its own API listener and its own tab listener, so every request reply and every
 * tab change lands back in this class.
 */
public class FragmentOnlineTuition extends Fragment implements OnAPIResponseListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Host activity, which onAttach requires to implement the interface; it is handed to the
     * adapter and cleared in onDetach.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Set only by initData when the host is not the subject detail screen; with a non-zero chapter
     * id it makes setSessionTabData keep just that chapter's sessions.
     */
    private boolean isChapter;
    private int mChapterId;
    /**
     * Raised by the test broadcast; while true, the next session reply goes through
     * reloadFragmentList instead of rebuilding the tabs, and is then lowered.
     */
    private boolean refreshSessionData;

    /**
     * Root view kept from onCreateView for the progress bar; it stays null until the view is
     * inflated, which showProgress checks.
     */
    private View view;

    /**
     * True when the account has paid for this course and subject, which opens the list on the
     * upcoming tab; the test broadcast resets it to false.
     */
    boolean selectUpcoming=false;
    /**
     * Raw session list from the last session reply; the id strings for the image and stats
     * requests are built from it, not from the filtered tab lists.
     */
    List<SessionData> mSessionDataList;

    private List<SessionData> upcomingSessionList;
    private List<SessionData> freeSessionList;
    /**
     * Starts from the application's course id in onCreateView and may be replaced by a matching
     * entry in the tuition status reply; used in the session request and given to the adapter.
     */
    private int mCurrentCourseId=0;
    private int mSubjectId;

    public FragmentOnlineTuition() {
    }

    /**
     * The argument bundle is empty, so all setup state comes from the host activity and the
     * application.
     */
    public static FragmentOnlineTuition newInstance() {
        FragmentOnlineTuition learning = new FragmentOnlineTuition();
        Bundle args = new Bundle();
        learning.setArguments(args);
        return learning;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.online_tuition_fragment_item_list, container, false);
        this.view = view;
        // Must be parsed before initDataAndViews, because the paid check there builds its key from
        // this id.
        mCurrentCourseId = Integer.parseInt(QuavodorApplication.getInstance().getCourseId());
        initDataAndViews(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // set analytics
            if (getActivity() instanceof ActivitySubjectDetail) {
                WebEngage.get().analytics().screenNavigated("Subject_Online_Tuitions");

                InternalTrackingManager.getInstance().sendInternalTracking
                        (InternalTrackingManager.getInstance().getPageViewTrackingInstance
                                ("subject_online_tuition_listing"));

            }
            else if (getActivity() instanceof ChapterFeaturesActivity) {
                WebEngage.get().analytics().screenNavigated("Chapter_Online_Tuitions");

                //internal tracking
                InternalTrackingManager.getInstance().sendInternalTracking
                        (InternalTrackingManager.getInstance().getPageViewTrackingInstance
                                ("chapter_online_tuition_listing"));
            }
        }
    }

    private void initDataAndViews(View v) {
        // Order matters: the subject id must be known before the paid check, and the progress bar
        // must exist before the first request shows it.
        getSubjectId();
        registerReceiver();
        setListViewSpacing(view);
        setViewListeners(v);
        setUpcomingSelectedForPaidUser(v);
        CommonUtils.setProgressBarColor(getActivity(),(ProgressBar)v.findViewById(R.id.progressBar));
        getOnlineTuitionCourseId();
    }

    /**
     * The host must be one of the two screens; any host other than the subject detail screen is
     * cast to the chapter screen.
     */
    private void getSubjectId() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivitySubjectDetail) {
            mSubjectId = ((ActivitySubjectDetail) activity).getSubjectData()
                    .getSubjectId();
        }
        else {
            mSubjectId = Integer.parseInt(((ChapterFeaturesActivity) activity)
                    .getDataBundle().getSubjectId());
        }
    }

    private void getOnlineTuitionCourseId() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // Without profile data no request is sent, the chain never starts and the list stays
        // without an adapter.
        if (newProfileData != null) {
            FragmentOnlineTuition.this.showProgress(view, true);
            UserManager userManager = new UserManager(new UserParser(), FragmentOnlineTuition.this);
            userManager.getOnlineTutionStatus("ONLINE_TUTION_TAG", newProfileData.getBoardId(), newProfileData.getGradeId());
        }
    }

    /**
     * The course and subject ids are passed as strings, for example course 34 and subject 12
     * become "34" and "12".
     */
    private void setUpcomingSelectedForPaidUser(View v) {
        selectUpcoming = new AccountManager().isPaidForCourseLiveSubjectId("" +
                mCurrentCourseId, "" + mSubjectId);
    }

    private void setListViewSpacing(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(15));
        // Adds a header layout to the list as an item decoration, next to the vertical spacing
        // decoration.
        recyclerView.addItemDecoration(new HeaderDecoration(getActivity(), recyclerView, R
                .layout.subject_detail_views_header));
    }

    BroadcastReceiver mFinshTestReceiver;
    private void registerReceiver() {
        // Drops any receiver from an earlier onCreateView so a recreated view does not leave two
        // receivers reacting to the same broadcast.
        if (mFinshTestReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                    .unregisterReceiver(mFinshTestReceiver);
        }
        mFinshTestReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context ctx, Intent intent) {
                String receiverTestId = intent.getStringExtra("testId_key");
                String action = intent.getStringExtra("message");
                // The broadcast can arrive after the fragment has left its activity, in which case
                // it is ignored.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                selectUpcoming=false;
                String testId = activity.getIntent().getStringExtra("testId_key");
                int testType = intent.getIntExtra("TestType", -1);
                // Refreshes when the broadcast names the same test the host screen was opened
                // with, or when it reports a paused test of any id.
                if (receiverTestId.equalsIgnoreCase(testId)) {
                    refreshFragment(testType);
                }
                else if (action.equalsIgnoreCase("pause_test")) {
                    refreshFragment(testType);
                }
            }
        };
        IntentFilter exrepFilter = new IntentFilter();
        exrepFilter.addAction("finish_descriptive_test_tag");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .registerReceiver(mFinshTestReceiver, exrepFilter);
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught so destruction carries on.
        try {
            if (mFinshTestReceiver != null && getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                        .unregisterReceiver(mFinshTestReceiver);
            }
        }
        catch (IllegalArgumentException ignored) {
            ignored.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Only test type 5 fetches at once; for other types the flag stays raised and takes effect on
     * whichever session reply comes next.
     */
    private void refreshFragment(int testType) {
        // force refresh session data to load new data
        refreshSessionData = true;
        if (testType == 5) {
            getOnlineTuitionData();
        }
    }

     /**
      * Entry point for the refresh path: stores the new sessions, starts the image and stats
      * requests, and redraws the adapter with the tab lists as they stand, since setSessionTabData
      * is not run here.
      */
     public void reloadFragmentList(List<SessionData> list) {
        if (list == null) {
            return;
        }
        mSessionDataList = list;
        processAllCalls(true);
        setOnlineTuitionAdapter();
    }

    /**
     * Reached from the tuition status reply; unlike getSubjectId it also records the chapter id
     * and chapter mode before asking for sessions.
     */
    private void initData() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof ActivitySubjectDetail) {
            mSubjectId = ((ActivitySubjectDetail) activity).getSubjectData().getSubjectId();
        }
        else {
            ChapterFeaturesActivity cfa = (ChapterFeaturesActivity) activity;
            mSubjectId = Integer.parseInt(cfa.getDataBundle().getSubjectId());
            mChapterId = cfa.getChapterId();
            isChapter = true;
        }
        getOnlineTuitionData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Outside the refresh path, existing tab lists are shown at once so the list appears before
     * the images and stats return; either way the image request, or the stats request when no
     * chapter ids exist, follows.
     */
    private void processAllCalls(boolean refreshData) {
        if ((freeSessionList != null || upcomingSessionList != null) && !refreshData) {
            setOnlineTuitionAdapter();
        }
        getImageUrlsforChapterIds(getCommaSeparatedChapterIdsFromSessionList());
    }

    private void setViewListeners(View v) {
        RadioGroup rgPastUpcoming = (RadioGroup) v.findViewById(R.id.rl_past_upcoming_bottom_tab);
        rgPastUpcoming.setOnCheckedChangeListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
            mListener.onListFragmentInteraction();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAPIResponse(AppData ad, String tag) {
        if (ad != null && ad.isSucceeded()) {
            switch (tag) {
                case "CHAPTER_IMAGE_URL_TAG":
                    handleChapterImageUrlResponse(ad);
                    break;
                case "SESSION_DATA_BY_COURSEID":
                    handleSessionDataResponse(ad);
                    break;
                case "request_tag_get_test_stats":
                    showProgress(view,false);
                    handleTestStatsResponse(ad);
                    break;
                case "ONLINE_TUTION_TAG":
                    handleCourseDataResponse(ad);
                    break;
            }
        }
    }

    /**
     * Picks a status entry for this subject whose non-zero course id equals the user's course id,
     * an empty user id counting as "0". Example: subject 12, user course "34": entry (12, 0) is
     * skipped, entry (12, 34) sets the course id to 34 and stops the loop.
     */
    private void handleCourseDataResponse(AppData ad) {
        showProgress(view, false);
        List<OnlineTutionData> resultList = (List)ad.getData();
        for (OnlineTutionData otData : resultList) {
            if (mSubjectId == otData.getSubjectId() && otData.getCourseId() != 0) {
                String userCourseId = QuavodorApplication.getInstance().getCourseId();
                 if (TextUtils.isEmpty(userCourseId)) {
                    userCourseId = "0";
                }
                if (otData.getCourseId() == Integer.parseInt(userCourseId)) {
                    mCurrentCourseId = otData.getCourseId();
                    break;
                }
            }
        }

        // Runs whether or not an entry matched, so sessions are always requested after the status
        // reply.
        initData();
    }

    /**
     * Stores the raw sessions, then either reloads on the refresh path or splits them into tabs
     * and continues the chain.
     */
    private void handleSessionDataResponse(AppData ad) {
        showProgress(view, false);
        mSessionDataList = (List<SessionData>) ad.getData();
        if (refreshSessionData) {
            reloadFragmentList(mSessionDataList);
            refreshSessionData = false;
            return;
        }
        setSessionTabData();
        processAllCalls(refreshSessionData);
    }

    private void showProgress(View view, boolean visible) {
        if (view == null) {
            return;
        }
        if (visible) {
            view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
        else {
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    /**
     * The reply maps test id strings to their stats.
     */
    private void handleTestStatsResponse(AppData adTestStats) {
        updateSessionDataWithTestStatsList((HashMap<String, TestStatsData>) adTestStats.getData());
    }

    private void updateSessionDataWithTestStatsList(HashMap<String, TestStatsData>
                                                      testStatsHM) {
        // Both tab lists are updated in place before one adapter redraw.
        TutionManager tutionManager = new TutionManager();
        updateFreeSessionListData(tutionManager, testStatsHM, true);
        updateFreeSessionListData(tutionManager, testStatsHM, false);
        setOnlineTuitionAdapter();
    }

    /**
     * Despite its name this updates the free list when the flag is true and the upcoming list
     * otherwise; a null list is skipped.
     */
    private void updateFreeSessionListData(TutionManager tutionManager, HashMap<String,
            TestStatsData> testStatsHM, boolean freeSession) {
        List<SessionData> listData;
        if (freeSession) {
            listData = freeSessionList;
        }
        else {
            listData = upcomingSessionList;
        }

        if (listData != null) {
            String strtestId;
            SessionData tempSession;
            for (int i = 0; i < listData.size(); i++) {
                tempSession = listData.get(i);

                // Only the first test of a session is matched, keyed by its id as a string, for
                // example test 11 looks up "11".
                List<TestDetailData> testDetails = tutionManager.getTestForSessionId(tempSession.getClassId());

                if (testDetails != null && testDetails.size() != 0) {
                    strtestId = testDetails.get(0).getTestId()+"";
                    if (testStatsHM.containsKey(strtestId)) {
                        tempSession.setTestStatsData(testStatsHM.get(strtestId));
                    }
                }
            }
        }
    }

    /**
     * Image urls are applied to the manager's own session list, which is written back, and the
     * tabs are rebuilt from it before the stats request.
     */
    private void handleChapterImageUrlResponse(AppData adImg) {
        showProgress(view, false);
        TutionManager tm = new TutionManager(new TutionParser(), this);
        mapChapterDetailsToSessionDetails(tm.getsessionList(), (List<ChapterDetails>)
                adImg.getData(), tm);
        getTestStats();
    }

    private void mapChapterDetailsToSessionDetails(List<SessionData> list, List<ChapterDetails>
            listChapters, TutionManager tm) {
        // Maps chapter id to cover url, skipping null urls and the text "null" or blanks.
        HashMap<Integer, String> hm = new HashMap<Integer, String>();
        String imgUrl;

        for (ChapterDetails chapterDetails : listChapters) {
            imgUrl = chapterDetails.getChapterCoverImgUrl();
            if (imgUrl != null && !imgUrl.trim().equals("null") && !imgUrl.trim().equals("")) {
                hm.put(chapterDetails.getChapterId(), imgUrl);
            }
        }
        // When at least one url exists, every session gets the url of its chapter, and a session
        // whose chapter is missing from the map gets null.
        if (hm != null && hm.size() > 0) {
            for (SessionData sessionData : list) {
                sessionData.setImageUrl(hm.get(sessionData.getChapterId()));
            }
        }
        tm.updateSessionListData(list);
        setSessionTabData();
    }

    /**
     * A blank id string means no session has a chapter, so the image step is skipped and the chain
     * goes straight to test stats.
     */
    private void getImageUrlsforChapterIds(String strCIds) {
        if (strCIds == null || strCIds.trim().equals("")) {
            // Just listing screen without chapter images
            getTestStats();
            return;
        }
        if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT)
                    .show();
        }
        // The image request is sent even after the no-connection toast.
        showProgress(view, true);
        TutionManager tm = new TutionManager(new TutionParser(), this);
        tm.getChapterImageUrl("CHAPTER_IMAGE_URL_TAG", strCIds);
    }

    /**
     * Past classes feed the free list and upcoming classes the upcoming list; both come from the
     * manager's stored sessions, with 0 passed to each call.
     */
    private void setSessionTabData() {
        TutionManager tutionManager = new TutionManager(new TutionParser(), this);
        freeSessionList = tutionManager.getPastClasses(0);
        upcomingSessionList = tutionManager.getUpComingClasses(0);
        // Chapter filtering applies only in chapter mode with a known chapter id; a chapter id of
        // 0 shows all sessions.
        if (isChapter && mChapterId != 0) {
            freeSessionList = getSessionListForChapter(freeSessionList);
            upcomingSessionList = getSessionListForChapter(upcomingSessionList);
        }
    }

    private List<SessionData> getSessionListForChapter(List<SessionData> list) {
        List<SessionData> chapterList = new ArrayList<SessionData>();
        for (SessionData sessionData : list) {
            if (sessionData.getChapterId() == mChapterId) {
                chapterList.add(sessionData);
            }
        }
        return chapterList;
    }

    /**
     * Without network and without a valid offline user the chain ends here with a toast and a
     * hidden progress bar, so the adapter is not refreshed by stats.
     */
    private void getTestStats() {
        BaseActivity ba = (BaseActivity) getActivity();
        String testIds = getAllTestIdsFromSessionList();
        boolean netConnected = NetworkUtils.isConnected(ba);
        if (!netConnected && !OfflineUtils.isValidOfflineUser) {
            Toast.makeText(ba, "Sorry! Something went wrong. Please try again later.", Toast
                    .LENGTH_SHORT).show();
            showProgress(view, false);
            return;
        }
        int uId = QuavodorApplication.getInstance().getNewProfileData().getUserId();
        TutionManager tm = new TutionManager(new TutionParser(), this);
        tm.getTestStats("request_tag_get_test_stats", testIds, uId);
    }

    /**
     * Joins the first test id of each session that has tests, then cuts the trailing comma.
     * Example: sessions with tests 11, none and 12 give "11,12"; no sessions give "".
     */
    private String getAllTestIdsFromSessionList() {
        if (mSessionDataList == null || mSessionDataList.size() == 0) {
            return "";
        }
        SessionData tempData;
        StringBuffer idsList = new StringBuffer();
        TutionManager tutionManager = new TutionManager();
        for (int j = 0; j < mSessionDataList.size(); j++) {
            tempData = mSessionDataList.get(j);
            List<TestDetailData> testDetails = tutionManager.getTestForSessionId(tempData
                    .getClassId());
            if (testDetails != null && testDetails.size() != 0) {
                idsList.append(testDetails.get(0).getTestId()).append(",");
            }
        }
        if (idsList.length() > 0) {
            idsList = idsList.replace(idsList.length() - 1, idsList.length(), "");
        }
        return idsList.toString();
    }

    /**
     * Collects distinct non-zero chapter ids in a set, so chapters 4, 0, 4, 7 give the set of 4
     * and 7 joined as a string like "4,7"; the order follows the set, not the list.
     */
    private String getCommaSeparatedChapterIdsFromSessionList() {
        if (mSessionDataList == null || mSessionDataList.size() == 0) {
            return "";
        }
        SessionData tempData;
        StringBuffer idsList = new StringBuffer();
        int chapterId;
        Set<Integer> chapterIds = new HashSet<Integer>();
        for (int j = 0; j < mSessionDataList.size(); j++) {
            tempData = mSessionDataList.get(j);
            chapterId = tempData.getChapterId();
            if (chapterId == 0){
                continue;
            }
            chapterIds.add(chapterId);
        }
        Iterator<Integer> it = chapterIds.iterator();
        int chVal;
        while (it.hasNext()){
            chVal = it.next();
            idsList.append(chVal).append(",");
        }
        // All chapter ids were 0 or the set is empty, so there is no trailing comma to cut.
        if (idsList.length() == 0) {
            return "";
        }
        idsList = idsList.replace(idsList.length() - 1, idsList.length(), "");
        return idsList.toString();
    }

    /**
     * Skips the update once the view is gone, since replies can arrive after it is destroyed.
     */
    private void setOnlineTuitionAdapter() {
        View v = getView();
        if (v == null) {
            return;
        }

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.list);
        OnlineTuitionRecyclerViewAdapter adapter = (OnlineTuitionRecyclerViewAdapter)
                recyclerView.getAdapter();
        // The first call builds the adapter with both tab lists; later calls hand it new lists and
        // redraw.
        if (adapter == null) {
            adapter = new OnlineTuitionRecyclerViewAdapter(getActivity(), upcomingSessionList,
                    freeSessionList, mListener,mCurrentCourseId);
            adapter.setIsUpcoming(selectUpcoming);
            recyclerView.setAdapter(adapter);

            //for paid user upcoming classes radio button is selected
            setUpComingChecked(v);
            setEmptyView(v, adapter, recyclerView);
        }
        else {
            adapter.setData(upcomingSessionList, freeSessionList);
            adapter.setIsUpcoming(selectUpcoming);
            adapter.notifyDataSetChanged();
            setUpComingChecked(v);
            setEmptyView(v, adapter, recyclerView);
        }
    }

    /**
     * With no items the list is made invisible rather than removed, and the empty view is shown in
     * its place.
     */
    private void setEmptyView(View v, OnlineTuitionRecyclerViewAdapter adapter, RecyclerView recyclerView) {
        View emptyView = v.findViewById(R.id.empty_view);
        if (adapter == null || adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setUpComingChecked(View v) {
        if(selectUpcoming){
            ((RadioButton) v.findViewById(R.id.rb_upcoming_classes)).setChecked(true);
        }
    }

    /**
     * Only switches the adapter between past and upcoming mode; the data stays the same.
     */
    private void notifyDataSetChanged(boolean isUpcoming) {
        View view=getView();
        if (view == null) {
            return;
        }
        RecyclerView rvMain = (RecyclerView) view.findViewById(R.id.list);
        OnlineTuitionRecyclerViewAdapter adapter = (OnlineTuitionRecyclerViewAdapter) rvMain.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.setIsUpcoming(isUpcoming);
        adapter.notifyDataSetChanged();
        setEmptyView(view, adapter, rvMain);
    }

    private void handlerPaidCheckResponse(AppData dta) {
        ActivitySubjectDetail activity = (ActivitySubjectDetail) getActivity();
        SubjectData subjectData = activity.getSubjectData();
        int isSessionPaid = (int) dta.getData();
        QuavodorApplication.getInstance().setIsSessionPaid(isSessionPaid);
        SharedPrefUtils.putCoursePurchaseStatus(isSessionPaid);
        TutionManager tutionManager = new TutionManager(new TutionParser(), this);
        tutionManager.getSessionDetailsBySessionid("SESSION_DATA_BY_COURSEID",
                subjectData.getCourseId(), subjectData.getSubjectId());
    }

    @Override
    public void onInternalServerError(String result, String request) {
        showProgress(view, false);
    }

    @Override
    public void onAPIParsingException(JSONException ex, String request) {
        showProgress(view, false);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioBtnId) {
        switch (checkedRadioBtnId) {
            case R.id.rb_past_classes:
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen",
                        "Past Class", "Online Tuitions"), getActivity());
                notifyDataSetChanged(false);
                break;
            case R.id.rb_upcoming_classes:
                notifyDataSetChanged(true);
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen",
                        "Upcoming Class", "Online Tuitions"), getActivity());
                break;
        }
    }

    /**
     * Offline, nothing is requested and no progress bar is shown, so any raised refresh flag stays
     * raised.
     */
    private void getOnlineTuitionData() {
        if (!NetworkUtils.isConnected(getActivity())) {
            return;
        }
        showProgress(view, true);
        TutionManager tutionManager = new TutionManager(new TutionParser(), this);
        tutionManager.getSessionDetailsBySessionid("SESSION_DATA_BY_COURSEID"
                , mCurrentCourseId, mSubjectId);
    }

    /**
     * Implemented by the host; onAttach calls it once when the fragment attaches.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction();
    }
}

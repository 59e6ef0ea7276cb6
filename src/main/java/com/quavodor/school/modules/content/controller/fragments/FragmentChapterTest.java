/*
 * Shows the chapter tests for one chapter in a vertical list, filled in two network steps.
 * onCreateView prepares the list and a local broadcast receiver, reloads the ids from the
 * activity's intent extras, then asks TestManager for the test list. Answers come back to
 * onAPIResponse, tagged either for the test list or for the user's attempt stats. After the list
 * arrives, the stats request is made for the type "1" tests, and their attempts are merged into
 * the items before the adapter is built or refreshed. When the fragment becomes visible, the
 * chapter is recorded as recently studied and the screen view is logged.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.content.controller.adapters.ChapterTestListAdapter;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.content.model.manager.TestManager;
import com.quavodor.school.modules.content.widgets.HeaderDecoration;
import com.quavodor.school.modules.content.widgets.VerticalSpaceItemDecoration;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.school.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FragmentChapterTest extends Fragment implements OnAPIResponseListener {

    /**
     * List that receives the test rows; it is null until setRecyclerViewLayoutManager runs, so
     * mcqTestDataSuccessfull checks it before use.
     */
    private RecyclerView mChapterTestRecyclerView;
    /**
     * Id strings passed to TestManager. The subject, textbook and chapter ids come first from the
     * fragment arguments, then initDataFromBundle overwrites them from the activity extras. Board
     * and grade ids come only from the activity extras and are later given to Integer.parseInt.
     */
    private String mChapterId = "0", mGradeId, mBoardId, mSubjectId, mTextbookId;
    /**
     * Copied from the "hasChapterTest" argument in initDataFromBundle. While it stays 0,
     * getTestListFromApi sends no request.
     */
    private int hasChapterTest = 0;
    /**
     * Held so that a later registerReceiver call and onDestroy can unregister the same instance
     * from LocalBroadcastManager.
     */
    BroadcastReceiver mFinshTestReceiver;

    /**
     * Copies the chapter's DataBundle into argument keys. Only "subjectId", "textbookID" and
     * "chapter1d" are read back in onCreate; the rest feed the recent-link record, the stats gate
     * and the adapter, which receives the whole arguments bundle. The subtitle is fixed to
     * "Chapter Test" and onlineTuitionCourseId is always 0.
     */
    public static FragmentChapterTest newInstance(final DataBundle dataBundle) {
        FragmentChapterTest fragment = new FragmentChapterTest();
        Bundle bundle = new Bundle();
        bundle.putString("subjectId", dataBundle.getSubjectId());
        bundle.putString("textbookID", dataBundle.getTextbookId());
        bundle.putString("chapter1d", dataBundle.getChapterId());
        bundle.putInt("hasChapterTest", dataBundle.getHasChapterTest());
        bundle.putInt("hasLp", dataBundle.getHasLp());
        bundle.putInt("hasRevisionNotes", dataBundle.getHasRevisionNotes());
        bundle.putInt("hasPopularQuestion", dataBundle.getHasPopularQuestion());
        bundle.putInt("hasOnlineTuition", dataBundle.getHasOnlineTuition());
        bundle.putInt("onlineTuitionCourseId", 0);
        bundle.putString("title", dataBundle.getChapterName());
        bundle.putInt("hasPuzzle", dataBundle.getHasPuzzles());
        bundle.putString("subTitle", "Chapter Test");
        bundle.putString("imageUrl", dataBundle.getImageUrl());
        bundle.putInt("hasAccess", dataBundle.getHasAccess());
        bundle.putBoolean("passedFromSearch", dataBundle.isPassedFromSearch());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each getString falls back to "0" when its key is absent, so the ids are set before any
        // view exists.
        Bundle bundle = getArguments();
        mSubjectId = bundle.getString("subjectId", "0");
        mTextbookId = bundle.getString("textbookID", "0");
        mChapterId = bundle.getString("chapter1d", "0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain R.id.list and R.id.progressBar, because initUi and showProgress
        // look both up.
        final View view = inflater.inflate(R.layout.chapter_test_layout, container, false);
        // initUi runs first so that the receiver and the list are ready before initData can start
        // a request that calls back into this fragment.
        initUi(view);
        initData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Bundle bundle = getArguments();
        // Only the change to visible records anything. Becoming hidden does nothing beyond the
        // super call.
        if (isVisibleToUser) {
            markAsRecentStudied(bundle.getString("title", "Chapter"),
                    bundle.getString("subTitle", "Chapter Test"),
                    bundle.getString("imageUrl", null));
            WebEngage.get().analytics().screenNavigated("Chapter_Tests");
        }
    }

    private void markAsRecentStudied(String title, String subTitle, String imageUrl) {
        // The recent quick link and the Answers event need both checks to pass. For example, with
        // hasAccess 0 or passedFromSearch true, both are skipped, but the internal page view below
        // is still sent.
        Bundle bundle = getArguments();
        int hasAccess = bundle.getInt("hasAccess");
        boolean passedFromSearch = bundle.getBoolean("passedFromSearch");
        if (!passedFromSearch && (hasAccess != 0)) {
            int hasLp = bundle.getInt("hasLp");
            int hasChapterTest = bundle.getInt("hasChapterTest");
            int hasRevisionNotes = bundle.getInt("hasRevisionNotes");
            int hasPopularQuestion = bundle.getInt("hasPopularQuestion");
            int hasOnlineTuition = bundle.getInt("hasOnlineTuition");
            int onlineTuitionCourseId = bundle.getInt("onlineTuitionCourseId");
            // The id strings are parsed as integers for QuickLinkData and the analytics
            // attributes. If the arguments lack a key, the "0" default parses to 0.
            int subjectId = Integer.parseInt(bundle.getString("subjectId", "0"));
            int textbookId = Integer.parseInt(bundle.getString("textbookID", "0"));
            int chapterID = Integer.parseInt(bundle.getString("chapter1d", "0"));

            // hasPuzzle is the only flag read with an explicit default; the other getInt calls use
            // Bundle's own default of 0.
            int hasPuzzle = bundle.getInt("hasPuzzle",0);
            QuickLinkData quickLinkData = QuickLinkData.getChapterTestLink(QuickLinkData.getRecentTypeInstance(), title, subTitle,
                    imageUrl, title, hasLp, hasChapterTest, hasRevisionNotes,
                    hasPopularQuestion, hasOnlineTuition, onlineTuitionCourseId,
                    subjectId, textbookId, chapterID,hasPuzzle);
            QuickLinkManager quickLinkManager = new QuickLinkManager();
            quickLinkManager.addRecentQuickLinkData(quickLinkData);
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(title)
                    .putContentType(subTitle)
                    .putContentId(chapterID + "")
                    .putCustomAttribute("SubjectId", subjectId)
                    .putCustomAttribute("TextbookId", textbookId)
                    .putCustomAttribute("ChapterId", chapterID));
        }

        InternalTrackingManager tManager = InternalTrackingManager.getInstance();
        tManager.sendInternalTracking(tManager.getPageViewTrackingInstance("chapter_test_listing"));
    }

    private void initData() {
        initDataFromBundle();
        getTestListFromApi();
    }



    /**
     * Any earlier receiver is unregistered before a new one replaces it, so a second onCreateView
     * does not leave two receivers that each reload the list. The filter holds a single action
     * string.
     */
    private void registerReceiver(final Context context) {
        if (mFinshTestReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mFinshTestReceiver);
        }
        mFinshTestReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // getStringExtra returns null when the "message" extra is missing, and
                // equalsIgnoreCase is then called on that null value. Both recognised tags lead to
                // the same refreshFragment call with the intent's TestType, which defaults to -1.
                String tag = intent.getStringExtra("message");
                int testType = intent.getIntExtra("TestType", -1);
                if (tag.equalsIgnoreCase("finish_descriptive_test_tag")) {
                    refreshFragment(testType);
                }else if (tag.equalsIgnoreCase("pause_test")) {
                    refreshFragment(testType);
                }
            }
        };
        IntentFilter finishTestFilter = new IntentFilter();
        finishTestFilter.addAction("finish_descriptive_test_tag");
        LocalBroadcastManager.getInstance(context).registerReceiver(mFinshTestReceiver, finishTestFilter);
    }

    @Override
    public void onDestroy(){
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Needs getActivity() to get the application context; if the fragment is already detached,
     * nothing is unregistered. Exceptions from unregistering are caught and printed.
     */
    private void unregisterReceiver() {
        try {
            if (mFinshTestReceiver != null && getActivity()!=null)
                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mFinshTestReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only test type 1 triggers a new list request. The -1 default and any other type leave the
     * list unchanged.
     */
    private void refreshFragment(int testType) {
        if (testType == 1) {
            getTestListFromApi();
        }
    }

    private void getTestListFromApi() {
        showProgress(true);
        // The progress bar is shown before this check, and showProgress(false) only runs in
        // onAPIResponse.
        if (hasChapterTest == 0) return;
        TestManager mTestManager = new TestManager(new TestParser(), this);
        String resourceId = QuavodorApplication.getInstance().getCourseId();
        boolean isOfflineCall = CommonUtils.isUserOffline();
        Activity activity = getActivity();
        boolean passedFromSearch = false;
        // passedFromSearch here comes from the activity extra "passed_from_search", not from the
        // fragment argument of a similar name used in markAsRecentStudied.
        if (activity !=null){
            Bundle bundle = activity.getIntent().getExtras();
            if (bundle!=null)
                passedFromSearch = bundle.getBoolean("passed_from_search",false);
        }
        // Integer.parseInt throws NumberFormatException when mBoardId or mGradeId is null or not
        // numeric. They are set only when the activity intent carries extras. The response returns
        // through onAPIResponse with the tag "get_test_list_tag".
        mTestManager.getTestList(1, isOfflineCall, passedFromSearch, String.valueOf(mTextbookId), String.valueOf(mSubjectId), Integer.parseInt(mBoardId), Integer.parseInt(mGradeId), resourceId, "1", mChapterId + "", false, "0", "get_test_list_tag");
    }

    /**
     * Runs after onCreate, so intent extras replace the argument values. A missing key here leaves
     * the field null rather than "0". The method always returns null; its work is done through the
     * fields.
     */
    private ChapterData initDataFromBundle() {
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mSubjectId = bundle.getString("subjectId");
            mBoardId = bundle.getString("boardId");
            mGradeId = bundle.getString("gradeId");
            mChapterId = bundle.getString("chapter1d");
            mTextbookId = bundle.getString("textbookID");
            Bundle bundle1 = getArguments();
            // hasChapterTest is read from the fragment arguments, and only when the activity
            // extras bundle exists.
            hasChapterTest = bundle1.getInt("hasChapterTest");
        }
        return null;
    }

    private void initUi(View view) {
        // The application context is used, so the registration does not hold the activity.
        // unregisterReceiver uses the same LocalBroadcastManager instance.
        registerReceiver(getActivity().getApplicationContext());
        setRecyclerViewLayoutManager(view);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        CommonUtils.setProgressBarColor(getActivity(), progressBar);
    }

    private void setRecyclerViewLayoutManager(View view) {
        mChapterTestRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mChapterTestRecyclerView.setLayoutManager(linearLayoutManager);
        // The header decoration is added after the spacing decoration, and RecyclerView applies
        // its decorations in the order they were added.
        mChapterTestRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(15));
        mChapterTestRecyclerView.addItemDecoration(new HeaderDecoration(getActivity(), mChapterTestRecyclerView, R.layout.view_header));
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The spinner is hidden before the checks, so failed responses also clear it. A null or
        // unsuccessful AppData goes to handleCommonErrors, and no further response step runs after
        // it.
        showProgress(false);
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        // Unknown tags are ignored after the progress bar is hidden.
        switch (tag) {
            case "get_test_list_tag":
                handleTestListResponse(appData);
                break;
            case "get_test_stats_tag":
                handleTestStatsResponse(appData);
                break;
        }
    }


    private void showProgress(boolean isShow) {
        View view = getView();
        if (view == null)
            return;
        if (isShow) {
            view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }


    /**
     * Holds the latest test list. The stats step updates these same objects in place before they
     * are handed to the adapter.
     */
    private ArrayList<TestListingData> mcqTestsList;

    private void handleTestListResponse(AppData appData) {
        @SuppressWarnings("unchecked")
        ArrayList<TestListingData> list = (ArrayList<TestListingData>) appData.getData();
        this.mcqTestsList = list;
        // A list whose first item carries an error message stops here, as does an empty list. In
        // both cases the adapter is not built or updated.
        if (!mcqTestsList.isEmpty() && mcqTestsList.get(0).getErrorMessage() == null) {
            getTestUserStats();
        }
    }

    private void getTestUserStats() {
        TestListingData mcqTestData;
        ArrayList<String> list = new ArrayList<String>();
        // Collects ids of tests whose type is "1". For example, types "1", "2", "1" give two ids.
        // Those ids are joined by CommonUtils.mn_implode into one request argument.
        for (int i = 0; i < mcqTestsList.size(); i++) {
            if (mcqTestsList.get(i).getType().equals("1") || mcqTestsList.get(i).getType().equals("1")) {
                mcqTestData = mcqTestsList.get(i);
                list.add(mcqTestData.getTestid());
            }

        }
        String testIds = CommonUtils.mn_implode(list);
        // With no type "1" tests, the joined string is empty, and the list is shown without
        // requesting stats.
        if (testIds.equals("")) {
            mcqTestDataSuccessfull();
        } else {
            getTestStats(testIds);
        }
    }

    private void getTestStats(String testIds) {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // The request needs either a network connection or a valid offline user; otherwise a toast
        // is shown and the list is not displayed.
        if (!NetworkUtils.isConnected(activity) && !OfflineUtils.isValidOfflineUser) {
            Toast.makeText(activity, "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgress(true);
        String userId = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
        TestManager mTestManager = new TestManager(new TestParser(), this);
        // putOfflineData is given the board, grade, subject, textbook and chapter before the stats
        // request; the request itself is tagged "get_test_stats_tag".
        mTestManager.putOfflineData(Integer.parseInt(mBoardId), Integer.parseInt(mGradeId), "" + mSubjectId, "" + mTextbookId, mChapterId, "1");
        mTestManager.getTestUserStats(userId, testIds, "get_test_stats_tag");
    }


    private void handleTestStatsResponse(AppData appData) {
        // The map is keyed by test id, with a list of attempts as each value. Tests whose id is
        // absent keep their current attempts list.
        HashMap retVal = (HashMap) appData.getData();
        for (int i = 0; i < this.mcqTestsList.size(); i++) {
            String testId = mcqTestsList.get(i).getTestid();
            if (retVal.containsKey(testId))
                mcqTestsList.get(i).setAttemptsList((List) retVal.get(testId));
        }
        mcqTestDataSuccessfull();
    }

    private void mcqTestDataSuccessfull() {
        // A response can arrive after the view is gone; returning early avoids touching a list
        // that is not there.
        if (mChapterTestRecyclerView == null)
            return;
        RecyclerView.Adapter adapter = mChapterTestRecyclerView.getAdapter();
        // An existing adapter is reused by swapping its data and notifying it, so the list keeps
        // its position on a refresh.
        if (adapter != null) {
            ((ChapterTestListAdapter) (adapter)).setListData(mcqTestsList);
            adapter.notifyDataSetChanged();
        } else {
            if (getActivity() == null)
                return;
            // The adapter receives the fragment arguments along with the subject and textbook ids.
            adapter = new ChapterTestListAdapter(getActivity(), mcqTestsList, mSubjectId, mTextbookId, getArguments());
            mChapterTestRecyclerView.setAdapter(adapter);
        }
    }


    /**
     * Errors are passed on only when the host is a BaseActivity; any other host, or a detached
     * fragment, ignores them.
     */
    public void handleCommonErrors(final AppData appData) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).handleCommonErrors(appData);
        }
    }


    @Override
    public void onInternalServerError(String message, String tag) {
        // Shows the server's message as a long toast. The host is cast to BaseActivity without an
        // instanceof check.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLongToast(message);
        }
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String tag) {
         // Shows the JSONException's toString() text as a long toast, with the same unchecked
         // cast.
         if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLongToast(jsonException.toString());
        }
    }

    /**
     * Does the same as showProgress, but also returns quietly when the layout has no
     * R.id.progressBar.
     */
    private void showProgressBar(boolean isShow) {
        View view = getView();
        if (view == null)
            return;

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        if (progressBar != null) {
            if (isShow) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

}

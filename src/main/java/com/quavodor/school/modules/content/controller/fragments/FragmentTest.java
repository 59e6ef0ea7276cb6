/*
 * Shows a subject's tests in one list that a radio group switches between three tabs: sample
 * papers (type 2), live test series (type 3) and board paper solutions (type 0). Each tab's list
 * is requested through TestManager under the tag "get_test_list_tag", kept in its own field and
 * rebound without a request when the tab is chosen again. currentVisibleTestType is the state
 * every step shares: the fetch methods, the response handlers and the adapter all read it to pick
 * the cache and the list to show. For sample papers and live tests, a second request under
 * "get_test_stats_tag" adds attempt data before the list is bound; board papers are bound
 * directly. A local broadcast receiver, registered while the view is built, clears the visible
 * tab's cache and reloads it when a test ends.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.quavodor.school.modules.content.controller.adapters.TestListAdapter;
import com.quavodor.school.modules.content.model.manager.TestManager;
import com.quavodor.school.modules.content.widgets.HeaderDecoration;
import com.quavodor.school.modules.content.widgets.VerticalSpaceItemDecoration;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FragmentTest extends Fragment implements OnAPIResponseListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Spacing given to VerticalSpaceItemDecoration, which is added only when the list gets its
     * first adapter, so it is not stacked on later rebinds.
     */
    private static final int VERTICAL_ITEM_SPACE = 24;

    SubjectData mCurrentSubject;
    private int mCurriculumId;
    private int mGradeId;
    private View mView;
    /**
     * Per-tab caches for sample papers, live tests and board papers: null means not fetched yet or
     * cleared by refreshFragment, so the matching get method sends a request; a non-null list is
     * rebound with no request.
     */
    private List<TestListingData> samplePaperTestList = null;
    private List<TestListingData> ltsTestList = null;
    /**
     * Latest test list response for whichever tab asked for it; attempt stats are written into its
     * items before it is copied into a tab cache.
     */
    ArrayList<TestListingData> mcqTestsList;
    /**
     * Tab codes used everywhere in this class: 2 sample papers, 3 live tests, 0 board papers; the
     * same numbers go to TestManager and TestListAdapter. Starting at 2 makes onViewCreated load
     * sample papers unless a passed feature switches tabs first.
     */
    int currentVisibleTestType = 2;
    private List<TestListingData> boardPaperList = null;
    /**
     * Null while no receiver is registered; initUi checks it so a recreated view does not register
     * a second receiver, and unregisterReceiver sets it back to null.
     */
    BroadcastReceiver mFinshTestReceiver;


    /**
     * Arguments are an empty Bundle; everything the fragment needs is read from the host activity
     * and the application instance.
     */
    public static FragmentTest newInstance() {
        FragmentTest fragment = new FragmentTest();
        Bundle args = new Bundle();
        fragment.setArguments( args );
        return fragment;
    }

    public FragmentTest() {
        // Required empty public constructor
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

    }

    /**
     * Registers through the application context, which unregisterReceiver also uses. The filter
     * admits only the action "finish_descriptive_test_tag"; the receiver then branches on the
     * "message" extra and reads the test type from the "TestType" extra.
     */
    private void registerReceiver(Context context){

        mFinshTestReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String strTestName = intent.getStringExtra("message");
                // A missing "TestType" extra gives -1, which refreshFragment ignores, so nothing
                // reloads.
                int testType = intent.getIntExtra("TestType", -1);

                // Both recognised messages lead to the same refresh; any other message is ignored.
                if(strTestName.equalsIgnoreCase("finish_descriptive_test_tag")){

                    refreshFragment(testType);

                }else if(strTestName.equalsIgnoreCase("pause_test")){

                    refreshFragment(testType);

                }

            }
        };

        IntentFilter completeTestFilter = new IntentFilter();
        completeTestFilter.addAction("finish_descriptive_test_tag");
        LocalBroadcastManager.getInstance(context).registerReceiver((mFinshTestReceiver),
                completeTestFilter);
    }

    /**
     * Only test types 2 and 3 trigger a refresh, and it reloads the tab now visible, not the tab
     * matching testType. Example: a type 3 test ends while sample papers are shown, so
     * samplePaperTestList is cleared and refetched while ltsTestList stays cached.
     */
    private void refreshFragment(int testType) {
        if(testType == 2 || testType == 3) {
            if(currentVisibleTestType == 3) { // The fragment is LTs
                ltsTestList = null;
                getLTSTestList();
            } else if(currentVisibleTestType == 2){
                samplePaperTestList = null;
                getSamplePapersTestList();

            } else {
                boardPaperList = null;
                getBoardPaperList();
            }
        }
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState ) {
        // Inflate the layout for this fragment
        mView = inflater.inflate( R.layout.fragment_lts_sample_test,
                    container, false );

        // initUi attaches the radio listener before onViewCreated runs, so a setChecked call made
        // there already reaches onCheckedChanged.
        initUi( mView );
        return mView;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        // setUpDataAndViews fills mCurrentSubject, mCurriculumId and mGradeId, which the sample
        // paper and live test requests read, and may switch tabs from the "passedCurrentFeature"
        // extra.
        if (getActivity() instanceof ActivitySubjectDetail) {
            setUpDataAndViews();
        }
        // If setTestListAsPerPassedFeature checked another tab, onCheckedChanged has already
        // changed currentVisibleTestType, so this load runs only when sample papers are still the
        // tab.
        if (currentVisibleTestType == 2) {
            getSamplePapersTestList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The page-view tracking call and the WebEngage screen event are sent only when the
        // fragment becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            InternalTrackingManager.getInstance().sendInternalTracking(
                    InternalTrackingManager.getInstance().getPageViewTrackingInstance("subject_test_listing"));
            WebEngage.get().analytics().screenNavigated("Subject_Test");
        }
    }

    /**
     * The receiver is registered at most once per fragment: once mFinshTestReceiver is set, later
     * view creations skip registration until unregisterReceiver clears it.
     */
    private void initUi( View view ) {
        if (mFinshTestReceiver == null) {
            registerReceiver(getActivity().getApplicationContext());
        }
        setViewListeners( view );
        setViews( view );
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Requires the host to be ActivitySubjectDetail. The board paper tab shows only when
     * getHasBoardPaper() is 1, and the live test tab only when getHasLiveTestSeries() is 1 and the
     * user is not offline.
     */
    private void setViews( View view ) {
        ActivitySubjectDetail activitySubjectDetail = (ActivitySubjectDetail) getActivity();
        SubjectData mSubjectData = activitySubjectDetail
                .getSubjectData();

        View boardPaperSolutionRadioButton = view
                .findViewById( R.id.rb_board_paper_soln );

        View lTSRadioButton = view
                .findViewById( R.id.rb_lts );
        if (mSubjectData.getHasBoardPaper() == 1) {
            boardPaperSolutionRadioButton.setVisibility( View.VISIBLE );
        } else {
            boardPaperSolutionRadioButton.setVisibility( View.GONE );
        }

        if (mSubjectData.getHasLiveTestSeries() == 1
                    && !CommonUtils.isUserOffline()) {
            lTSRadioButton.setVisibility( View.VISIBLE );
        } else {
            lTSRadioButton.setVisibility( View.GONE );
        }

        RecyclerView recyclerView = (RecyclerView) view
                .findViewById( R.id.list );
        recyclerView.addItemDecoration(
                new HeaderDecoration( getActivity(), recyclerView,
                        R.layout.subject_detail_views_header ) );
        ProgressBar progressBar = (ProgressBar) view
                .findViewById( R.id.progressBar );
        CommonUtils.setProgressBarColor( activitySubjectDetail, progressBar );
    }

    /**
     * Set-up variant that hides the whole tab group and needs only a BaseActivity host, keeping
     * the header decoration and progress bar colour.
     */
    private void setTestPrepViews( View view ) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        RadioGroup radioGroup = (RadioGroup) view.findViewById( R.id.ll_lts_sample_bottom_tab  );
        radioGroup.setVisibility( View.GONE );
        RecyclerView recyclerView = (RecyclerView) view
                .findViewById( R.id.list );
        recyclerView.addItemDecoration(
                new HeaderDecoration( getActivity(), recyclerView,
                        R.layout.subject_detail_views_header ) );
        ProgressBar progressBar = (ProgressBar) view
                .findViewById( R.id.progressBar );
        CommonUtils.setProgressBarColor( baseActivity, progressBar );
    }

    private void setViewListeners( View view ) {
        RadioGroup radioGroup = (RadioGroup) view
                .findViewById( R.id.ll_lts_sample_bottom_tab );
        radioGroup.setOnCheckedChangeListener( this );
    }

    /**
     * currentVisibleTestType is set before each fetch because the fetch methods and the response
     * handlers read it to choose the cache. An id that matches no tab leaves the type unchanged
     * and fetches nothing.
     */
    @Override
    public void onCheckedChanged( RadioGroup radioGroup, int typeId ) {
        FragmentActivity activity = getActivity();
        // The replies still on their way belong to the tab left, so they are dropped rather than
        // shown and kept under the tab chosen now.
        QuavodorApplication.getInstance().cancelPendingRequests( "get_test_list_tag" );
        QuavodorApplication.getInstance().cancelPendingRequests( "get_test_stats_tag" );
        // Clears the spinner left by the cancelled requests; getSamplePapersTestList and
        // getBoardPaperList show it again when they have to send a request.
        showProgress( false );
        if (typeId == R.id.rb_sample_papers) {
            AnalyticsHelper.trackGAEvent( new GAAnalytics(), new GAEvent(
                            "Subject Screen",
                            "Sample Papers",
                            "Test" ), activity );
            currentVisibleTestType = 2;
            getSamplePapersTestList();
        } else if (typeId == R.id.rb_lts) {
            AnalyticsHelper
                    .trackGAEvent( new GAAnalytics(),
                            new GAEvent( "Subject Screen",
                                    "LTS", "Test" ),
                            activity );
            currentVisibleTestType = 3;
            getLTSTestList();
        } else if (typeId == R.id.rb_board_paper_soln) {
            AnalyticsHelper
                    .trackGAEvent( new GAAnalytics(),
                            new GAEvent( "Subject Screen",
                                    "Board Paper Solutions",
                                    "Test" ), activity );
            currentVisibleTestType = 0;
            getBoardPaperList();
        }
        // Scrolling is skipped before the first adapter is set, since the list has no items yet.
        RecyclerView recyclerView = mView.findViewById( R.id.list );
        if (recyclerView.getAdapter() != null) {
            recyclerView.scrollToPosition( 0 );
        }

    }

    /**
     * Rebinds the cached list when present. Otherwise it requests type 0 with the subject id,
     * board and grade from the profile, the course id and "4". It returns quietly, before the
     * spinner is shown, when no ActivitySubjectDetail is attached.
     */
    private void getBoardPaperList () {
        if (boardPaperList != null) {
            setTestListAdapter();
            return;
        }
        ActivitySubjectDetail activitySubjectDetail = (ActivitySubjectDetail) getActivity();
        TestManager testManager = new TestManager( new TestParser(), this );
        if (activitySubjectDetail == null){
            return;
        }
        SubjectData mSubjectData = activitySubjectDetail
                .getSubjectData();
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        String currentFeatureId = QuavodorApplication.getInstance().getCourseId();
        // Defaults to false when the activity's intent has no extras or no "passed_from_search"
        // key.
        boolean passed_from_search = false;
        if (getActivity() != null) {
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                passed_from_search = extras.getBoolean("passed_from_search", false);
            }
        }
        showProgress( true );
        testManager.getTestList( 0, CommonUtils
                        .isUserOffline(), passed_from_search,
                "all", String.valueOf(mSubjectData.getSubjectId()),  newProfileData.getBoardId(),
                newProfileData.getGradeId(), currentFeatureId, "4",
                "", false, "0", "get_test_list_tag" );
    }

    /**
     * When either profile id is 0, both are replaced. Example: board 5 and grade 0 give
     * mCurriculumId from CommonUtils.getAppBoardId() and mGradeId from getAppGradeId(thatBoard,
     * 0).
     */
    private void setUpDataAndViews() {
        mCurrentSubject = ((ActivitySubjectDetail) getActivity())
                .getSubjectData();
        mCurriculumId = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
        mGradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
        if (mCurriculumId == 0 || mGradeId == 0) {
            mCurriculumId = CommonUtils.getAppBoardId();
            mGradeId = CommonUtils
                    .getAppGradeId( mCurriculumId, QuavodorApplication.getInstance().getNewProfileData().getGradeId() );
        }
        setTestListAsPerPassedFeature();
    }

    /**
     * For "LTS" or "BP", checking an unchecked radio fires onCheckedChanged, which sets the type
     * and fetches; if the radio is already checked no change event fires, so the list is fetched
     * here directly. Null, blank or "SP" fetches sample papers only when that radio is checked;
     * any other value does nothing.
     */
    private void setTestListAsPerPassedFeature() {
        View rootView = mView;
        RadioButton samplePaperRadioButton = rootView
                .findViewById( R.id.rb_sample_papers );
        if (rootView == null) {
            return;
        }
        String passedFeature = getActivity().getIntent().getStringExtra( "passedCurrentFeature" );
        if ( passedFeature == null || passedFeature.equalsIgnoreCase( "SP" )
                    || passedFeature.trim().equals( "" )) {
            if (samplePaperRadioButton.isChecked()) {
                getSamplePapersTestList();
            }
        } else if (passedFeature.equalsIgnoreCase( "LTS" )) {
            RadioButton ltsRadioButton = (RadioButton) rootView
                    .findViewById( R.id.rb_lts );
            if ( ltsRadioButton.isChecked()) {
                getLTSTestList();
            } else {
                ltsRadioButton.setChecked( true );
            }
        } else if (passedFeature.equalsIgnoreCase( "BP" )) {
            RadioButton boardPaperRadioButton = (RadioButton) rootView
                    .findViewById( R.id.rb_board_paper_soln );
            if (boardPaperRadioButton.isChecked()) {
                getBoardPaperList();
            } else {
                boardPaperRadioButton.setChecked( true );
            }
        }

    }

    /**
     * Rebinds the cache when present. With no network and no valid offline user it only shows a
     * toast and sends nothing, so the cache stays null and the next call tries again.
     */
    private void getSamplePapersTestList() {
        if (samplePaperTestList != null) {
            setTestListAdapter();
            return;
        }
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (!NetworkUtils.isConnected( baseActivity )
                    && !OfflineUtils.isValidOfflineUser) {
            Toast.makeText( baseActivity,
                    "No Internet Access! Please check your network settings and try again.",
                    Toast.LENGTH_SHORT ).show();
        } else {
            showProgress( true );
            TestManager testManager = new TestManager( new TestParser(), this );
            // Board and grade come straight from the profile here, not from the fallback values
            // set in setUpDataAndViews.
            int boardId = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
            int gradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
            String currentFeatureId = QuavodorApplication.getInstance().getCourseId();
            boolean passed_from_search = false;
            if (baseActivity != null) {
                Bundle extras = baseActivity.getIntent().getExtras();
                if (extras != null) {
                    passed_from_search = extras.getBoolean("passed_from_search", false);
                }
            }
            // Type 2 request with "3,5" as the listing selector; the reply arrives in
            // onAPIResponse under "get_test_list_tag".
            testManager.getTestList( 2, CommonUtils
                            .isUserOffline(), passed_from_search,
                    "all", mCurrentSubject.getSubjectId() + "",  boardId
                    , gradeId , currentFeatureId, "3,5",
                    "", false, "0", "get_test_list_tag" );
        }

    }

    /**
     * No-op before onCreateView has stored mView.
     */
    private void showProgress( boolean b ) {
        if (mView == null) {
            return;
        }
        if (b) {
            mView.findViewById( R.id.progressBar ).setVisibility( View.VISIBLE );

        } else {
            mView.findViewById( R.id.progressBar ).setVisibility( View.GONE );
        }
    }

    /**
     * Unlike the other two fetches, this one shows no spinner, does no network check and uses
     * mCurriculumId and mGradeId, the values with the fallback applied. The course id sent stays
     * "0" unless the profile has foundation course details.
     */
    private void getLTSTestList() {
        if (ltsTestList != null) {
            setTestListAdapter();
            return;
        }
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        String foundationCourseId = "0";
        if (newProfileData != null && newProfileData.getFoundationCourseDetails() != null) {
            AccountManager accountManager = new AccountManager();
            String foundationCourseIdTmp = accountManager
                    .getBoardGradeCourseId( mCurriculumId + "", mGradeId + "",
                            newProfileData.getFoundationCourseDetails() );
            // Any course id other than "0" is sent as "21". Example: getBoardGradeCourseId
            // returning "7" sends "21"; returning "0" sends "0".
            foundationCourseId = foundationCourseIdTmp.equals( "0" ) ? "0" : "21";
        }
        TestManager testManager = new TestManager( new TestParser(), this );
        String currentFeatureId = QuavodorApplication.getInstance().getCourseId();
        boolean passed_from_search = false;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                passed_from_search = extras
                        .getBoolean("passed_from_search", false);
            }
        }
        testManager.getTestList( 3, CommonUtils
                        .isUserOffline(), passed_from_search,
                "all", mCurrentSubject.getSubjectId() + "", mCurriculumId, mGradeId,
                currentFeatureId, "2",
                "", true, foundationCourseId, "get_test_list_tag" );
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );
    }

    /**
     * A null or failed response goes to the BaseActivity's common error handling and stops there.
     * Otherwise it is routed by tag, and unknown tags are ignored.
     */
    @Override
    public void onAPIResponse( AppData response, String tag ) {
        showProgress( false );
        if (response == null || !response.isSucceeded()) {
            FragmentActivity activity = getActivity();
            if (activity != null
                    && activity instanceof BaseActivity) {
                ( (BaseActivity) activity ).handleCommonErrors( response );
            }
            return;
        }
        switch (tag) {
            case "get_test_list_tag":
                handleTestListingResponse( response );
                break;
            case "get_test_stats_tag":
                handleTestStatsResponse( response );
                break;
        }
    }

    /**
     * The response data is a map from test id to attempts list. Each item in mcqTestsList whose id
     * is a key gets that list; other items keep what they had. The merged list is then cached and
     * bound.
     */
    private void handleTestStatsResponse( AppData response ) {
        showProgress( false );
        if (response == null) {
            return;
        }
        HashMap statsMap = (HashMap) response
                .getData();
        for ( int index = 0 ; index < mcqTestsList.size();index++) {
            String id = mcqTestsList.get(index).getTestid();
            if ( statsMap.containsKey( id )) {
                mcqTestsList.get( index ).setAttemptsList( (List) statsMap.get( id ));
            }
        }
        MCQTestdataSuccessfull();
    }

    /**
     * The tag is the same for all three tabs. A tab change cancels the replies still on their way,
     * so currentVisibleTestType when a response arrives is the tab that asked for it. Every
     * response first lands in mcqTestsList.
     */
    private void handleTestListingResponse( AppData response ) {
        // Replaces the previous tab's response; the stats step and the caching step that follow
        // both read this field.
        mcqTestsList  = (ArrayList<TestListingData>) response.getData();
        boolean setEmptyView = true;
        // Board papers skip the stats request and the error-item check and go to their own
        // handler.
        if (currentVisibleTestType == 0) {
            handleBoardPaperListResponse();
            return;
        }

        // An error message on the first item marks the reply as an error listing. A non-empty list
        // without one goes on to the stats request, which leaves binding and the empty view to
        // setTestListAdapter.
        if ( mcqTestsList != null
                             && mcqTestsList.size() > 0
                && mcqTestsList.get(0).getErrorMessage() == null) {
            setEmptyView = false;
            getTestUserStats();
        } else if ( mcqTestsList != null
                && mcqTestsList.size() > 0
                && mcqTestsList.get(0).getErrorMessage() != null) {
            if ( currentVisibleTestType == 2) {
                Toast.makeText( getActivity(),
                        "Sample Papers is currently not available for "
                                + mCurrentSubject.getName(), Toast.LENGTH_LONG ).show();
            } else if ( currentVisibleTestType == 3) {
                Toast.makeText( getActivity(),
                        "LTS is currently not available for "
                                + mCurrentSubject.getName(), Toast.LENGTH_LONG ).show();
            } else {
                setEmptyView = false;
            }
        }
        // Null or empty lists reach this point without being cached, so choosing the tab again
        // sends a new request.
        if ( setEmptyView ) {
            setEmptyView( mcqTestsList, mView, (RecyclerView) mView.findViewById( R.id.list ) );
        }
    }

    /**
     * The list is stored in boardPaperList before it is checked, so an empty reply is cached and
     * later selections rebind it without a request; only a null reply leaves the cache empty.
     */
    private void handleBoardPaperListResponse() {
        ActivitySubjectDetail activitySubjectDetail = (ActivitySubjectDetail) getActivity();
        if (activitySubjectDetail == null) {
            return;
        }
        SubjectData mSubjectData = activitySubjectDetail.getSubjectData();
        boardPaperList   = mcqTestsList;
        if (boardPaperList == null || boardPaperList.size() == 0) {
            if (mSubjectData != null) {
                Toast.makeText(activitySubjectDetail, "Board Paper is currently not available for " + mSubjectData.getName(),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activitySubjectDetail, "Sorry! Something went wrong. Please try again later.",
                        Toast.LENGTH_LONG).show();
            }
            if (mView != null) {
                setEmptyView(null, mView, (RecyclerView) mView.findViewById(R.id.list));
            }
        } else {
            setTestListAdapter();
        }
    }

    /**
     * Same caching as handleBoardPaperListResponse, without the toasts and without needing an
     * ActivitySubjectDetail host.
     */
    private void handleTestPrepBoardPaperListResponse() {
        boardPaperList   = mcqTestsList;
        if (boardPaperList == null || boardPaperList.size() == 0) {
            if (mView != null) {
                setEmptyView(null, mView, (RecyclerView) mView.findViewById(R.id.list));
            }
        } else {
            setTestListAdapter();
        }
    }

    /**
     * Collects the ids of tests whose type is "1" or "2" and asks for their stats. Example: items
     * of types "1", "3", "2" with ids a, b, c send only a and c. When nothing matches, the list is
     * cached and bound straight away.
     */
    private void getTestUserStats() {
        ArrayList<String> testIdArrayList = new ArrayList<String>();
        for ( int index = 0 ; index < mcqTestsList.size();index++) {
            if (mcqTestsList.get(index).getType().equals("1")
                    || mcqTestsList.get(index).getType().equals("2")) {
                testIdArrayList.add( mcqTestsList.get(index).getTestid() );
            }
        }
        String testIds = CommonUtils.mn_implode( testIdArrayList );
        if (testIds.equals( "" )) {
            MCQTestdataSuccessfull();
        } else {
            String userId = QuavodorApplication.getInstance().getNewProfileData()
                    .getUserId() + "";
            showProgress( true );
            TestManager testManager = new TestManager( new TestParser(), this );
            testManager.getTestUserStats( userId, testIds, "get_test_stats_tag" );
        }

    }

    /**
     * Caches mcqTestsList under the live test or sample paper field by the current type; type 0 is
     * not cached here because handleBoardPaperListResponse does that.
     */
    private void MCQTestdataSuccessfull() {
        List<TestListingData> testData = new ArrayList<>();
        testData.addAll( mcqTestsList );
        if (currentVisibleTestType == 3) {
            ltsTestList = mcqTestsList;
        } else if (currentVisibleTestType == 2) {
            samplePaperTestList = mcqTestsList;
        }
        setTestListAdapter();
    }

    /**
     * Picks the cache for the current tab, records the tab as the test category in the
     * application's OfflineData and saves it through OfflineUtils.putOfflineData. The first call
     * creates the adapter and adds the spacing decoration; later calls reuse the adapter and
     * update its category and data.
     */
    private void setTestListAdapter() {
        if (mView == null) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) mView
                .findViewById( R.id.list );
        List<TestListingData> dataToBinded = null;

        if (currentVisibleTestType == 3) {
            dataToBinded = ltsTestList;
        } else if (currentVisibleTestType == 2) {
            dataToBinded = samplePaperTestList;
        } else if (currentVisibleTestType == 0) {
            dataToBinded = boardPaperList;
        }

        OfflineData offlineData = QuavodorApplication
                .getInstance().getOfflineData();
        if (offlineData != null) {
            offlineData.setTestCategory( currentVisibleTestType );
            OfflineUtils.putOfflineData(offlineData.getSubjectId(), offlineData.getTextbookId(),
                    offlineData.getChapterId(), offlineData.getGradeId(), offlineData.getBoardId(),
                    offlineData.getFeature(), offlineData.getTopicId(), offlineData.getTestId());
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView
                    .addItemDecoration( new VerticalSpaceItemDecoration(
                            VERTICAL_ITEM_SPACE ) );
            recyclerView.setAdapter( new TestListAdapter( getActivity(),
                    dataToBinded, mCurrentSubject, currentVisibleTestType ) );
            setEmptyView( dataToBinded, mView, recyclerView );
        } else {
            TestListAdapter adapter = (TestListAdapter) recyclerView.getAdapter();
            adapter.setTestCategory(currentVisibleTestType);
            adapter.setListData( dataToBinded );
            adapter.notifyDataSetChanged();
            setEmptyView( dataToBinded, mView, recyclerView );
        }

    }

    /**
     * A null or empty list hides the RecyclerView and shows the empty view; any other list does
     * the reverse.
     */
    private void setEmptyView( List<TestListingData> testList,
                               View rootView, RecyclerView recyclerView ) {
        View emptyCorseView = rootView.findViewById( R.id.empty_view );
        if (testList == null || testList.isEmpty()) {
            recyclerView.setVisibility( View.GONE );
            emptyCorseView.setVisibility( View.VISIBLE );
        } else {
            recyclerView.setVisibility( View.VISIBLE );
            emptyCorseView.setVisibility( View.GONE );
        }
    }

    /**
     * Hides the spinner before the toast, so a failed load does not leave it spinning.
     */
    private void MCQTestdataFailed( String message ) {
        showProgress( false );
        Toast.makeText( getActivity(), message, Toast.LENGTH_LONG ).show();
    }

    /**
     * The toast is shown only while an activity is attached; the spinner is hidden in every case.
     */
    @Override
    public void onInternalServerError( String error, String tag ) {
        showProgress( false );
        if (getActivity() != null) {
            Toast.makeText( getActivity(), error, Toast.LENGTH_LONG ).show();
        }
    }

    @Override
    public void onAPIParsingException( JSONException exception, String tag ) {
        showProgress( false );
        if (getActivity() != null) {
            Toast.makeText( getActivity(),
                    exception.toString(), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * onDestroy also calls unregisterReceiver; whichever runs second finds the field null and does
     * nothing.
     */
    @Override
    public void onDetach() {
        unregisterReceiver();
        super.onDetach();
    }

    /**
     * Uses the application context, matching registration. An IllegalArgumentException from the
     * unregister call is caught and printed, and the field is then left as it was.
     */
    private void unregisterReceiver(){
        try{
            if(mFinshTestReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                        .unregisterReceiver(mFinshTestReceiver);
                mFinshTestReceiver = null;
            }

        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    
}

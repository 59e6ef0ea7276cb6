/*
 * Hosts a textbook's chapter screen: it reads the launching intent's extras into fields and a
 * DataBundle, sets up the toolbar and two fragments, and routes taps from the chapter detail rows
 * to study material, revision notes, solutions, popular questions or chapter tests. For a chapter
 * set through setCurrentChapterData, getData builds chapterFeaturesList. When that chapter has
 * tests, getData chains two TestManager requests whose replies come back through onAPIResponse by
 * tag: first the test list, then attempt stats for each test. The normal path ends in
 * launchChapterFeaturesActivity, which hands the finished list to ChapterFeaturesActivity.
 * chapterFeaturesList and mcqTestsList are shared state: test rows are built from mcqTestsList by
 * index, and handleTestClicks maps a tapped row back to that index.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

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
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.content.controller.adapters.ChapterDetailAdapter;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterDetail;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterList;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.content.model.manager.StudyModuleManager;
import com.quavodor.school.modules.content.model.manager.TestManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.Controller.ViewSolutionsReportActivityNew;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.search.controller.AppSearchActivity;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements the API listener for the test requests, the fab click listener and the adapter row
 * callbacks below; most of these read mChapterData, so setCurrentChapterData must have run before
 * a row tap or getData.
 */
public class ChapterListActivity extends BaseActivity implements OnAPIResponseListener, View.OnClickListener, ChapterDetailAdapter.OnChapterDetailAdapterRowClick {

    private ProgressBar progressBar;
    private SubjectData mSubject;
    private TextbookData textbookData;
    /**
     * Filled only from intent extras in getBundleExtras, and any absent key stays null. mBoardId,
     * mGradeId, mTextbookId and mSubjectId are later parsed with Integer.parseInt, which throws
     * NumberFormatException on null or non-numeric text.
     */
    private String mTextbookId, mSubjectId, mHideInAskAns, mChapterId, mTextbookName, mPassedCurrentFeature, mBoardId, mGradeId;
    /**
     * Created fresh in getBundleExtras even when the intent has no extras, so getDataBundle
     * returns a non-null bundle after onCreate.
     */
    private DataBundle mDataBundle;
    private int mPassedPosition;
    /**
     * Ordered labels passed to ChapterFeaturesActivity: ChapterFeatureType names from setData,
     * then one "Test N:ACTION_access" row per test from mcqTestDataSuccessfull; handleTestClicks
     * indexes into this same list by row position.
     */
    private ArrayList<String> chapterFeaturesList = new ArrayList<>();
    /**
     * The visibility of this container decides what onBackPressed does.
     */
    public LinearLayout llChapterDetailFragmentContainer;
    private SearchView mSearchView;
    private ChapterData mChapterData;
    /**
     * Null until the test list reply arrives; handleTestStatsResponse, mcqTestDataSuccessfull and
     * handleTestClicks all read it after that.
     */
    private ArrayList<TestListingData> mcqTestsList;

    /**
     * Row callback from ChapterDetailAdapter; this and the three that follow only forward to the
     * matching start method below.
     */
    @Override
    public void onStudyMaterialClick() {
        startStudyMaterialActivity();
    }

    @Override
    public void onRevisionNotesClick() {
        startRevisionNotesActivity();
    }

    @Override
    public void onTextbookSolutionsClick() {
        startTextbookSolutionActivity();
    }

    @Override
    public void onPopularQuestionsClick() {
        startPopularQuestion();
    }

    /**
     * Returns the bundle built by getBundleExtras, holding only the recognised extras that were
     * present in the intent.
     */
    public DataBundle getDataBundle() {
        return mDataBundle;
    }

    @Override
    public void sendInternalPageView() {
        // Reports a page view under the fixed tag "ncert_textbook_listing" through the internal
        // tracking manager.
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("ncert_textbook_listing"));
    }

    /**
     * Display labels placed into chapterFeaturesList by setData; this class uses only
     * STUDY_MATERIAL, TESTS, POPULER_QUESTIONS, SOLUTION and REVISION_NOTES.
     */
    public interface ChapterFeatureType {
        public String STUDY_MATERIAL = "Study Material";
        public String REVISION_NOTES = "Revision Notes";
        public String SOLUTION = "Solutions";
        public String POPULER_QUESTIONS = "Popular Questions";
        public String JEE_NEET_QUES = "JEE/NEET Questions";
        public String BOARD_PAPER_QUES = "Board Paper Questions";
        public String BOOKMARK = "Bookmark";
        public String ONLINE_TUITION = "Online Tuition";
        public String PUZZLES_ACTIVITY = "Activities";
        public String TESTS = "TESTS";

    }

    /**
     * Action tokens written into test rows after "Test N:" and matched in handleTestClicks. The
     * combined values hold two actions joined by a colon; for example, REPORT_RETAKE is
     * "REPORT:RETAKE", so one row carries two actions.
     */
    public interface TestType{
        public String SOLUTION = "SOLUTION";
        public String START = "START";
        public String REPORT = "REPORT";
        public String RESUME = "RESUME";
        public String START_SOLUTION = "SOLUTION:START";
        public String REPORT_RESUME = "REPORT:RESUME";
        public String REPORT_RETAKE = "REPORT:RETAKE";
        public String RETAKE = "RETAKE";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUi does all the view setup; nothing else happens at creation.
        initUi();
    }

    @Override
    public void initUi() {
        // Must run before setupToolbar, which puts mTextbookName into the toolbar title and the
        // offline-mode toolbar.
        getBundleExtras();
        setContentView(R.layout.content_activity_chapter_list);
        setupToolbar();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        llChapterDetailFragmentContainer = (LinearLayout) findViewById(R.id.llChapterDetailFragmentContainer);
        // The fab opens the chapter detail panel through onClick.
        findViewById(R.id.fab).setOnClickListener(this);
        setToolbarColor();
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        // Zero content insets let the custom title view start at the toolbar's edge.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because tvToolBar shows the textbook name instead, and
            // tapping that view opens search.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        TextView tvToolbar = (TextView) findViewById(R.id.tvToolBar);
        tvToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchActivity();
            }
        });
        tvToolbar.setText(mTextbookName);
        // When the user is offline, CommonUtils.setToolbarOfflineMode also gets the textbook name,
        // after the normal title has been set.
        if (CommonUtils.isUserOffline()) {
            CommonUtils.setToolbarOfflineMode(this, mTextbookName);
        }
    }



    /**
     * Copies the known extras into fields and mirrors most of them into mDataBundle; passedSubject
     * is kept only in mSubject. Iterating keySet reads only keys that are present and ignores
     * unknown ones, so missing extras keep their defaults (null, or 0 for mPassedPosition).
     */
    private void getBundleExtras() {
        Bundle extras = getIntent().getExtras();
        mDataBundle = new DataBundle();
        // With no extras the bundle stays empty and every field keeps its default.
        if (extras == null) {
            return;
        } else {
            for (String key : extras.keySet()) {
                switch (key) {
                    case "textbookID":
                        mTextbookId = extras.getString("textbookID");
                        mDataBundle.setTextbookId(mTextbookId);
                        break;
                    case "subjectId":
                        mSubjectId = extras.getString("subjectId");
                        mDataBundle.setSubjectId(mSubjectId);
                        break;
                    case "passedSubject":
                        mSubject = (SubjectData) extras.getSerializable("passedSubject");
                        break;
                    case "passedTextbook":
                        textbookData = (TextbookData) extras.getSerializable("passedTextbook");
                        mDataBundle.setTextbookData(textbookData);
                        break;
                    case "hideInAskAns":
                        mHideInAskAns = extras.getString("hideInAskAns");
                        mDataBundle.setHideInAskNAns(mHideInAskAns);
                        break;
                    case "PASSED_POSITION":
                        mPassedPosition = extras.getInt("PASSED_POSITION");
                        mDataBundle.setPassedPos(mPassedPosition);
                        break;
                    case "PASSED_TEXTBOOK_NAME":
                        mTextbookName = extras.getString("PASSED_TEXTBOOK_NAME");
                        mDataBundle.setmTextbookName(mTextbookName);
                        break;
                    case "chapter1d":
                        mChapterId = extras.getString("chapter1d");
                        mDataBundle.setChapterId(mChapterId);
                        break;
                    case "boardId":
                        mBoardId = extras.getString("boardId");
                        mDataBundle.setBoardId(mBoardId);
                        break;
                    case "gradeId":
                        mGradeId = extras.getString("gradeId");
                        mDataBundle.setGradeId(mGradeId);
                        break;
                    case "passedCurrentFeature":
                        mPassedCurrentFeature = extras.getString("passedCurrentFeature");
                        mDataBundle.setmPassedCurrentFeature(mPassedCurrentFeature);
                        break;
                    case "passed_from_search":
                        // getBoolean returns the given false when the key maps to no boolean.
                        mDataBundle.setPassedFromSearch(extras.getBoolean("passed_from_search",false));
                        break;
                }
            }
        }

    }



    /**
     * Shows the progress bar and builds the base feature list. Then it either launches at once,
     * when there is no chapter test, or requests the chapter's test list, whose reply arrives in
     * onAPIResponse under "get_test_list_tag". setData reads mChapterData rather than chapterObj,
     * so the base list follows whichever chapter setCurrentChapterData last set.
     */
    private void getData(ChapterData chapterObj) {
        showProgressBar(progressBar);
        setData();
        if(chapterObj.getHasChapterTest() == 0){
            launchChapterFeaturesActivity();
        }
        else {
            TestManager mTestManager = new TestManager(new TestParser(), this);
            String termId = QuavodorApplication.getInstance().getCourseId();
            // passed_from_search is read again from the intent rather than from mDataBundle; both
            // come from the same extra.
            Bundle bundle = getIntent().getExtras();
            boolean passedFromSearch = false;
            if(bundle!=null)
                passedFromSearch = bundle.getBoolean("passed_from_search",false);
            // Integer.parseInt on mBoardId and mGradeId throws NumberFormatException if either
            // extra is missing or not numeric; String.valueOf turns a null textbook or subject id
            // into the text "null".
            mTestManager.getTestList(1,CommonUtils.isUserOffline(), passedFromSearch,String.valueOf(mTextbookId),String.valueOf(mSubjectId),Integer.parseInt(mBoardId),Integer.parseInt(mGradeId)
                    ,termId,"1",""+chapterObj.getChapterId(),false, "0",
                    "get_test_list_tag");
        }

    }

    /**
     * Clears and rebuilds chapterFeaturesList, so calling it again, as handleTestListResponse
     * does, never duplicates entries. The order is study material, tests, popular questions,
     * solutions, revision notes. Example: hasLp 1, hasChapterTest 1, hideInAskAns "0" for a user
     * who is not a valid offline user, hasCurr 0 and hasRevisionNotes 2 give [Study Material,
     * TESTS, Popular Questions, Revision Notes].
     */
    private void setData() {
        chapterFeaturesList.clear();
        if (mChapterData.getHasLp() != 0) {
            chapterFeaturesList.add(ChapterFeatureType.STUDY_MATERIAL);
        }
        // Tests require exactly 1, whereas the other flags accept any non-zero value.
        if (mChapterData.getHasChapterTest() == 1) {
            chapterFeaturesList.add(ChapterFeatureType.TESTS);
        }
        // mHideInAskAns comes only from the hideInAskAns extra; if that extra is absent the field
        // is null and equals throws NullPointerException.
        if (mHideInAskAns.equals("0") && !OfflineUtils.isValidOfflineUser) {
            chapterFeaturesList.add(ChapterFeatureType.POPULER_QUESTIONS);
        }
        if (mChapterData.getHasCurr() != 0) {
            chapterFeaturesList.add(ChapterFeatureType.SOLUTION);
        }
        if (mChapterData.getHasRevisionNotes() != 0) {
            chapterFeaturesList.add(ChapterFeatureType.REVISION_NOTES);
        }
    }

    @Override
    public void onAPIResponse(AppData response, String sourceTag) {
        if (response != null) {
            if (response.isSucceeded()) {
                switch (sourceTag) {
                    case "get_test_list_tag":
                        handleTestListResponse(response);
                         break;
                    case "get_test_stats_tag":
                        handleTestStatsResponse(response);
                        break;
                }
            } else {
                // Failures of either request go to handleCommonErrors, whatever the tag.
                handleCommonErrors(response);
            }
        }
    }

    /**
     * The reply data is a map from test id to that test's attempt list. A test missing from the
     * map keeps a null attempt list, which mcqTestDataSuccessfull turns into a START row.
     */
    private void handleTestStatsResponse(AppData response) {
        HashMap<String, List<AttemptHistoryData>> testStatsMap = (HashMap<String, List<AttemptHistoryData>>) response.getData();
        for (int i = 0; i < mcqTestsList.size(); i++) {
            String testid = mcqTestsList.get(i).getTestid();
            if (testStatsMap.containsKey(testid)) {
                mcqTestsList.get(i).setAttemptsList(testStatsMap.get(testid));
            }
        }
        mcqTestDataSuccessfull();
    }

    /**
     * The reply data is the list of TestListingData. A non-empty list whose first item has no
     * error message goes on to fetch attempt stats.
     */
    private void handleTestListResponse(AppData response) {
        mcqTestsList = (ArrayList) response.getData();
        if (!mcqTestsList.isEmpty() && mcqTestsList.get(0).getErrorMessage() == null) {
            getTestUserStats();
        } else if ((mcqTestsList.isEmpty() || mcqTestsList.get(0).getErrorMessage() == null)) {
            if ((mcqTestsList.isEmpty() || mcqTestsList.get(0).getErrorMessage() == null)) {
                hideProgressBar(progressBar);
                setData();
                launchChapterFeaturesActivity();
            }
        }
    }


    /**
     * Only tests of type "1" or "2" need stats; their ids are joined by CommonUtils.mn_implode. If
     * the joined string is empty, rows are built at once and no second request is made.
     */
    private void getTestUserStats() {
        ArrayList<String> testIdList = new ArrayList<>();
        for (int i = 0; i < mcqTestsList.size(); i++) {
            if (mcqTestsList.get(i).getType().equals("1") || mcqTestsList.get(i).getType().equals("2")) {
                testIdList.add(mcqTestsList.get(i).getTestid());
            }
        }
        String testIds = CommonUtils.mn_implode(testIdList);
        if (testIds.equals("")) {
            mcqTestDataSuccessfull();
        } else {
            getTestStats(testIds);
        }

    }
    /**
     * With no connection, and unless the user is a valid offline user, it shows a toast and
     * returns without a request, so no rows are built and ChapterFeaturesActivity is not opened.
     * Otherwise the stats reply returns through onAPIResponse with "get_test_stats_tag".
     */
    private void getTestStats(String testIds) {
        if (!NetworkUtils.isConnected(this) && !OfflineUtils.isValidOfflineUser) {
            Toast.makeText(this, "Sorry! Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The user id is turned into text by string concatenation before it is sent.
        String profileId = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
        TestManager testManager = new TestManager(new TestParser(), this);
        testManager.getTestUserStats(profileId, testIds, "get_test_stats_tag");
    }

    /**
     * Appends one row per test after the rows from setData, then launches. N in "Test N" is the
     * test's list index plus one, not a row count, so a test that adds no row leaves a gap and
     * handleTestClicks can still recover the index. Type "1" picks its action from the first
     * attempt's status and the attempt count, type "2" always gets SOLUTION:START, and other types
     * add nothing.
     */
    private void mcqTestDataSuccessfull() {
        for (int i = 0; i < mcqTestsList.size(); i++) {
            TestListingData obj = mcqTestsList.get(i);
            // hasAccess is appended after an underscore; for example, the first test, with no
            // attempts and hasAccess "1", becomes "Test 1:START_1".
            String hasAcess = obj.getHasAccess();
            String title = "Test ";
            int testNo = i + 1;
            switch (obj.getType()) {
                case "1":
                    title = title + testNo;
                    // Worked example for type "1": attempts [status 2, status 2] with max "3" give
                    // REPORT:RETAKE, since 2 < 3; with max "2" the same attempts give REPORT. A
                    // first attempt whose status is neither 1 nor 2 adds no row.
                    if (obj.getAttemptsList() == null) {
                        /*new test button*/
                        chapterFeaturesList.add(title + ":" + TestType.START+"_"+hasAcess);
                    } else if (obj.getAttemptsList().get(0).getStatus() == 1 && obj.getAttemptsList().size() > 1) {
                        /*resume + report button*/
                        chapterFeaturesList.add(title + ":" + TestType.REPORT_RESUME+"_"+hasAcess);
                    } else if (obj.getAttemptsList().get(0).getStatus() == 1 && obj.getAttemptsList().size() == 1) {
                        /*Single Resume*/
                        chapterFeaturesList.add(title + ":" + TestType.RESUME+"_"+hasAcess);
                    } else if (obj.getAttemptsList().get(0).getStatus() == 2 && obj.getAttemptsList().size() < Integer.parseInt(obj.getTestmaxAttempts())) {
                        /*report + retake*/
                        chapterFeaturesList.add(title + ":" + TestType.REPORT_RETAKE+"_"+hasAcess);
                    } else if (obj.getAttemptsList().get(0).getStatus() == 2) {
                        /*report*/
                        chapterFeaturesList.add(title + ":" + TestType.REPORT+"_"+hasAcess);
                    }

                    break;

                case "2":
                    title = title + testNo;
                    chapterFeaturesList.add(title + ":" + TestType.START_SOLUTION+"_"+hasAcess);
                    break;

            }
        }

        launchChapterFeaturesActivity();
    }

    /**
     * Packs the feature list and chapter details for ChapterFeaturesActivity. The name and image
     * come from mChapterData, while chapter1d is the id received in the intent extras, not
     * mChapterData's id. hasAccess is always 1 here; access for each test travels inside its row
     * string.
     */
    private void launchChapterFeaturesActivity() {
        Bundle testBundle = new Bundle();
        testBundle.putStringArrayList("chapterFeaturekey", chapterFeaturesList);
        testBundle.putString("chapterNameKey", mChapterData.getChapterName());
        testBundle.putString("chapterImageUrlKey", mChapterData.getImageUrl());
        testBundle.putString("subjectId", mSubjectId);
        testBundle.putString("textbookID", mTextbookId);
        testBundle.putString("chapter1d", mChapterId);
        testBundle.putString("boardId", mBoardId);
        testBundle.putString("gradeId", mGradeId);
        testBundle.putInt("hasAccess", 1);
        testBundle.putBoolean("passed_from_search",mDataBundle.isPassedFromSearch());
        openActivity(ChapterFeaturesActivity.class, testBundle);
    }

    @Override
    public void onInternalServerError(String messageTitle, String reason) {
        // Uppercases only the first character, so "server down" becomes "Server down"; an empty
        // messageTitle makes charAt(0) throw StringIndexOutOfBoundsException.
        String str = Character.toUpperCase(messageTitle.charAt(0)) + messageTitle.substring(1);
        showShortToast(str);
        hideProgressBar(progressBar);
    }

    @Override
    public void onAPIParsingException(JSONException e,String sourceTag) {
        // Throwable.toString starts with the exception's class name, so the toast reads
        // "Org.json.JSONException: " followed by the message, with its first letter uppercased.
        String str = Character.toUpperCase(e.toString().charAt(0)) + e.toString().substring(1);
        showShortToast(str);
        hideProgressBar(progressBar);
    }

    /**
     * Only the fab is handled: it makes the detail container visible and then calls the fragment's
     * animateChapterDetailSlidedown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                llChapterDetailFragmentContainer.setVisibility(View.VISIBLE);
                getChapterDetailFragment().animateChapterDetailSlidedown();
                break;
        }
    }

    /**
     * Looked up from the fragment manager on each call; findFragmentById returns null if no
     * fragment has that id, and every caller uses the result without a null check.
     */
    private FragmentChapterDetail getChapterDetailFragment() {
        return (FragmentChapterDetail) getSupportFragmentManager().findFragmentById(R.id.fragChapterDetail);
    }

    public FragmentChapterList getChapterListFragment() {
        return (FragmentChapterList) getSupportFragmentManager().findFragmentById(R.id.fragChapterList);
    }

    /**
     * The chapter id comes from mChapterData and the other ids from the extras, all sent as ints;
     * each parse throws if its extra is null or not numeric.
     */
    public void startStudyMaterialActivity(){
        getChapterDetailFragment().animateChapterDetailSlidedown();
        Bundle bun_studymaterial_data = new Bundle();
        bun_studymaterial_data.putInt("chapter1d", mChapterData.getChapterId());
        bun_studymaterial_data.putInt("textbookID", Integer.parseInt(mTextbookId));
        bun_studymaterial_data.putInt("subjectId", Integer.parseInt(mSubjectId));
        bun_studymaterial_data.putString("passedChapterName", mChapterData.getChapterName());
        bun_studymaterial_data.putInt("gradeId", Integer.parseInt(mGradeId));
        bun_studymaterial_data.putInt("boardId", Integer.parseInt(mBoardId));
        openActivity(StudyMaterialActivity.class,bun_studymaterial_data);
    }

    /**
     * Must be called before getData or any row callback, since they all read mChapterData without
     * a null check.
     */
    public void setCurrentChapterData(ChapterData chapterData) {
        mChapterData = chapterData;
    }

    /**
     * START, RETAKE and RESUME open the instruction screen, REPORT opens the attempt history and
     * SOLUTION opens the solutions report; any other token only runs the back handling at the end.
     */
    @Override
    public void handleTestClicks(String type,String testAction,int position){
        // Each test row starts with "Test N", where N - 1 is the test's index in mcqTestsList
        String testRow = chapterFeaturesList.get(position);
        int testPostion = Integer.parseInt(testRow.substring("Test ".length(), testRow.indexOf(':'))) - 1;
        // Worked example: tapping the row "Test 2:REPORT:RETAKE_1" gives 2 - 1 = 1, the second
        // test, whatever rows other tests produced.
        switch (testAction){
            case TestType.START:
            case TestType.RETAKE:
            case TestType.RESUME:
                startInstructionActivity(mcqTestsList.get(testPostion));
                break;
            case TestType.REPORT:
                startTestReportActivity(mcqTestsList.get(testPostion));
                break;
            case TestType.SOLUTION:
                startTestSolutionActivity(mcqTestsList.get(testPostion));
                break;
        }


        // With the detail panel visible, this only calls animateChapterDetailSlidedown; otherwise
        // the inherited back handling runs.
        onBackPressed();
    }

    /**
     * testId is sent as an int, with 0 as Utils.parseInt's second argument, whereas
     * startInstructionActivity sends it as a string. Unlike the other two test launchers, this one
     * has no access check.
     */
    private void startTestReportActivity(TestListingData obj) {
        Intent i = new Intent(this, AttemptHistoryActivity.class);
        i.putExtra("testId", Utils.parseInt(obj.getTestid(),0));
        i.putExtra("test_category", TestConstants.TEST_CATEGORY.CONST_CHAPTER_TEST);
        i.putExtra("subjectId", mSubjectId);
        openActivity(i);
    }

    private void startTestSolutionActivity(TestListingData obj) {
        // Access is granted only when hasAccess equals "1", ignoring case; anything else, such as
        // "0", shows the paid alert and stops.
        if(!obj.getHasAccess().equalsIgnoreCase("1")){

            CommonUtils.paidAlert(getSupportFragmentManager());
            return;
        }
        Intent i = new Intent(this, ViewSolutionsReportActivityNew.class);
        i.putExtra("testId", Utils.parseInt(obj.getTestid(),0));
        i.putExtra("ViewSolutions", true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openActivity(i);
    }

    /**
     * Example: two recorded attempts send current_attempt "2", and a null or empty list sends "1".
     * max_attempt is the raw string from the test data.
     */
    private void startInstructionActivity(TestListingData testData){
        if(!testData.getHasAccess().equalsIgnoreCase("1")){

            CommonUtils.paidAlert(getSupportFragmentManager());
            return;
        }
        // The panel is animated only after the access check passes, so a locked test leaves it as
        // it is.
        getChapterDetailFragment().animateChapterDetailSlidedown();
        Intent i = new Intent(this, TestInstructionActivity.class);
        i.putExtra("testType", testData.getType());
        i.putExtra("testId", testData.getTestid());
        // Integer.valueOf throws NumberFormatException for a missing or non-numeric subjectId.
        i.putExtra("subjectId", Integer.valueOf(mSubjectId));
        i.putExtra("test_category", TestConstants.TEST_CATEGORY.CONST_CHAPTER_TEST);
        if(testData.getAttemptsList() != null && testData.getAttemptsList().size()>0){
            i.putExtra("current_attempt", testData.getAttemptsList().size()+"");
        }else {
            i.putExtra("current_attempt", "1");
        }
        i.putExtra("max_attempt", testData.getTestmaxAttempts());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openActivity(i);
    }

    /**
     * Unlike the study material and revision notes launches, this one sends ids as strings;
     * chapter id 12, for example, goes out as "12".
     */
    public void startPopularQuestion() {
        getChapterDetailFragment().animateChapterDetailSlidedown();
        Bundle bun = new Bundle();
        bun.putString("chapter1d", "" + mChapterData.getChapterId());
        bun.putString("textbookID", mTextbookId);
        bun.putString("subjectId", mSubjectId);
        openActivity(PopularQuestionActivity.class, bun);
    }

    /**
     * Loads all chapters of the textbook through StudyModuleManager and sends the whole list under
     * "passedPosition_list"; the cast throws ClassCastException if the returned list is not
     * Serializable.
     */
    public void startRevisionNotesActivity(){
        getChapterDetailFragment().animateChapterDetailSlidedown();
        StudyModuleManager mStudyModuleManager = new StudyModuleManager();
        List<ChapterData> chapterDataList = mStudyModuleManager.getChapters(Integer.parseInt(mTextbookId));
        Bundle bun = new Bundle();
        bun.putInt("chapter1d", mChapterData.getChapterId());
        bun.putInt("textbookID", Integer.parseInt(mTextbookId));
        bun.putInt("subjectId", Integer.parseInt(mSubjectId));
        bun.putInt("gradeId",Integer.parseInt(mGradeId));
        bun.putInt("boardId",Integer.parseInt(mBoardId));
        bun.putSerializable("passedPosition_list", (Serializable) chapterDataList);
        openActivity(RevisionNoteActivity.class, bun);
    }

    /**
     * Logs a GA event, records the chapter through OfflineUtils.putOfflineData, opens one of two
     * solution screens and then logs a WebEngage event; curriculumId carries the same value as
     * boardId.
     */
    public void startTextbookSolutionActivity(){
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Subject Screen", "Textbook Tap", "Textbook Solutions"), this);

        getChapterDetailFragment().animateChapterDetailSlidedown();
        Bundle bun = new Bundle();

        // passed_from_search is always false here, whatever mDataBundle holds.
        bun.putBoolean("passed_from_search",false);
        bun.putString("passedChapterName", mChapterData.getChapterName());
        bun.putInt("subjectId", Integer.parseInt(mSubjectId));
        bun.putInt("chapter1d", mChapterData.getChapterId());
        bun.putInt("gradeId", Integer.parseInt(mGradeId));
        bun.putInt("boardId", Integer.parseInt(mBoardId));
        bun.putInt("curriculumId", Integer.parseInt(mBoardId));
        bun.putInt("textbookID", Integer.parseInt(mTextbookId));

        int boardId = Integer.parseInt(mBoardId);
        int gradeId = Integer.parseInt(mGradeId);

        //---------Offline Settings Implementation for NCERT Solutions-----------
        OfflineUtils.putOfflineData(Integer.parseInt(mSubjectId), Integer.parseInt(mTextbookId),
                mChapterData.getChapterId(), boardId, gradeId, "", -1, -1);

        bun.putString("title", mChapterData.getChapterName());
        bun.putString("imageUrl", mChapterData.getImageUrl());


        // The NCERT screen opens when textbookData.getHasCurr() is positive or any of the
        // chapter's getHasLp, getHasRevisionNotes or getHasChapterTest values is positive.
        // Example: a null textbookData and all three chapter values at 0 select
        // TextBookSolutionActivity with the subtitle "Textbook Solutions".
        if ((textbookData != null && textbookData.getHasCurr() > 0) || mChapterData.getHasLp() > 0
                || mChapterData.getHasRevisionNotes() > 0 ||(mChapterData.getHasChapterTest() > 0)) {
            bun.putString("subTitle", "NCERT Solutions");
            openActivity(NcertSolutionActivity.class, bun);


        } else {
            bun.putString("subTitle", "Textbook Solutions");
            openActivity(TextBookSolutionActivity.class, bun);
        }

        // The event data mixes app-wide values (course id, the course name from AccountManager,
        // the logged-in grade) with this screen's subject, textbook and chapter.
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("CourseId", QuavodorApplication.getInstance().getCourseId());
        eventData.put("Course_Name", new AccountManager().getCourseNameById(QuavodorApplication.getInstance().getCourseId()));
        eventData.put("Grade_Id", QuavodorApplication.getInstance().getLoggedInUserGradeId());
        eventData.put("SubjectId", mSubjectId);
        eventData.put("Textbook", mTextbookId);
        eventData.put("Chapter", mChapterData.getChapterId());
        eventData.put("Chapter Name", mChapterData.getChapterName());
        Utils.trackWebEngageEvent("View Textbook/NCERT Solution", eventData);
    }

    /**
     * Back first closes the chapter detail panel when its container is visible; the usual back
     * handling runs only when the container is hidden.
     */
    @Override
    public void onBackPressed() {
        if(llChapterDetailFragmentContainer.getVisibility() == View.VISIBLE)
            getChapterDetailFragment().animateChapterDetailSlidedown();
        else
            super.onBackPressed();
    }
    /**
     * Reached by tapping the toolbar title; passes navigation_from as 0 to the search screen.
     */
    private void startSearchActivity() {
        Intent intent = new Intent(this, AppSearchActivity.class);
        intent.putExtra("navigation_from", 0);
        openActivity(intent);
    }
    /**
     * Only delegates to the superclass; there is no focus handling of its own.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}

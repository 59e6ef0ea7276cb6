/*
 * Shows a test's questions with their solutions, one question per ViewPager page, and lets the
 * user jump to any question through a separate drawer activity. onCreate reads the intent extras
 * and asks TestManager for the questions under one request tag. The reply comes back through
 * onAPIResponse, which hands it to setUpData. Unless ViewSolutions is set, setUpData first
 * attaches each question's recorded attempt and sorts the questions by outcome, then builds the
 * pager. The button shows the current part and question number and opens the drawer with a
 * ResultReceiver, whose reply moves the pager to the chosen question.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.QuestionHistoryData;
import com.quavodor.school.modules.olympiad.model.TestDrawerData;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ViewSolutionsReportActivityNew extends BaseActivity implements OnAPIResponseListener, BaseActivity.onProgressDialogDismissListener {

    Button fab;
    ViewPager viewPager;
    public int testId;
    public int subjectColorId = R.color.color_primary;
    private AttemptHistoryData attemptHistoryData;
    /**
     * Replaced as a whole by setUpData with the parsed list. The adapter, the drawer builder and
     * the result receiver all index this list, so drawer items and pages share one order.
     */
    private ArrayList<TestQuestionData> testQuestionDataList = new ArrayList<>();
    private ArrayList<TestQuestionData> correctQuestionDataList = new ArrayList<>();
    private ArrayList<TestQuestionData> inCorrectQuestionDataList = new ArrayList<>();
    private ArrayList<TestQuestionData> skippedQuestionDataList = new ArrayList<>();
    private int testCategory;
    private boolean viewSolutions;
    TabLayout tabLayout;
    /**
     * Index of the selected page. It starts at 0 and only onPageSelected changes it. The button
     * handler uses it to pick the test part sent to the drawer.
     */
    private int currentPosition = 0;
    LinearLayout llFragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_attempt_history_activity);
        // Each of the three response callbacks hides this dialog again, so it stays up until the
        // server answers or fails.
        showProgressDialog(this);
        fab = (Button) findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        subjectColorId = getIntent().getIntExtra("subjectColorId", R.color.color_primary);
        // A missing extra gives -1, which is still sent to the server as the string "-1".
        testId = getIntent().getIntExtra("testId", -1);
        viewSolutions = getIntent().getBooleanExtra("ViewSolutions", false);
        attemptHistoryData = (AttemptHistoryData) getIntent().getSerializableExtra("AttemptHistoryData");
        testCategory = getIntent().getIntExtra("test_category", -1);
        // Only the test-generator category uses the TG endpoint; every other value, including the
        // -1 default, uses getTestQuestions. Both calls use the tag that onAPIResponse checks.
        if (testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR) {
            new TestManager(new TestParser(), this).getTGTestQuestions("request_tag_get_o_test_questions", "" + testId);
        } else {
            new TestManager(new TestParser(), this).getTestQuestions("request_tag_get_o_test_questions", "" + testId);
        }
        setupToolbar();
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("View_Solution_Report"));

    }

    @Override
    protected void setupToolbar() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Scroll flags of 0 keep the toolbar fixed instead of scrolling away with the content.
        params.setScrollFlags(0);
        appBarLayout.setBackgroundColor(getResources().getColor(subjectColorId));
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.GONE);
        // When the switch mode is on, the offline theme colour replaces the subject colour on both
        // the toolbar and the app bar.
        if (SharedPrefUtils.getSwitchMode() && toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
            appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drawer items are rebuilt from the current list on every click, in page order.
                // Before questions arrive the list is empty, so the click returns early and
                // nothing opens.
                ArrayList<TestDrawerData> drawerItems = new ArrayList<>();
                for (int i = 0; i < testQuestionDataList.size(); i++) {
                    TestDrawerData data = new TestDrawerData();
                    data.setTestQuestionId(testQuestionDataList.get(i).getTestQuestionId());
                    data.setTestQuestionFlow(testQuestionDataList.get(i).getTestQuestionFlow());
                    // A question counts as reviewed only when it has an attached history whose
                    // isReview flag is true.
                    if (testQuestionDataList.get(i).getLastresumedQuestionHistory() != null && testQuestionDataList.get(i).getLastresumedQuestionHistory().getIsReview()) {
                        data.setIsReviewed(true);
                    } else {
                        data.setIsReviewed(false);
                    }
                    // Same attempted test as setUpLists: a history exists and its chosen option is
                    // not the empty string.
                    if ((testQuestionDataList.get(i).getLastresumedQuestionHistory() != null) && (!testQuestionDataList.get(i).getLastresumedQuestionHistory().getChoosenOption().equals(""))) {
                        data.setIsAttempted(true);
                    } else {
                        data.setIsAttempted(false);
                    }
                    // Set by setUpLists when attempts were merged; with ViewSolutions true it is
                    // whatever the parsed question carries.
                    data.setIsCorrect(testQuestionDataList.get(i).isCorrect());
                    data.setTestSectionId(testQuestionDataList.get(i).getTestSectionId());
                    data.setTestPartId(testQuestionDataList.get(i).getTestPartId());
                    data.setTestPartName(testQuestionDataList.get(i).getTestPartName());
                    drawerItems.add(data);
                }
                if (drawerItems.isEmpty()) {
                    return;
                }
                Intent drawer = new Intent(ViewSolutionsReportActivityNew.this, ViewSolutionsDrawerActivity.class);
                drawer.putExtra("subjectColorId", subjectColorId);
                // The drawer uses this receiver to send back the picked question's TestQuestionId.
                drawer.putExtra("receiver", resultReceiver);
                // Works because drawer items follow page order: on page index 3 this sends the
                // test part of the fourth question.
                drawer.putExtra("testPart", drawerItems.get(currentPosition).getTestPartId());
                drawer.putExtra("ViewSolutions", viewSolutions);
                Bundle bundle = new Bundle();
                bundle.putSerializable("testQuestionDataList", drawerItems);
                drawer.putExtras(bundle);
                ViewSolutionsReportActivityNew.this.startActivity(drawer);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                MLog.d("getposition", "  Position  " + position + "  PositionOffset    " + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Worked example: part name "Physics" with flow 5 gives "Physics Q.5". A part name
                // equal to the text "null", in any case, gives just "Q.5".
                int qno = ((ViewSolutionsViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList().get(position).getTestQuestionFlow();
                String testPartName = ((ViewSolutionsViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList().get(position).getTestPartName();
                if (!testPartName.equalsIgnoreCase("null")) {
                    fab.setText(testPartName + " Q." + qno);
                } else {
                    fab.setText("Q." + qno);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sorts each question by its attached history. With a non-empty chosen option, a correct
     * history goes to the correct list and a wrong one to the incorrect list, and isCorrect is set
     * to match. A missing history or empty option goes to the skipped list. These lists are
     * appended to and never cleared here.
     */
    private void setUpLists() {
        for (int i = 0; i < testQuestionDataList.size(); i++) {
            if (testQuestionDataList.get(i).getLastresumedQuestionHistory() != null && (!testQuestionDataList.get(i).getLastresumedQuestionHistory().getChoosenOption().equals(""))) {
                if (testQuestionDataList.get(i).getLastresumedQuestionHistory().getIsCorrect()) {
                    testQuestionDataList.get(i).setIsCorrect(true);
                    correctQuestionDataList.add(testQuestionDataList.get(i));
                } else {
                    testQuestionDataList.get(i).setIsCorrect(false);
                    inCorrectQuestionDataList.add(testQuestionDataList.get(i));
                }
            } else {
                skippedQuestionDataList.add(testQuestionDataList.get(i));
            }
        }
    }

    private void setUpViewPager() {
        // The adapter keeps the same list reference, so its indices match the activity's list.
        ViewSolutionsViewPagerAdapter adapter = new ViewSolutionsViewPagerAdapter(getSupportFragmentManager(), testQuestionDataList);
        viewPager.setAdapter(adapter);
        // With no questions the pager has zero pages and the button keeps its layout text.
        if (testQuestionDataList.isEmpty()) {
            return;
        }
        // The first page is labelled here because onPageSelected is not called for the page shown
        // at start.
        String testPartName = ((ViewSolutionsViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList().get(0).getTestPartName();
        int qno = ((ViewSolutionsViewPagerAdapter) viewPager.getAdapter()).getTestQuestionDataList().get(0).getTestQuestionFlow();
        if (!testPartName.equalsIgnoreCase("null")) {
            fab.setText(testPartName + " Q." + qno);
        } else {
            fab.setText("Q." + qno);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        // The dialog is hidden on every reply. A null or failed reply leaves the pager without an
        // adapter.
        hideProgressDialog();
        if (data != null && data.isSucceeded()) {
            if (requestTag.equals("request_tag_get_o_test_questions")) {
                setUpData(data);
            }
        }
    }

    @Override
    public void onInternalServerError(String msg, String requestTag) {
        // Server errors only dismiss the dialog; the screen stays empty.
        hideProgressDialog();
    }

    @Override
    public void onAPIParsingException(JSONException ex, String requestTag) {
        // Parse failures are handled like server errors: the dialog closes and no pages are built.
        hideProgressDialog();
    }

    private void setUpData(AppData data) {
        // Assumes the parser returned a list of TestQuestionData for this request tag.
        testQuestionDataList = (ArrayList<TestQuestionData>) data.getData();
        // In solutions-only mode the questions are shown as parsed, with no attempt merge and no
        // sorting.
        if (viewSolutions == false) {
            // attach each question's recorded attempt so it can be classified
            Map<Integer, TestQuestionData> testQuestionDataMap = new HashMap<>();
            for (int i = 0; i < testQuestionDataList.size(); i++) {
                // Indexes questions by id for the merge below; if two questions share an id, the
                // later one wins.
                testQuestionDataMap.put(testQuestionDataList.get(i).getTestQuestionId(), testQuestionDataList.get(i));
            }
            if (attemptHistoryData != null && attemptHistoryData.getQuestionHistory().size() > 0) {
                for (int j = 0; j < attemptHistoryData.getQuestionHistory().size(); j++) {
                    // History entries whose id matches no loaded question are ignored. A later
                    // entry for the same question overwrites an earlier one.
                    TestQuestionData questionData = testQuestionDataMap.get(attemptHistoryData.getQuestionHistory().get(j).getTestQuestionId());
                    if (questionData != null) {
                        questionData.setLastresumedQuestionHistory(attemptHistoryData.getQuestionHistory().get(j));
                    }
                }
            }
            setUpLists();
        }
        setUpViewPager();
    }

    @Override
    public void progressDialogDismissed() {

    }

    /**
     * Makes one solution fragment per question on demand; the state-pager base class may destroy
     * pages that are off screen while keeping their saved state.
     */
    public class ViewSolutionsViewPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<TestQuestionData> testQuestionDataList;

        public ViewSolutionsViewPagerAdapter(FragmentManager fm, ArrayList<TestQuestionData> testQuestionDataList) {
            super(fm);
            this.testQuestionDataList = testQuestionDataList;
        }

        public void setQuestionList(ArrayList<TestQuestionData> testQuestionDataList) {
            this.testQuestionDataList = testQuestionDataList;
        }

        public ArrayList<TestQuestionData> getTestQuestionDataList() {
            return testQuestionDataList;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment gets its question and its page index.
            return ViewSolutionsReportFragmentNew.create(testQuestionDataList.get(position), position);
        }

        @Override
        public int getCount() {
            // The page count follows the list held here, which is the reference passed at
            // construction.
            return testQuestionDataList.size();
        }
    }

    @Override
    public void sendInternalPageView() {

    }
 // jumps to the question picked in the drawer
 private ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            for (int i = 0; i < testQuestionDataList.size(); i++) {
                // A linear search moves to the first question with the returned id. If none
                // matches, the current page stays. A missing key reads as 0.
                if (testQuestionDataList.get(i).getTestQuestionId() == resultData.getInt("TestQuestionId")) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    };}

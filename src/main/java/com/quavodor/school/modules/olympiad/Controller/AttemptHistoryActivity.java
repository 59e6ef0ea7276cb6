/*
 * Shows a tabbed history of a user's attempts at one test. onCreate reads the test id, subject id
 * and category from the intent, styles the toolbar, shows a progress dialog and asks TestManager
 * for the history. It uses the test-generator request when the category is CONST_TEST_GENERATOR
 * and the attempt-history request otherwise, and both reply under the same tag. The reply arrives
 * in onAPIResponse, which hides the dialog and copies the question count, maximum marks and
 * percentile from the first stats entry. It keeps the attempts whose status is 0 or 2 and builds
 * one tab and one AttemptHistoryFragment page for each kept attempt.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.os.Bundle;
import android.view.MenuItem;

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
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestStatsData;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as its own API listener: TestManager calls back into onAPIResponse or one of the error
 * methods, and each of these hides the progress dialog that loaddata opened.
 */
public class AttemptHistoryActivity extends BaseActivity implements OnAPIResponseListener, BaseActivity.onProgressDialogDismissListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Both default to -1 when the intent lacks the extra.
     */
    private int testId, subjectId;
    /**
     * Never reassigned in this class, so the app bar is colored with color_primary unless switch
     * mode overrides it.
     */
    private int subjectColorId = R.color.color_primary;
    private int testCategory;
    /**
     * Filled only in onAPIResponse; its size sets the tab count, and the adapter reads it by page
     * position.
     */
    private List<AttemptHistoryData> attemptHistoryDatas = new ArrayList<>();
    private int totalNoOfQues;
    /**
     * Stays null unless the response carries a percentile that is not null, not the text "null"
     * and not empty; the fragment then falls back to a computed percentage.
     */
    private String percentile;
    private float max_marks;

    @Override
    public void sendInternalPageView() {
    }

    /**
     * Called at the end of onCreate, after testId and subjectId are read from the intent, so the
     * page view carries those ids.
     */
    public void sendInternalTracking() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("AttemptHistoryActivity")
                .setTestId(testId)
                .setSubjectId(subjectId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_attempt_history_activity);
        testId = getIntent().getIntExtra("testId", -1);
        subjectId = getIntent().getIntExtra("subjectId", -1);
        testCategory = getIntent().getIntExtra(TestConstants.CONST_TEST_CATEGORY, -1);
        setupToolbar();
        loaddata();
        sendInternalTracking();
    }

    /**
     * Opens the progress dialog before the request, and it stays up until a listener callback
     * hides it. Both branches pass this activity as the listener and reply under
     * REQUEST_TAG_GET_ATTEMPT_HISTORY, so onAPIResponse treats them the same way.
     */
    private void loaddata() {
        showProgressDialog(this);
        if (testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR) {
            getTestReportForTestGen();
        } else {
            TestManager testManager = new TestManager(new TestParser(), this);
            testManager.getAtemptHistory(TestConstants.REQUEST_TAG_GET_ATTEMPT_HISTORY, testId);
        }
    }

    @Override
    protected void setupToolbar() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.arrow_back);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // Sets the subject color first; in switch mode the offline theme color set below replaces
        // it on both bars.
        appBarLayout.setBackgroundColor(getResources().getColor(subjectColorId));
        if (SharedPrefUtils.getSwitchMode() && toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
            appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
        }
    }

    /**
     * Must run only after attemptHistoryDatas is filled, because the adapter reads it by position.
     * Tabs are labelled from the highest number down: with 3 attempts, position 0 reads "Attempt
     * 3" and shows attemptHistoryDatas.get(0).
     */
    private void setUpTabLayout(int no) {
        tabLayout = findViewById(R.id.tab_layout);
        for (int i = no; i >= 1; i--) {
            tabLayout.addTab(tabLayout.newTab().setText("Attempt " + i));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = findViewById(R.id.viewpager);
        final ReportActivityViewPagerAdapter adapter = new ReportActivityViewPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount(), testId, testCategory, totalNoOfQues, max_marks, percentile, attemptHistoryDatas);
        viewPager.setAdapter(adapter);
        // Keeps the selected tab in step with swipes; the tab listener below moves the pager the
        // other way.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Builds a new AttemptHistoryFragment for each page; FragmentStatePagerAdapter may drop
     * off-screen pages and call getItem again when they return.
     */
    public class ReportActivityViewPagerAdapter extends FragmentStatePagerAdapter {

        int tabCount, testId, testCategory, totalNoOfQues;
        private float max_marks;
        private String percentile;
        List<AttemptHistoryData> attemptHistoryDataList;


        public ReportActivityViewPagerAdapter(FragmentManager fm, int tabCount, int testId, int testCategory, int totalNoOfQues, float max_marks, String percentile, List<AttemptHistoryData> attemptHistoryDataList) {
            super(fm);
            this.tabCount = tabCount;
            this.testId = testId;
            this.totalNoOfQues = totalNoOfQues;
            this.max_marks = max_marks;
            this.percentile = percentile;
            this.testCategory = testCategory;
            this.attemptHistoryDataList = attemptHistoryDataList;
        }

        @Override
        public Fragment getItem(int position) {
            // tabCount equals the list size, so every page position maps to exactly one kept
            // attempt.
            return AttemptHistoryFragment.create(testId, testCategory, totalNoOfQues, max_marks, percentile, attemptHistoryDataList.get(position));
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAPIResponse(AppData data, String REQUEST_TAG) {
        hideProgressDialog();
        if (data != null && data.isSucceeded()) {
            // Responses under any other tag are ignored.
            if (REQUEST_TAG.equals(TestConstants.REQUEST_TAG_GET_ATTEMPT_HISTORY)) {
                // Only the first TestStatsData element is read. An empty list shows no tabs.
                ArrayList<TestStatsData> list = (ArrayList<TestStatsData>) data.getData();
                if (list == null || list.isEmpty()) {
                    return;
                }
                totalNoOfQues = list.get(0).getTotalQuestions();
                max_marks = list.get(0).getMaxMarks();
                // The literal text "null" is treated like a missing value, as the fragment also
                // does.
                if (list.get(0).getPercentile() != null && !list.get(0).getPercentile().equals("null") && !list.get(0).getPercentile().equals("")) {
                    percentile = list.get(0).getPercentile();
                }
                List<AttemptHistoryData> l = list.get(0).getAttemptHistory();
                for (int i = 0; i < l.size(); i++) {
                    // Only attempts with status 0 or 2 get a tab; all others are dropped.
                    if (l.get(i).getStatus() == 0 || l.get(i).getStatus() == 2) {
                        attemptHistoryDatas.add(l.get(i));
                    }
                }
                setUpTabLayout(attemptHistoryDatas.size());

            }
        }
    }

    private void sendConsumptionTracking(ArrayList<TestStatsData> list) {
    }

    private void getTestReportForTestGen() {
        TestManager testManager = new TestManager(new TestParser(), this);
        // The test id and the profile's user id are sent as strings.
        testManager.getTestReportForTestGen("" + testId, "" + QuavodorApplication.getInstance().getNewProfileData().getUserId(), TestConstants.REQUEST_TAG_GET_ATTEMPT_HISTORY);
    }

    @Override
    public void onInternalServerError(String message, String REQUEST_TAG) {
        hideProgressDialog();
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException ex, String requestTag) {
        // Only the dialog is hidden, so the screen stays without tabs and shows no message.
        hideProgressDialog();
    }

    @Override
    public void progressDialogDismissed() {
        //Nothing specific to be done here
    }
}

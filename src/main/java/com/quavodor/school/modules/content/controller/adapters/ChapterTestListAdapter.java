/*
 * Binds a RecyclerView of chapter tests, one row per TestListingData, and turns row button taps
 * into test starts, report or solution screens, or an unlock or purchase prompt. Binding first
 * resets a recycled row with hideAllViews, then sets name, duration, type-specific buttons and
 * click listeners in that order. Row state is driven by string flags: type "1" is MCQ and "2"
 * Written, hasAccess "1" grants access, and the head of the attempts list is read as the latest
 * attempt, with status 1 shown as Resume and status 2 as Re-take. Buttons carry their row position
 * as a tag, which the shared click handler reads back. The context is cast to BaseActivity and
 * Activity, so it must be both.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.controller.utils.TestUtility;
import com.quavodor.school.modules.content.model.constants.ContentConstants;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.Controller.ViewSolutionsReportActivityNew;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.List;

public class ChapterTestListAdapter extends RecyclerView.Adapter<ChapterTestListAdapter.ChapterTestViewHolder> {
    /**
     * Action codes passed from the two button listeners to handleTestBtnClick to pick the route.
     */
    private static final int RETAKE = 1;
    private static final int VIEW_REPORT = 2;
    private Context mContext;
    private List<TestListingData> mTestList;
    private String mCurrentSubjectId;
    /**
     * Parsed once in the constructor, so a non-numeric textbook id throws NumberFormatException
     * there.
     */
    private int mTextbookId;
    /**
     * Only read for its hasLp int when deciding which paywall sheet to show; Bundle.getInt yields
     * 0 when the key is absent.
     */
    Bundle bundle;

    public ChapterTestListAdapter(Context context, List<TestListingData> testList, String subjectId, String textbookId, Bundle bundle) {
        mContext = context;
        mTestList = testList;
        mCurrentSubjectId = subjectId;
        mTextbookId = Integer.parseInt(textbookId);
        this.bundle = bundle;
    }

    /**
     * Swaps the backing list without notifying; the caller must call a notify method for rows to
     * redraw.
     */
    public void setListData(List<TestListingData> testList) {
        mTestList = testList;
    }

    @Override
    public ChapterTestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent lets the RecyclerView apply the root's layout_* attributes.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sample_paper_test_list_item, parent, false);
        return new ChapterTestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChapterTestViewHolder chapterTestViewHolder, int position) {
        // With a null or empty list getItemCount is 0, so this guard only matters if the list
        // changes between counting and binding.
        if (mTestList != null && mTestList.size() != 0) {
            hideAllViews(chapterTestViewHolder);
            setChapterTestData(chapterTestViewHolder, position);
        }
    }

    /**
     * Recycled holders keep the previous row's state, so the duration row, progress row and lock
     * overlay are hidden and the duration text cleared before this row's data is applied.
     */
    private void hideAllViews(ChapterTestViewHolder chapterTestViewHolder) {
        showView(chapterTestViewHolder.llDuration, false);
        showView(chapterTestViewHolder.rlProgress, false);
        showView(chapterTestViewHolder.rlLockReport, false);
        showView(chapterTestViewHolder.rlLockReport, false);
        chapterTestViewHolder.mTvDurationValue.setText("");
    }

    private void setChapterTestData(ChapterTestViewHolder chapterTestViewHolder, int position) {
        TestListingData testListingData = mTestList.get(position);
        setTestName(chapterTestViewHolder, position, testListingData);
        setTestDuration(chapterTestViewHolder, testListingData);
        setButtonViews(chapterTestViewHolder, testListingData);
        // Runs last because it decides whether View Report is enabled, overriding whatever an
        // earlier binding of this holder left.
        setClickListeners(chapterTestViewHolder, position);
    }

    private void setClickListeners(ChapterTestViewHolder mViewHolder, int position) {
        setViewDisabled(mViewHolder.mTvViewReport, false);
        TestListingData testData = mTestList.get(position);
        List<AttemptHistoryData> attemptsList = testData.getAttemptsList();
        String hasAccess = testData.getHasAccess().trim();
        String type = testData.getType().trim();
        // The position is stored on each button so the shared handler can look up the row's data
        // at tap time.
        mViewHolder.mTvRetake.setTag(position);

        if (type.equals("1")) {
            mViewHolder.mTvViewReport.setText("View Report");
            // For MCQ, View Report is disabled with no access, with no attempts, or with exactly
            // one attempt whose status is 1; e.g. attempts [status 1] disable it while [status 1,
            // status 2] leave it enabled. Written tests keep it enabled.
            if (hasAccess.equals("0") || (attemptsList == null || attemptsList.size() == 0)) {
                setViewDisabled(mViewHolder.mTvViewReport, true);
            } else if (attemptsList.size() > 0 && attemptsList.size() == 1 && attemptsList.get(0).getStatus() == 1) {
                setViewDisabled(mViewHolder.mTvViewReport, true);
            }
        }

        mViewHolder.mTvRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTestBtnClick(v, RETAKE);
            }
        });
        mViewHolder.mTvViewReport.setTag(position);
        mViewHolder.mTvViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTestBtnClick(v, VIEW_REPORT);
            }
        });
    }

    private void setButtonViews(ChapterTestViewHolder chapterTestViewHolder, TestListingData testListingData) {
        String type = testListingData.getType().trim();
        // Only types "1" and "2" set button labels and visibility; values are trimmed before
        // matching.
        switch (type) {
            case "1": //MCQ
                setRetakeStartReportCases(chapterTestViewHolder, testListingData);
                break;
            case "2": //Written
                setSolutionViews(chapterTestViewHolder, testListingData);
                break;
        }
    }

    private void handleTestBtnClick(View v, int actionType) {
        // The tag set at bind time gives the row index; getTag returns an Object that is unboxed
        // back to int.
        TestListingData testData = mTestList.get((int) v.getTag());
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        // The application's OfflineData is updated on every tap before routing, so it changes even
        // when the tap ends in a paywall prompt.
        offlineData.setFeature("1");
        offlineData.setTestCategory(1);
        QuavodorApplication.getInstance().setOfflineData(offlineData);

        switch (actionType) {
            case RETAKE:
                handleTakeTestClick(testData);
                break;

            case VIEW_REPORT:
                handleViewReportOrSolutionClick(testData);
                break;
        }
    }

    private void handleViewReportOrSolutionClick(TestListingData testData) {
        String hasAccess = testData.getHasAccess().trim();
        // Any hasAccess other than "1" after trimming shows the paywall sheet instead of opening a
        // screen.
        if (!hasAccess.equals("1")) {
            showBecomePaidAlert();
            return;
        }

        String type = testData.getType().trim();
        switch (type) {

            case "1": //MCQ
                viewReport(testData);
                break;

            case "2": //written
                viewSolution(testData);
                break;
        }
    }

    private void showBecomePaidAlert() {
        // Example: an unlock count of 2 shows the unlock sheet; with a count of 0, a subject for
        // sale and hasLp 1 in the bundle it shows the purchase sheet, and otherwise the unlock
        // sheet.
        if(SharedPrefUtils.getChapterUnlockCount() > 0){
            CommonUtils.showUnlockChapterBottomSheet(((BaseActivity)mContext).getSupportFragmentManager());
        } else {
            if (Utils.isSubjectForSale(mCurrentSubjectId) && bundle.getInt("hasLp") == 1) {
                CommonUtils.showPurchaseChapterBottomSheet(((BaseActivity) mContext).getSupportFragmentManager());
            } else {
                CommonUtils.showUnlockChapterBottomSheet(((BaseActivity)mContext).getSupportFragmentManager());
            }
        }
    }

    private void viewReport(TestListingData testData) {
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("L3", "Tests", "View Report"), mContext);
        testData.getAttemptsList().get(0).getStatus();
        // Opens the attempt history for this test under the chapter-test category, passing the
        // subject id, through BaseActivity.openActivity.
        Intent intent = new Intent(mContext, AttemptHistoryActivity.class);
        intent.putExtra("testId", Utils.parseInt(testData.getTestid(), 0));
        intent.putExtra("test_category", TestConstants.TEST_CATEGORY.CONST_CHAPTER_TEST);
        intent.putExtra("subjectId", mCurrentSubjectId);
        ((BaseActivity) mContext).openActivity(intent);
    }

    private void viewSolution(TestListingData testData) {
        Intent intent = new Intent(mContext, ViewSolutionsReportActivityNew.class);
        intent.putExtra("testId", Utils.parseInt(testData.getTestid(), 0));
        intent.putExtra("ViewSolutions", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((BaseActivity) mContext).openActivity(intent);
    }


    private void handleTakeTestClick(TestListingData testData) {
        startTest(testData);
    }

    private void startTest(TestListingData testData) {
        List<AttemptHistoryData> testList = testData.getAttemptsList();
        // The exhausted check runs before analytics and the access check: with max attempts "3",
        // three attempts whose head has status 2 show the "All tests attempted" toast and nothing
        // is tracked. testmaxAttempts must parse as an int or this throws.
        if (testList != null &&
                testList.size() == Integer.parseInt(testData.getTestmaxAttempts()) &&
                testList.get(0).getStatus() == 2) {
            CommonUtils.showToast(mContext, "All tests attempted");
            return;
        }

        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("L3", "Tests", "Take Test"), mContext);

        // Access is checked after the Take Test event is tracked, so taps by users without access
        // are still counted.
        String hasAccess = testData.getHasAccess().trim();
        if (!hasAccess.equals("1")) {
            showBecomePaidAlert();
            return;
        }
        if (testList == null) {
            startChapterTest(testData);
        } else {
            // Head status 1 always starts the test, since a non-null list that passed get(0) has
            // size at least 1; head status 2 starts only below the maximum, e.g. 2 of 3 attempts;
            // any other status does nothing.
            String lastTestStatus = String.valueOf(testList.get(0).getStatus());
            if (lastTestStatus.equals("1")) {
                if (testList.size() >= 1) {
                    startChapterTest(testData);
                }
            } else if (lastTestStatus.equals("2")) {
                if (testList.size() < Integer.parseInt(testData.getTestmaxAttempts())) {
                    startChapterTest(testData);
                }
            }
        }
    }

    private void startChapterTest(TestListingData testData) {
        // Always sends the RETAKE action with the parsed textbook id, whatever label the button
        // shows; the context must be an Activity.
        TestUtility.startTest((Activity) mContext, testData, 1, ContentConstants.TEST_ACTION.RETAKE, mTextbookId, mCurrentSubjectId);
    }

    /**
     * Sets MCQ labels from the attempts list. With max attempts 3: no list gives Take Test, plus
     * the lock overlay without access; head status 1 with more than one attempt gives View Report
     * and Resume, with one attempt just Resume; head status 2 with 1 or 2 attempts gives View
     * Report and Re-take, with exactly 3 it disables retake and shows View Report, and above 3 it
     * shows View Report with retake left enabled.
     */
    private void setRetakeStartReportCases(ChapterTestViewHolder chapterTestViewHolder, TestListingData testListingData) {
        List<AttemptHistoryData> testList = testListingData.getAttemptsList();
        // Only used in the no-attempts branch; the other branches leave access handling to the
        // click path.
        boolean isPaidUser = testListingData.getHasAccess().trim().equals("1");

        // Retake is re-enabled first, since a recycled row may carry the disabled state from a
        // test at its maximum.
        setViewDisabled(chapterTestViewHolder.mTvRetake, false);
        showView(chapterTestViewHolder.mTvTestType, true);
        chapterTestViewHolder.mTvTestType.setText("MCQ");
        setTestProgress(chapterTestViewHolder, testListingData);

        if (testList == null) {
            chapterTestViewHolder.mTvRetake.setVisibility(View.VISIBLE);
            chapterTestViewHolder.mTvRetake.setVisibility(View.VISIBLE);
            chapterTestViewHolder.mTvRetake.setText("Take Test");
            if (!isPaidUser){
                showView(chapterTestViewHolder.rlLockReport, true);
                return;
            }
        } else {
            String lastTestStatus = String.valueOf(testList.get(0).getStatus());

            if (lastTestStatus.equals("1")) {
                if (testList.size() > 1) {
                    setResumeAndReportData(chapterTestViewHolder, testListingData);
                } else if (testList.size() == 1) {
                    setResumeData(chapterTestViewHolder);
                }
            } else if (lastTestStatus.equals("2")) {
                if (testList.size() < Integer.parseInt(testListingData.getTestmaxAttempts())) {
                    setReportAndRetakeData(chapterTestViewHolder);
                }  else {
                    if(testList.size() == Integer.parseInt(testListingData.getTestmaxAttempts())) {
                        setViewDisabled(chapterTestViewHolder.mTvRetake, true);
                    }
                    setReportData(chapterTestViewHolder);
                }
            }
        }
    }

    private void setViewDisabled(TextView textView, boolean disabled) {
        if (disabled) textView.setEnabled(false);
        else textView.setEnabled(true);
    }

    private void setReportAndRetakeData(ChapterTestViewHolder chapterTestViewHolder) {
        setReportData(chapterTestViewHolder);
        setRetakeData(chapterTestViewHolder);
    }

    private void setRetakeData(ChapterTestViewHolder chapterTestViewHolder) {
        showView(chapterTestViewHolder.mTvRetake, true);
        chapterTestViewHolder.mTvRetake.setText("Re-take");
    }

    private void setReportData(ChapterTestViewHolder chapterTestViewHolder) {
        showView(chapterTestViewHolder.mTvViewReport, true);
        chapterTestViewHolder.mTvViewReport.setText("View Report");
    }

    private void setResumeAndReportData(ChapterTestViewHolder chapterTestViewHolder, TestListingData testListingData) {
        setReportData(chapterTestViewHolder);
        setResumeData(chapterTestViewHolder);
    }

    /**
     * The percent comes from the head attempt when its status is 2, otherwise from the second
     * attempt; a single attempt with status other than 2 hides the progress row. Example: total
     * marks "40" and 30 marks secured give 75.0, shown as text and as progress 75.
     */
    private void setTestProgress(ChapterTestViewHolder chapterTestViewHolder, TestListingData testdata) {
        List<AttemptHistoryData> attemptsList = testdata.getAttemptsList();

        if (attemptsList == null || attemptsList.size() == 0) {
            showView(chapterTestViewHolder.rlProgress, false);
        } else {
            int test_status;
            float marks_secured;
            showView(chapterTestViewHolder.rlProgress, true);

            test_status = attemptsList.get(0).getStatus();
            if (test_status == 2) {
                marks_secured = testdata.getAttemptsList().get(0).getMarksSecured();
            } else {
                if (attemptsList.size() > 1) {
                    marks_secured = attemptsList.get(1).getMarksSecured();
                } else {
                    showView(chapterTestViewHolder.rlProgress, false);
                    return;
                }
            }

            // Total marks are trimmed and parsed as a float, so a non-numeric value throws; a
            // total of 0 yields an infinite or NaN rating, which the int cast for the bar turns
            // into Integer.MAX_VALUE or 0.
            float userPreviousPerformanceRating = getUserPreviousPerformanceRating(Float.valueOf(testdata.getTestmarks().trim()), marks_secured);
            chapterTestViewHolder.mTvPercent.setText(truncateZerosAndAppendWithPercent(CommonUtils.formatUpToTwoDecimalPlaces(userPreviousPerformanceRating)));
            // The cast truncates toward zero, e.g. 66.67 becomes 66.
            chapterTestViewHolder.pbTest.setProgress((int) userPreviousPerformanceRating);
        }
    }

    /**
     * Examples: ".00" becomes "0%", "75.00" becomes "75%", "12.5" becomes "12.5%"; every ".00"
     * occurrence is replaced, and a percent sign is appended only if none ends the string.
     */
    private String truncateZerosAndAppendWithPercent(String numberWithPercent) {
        if (numberWithPercent.equalsIgnoreCase(".00")) {
            return numberWithPercent.replace(".00", "0%");
        } else {
            String result = numberWithPercent.replace(".00", "%");
            return result.endsWith("%") ? result : result + "%";
        }
    }

    private void setResumeData(ChapterTestViewHolder chapterTestViewHolder) {
        showView(chapterTestViewHolder.mTvRetake, true);
        chapterTestViewHolder.mTvRetake.setText("Resume");
    }

    /**
     * Written tests always show both buttons, labelled "View Solution". Retake is re-enabled and
     * reads "Take Test".
     */
    private void setSolutionViews(ChapterTestViewHolder chapterTestViewHolder, TestListingData testListingData) {
        showView(chapterTestViewHolder.mTvRetake, true);
        showView(chapterTestViewHolder.mTvViewReport, true);
        showView(chapterTestViewHolder.mTvViewReport, true);
        showView(chapterTestViewHolder.mTvTestType, true);

        chapterTestViewHolder.mTvTestType.setText("Written");
        setViewDisabled(chapterTestViewHolder.mTvRetake, false);
        chapterTestViewHolder.mTvRetake.setText("Take Test");
        chapterTestViewHolder.mTvViewReport.setText("View Solution");

        // The lock overlay appears only when hasAccess trims to exactly "0"; taps on either button
        // still go through the access checks in startTest and handleViewReportOrSolutionClick.
        if (testListingData.getHasAccess().trim().equals("0")) {
            showView(chapterTestViewHolder.rlLockReport, true);
            showView(chapterTestViewHolder.rlLockReport, true);
        }
    }

    /**
     * Hidden views use INVISIBLE, so they keep their layout space rather than collapsing.
     */
    private void showView(View view, boolean isShow) {
        if (isShow) view.setVisibility(View.VISIBLE);
        else view.setVisibility(View.INVISIBLE);
    }

    private void setTestDuration(ChapterTestViewHolder chapterTestViewHolder, TestListingData testListingData) {
        // Duration "0" leaves the row hidden as hideAllViews left it, while e.g. "45" shows "45
        // mins"; the value is compared without trimming.
        if (!testListingData.getDuration().equals("0")) {
            chapterTestViewHolder.llDuration.setVisibility(View.VISIBLE);
            String duration = testListingData.getDuration() + " mins";
            chapterTestViewHolder.mTvDurationValue.setText(duration);
        }
    }

    private void setTestName(ChapterTestViewHolder chapterTestViewHolder, int position, TestListingData testListingData) {
        // Names come from list order, not from test data: position 0 shows "Test-1". The label is
        // also written back onto the item with setTestDisplayName.
        String testName = "Test-" + (position + 1);
        chapterTestViewHolder.mTvTestTitle.setText(testName);
        testListingData.setTestDisplayName(testName);
    }

    @Override
    public int getItemCount() {
        return (mTestList != null && mTestList.size() != 0) ? mTestList.size() : 0;
    }

    /**
     * Percentage of total marks, e.g. 12 of 20 gives 60.0.
     */
    private float getUserPreviousPerformanceRating(float mTestmarks, float marks_secured) {
        return (marks_secured / mTestmarks) * 100;
    }

    /**
     * Caches the row's child views once per inflated row; the casts require each layout id to be
     * of that view type.
     */
    class ChapterTestViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        private final TextView mTvTestTitle;
        private final TextView mTvTestType;
        private final TextView mTvDurationValue;
        private final TextView mTvRetake;
        private final TextView mTvViewReport;
        private final View rlProgress;
        private final View llDuration;
        private final RelativeLayout rlLockReport;
        private final TextView mTvPercent;
        private final ProgressBar pbTest;

        private ChapterTestViewHolder(View view) {
            super(view);
            mView = view;
            mTvTestTitle = (TextView) mView.findViewById(R.id.tv_test_title);
            mTvTestType = (TextView) mView.findViewById(R.id.tv_test_type);
            mTvDurationValue = (TextView) mView.findViewById(R.id.tv_duration_value);
            mTvRetake = (TextView) mView.findViewById(R.id.btn_retake);
            mTvViewReport = (TextView) mView.findViewById(R.id.btn_view_report);
            rlProgress = mView.findViewById(R.id.rl_progress_bar);
            llDuration = mView.findViewById(R.id.ll_duration);
            rlLockReport = (RelativeLayout) mView.findViewById(R.id.rl_lock_report);
            mTvPercent = (TextView) mView.findViewById(R.id.tv_percent);
            pbTest = (ProgressBar) mView.findViewById(R.id.pb_test);
        }
    }
}

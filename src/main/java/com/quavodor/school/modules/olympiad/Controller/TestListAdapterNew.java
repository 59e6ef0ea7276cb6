package com.quavodor.school.modules.olympiad.Controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.controller.utils.TestUtility;
import com.quavodor.school.modules.content.model.constants.ContentConstants;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.olympiad.utils.TimeUtils;
import com.quavodor.school.modules.purchase.AskForPaymentCallback;

import java.util.List;

/**
 * Rows of the test list fragments (papers, olympiad and exam prep tests). A locked test asks for
 * payment; a live or pre-board test opens its detail page; any other test is taken, resumed or
 * reported. The row that was opened is remembered so the fragment can refresh it on return.
 */
public class TestListAdapterNew extends RecyclerView.Adapter<TestListAdapterNew.TestViewHolder> {

    private static final long UPLOAD_WINDOW_AFTER_END = 60 * 60 * 1000;

    private final Activity mActivity;
    private List<TestListingData> mTestList;
    private final int subjectId;
    private final int testCategory;
    private final AskForPaymentCallback askForPaymentCallback;

    /**
     * Set when a row opens a test or its report; the fragment reloads that test's stats in
     * onResume and resets these.
     */
    public boolean refresh = false;
    public int positionToRefresh = -1;
    public int testIdToRefresh = -1;

    public TestListAdapterNew(Activity activity, List<TestListingData> testList, int subjectId, int testCategory, AskForPaymentCallback askForPaymentCallback) {
        this.mActivity = activity;
        this.mTestList = testList;
        this.subjectId = subjectId;
        this.testCategory = testCategory;
        this.askForPaymentCallback = askForPaymentCallback;
    }

    public List<TestListingData> getmTestList() {
        return mTestList;
    }

    /**
     * Only swaps the list; the caller notifies the adapter.
     */
    public void setListData(List<TestListingData> testList) {
        this.mTestList = testList;
    }

    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.sample_paper_test_list_item, parent, false);
        return new TestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TestViewHolder holder, int position) {
        final TestListingData test = mTestList.get(position);
        holder.tvTitle.setText(test.getTestname());
        holder.tvType.setText(getTestInfo(test));
        final boolean hasAccess = bindDurationAndLock(holder, test);
        bindProgress(holder, test);
        bindButtons(holder, test, hasAccess);

        holder.btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (!hasAccess) {
                    askForPayment(test);
                } else if (isDetailPageTest(test)) {
                    openDetail(test, adapterPosition);
                } else {
                    startTest(test, adapterPosition);
                }
            }
        });
        holder.btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasAccess) {
                    openAttemptHistory(test, holder.getAdapterPosition());
                } else {
                    askForPayment(test);
                }
            }
        });
    }

    /**
     * Shows the test's duration when it has one and the lock when the user has no access to it;
     * returns whether the user has access. Also used by the subject's test list.
     */
    public static boolean bindDurationAndLock(TestViewHolder holder, TestListingData test) {
        String duration = test.getDuration();
        if (!TextUtils.isEmpty(duration) && !duration.equals("0")) {
            holder.llDuration.setVisibility(View.VISIBLE);
            holder.tvDuration.setText(duration + " mins");
        } else {
            holder.llDuration.setVisibility(View.INVISIBLE);
        }
        boolean hasAccess = test.getHasAccess() != null && test.getHasAccess().trim().equals("1");
        holder.rlLock.setVisibility(hasAccess ? View.INVISIBLE : View.VISIBLE);
        return hasAccess;
    }

    /**
     * "30 Questions | 60 Marks", followed by the start date of a dated test.
     */
    private String getTestInfo(TestListingData test) {
        StringBuilder info = new StringBuilder();
        if (!TextUtils.isEmpty(test.getNoOfQuestions())) {
            info.append(test.getNoOfQuestions()).append(" Questions");
        }
        if (!TextUtils.isEmpty(test.getTestmarks())) {
            info.append(info.length() > 0 ? " | " : "").append(test.getTestmarks()).append(" Marks");
        }
        String date = TimeUtils.getFormattedDate(test.getTestStartDate());
        if (!date.isEmpty()) {
            info.append(info.length() > 0 ? " | " : "").append(date);
        }
        return info.toString();
    }

    /**
     * Live test series and pre-board tests have a detail page with revision, test and doubt
     * session cards.
     */
    private boolean isDetailPageTest(TestListingData test) {
        return TestConstants.TestFeature.LIVE_TEST.equals(test.getTestFeature())
                || TestConstants.TestFeature.PRE_BOARD.equals(test.getTestFeature());
    }

    /**
     * "Unlock" for a test without access, "View" for a detail-page test, "Starts <date>" before a
     * dated test opens. Otherwise "Take Test", "Resume" while the latest attempt is open, or
     * "Re-take" while attempts are left, with "View Report" once an attempt is finished.
     */
    private void bindButtons(TestViewHolder holder, TestListingData test, boolean hasAccess) {
        holder.btnStart.setEnabled(true);
        holder.btnStart.setVisibility(View.VISIBLE);
        holder.btnReport.setVisibility(View.INVISIBLE);
        if (!hasAccess) {
            holder.btnStart.setText("Unlock");
            return;
        }
        if (isDetailPageTest(test)) {
            holder.btnStart.setText("View");
            return;
        }
        if (!"1".equals(test.getTestCanStart()) && !TextUtils.isEmpty(TimeUtils.getFormattedDate(test.getTestStartDate()))) {
            holder.btnStart.setText("Starts " + TimeUtils.getFormattedDate(test.getTestStartDate()));
            holder.btnStart.setEnabled(false);
            return;
        }
        List<AttemptHistoryData> attempts = test.getAttemptsList();
        if (attempts == null || attempts.isEmpty()) {
            holder.btnStart.setText(TestConstants.TestViewCaptions.TAKE_TEST);
            return;
        }
        boolean latestOpen = attempts.get(0).getStatus() == 1;
        if (latestOpen) {
            holder.btnStart.setText(TestConstants.TestViewCaptions.RESUME);
        } else {
            holder.btnStart.setText("Re-take");
            holder.btnStart.setEnabled(attempts.size() < Utils.parseInt(test.getTestmaxAttempts(), 1));
        }
        if (!latestOpen || attempts.size() > 1) {
            holder.btnReport.setVisibility(View.VISIBLE);
            holder.btnReport.setText(TestConstants.TestViewCaptions.VIEW_REPORT);
        }
    }

    /**
     * The score of the latest finished attempt as a share of the test's marks.
     */
    public static void bindProgress(TestViewHolder holder, TestListingData test) {
        List<AttemptHistoryData> attempts = test.getAttemptsList();
        AttemptHistoryData finished = null;
        if (attempts != null) {
            for (AttemptHistoryData attempt : attempts) {
                if (attempt.getStatus() == 2) {
                    finished = attempt;
                    break;
                }
            }
        }
        float totalMarks = test.getTestmarks() == null ? 0 : Utils.parseFloat(test.getTestmarks().trim(), 0);
        if (finished == null || totalMarks <= 0) {
            holder.rlProgress.setVisibility(View.INVISIBLE);
            return;
        }
        float percent = finished.getMarksSecured() / totalMarks * 100;
        holder.rlProgress.setVisibility(View.VISIBLE);
        holder.tvPercent.setText(Math.round(percent) + "%");
        holder.pbTest.setProgress((int) percent);
    }

    private void markForRefresh(TestListingData test, int position) {
        refresh = true;
        positionToRefresh = position;
        testIdToRefresh = Utils.parseInt(test.getTestid(), -1);
    }

    /**
     * Start without attempts, resume while the latest attempt is open, else retake.
     */
    public static ContentConstants.TEST_ACTION startAction(TestListingData test) {
        List<AttemptHistoryData> attempts = test.getAttemptsList();
        if (attempts == null || attempts.isEmpty()) {
            return ContentConstants.TEST_ACTION.START;
        }
        return attempts.get(0).getStatus() == 1 ? ContentConstants.TEST_ACTION.RESUME : ContentConstants.TEST_ACTION.RETAKE;
    }

    private void startTest(TestListingData test, int position) {
        markForRefresh(test, position);
        TestUtility.startTest(mActivity, test, testCategory, startAction(test), 0, "" + subjectId);
    }

    /**
     * The detail page gets the test's end time and, while the answer upload window (the test's
     * start until an hour after its end) is open, the time left in it.
     */
    private void openDetail(TestListingData test, int position) {
        markForRefresh(test, position);
        Intent intent = new Intent(mActivity, ExamPrepTestDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TestConstants.PASSED_TEST, test);
        bundle.putInt(TestConstants.CONST_TEST_CATEGORY, testCategory);
        long startTime = TimeUtils.getTimeInMillis(test.getTestStartDate());
        long endTime = TimeUtils.getTimeInMillis(test.getTestEndDate());
        long now = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        bundle.putLong("testEndTime", endTime);
        if (endTime > 0 && now >= startTime && now < endTime + UPLOAD_WINDOW_AFTER_END) {
            bundle.putLong("uploadtimeLeft", endTime + UPLOAD_WINDOW_AFTER_END - now);
        }
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    private void openAttemptHistory(TestListingData test, int position) {
        markForRefresh(test, position);
        Intent intent = new Intent(mActivity, AttemptHistoryActivity.class);
        intent.putExtra("testId", Utils.parseInt(test.getTestid(), 0));
        intent.putExtra(TestConstants.CONST_TEST_CATEGORY, testCategory);
        intent.putExtra("subjectId", subjectId);
        mActivity.startActivity(intent);
    }

    /**
     * Olympiad tests offer only the olympiad products.
     */
    private void askForPayment(TestListingData test) {
        if (askForPaymentCallback == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOlympiadProductOnly", testCategory == TestConstants.TEST_CATEGORY.OLYMPIAD_TESTS);
        bundle.putString("testId", test.getTestid());
        askForPaymentCallback.askForPayment(bundle);
    }

    @Override
    public int getItemCount() {
        return mTestList == null ? 0 : mTestList.size();
    }

    /**
     * A row of sample_paper_test_list_item; the subject's test list uses it too.
     */
    public static class TestViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvTitle;
        public final TextView tvType;
        final TextView tvDuration;
        public final TextView btnStart;
        public final TextView btnReport;
        public final View rlProgress;
        final View llDuration;
        final View rlLock;
        final TextView tvPercent;
        final ProgressBar pbTest;

        public TestViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_test_title);
            tvType = (TextView) view.findViewById(R.id.tv_test_type);
            tvDuration = (TextView) view.findViewById(R.id.tv_duration_value);
            btnStart = (TextView) view.findViewById(R.id.btn_retake);
            btnReport = (TextView) view.findViewById(R.id.btn_view_report);
            rlProgress = view.findViewById(R.id.rl_progress_bar);
            llDuration = view.findViewById(R.id.ll_duration);
            rlLock = view.findViewById(R.id.rl_lock_report);
            tvPercent = (TextView) view.findViewById(R.id.tv_percent);
            pbTest = (ProgressBar) view.findViewById(R.id.pb_test);
        }
    }
}

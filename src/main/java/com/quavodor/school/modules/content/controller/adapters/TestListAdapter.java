package com.quavodor.school.modules.content.controller.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.content.controller.utils.TestUtility;
import com.quavodor.school.modules.content.model.constants.ContentConstants;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.utils.CommonUtils;

import java.util.List;

/**
 * The subject's tests of one kind: board papers (category 0), sample papers (2) or live test
 * series (3). A board paper opens its solutions; the other tests can be taken, resumed or
 * retaken up to their attempt limit, and their attempts viewed. Tests without access are locked.
 */
public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.TestViewHolder> {

    private static final int CATEGORY_BOARD_PAPER = 0;
    private static final int CATEGORY_SAMPLE_PAPER = 2;
    private static final int CATEGORY_LIVE_TEST = 3;

    private final Activity mActivity;
    private List<TestListingData> mTestList;
    private final SubjectData mSubject;
    private int mTestCategory;

    public TestListAdapter(Activity activity, List<TestListingData> testList, SubjectData subject, int testCategory) {
        mActivity = activity;
        mTestList = testList;
        mSubject = subject;
        mTestCategory = testCategory;
    }

    /**
     * Only swaps the list; the caller notifies the adapter.
     */
    public void setListData(List<TestListingData> testList) {
        mTestList = testList;
    }

    public void setTestCategory(int testCategory) {
        mTestCategory = testCategory;
    }

    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.sample_paper_test_list_item, parent, false);
        return new TestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TestViewHolder holder, int position) {
        final TestListingData test = mTestList.get(position);
        holder.tvTitle.setText(test.getTestname());
        holder.tvType.setText(getCategoryName());
        String duration = test.getDuration();
        if (!TextUtils.isEmpty(duration) && !duration.equals("0")) {
            holder.llDuration.setVisibility(View.VISIBLE);
            holder.tvDuration.setText(duration + " mins");
        } else {
            holder.llDuration.setVisibility(View.INVISIBLE);
        }

        final boolean hasAccess = test.getHasAccess() != null && test.getHasAccess().trim().equals("1");
        holder.rlLock.setVisibility(hasAccess ? View.INVISIBLE : View.VISIBLE);
        bindProgress(holder, test);
        bindButtons(holder, test);

        holder.btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasAccess) {
                    showLocked();
                    return;
                }
                startTest(test);
            }
        });
        holder.btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasAccess) {
                    showLocked();
                    return;
                }
                openAttemptHistory(test);
            }
        });
    }

    private String getCategoryName() {
        switch (mTestCategory) {
            case CATEGORY_BOARD_PAPER:
                return "Board Paper";
            case CATEGORY_SAMPLE_PAPER:
                return "Sample Paper";
            case CATEGORY_LIVE_TEST:
                return "Live Test";
            default:
                return "Test";
        }
    }

    /**
     * Board papers only offer their solutions. Other tests: "Take Test" with no attempt, "Resume"
     * while the latest attempt is open, "Re-take" while attempts are left (disabled when none are),
     * and "View Report" once an attempt is finished.
     */
    private void bindButtons(TestViewHolder holder, TestListingData test) {
        holder.btnStart.setEnabled(true);
        holder.btnStart.setVisibility(View.VISIBLE);
        if (mTestCategory == CATEGORY_BOARD_PAPER) {
            holder.btnStart.setText("View Solutions");
            holder.btnReport.setVisibility(View.INVISIBLE);
            return;
        }
        List<AttemptHistoryData> attempts = test.getAttemptsList();
        if (attempts == null || attempts.isEmpty()) {
            holder.btnStart.setText("Take Test");
            holder.btnReport.setVisibility(View.INVISIBLE);
            return;
        }
        boolean latestOpen = attempts.get(0).getStatus() == 1;
        if (latestOpen) {
            holder.btnStart.setText("Resume");
        } else {
            holder.btnStart.setText("Re-take");
            holder.btnStart.setEnabled(attempts.size() < Utils.parseInt(test.getTestmaxAttempts(), 1));
        }
        boolean hasFinishedAttempt = !latestOpen || attempts.size() > 1;
        holder.btnReport.setVisibility(hasFinishedAttempt ? View.VISIBLE : View.INVISIBLE);
        holder.btnReport.setText("View Report");
    }

    /**
     * The score of the latest finished attempt as a share of the test's marks.
     */
    private void bindProgress(TestViewHolder holder, TestListingData test) {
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
        if (mTestCategory == CATEGORY_BOARD_PAPER || finished == null || totalMarks <= 0) {
            holder.rlProgress.setVisibility(View.INVISIBLE);
            return;
        }
        float percent = finished.getMarksSecured() / totalMarks * 100;
        holder.rlProgress.setVisibility(View.VISIBLE);
        holder.tvPercent.setText(Math.round(percent) + "%");
        holder.pbTest.setProgress((int) percent);
    }

    private void startTest(TestListingData test) {
        ContentConstants.TEST_ACTION action = ContentConstants.TEST_ACTION.START;
        List<AttemptHistoryData> attempts = test.getAttemptsList();
        if (attempts != null && !attempts.isEmpty()) {
            action = attempts.get(0).getStatus() == 1 ? ContentConstants.TEST_ACTION.RESUME : ContentConstants.TEST_ACTION.RETAKE;
        }
        TestUtility.startTest(mActivity, test, mTestCategory, action, 0, "" + mSubject.getSubjectId());
    }

    private void openAttemptHistory(TestListingData test) {
        Intent intent = new Intent(mActivity, AttemptHistoryActivity.class);
        intent.putExtra("testId", Utils.parseInt(test.getTestid(), 0));
        intent.putExtra(TestConstants.CONST_TEST_CATEGORY, mTestCategory);
        intent.putExtra("subjectId", mSubject.getSubjectId());
        mActivity.startActivity(intent);
    }

    private void showLocked() {
        if (mActivity instanceof FragmentActivity)
            CommonUtils.paidAlert(((FragmentActivity) mActivity).getSupportFragmentManager());
    }

    @Override
    public int getItemCount() {
        return mTestList == null ? 0 : mTestList.size();
    }

    static class TestViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvType;
        final TextView tvDuration;
        final TextView btnStart;
        final TextView btnReport;
        final View rlProgress;
        final View llDuration;
        final View rlLock;
        final TextView tvPercent;
        final ProgressBar pbTest;

        TestViewHolder(View view) {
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

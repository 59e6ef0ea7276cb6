/*
 * Binds a subject's tests of one category into rows that reuse the view holder and binding helpers
 * of TestListAdapterNew for duration, lock and score. Each bind chooses the row's buttons from the
 * category and the test's attempt list. The start button goes to TestUtility.startTest and the
 * report button to AttemptHistoryActivity, and both show the paid alert instead when the test has
 * no access. The list and category can be replaced after construction; binds and clicks read the
 * current category.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.content.controller.utils.TestUtility;
import com.quavodor.school.modules.olympiad.Controller.AttemptHistoryActivity;
import com.quavodor.school.modules.olympiad.Controller.TestListAdapterNew;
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
public class TestListAdapter extends RecyclerView.Adapter<TestListAdapterNew.TestViewHolder> {

    /**
     * Category values as the caller passes them; any other value shows as "Test" and gets the
     * buttons of the non-board kinds.
     */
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

    /**
     * Changes the category for later binds and clicks; rows already bound keep their label and
     * buttons until they are bound again.
     */
    public void setTestCategory(int testCategory) {
        mTestCategory = testCategory;
    }

    @Override
    public TestListAdapterNew.TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.sample_paper_test_list_item, parent, false);
        return new TestListAdapterNew.TestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TestListAdapterNew.TestViewHolder holder, int position) {
        final TestListingData test = mTestList.get(position);
        holder.tvTitle.setText(test.getTestname());
        holder.tvType.setText(getCategoryName());
        // Both click listeners below capture this access flag, so a row locked at bind time stays
        // locked until it is bound again.
        final boolean hasAccess = TestListAdapterNew.bindDurationAndLock(holder, test);
        // Board papers have no score to show.
        if (mTestCategory == CATEGORY_BOARD_PAPER) {
            // INVISIBLE rather than GONE keeps the progress area's space in the row.
            holder.rlProgress.setVisibility(View.INVISIBLE);
        } else {
            TestListAdapterNew.bindProgress(holder, test);
        }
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
    private void bindButtons(TestListAdapterNew.TestViewHolder holder, TestListingData test) {
        // Holders are recycled, so the start button is made enabled and visible again before a
        // branch may disable it or change its text.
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
        // The first attempt is taken as the latest, and status 1 as not yet finished.
        boolean latestOpen = attempts.get(0).getStatus() == 1;
        if (latestOpen) {
            holder.btnStart.setText("Resume");
        } else {
            holder.btnStart.setText("Re-take");
            // Re-take stays enabled while the attempt count is below the parsed limit, with 1 as
            // the default passed to Utils.parseInt; for example a limit of "3" with 2 attempts
            // enables it, and with 3 attempts disables it.
            holder.btnStart.setEnabled(attempts.size() < Utils.parseInt(test.getTestmaxAttempts(), 1));
        }
        // A report exists when the latest attempt is finished or an older one exists: a single
        // open attempt hides the button, while an open attempt after a finished one shows it.
        boolean hasFinishedAttempt = !latestOpen || attempts.size() > 1;
        holder.btnReport.setVisibility(hasFinishedAttempt ? View.VISIBLE : View.INVISIBLE);
        holder.btnReport.setText("View Report");
    }

    private void startTest(TestListingData test) {
        // TestListAdapterNew.startAction chooses the start action from the test; the subject id is
        // passed as a string.
        TestUtility.startTest(mActivity, test, mTestCategory, TestListAdapterNew.startAction(test), 0, "" + mSubject.getSubjectId());
    }

    private void openAttemptHistory(TestListingData test) {
        Intent intent = new Intent(mActivity, AttemptHistoryActivity.class);
        intent.putExtra("testId", Utils.parseInt(test.getTestid(), 0));
        intent.putExtra(TestConstants.CONST_TEST_CATEGORY, mTestCategory);
        intent.putExtra("subjectId", mSubject.getSubjectId());
        mActivity.startActivity(intent);
    }

    private void showLocked() {
        // The paid alert needs a support fragment manager, so a host that is not a
        // FragmentActivity gets no alert and the tap does nothing.
        if (mActivity instanceof FragmentActivity)
            CommonUtils.paidAlert(((FragmentActivity) mActivity).getSupportFragmentManager());
    }

    @Override
    public int getItemCount() {
        // A null list, which setListData can set, counts as empty.
        return mTestList == null ? 0 : mTestList.size();
    }
}

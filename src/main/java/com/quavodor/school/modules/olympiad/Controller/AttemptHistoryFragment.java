/*
 * Shows one attempt's report: its date, question count, correct, incorrect and score, plus a
 * percentile. When no percentile is given, it shows the percentage of maximum marks instead, drawn
 * on a circular progress bar. The activity's adapter builds each page through create, which puts
 * the values into the arguments bundle, and onCreate reads them back before onCreateView fills the
 * views. Three links open the time-taken, topic-wise and solution reports. Each link first checks
 * for a network connection, unless OfflineUtils.validateUser() is true.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.widgets.CircleProgressBar;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.utils.CommonUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AttemptHistoryFragment extends Fragment {
    private int testId, testCategory;
    private int subjectColorId = R.color.color_primary;
    private AttemptHistoryData attemptHistoryData;
    private int totalNoOfQues;
    private float max_marks;
    private String percentile;

    /**
     * Passing values through arguments rather than fields lets the system rebuild the fragment
     * with the same data; the attempt travels as a Serializable.
     */
    public static AttemptHistoryFragment create(int testId, int testCategory, int totalQues, float maxMarks, String percentile, AttemptHistoryData attemptHistoryData) {
        AttemptHistoryFragment attemptHistoryFragment = new AttemptHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("testId", testId);
        args.putInt("testCategory", testCategory);
        args.putInt("totalQues", totalQues);
        args.putFloat("maxMarks", maxMarks);
        args.putString("percentile", percentile);
        args.putSerializable("AttemptHistoryData", attemptHistoryData);
        attemptHistoryFragment.setArguments(args);
        return attemptHistoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys must match those written in create; a missing int reads as 0.
        testId = getArguments().getInt("testId");
        testCategory = getArguments().getInt("testCategory");
        totalNoOfQues = getArguments().getInt("totalQues");
        max_marks = getArguments().getFloat("maxMarks");
        percentile = getArguments().getString("percentile");
        attemptHistoryData = (AttemptHistoryData) getArguments().getSerializable("AttemptHistoryData");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.test_attempt_histoty_fragment, container, false);
        TextView tvTestDate = rootView.findViewById(R.id.tvtestDate);
        CircleProgressBar progressPercent = rootView.findViewById(R.id.progressPercent);
        progressPercent.setColor(getResources().getColor(subjectColorId));
        TextView tvPercentage = rootView.findViewById(R.id.tvPercentage);
        TextView tvTotalQues = rootView.findViewById(R.id.tvTotalQues);
        TextView tvCorrect = rootView.findViewById(R.id.tvCorrect);
        TextView tvIncorrect = rootView.findViewById(R.id.tvIncorrect);
        TextView tvScore = rootView.findViewById(R.id.tvScore);
        TextView tvTopperScore = rootView.findViewById(R.id.tvTopperScore);
        TextView tvPercentile = rootView.findViewById(R.id.tvPercentile);
        TextView tvpercentileHeading = rootView.findViewById(R.id.tvpercentileHeading);
        //setting values
        if (attemptHistoryData.getAttempDate() != 0L) {
            tvTestDate.setText(CommonUtils.getDate(attemptHistoryData.getAttempDate(), "dd MMM yyyy"));
        } else {
            tvTestDate.setVisibility(View.GONE);
        }

        tvTotalQues.setText("" + totalNoOfQues);
        // Rounds the marks to two decimals, then strips trailing zeros: 7.5 gives "7.5", and 10
        // becomes 10.00, stripped to 1E+1, which toPlainString prints as "10".
        float rated = Math.round(attemptHistoryData.getMarksSecured() * 100) / 100.0F;
        BigDecimal rate = new BigDecimal(rated).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        String strRate = rate.toPlainString();
        // Maps a zero that is still written as "0.00" to "0".
        strRate = strRate.equals("0.00") ? "0" : strRate;
        tvScore.setText(strRate);
        tvIncorrect.setText("" + attemptHistoryData.getIncorrectQues());

        int totalQues, incorrect, skipped;
        // For generated tests the question count comes from the stats total; otherwise it comes
        // from the attempt's own total. Both branches read incorrect and skipped the same way.
        if (testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR) {
            totalQues = totalNoOfQues;
            incorrect = attemptHistoryData.getIncorrectQues();
            skipped = attemptHistoryData.getSkippedQues();
        } else {
            totalQues = attemptHistoryData.getTotalQuesAttempt();
            incorrect = attemptHistoryData.getIncorrectQues();
            skipped = attemptHistoryData.getSkippedQues();
        }
        // Correct is what remains after incorrect and skipped: 20 questions with 4 incorrect and 3
        // skipped shows 13.
        tvCorrect.setText("" + (totalQues - (incorrect + skipped)));

        // Uses the same test as the activity: null, the text "null" or empty means there is no
        // percentile, and the heading switches to Percentage.
        if (percentile != null && !percentile.equals("null") && !percentile.equals("")) {
            tvpercentileHeading.setText("Percentile");
            tvPercentile.setText(percentile + "%");
            tvPercentage.setText(percentile + "%");
            // The percentile string is parsed to a float for the bar.
            progressPercent.setProgressWithAnimation(Float.valueOf(percentile));
        } else {
            tvpercentileHeading.setText("Percentage");
            tvPercentile.setText(getUserPreviousPerformancePercentageText(max_marks, attemptHistoryData.getMarksSecured()) + "%");
            tvPercentage.setText(getUserPreviousPerformancePercentageText(max_marks, attemptHistoryData.getMarksSecured()) + "%");
            progressPercent.setProgressWithAnimation(getUserPreviousPerformancePercentage(max_marks, attemptHistoryData.getMarksSecured()));
        }

        TextView tvTimeTaken = rootView.findViewById(R.id.tvTimeTaken);
        // Time taken is hidden for generated tests and when OfflineUtils.validateUser() is true;
        // the click listener below is still attached, but the view is gone.
        if (OfflineUtils.validateUser() || testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR) {
            tvTimeTaken.setVisibility(View.GONE);
        }
        tvTimeTaken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimeTakenActivity();
            }
        });
        TextView tvTopicWiseReport = rootView.findViewById(R.id.tvTopicWiseReport);
        tvTopicWiseReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTopicWiseActivity();
            }
        });
        TextView tvViewSolutions = rootView.findViewById(R.id.tvViewSolutions);
        tvViewSolutions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startViewSolutionActivity();
            }
        });

        return rootView;
    }
    /**
     * Returns the percentage of max marks as display text, with two decimals and trailing zeros
     * stripped; zero or negative marks give "0". For example, 7 of 30 gives 23.333…, rounded to
     * "23.33", and 13 of 20 gives 65.0, shown as "65".
     */
    private String getUserPreviousPerformancePercentageText(float max_marks, float marks_secured) {

        if (marks_secured > 0) {
            float rating = (marks_secured * 100) / max_marks;
            // Logs the value before rounding.
            MLog.e("Rating", rating + "");
            float rated = Math.round(rating * 100) / 100.0F;
            BigDecimal rate = new BigDecimal(rated).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
            String strRate = rate.toPlainString();
            strRate = strRate.equals("0.00") ? "0" : strRate;
            return strRate;
        } else {
            return "0";
        }
    }

    /**
     * Uses the same rounding as the text version but returns a float for the progress bar: 7 of 30
     * gives 23.33.
     */
    private float getUserPreviousPerformancePercentage(float max_marks, float marks_secured) {

        if (marks_secured > 0) {

            return Math.round(marks_secured * 100 / max_marks * 100) / (float) 100;

        } else {
            return (float) 0;
        }
    }

    private void startTimeTakenActivity() {
        // Blocked only when there is no connection and validateUser() is false; otherwise the
        // report opens even while offline.
        if (!Utils.isInternetConnected(getActivity()) && !OfflineUtils.validateUser()) {
            ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
        } else {
            Intent intent = new Intent(getActivity(), TimeTakenReportActivity.class);
            // testUserId identifies this attempt to the report screen.
            intent.putExtra("testUserId", attemptHistoryData.getTestUserId());
            intent.putExtra("subjectColorId", subjectColorId);
            intent.putExtra("testId", testId);
            startActivity(intent);
        }
    }

    private void startTopicWiseActivity() {
        if (!Utils.isInternetConnected(getActivity()) && !OfflineUtils.validateUser()) {
            ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
        } else {
            Intent intent = new Intent(getActivity(), TopicWiseReportActivity.class);
            intent.putExtra("testUserId", attemptHistoryData.getTestUserId());
            intent.putExtra("subjectColorId", subjectColorId);
            intent.putExtra("testId", testId);
            startActivity(intent);
        }
    }

    private void startViewSolutionActivity() {
        if (!Utils.isInternetConnected(getActivity()) && !OfflineUtils.validateUser()) {
            ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
        } else {
            // Unlike the other two reports, this sends the test category and the whole attempt
            // rather than the testUserId alone.
            Intent viewSolutionIntent = new Intent(getActivity(), ViewSolutionsReportActivityNew.class);

            viewSolutionIntent.putExtra("testId", testId);
            viewSolutionIntent.putExtra("subjectColorId", subjectColorId);


            viewSolutionIntent.putExtra(TestConstants.CONST_TEST_CATEGORY, testCategory);
            Bundle selectedOptions = new Bundle();
            selectedOptions.putSerializable("AttemptHistoryData", attemptHistoryData);
            viewSolutionIntent.putExtras(selectedOptions);
            startActivity(viewSolutionIntent);
        }
    }
}

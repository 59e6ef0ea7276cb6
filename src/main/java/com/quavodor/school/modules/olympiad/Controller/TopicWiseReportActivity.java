package com.quavodor.school.modules.olympiad.Controller;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.model.TopicWiseReportData;

/**
 * One attempt's chapters split into weak and strong ones, each with its score and the question
 * numbers it covers.
 */
public class TopicWiseReportActivity extends AttemptReportActivity {

    /**
     * The parser keeps weak chapters under key 1 and strong ones under key 0; weak come first.
     */
    public TopicWiseReportActivity() {
        super("Topic Wise Report", TestConstants.TOPIC_WISE_REPORT_TAG, new int[]{1, 0},
                new String[]{"Chapters to work on", "Strong chapters"}, R.layout.item_topic_wise_report, "No chapters in this report");
    }

    @Override
    protected void requestReport(TestManager manager, String tag, int testId, int testUserId) {
        manager.doTopicWiseReport(tag, testId, testUserId);
    }

    @Override
    protected void bindRow(View view, Object row, int section) {
        TopicWiseReportData data = (TopicWiseReportData) row;
        ((TextView) view.findViewById(R.id.tvChapterName)).setText(data.getChapterName());
        ((TextView) view.findViewById(R.id.tvCorrect)).setText(data.getCorrect() + " of " + data.getNoOfQuestion()
                + " correct, " + data.getAttempted() + " attempted");
        String flows = data.getQuesFlows();
        TextView tvQuestions = (TextView) view.findViewById(R.id.tvQuestions);
        if (TextUtils.isEmpty(flows) || flows.equalsIgnoreCase("null")) {
            tvQuestions.setVisibility(View.GONE);
        } else {
            tvQuestions.setVisibility(View.VISIBLE);
            tvQuestions.setText("Questions: " + flows.replace(",", ", "));
        }
        // A missing percentage arrives as NaN and shows as 0.
        float percentage = Float.isNaN(data.getPercentage()) ? 0 : data.getPercentage();
        ((ProgressBar) view.findViewById(R.id.pbPercentage)).setProgress(Math.round(percentage));
        ((TextView) view.findViewById(R.id.tvPercentage)).setText(Math.round(percentage) + "%");
    }
}

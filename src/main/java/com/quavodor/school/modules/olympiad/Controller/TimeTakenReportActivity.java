package com.quavodor.school.modules.olympiad.Controller;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.model.TestTimeReportData;

/**
 * One attempt's questions grouped by how the user's time compares with the average: correct in
 * less or more time, wrong in less or more time, and skipped. Each group is a header followed by
 * its questions; empty groups are left out.
 */
public class TimeTakenReportActivity extends AttemptReportActivity {

    /**
     * Headings and colours of the parser's buckets 0 to 4.
     */
    private static final String[] BUCKET_TITLES = {"Correct in less time", "Correct in more time",
            "Wrong in less time", "Wrong in more time", "Skipped"};
    private static final String[] BUCKET_COLORS = {"#4CAF50", "#8BC34A", "#FF9800", "#F44336", "#2196F3"};

    public TimeTakenReportActivity() {
        super("Time Taken Report", TestConstants.REQUEST_TAG_GET_TIMEREPORT, new int[]{0, 1, 2, 3, 4}, BUCKET_TITLES,
                R.layout.item_time_taken_report, "No questions in this report");
    }

    @Override
    protected void requestReport(TestManager manager, String tag, int testId, int testUserId) {
        manager.doTimewiseReport(tag, testId, testUserId);
    }

    @Override
    protected void styleHeader(TextView header, int bucket) {
        header.setTextColor(Color.parseColor(BUCKET_COLORS[bucket]));
    }

    /**
     * Each question is coloured as the bucket above it.
     */
    @Override
    protected void bindRow(View view, Object row, int bucket) {
        TestTimeReportData data = (TestTimeReportData) row;
        view.findViewById(R.id.viewBucketColor).setBackgroundColor(Color.parseColor(BUCKET_COLORS[bucket]));
        ((TextView) view.findViewById(R.id.tvQuestionNo)).setText("Q." + data.getFlow());
        ((TextView) view.findViewById(R.id.tvChapterName)).setText(data.getChapterName());
        ((TextView) view.findViewById(R.id.tvTimeTaken)).setText("Your time: " + formatSeconds(data.getTimeTaken()));
        ((TextView) view.findViewById(R.id.tvAvgTime)).setText("Average: " + formatSeconds(data.getAvgTimeTaken()));
    }

    /**
     * 75 gives "1m 15s", 40 gives "40s".
     */
    private static String formatSeconds(int seconds) {
        return seconds >= 60 ? (seconds / 60) + "m " + (seconds % 60) + "s" : seconds + "s";
    }
}

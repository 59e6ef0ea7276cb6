package com.quavodor.school.modules.olympiad.Controller;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.modules.olympiad.model.TestTimeReportData;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * One attempt's questions grouped by how the user's time compares with the average: correct in
 * less or more time, wrong in less or more time, and skipped. Each group is a header followed by
 * its questions; empty groups are left out.
 */
public class TimeTakenReportActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Headings and colours of the parser's buckets 0 to 4.
     */
    private static final String[] BUCKET_TITLES = {"Correct in less time", "Correct in more time",
            "Wrong in less time", "Wrong in more time", "Skipped"};
    private static final String[] BUCKET_COLORS = {"#4CAF50", "#8BC34A", "#FF9800", "#F44336", "#2196F3"};

    private RecyclerView rvReport;
    private ProgressBar progressBar;
    private TextView tvEmptyView;
    private int testId;
    private int testUserId;
    private int subjectColorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_taken_report);
        testId = getIntent().getIntExtra("testId", 0);
        testUserId = getIntent().getIntExtra("testUserId", 0);
        subjectColorId = getIntent().getIntExtra("subjectColorId", R.color.color_primary);
        rvReport = (RecyclerView) findViewById(R.id.rvReport);
        rvReport.setLayoutManager(new LinearLayoutManager(this));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvEmptyView = (TextView) findViewById(R.id.tvEmptyView);
        setupToolbar();
        new TestManager(new TestParser(), this).doTimewiseReport(TestConstants.REQUEST_TAG_GET_TIMEREPORT, testId, testUserId);
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setTitle("Time Taken Report");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, subjectColorId));
        if (SharedPrefUtils.getSwitchMode()) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
        }
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressBar(progressBar);
        if (appData == null || !appData.isSucceeded()) {
            showEmpty(appData != null && appData.getErrorMessage() != null ? appData.getErrorMessage() : "Report is not available");
            return;
        }
        if (TestConstants.REQUEST_TAG_GET_TIMEREPORT.equals(tag)) {
            Map<Integer, List<TestTimeReportData>> report = (Map<Integer, List<TestTimeReportData>>) appData.getData();
            List<Object> rows = new ArrayList<>();
            for (int bucket = 0; bucket < BUCKET_TITLES.length; bucket++) {
                List<TestTimeReportData> questions = report.get(bucket);
                if (questions != null && !questions.isEmpty()) {
                    rows.add(bucket);
                    rows.addAll(questions);
                }
            }
            if (rows.isEmpty()) {
                showEmpty("No questions in this report");
            } else {
                rvReport.setAdapter(new TimeReportAdapter(rows));
            }
        }
    }

    private void showEmpty(String message) {
        tvEmptyView.setText(message);
        tvEmptyView.setVisibility(View.VISIBLE);
        rvReport.setVisibility(View.GONE);
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressBar(progressBar);
        showEmpty(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressBar(progressBar);
        showEmpty(e.getMessage());
    }

    @Override
    public void sendInternalPageView() {
    }

    /**
     * Rows are bucket numbers (a header) or questions, each question coloured as the bucket above
     * it.
     */
    private class TimeReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_QUESTION = 1;
        private final List<Object> rows;

        TimeReportAdapter(List<Object> rows) {
            this.rows = rows;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof Integer ? TYPE_HEADER : TYPE_QUESTION;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_HEADER) {
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.m_db_rows_header_layout, parent, false)) {
                };
            }
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_time_taken_report, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            if (getItemViewType(position) == TYPE_HEADER) {
                int bucket = (Integer) rows.get(position);
                TextView tvHeader = (TextView) view.findViewById(R.id.rowHeaderTv);
                tvHeader.setText(BUCKET_TITLES[bucket]);
                tvHeader.setTextColor(Color.parseColor(BUCKET_COLORS[bucket]));
                return;
            }
            TestTimeReportData data = (TestTimeReportData) rows.get(position);
            view.findViewById(R.id.viewBucketColor).setBackgroundColor(Color.parseColor(BUCKET_COLORS[bucketAbove(position)]));
            ((TextView) view.findViewById(R.id.tvQuestionNo)).setText("Q." + data.getFlow());
            ((TextView) view.findViewById(R.id.tvChapterName)).setText(data.getChapterName());
            ((TextView) view.findViewById(R.id.tvTimeTaken)).setText("Your time: " + formatSeconds(data.getTimeTaken()));
            ((TextView) view.findViewById(R.id.tvAvgTime)).setText("Average: " + formatSeconds(data.getAvgTimeTaken()));
        }

        private int bucketAbove(int position) {
            for (int i = position; i >= 0; i--) {
                if (rows.get(i) instanceof Integer) {
                    return (Integer) rows.get(i);
                }
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    /**
     * 75 gives "1m 15s", 40 gives "40s".
     */
    private static String formatSeconds(int seconds) {
        return seconds >= 60 ? (seconds / 60) + "m " + (seconds % 60) + "s" : seconds + "s";
    }
}

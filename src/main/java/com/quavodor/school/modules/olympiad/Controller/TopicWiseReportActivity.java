package com.quavodor.school.modules.olympiad.Controller;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.quavodor.school.modules.olympiad.model.TopicWiseReportData;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * One attempt's chapters split into weak and strong ones, each with its score and the question
 * numbers it covers.
 */
public class TopicWiseReportActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * The parser keeps weak chapters under key 1 and strong ones under key 0; weak come first.
     */
    private static final int[] SECTION_KEYS = {1, 0};
    private static final String[] SECTION_TITLES = {"Chapters to work on", "Strong chapters"};

    private RecyclerView rvReport;
    private ProgressBar progressBar;
    private TextView tvEmptyView;
    private int subjectColorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_wise_report);
        int testId = getIntent().getIntExtra("testId", 0);
        int testUserId = getIntent().getIntExtra("testUserId", 0);
        subjectColorId = getIntent().getIntExtra("subjectColorId", R.color.color_primary);
        rvReport = (RecyclerView) findViewById(R.id.rvReport);
        rvReport.setLayoutManager(new LinearLayoutManager(this));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvEmptyView = (TextView) findViewById(R.id.tvEmptyView);
        setupToolbar();
        new TestManager(new TestParser(), this).doTopicWiseReport(TestConstants.TOPIC_WISE_REPORT_TAG, testId, testUserId);
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setTitle("Topic Wise Report");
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
        if (TestConstants.TOPIC_WISE_REPORT_TAG.equals(tag)) {
            Map<Integer, List<TopicWiseReportData>> report = (Map<Integer, List<TopicWiseReportData>>) appData.getData();
            List<Object> rows = new ArrayList<>();
            for (int i = 0; i < SECTION_KEYS.length; i++) {
                List<TopicWiseReportData> chapters = report.get(SECTION_KEYS[i]);
                if (chapters != null && !chapters.isEmpty()) {
                    rows.add(SECTION_TITLES[i]);
                    rows.addAll(chapters);
                }
            }
            if (rows.isEmpty()) {
                showEmpty("No chapters in this report");
            } else {
                rvReport.setAdapter(new TopicReportAdapter(rows));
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
     * Rows are section titles or chapters.
     */
    private class TopicReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_CHAPTER = 1;
        private final List<Object> rows;

        TopicReportAdapter(List<Object> rows) {
            this.rows = rows;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof String ? TYPE_HEADER : TYPE_CHAPTER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int layout = viewType == TYPE_HEADER ? R.layout.m_db_rows_header_layout : R.layout.item_topic_wise_report;
            return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            if (getItemViewType(position) == TYPE_HEADER) {
                ((TextView) view.findViewById(R.id.rowHeaderTv)).setText((String) rows.get(position));
                return;
            }
            TopicWiseReportData data = (TopicWiseReportData) rows.get(position);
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

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}

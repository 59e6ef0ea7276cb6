/*
 * Gives each attempt report one shared screen. A subclass passes its title, request tag, section
 * keys and titles, row layout and empty text to the constructor; it sends its request in
 * requestReport and fills rows in bindRow. onCreate reads the intent extras and asks for the
 * report. onAPIResponse flattens the parsed map into one list of header markers and items and
 * hands it to ReportAdapter, which calls styleHeader and bindRow while binding. A failure, or a
 * report with no rows, shows the empty view instead of the list.
 */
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
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * A report of one attempt ("testId", "testUserId") that the parser hands over as lists under
 * section keys; each non-empty section shows as a header followed by its rows.
 */
public abstract class AttemptReportActivity extends BaseActivity implements OnAPIResponseListener {

    private final String title;
    private final String requestTag;
    /**
     * Parallel with sectionTitles: index i selects the map key sectionKeys[i] and the header text
     * sectionTitles[i], so sectionTitles needs at least as many entries.
     */
    private final int[] sectionKeys;
    private final String[] sectionTitles;
    /**
     * Inflated for every non-header row; bindRow receives views built from it.
     */
    private final int rowLayout;
    private final String emptyMessage;

    private RecyclerView rvReport;
    private ProgressBar progressBar;
    private TextView tvEmptyView;
    private int subjectColorId;

    protected AttemptReportActivity(String title, String requestTag, int[] sectionKeys, String[] sectionTitles, int rowLayout, String emptyMessage) {
        this.title = title;
        this.requestTag = requestTag;
        this.sectionKeys = sectionKeys;
        this.sectionTitles = sectionTitles;
        this.rowLayout = rowLayout;
        this.emptyMessage = emptyMessage;
    }

    /**
     * Sends the report's request with the tag given to the constructor.
     */
    protected abstract void requestReport(TestManager manager, String tag, int testId, int testUserId);

    /**
     * Fills a row of the section at the given index.
     */
    protected abstract void bindRow(View view, Object row, int section);

    /**
     * Headers show the section's title; a report may style them further.
     */
    protected void styleHeader(TextView header, int section) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attempt_report);
        // Read before setupToolbar, which colors the toolbar with it. Without the extra, the
        // primary color is used.
        subjectColorId = getIntent().getIntExtra("subjectColorId", R.color.color_primary);
        rvReport = (RecyclerView) findViewById(R.id.rvReport);
        rvReport.setLayoutManager(new LinearLayoutManager(this));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvEmptyView = (TextView) findViewById(R.id.tvEmptyView);
        setupToolbar();
        // A missing test id or user id reaches requestReport as 0.
        requestReport(new TestManager(new TestParser(), this), requestTag,
                getIntent().getIntExtra("testId", 0), getIntent().getIntExtra("testUserId", 0));
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, subjectColorId));
        // Switch mode replaces the subject color with the offline theme color.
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
        // A response with any other tag is ignored and leaves the screen as it was.
        if (requestTag.equals(tag)) {
            // Expects the parser's data to map each section key to its list of rows.
            Map<Integer, List<?>> report = (Map<Integer, List<?>>) appData.getData();
            List<Object> rows = new ArrayList<>();
            // Sections follow the order of sectionKeys, not of the map. For keys {10, 20, 30} and
            // a report holding 10 -> [a, b], 20 -> [] and 30 -> [c], rows become [0, a, b, 2, c],
            // and the empty section 1 is left out.
            for (int section = 0; section < sectionKeys.length; section++) {
                List<?> sectionRows = report.get(sectionKeys[section]);
                if (sectionRows != null && !sectionRows.isEmpty()) {
                    // The header is the section index boxed as an Integer, which is how the
                    // adapter tells headers apart, so report items must not themselves be
                    // Integers.
                    rows.add(section);
                    rows.addAll(sectionRows);
                }
            }
            // Also reached when the map holds none of the keys.
            if (rows.isEmpty()) {
                showEmpty(emptyMessage);
            } else {
                rvReport.setAdapter(new ReportAdapter(rows));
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
     * Rows are section indexes (a header) or the report's items, each bound with the section above it.
     */
    private class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ROW = 1;
        private final List<Object> rows;

        ReportAdapter(List<Object> rows) {
            this.rows = rows;
        }

        @Override
        public int getItemViewType(int position) {
            // Any Integer in rows counts as a header.
            return rows.get(position) instanceof Integer ? TYPE_HEADER : TYPE_ROW;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == TYPE_HEADER ? R.layout.m_db_rows_header_layout : rowLayout;
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract; all binding
            // goes through itemView.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_HEADER) {
                int section = (Integer) rows.get(position);
                TextView tvHeader = (TextView) holder.itemView.findViewById(R.id.rowHeaderTv);
                tvHeader.setText(sectionTitles[section]);
                // Called after the title is set, so an override sees the final text and may
                // restyle it.
                styleHeader(tvHeader, section);
                return;
            }
            // The row is bound with the index of the nearest header above it. For example,
            // position 4 in [0, a, b, 2, c] gets section 2.
            bindRow(holder.itemView, rows.get(position), sectionAbove(position));
        }

        private int sectionAbove(int position) {
            // Scans back from the position on each bind. The list always starts with a header, so
            // the loop finds one and the return of 0 below is not reached.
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
}

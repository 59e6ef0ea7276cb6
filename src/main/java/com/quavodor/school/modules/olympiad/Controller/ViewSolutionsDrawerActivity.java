/*
 * Reads the question list, result receiver, mode flag, header colour and starting part from the
 * intent, then groups the questions by part and shows either one tab per part or the whole list.
 * Choosing a tab runs showPart, which refills the shared attempted, marked and unattempted lists
 * and the counts and then shows the part's full list. The filter rows only call showList on those
 * shared lists, so they always act on the part currently on show. showList writes the
 * section-header flag and name into the question objects themselves before a new adapter reads
 * them, and tapping a row ends the screen through onQuestionPicked.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.olympiad.model.TestDrawerData;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The question list of the solutions screen: one tab per test part, filters for all, attempted,
 * marked and unattempted questions, and, when solutions are shown for an attempt, each answered
 * question coloured correct or wrong. Picking a question sends its id back through the
 * "receiver" extra and closes the list.
 */
public class ViewSolutionsDrawerActivity extends BaseActivity {

    /**
     * Fill of an attempted question's circle when the ViewSolutions extra is false: green if it is
     * correct, red if not.
     */
    private static final int COLOR_CORRECT = Color.parseColor("#4CAF50");
    private static final int COLOR_WRONG = Color.parseColor("#F44336");

    /**
     * Stays empty when the extra is missing, and the screen then shows zero counts and no tabs.
     */
    private ArrayList<TestDrawerData> questionList = new ArrayList<>();
    private ResultReceiver receiver;
    private boolean viewSolutions;
    private RecyclerView rvQuestions;
    private TextView tvAllQuesCount, tvAttempedCount, tvMarkedCount, tvNotAttemptedCount;
    private View viewAll, viewAttempted, viewAMarked, viewNotAttempted;
    /**
     * Questions of the part on show, and its four filters.
     */
    private List<TestDrawerData> partQuestions = new ArrayList<>();
    /**
     * Final and refilled in place by showPart; the filter listeners read these fields at click
     * time, so a tap always uses the lists of the part now shown.
     */
    private final List<TestDrawerData> attempted = new ArrayList<>();
    private final List<TestDrawerData> marked = new ArrayList<>();
    private final List<TestDrawerData> unattempted = new ArrayList<>();
    /**
     * partIds maps a tab position to a part id; the LinkedHashMap keeps parts in the order of
     * their first question, so the two stay aligned.
     */
    private final List<Integer> partIds = new ArrayList<>();
    private final Map<Integer, List<TestDrawerData>> questionsByPart = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_questionlist_drawer);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getSerializable("testQuestionDataList") != null) {
            questionList = (ArrayList<TestDrawerData>) extras.getSerializable("testQuestionDataList");
        }
        // May be null, and onQuestionPicked then closes the screen without sending anything.
        receiver = getIntent().getParcelableExtra("receiver");
        viewSolutions = getIntent().getBooleanExtra("ViewSolutions", false);
        int subjectColorId = getIntent().getIntExtra("subjectColorId", R.color.color_primary);
        // -1 matches no part id, so the first tab is selected by default.
        int testPart = getIntent().getIntExtra("testPart", -1);

        LinearLayout llheader = (LinearLayout) findViewById(R.id.llheader);
        llheader.setBackgroundColor(ContextCompat.getColor(this, subjectColorId));
        // Must come after the subject colour, because it overrides it in switch mode.
        if (SharedPrefUtils.getSwitchMode()) {
            llheader.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_color_theme));
        }
        tvAllQuesCount = (TextView) findViewById(R.id.tvAllQuesCount);
        tvAttempedCount = (TextView) findViewById(R.id.tvAttempedCount);
        tvMarkedCount = (TextView) findViewById(R.id.tvMarkedCount);
        tvNotAttemptedCount = (TextView) findViewById(R.id.tvNotAttemptedCount);
        viewAll = findViewById(R.id.viewAll);
        viewAttempted = findViewById(R.id.viewAttempted);
        viewAMarked = findViewById(R.id.viewAMarked);
        viewNotAttempted = findViewById(R.id.viewNotAttempted);
        rvQuestions = (RecyclerView) findViewById(R.id.rvQuestions);
        rvQuestions.setLayoutManager(new LinearLayoutManager(this));
        // The views above must be looked up first, because setUpParts calls showPart and showList,
        // which write the counts and underlines.
        setFilterListeners();
        setUpParts(testPart);
    }

    /**
     * Groups the questions by part in order of first appearance. With several parts a tab is added
     * for each and the passed part is selected; otherwise the tabs stay hidden.
     */
    private void setUpParts(int testPart) {
        // A part's list is created when its first question is seen; that question also supplies
        // the tab's title.
        for (TestDrawerData data : questionList) {
            if (!questionsByPart.containsKey(data.getTestPartId())) {
                questionsByPart.put(data.getTestPartId(), new ArrayList<TestDrawerData>());
                partIds.add(data.getTestPartId());
            }
            questionsByPart.get(data.getTestPartId()).add(data);
        }
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // With zero or one part the whole list is shown and no listener is added; an empty list
        // still shows, because showList accepts an empty list when it is partQuestions.
        if (partIds.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
            showPart(questionList);
            return;
        }
        tabLayout.setVisibility(View.VISIBLE);
        int selected = 0;
        for (int i = 0; i < partIds.size(); i++) {
            // Tabs are added unselected so that none is selected before the listener exists; the
            // select call below then fires onTabSelected for the starting part.
            tabLayout.addTab(tabLayout.newTab().setText(questionsByPart.get(partIds.get(i)).get(0).getTestPartName()), false);
            // Example: part ids 7 and 9 with testPart 9 give selected 1; testPart -1 leaves it 0.
            if (partIds.get(i) == testPart) {
                selected = i;
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs were added in partIds order, so the tab position indexes partIds directly.
                showPart(questionsByPart.get(partIds.get(tab.getPosition())));
            }

            // Reselecting a tab does nothing, so the chosen filter stays in place.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabLayout.getTabAt(selected).select();
    }

    /**
     * Shows a part's questions with its counts. Marked questions count as marked only, so each
     * question is in exactly one of the three filters.
     */
    private void showPart(List<TestDrawerData> questions) {
        // Keeps the list object itself; showList tells the All list from a filter by identity.
        partQuestions = questions;
        attempted.clear();
        marked.clear();
        unattempted.clear();
        for (TestDrawerData data : questions) {
            // The reviewed check comes first, so a question that is both marked and attempted
            // counts only as marked; the three counts always add up to the total.
            if (data.isReviewed()) {
                marked.add(data);
            } else if (data.isAttempted()) {
                attempted.add(data);
            } else {
                unattempted.add(data);
            }
        }
        // Prefixing an empty string passes text, since setText with an int would look up a
        // resource id.
        tvAllQuesCount.setText("" + partQuestions.size());
        tvAttempedCount.setText("" + attempted.size());
        tvMarkedCount.setText("" + marked.size());
        tvNotAttemptedCount.setText("" + unattempted.size());
        // Switching part always resets the view to the All filter.
        showList(partQuestions, viewAll);
    }

    private void setFilterListeners() {
        findViewById(R.id.llAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(partQuestions, viewAll);
            }
        });
        findViewById(R.id.llAttempted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(attempted, viewAttempted);
            }
        });
        findViewById(R.id.llMarked).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(marked, viewAMarked);
            }
        });
        findViewById(R.id.llIncomplete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(unattempted, viewNotAttempted);
            }
        });
    }

    /**
     * An empty filter keeps the list on show. The first question of each section gets a
     * "Section n" header, numbered in order of appearance.
     */
    private void showList(List<TestDrawerData> questions, View selectedUnderline) {
        // Example: tapping Marked with no marked questions returns here and leaves the underline
        // and list unchanged, while an empty All list still goes on and clears the list.
        if (questions.isEmpty() && questions != partQuestions) {
            return;
        }
        // Exactly one underline is visible, the one passed in.
        viewAll.setVisibility(selectedUnderline == viewAll ? View.VISIBLE : View.GONE);
        viewAttempted.setVisibility(selectedUnderline == viewAttempted ? View.VISIBLE : View.GONE);
        viewAMarked.setVisibility(selectedUnderline == viewAMarked ? View.VISIBLE : View.GONE);
        viewNotAttempted.setVisibility(selectedUnderline == viewNotAttempted ? View.VISIBLE : View.GONE);
        // Numbering restarts for each shown list: section ids 4, 4, 8 mark the first question
        // "Section 1" and the third "Section 2". The flags live on shared objects, so each call
        // rewrites them for the list it is about to show.
        List<Integer> sections = new ArrayList<>();
        for (TestDrawerData data : questions) {
            data.setIsSectionHeader(!sections.contains(data.getTestSectionId()));
            if (data.isSectionHeader()) {
                sections.add(data.getTestSectionId());
                data.setSectionName("Section " + sections.size());
            }
        }
        // A new adapter for each list; it reads the flags set just above.
        rvQuestions.setAdapter(new QuestionAdapter(questions));
    }

    /**
     * Sends the picked question's id under "TestQuestionId" with RESULT_OK, then closes the screen
     * either way.
     */
    private void onQuestionPicked(TestDrawerData data) {
        if (receiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("TestQuestionId", data.getTestQuestionId());
            receiver.send(Activity.RESULT_OK, bundle);
        }
        finish();
    }

    @Override
    public void sendInternalPageView() {
    }

    private class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.RowHolder> {
        /**
         * Holds the caller's list itself rather than a copy.
         */
        private final List<TestDrawerData> questions;

        QuestionAdapter(List<TestDrawerData> questions) {
            this.questions = questions;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.test_questionlistdrawer_listviewrow, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            final TestDrawerData data = questions.get(position);
            // Prefixing an empty string passes text, since setText with an int would look up a
            // resource id.
            holder.tvQuesNo.setText("" + data.getTestQuestionFlow());
            holder.tvSection.setVisibility(data.isSectionHeader() ? View.VISIBLE : View.GONE);
            holder.tvSection.setText(data.getSectionName());
            // In ViewSolutions mode, or for an unattempted question, the black filled or bordered
            // circle shows only whether it was attempted.
            if (data.isAttempted() && !viewSolutions) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(data.isCorrect() ? COLOR_CORRECT : COLOR_WRONG);
                holder.viewOption.setBackground(circle);
            } else {
                holder.viewOption.setBackground(ContextCompat.getDrawable(ViewSolutionsDrawerActivity.this,
                        data.isAttempted() ? R.drawable.circle_with_black_filled : R.drawable.circle_with_black_border));
            }
            holder.ivFlag.setImageResource(data.isReviewed() ? R.drawable.red_flag : R.drawable.flag);
            // Set again on every bind because rows are recycled and must pick the question now
            // bound.
            holder.rlRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onQuestionPicked(data);
                }
            });
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }

        /**
         * Caches the row's view lookups so binding does not search the layout again.
         */
        class RowHolder extends RecyclerView.ViewHolder {
            final View viewOption;
            final TextView tvQuesNo;
            final ImageView ivFlag;
            final TextView tvSection;
            final View rlRow;

            RowHolder(View itemView) {
                super(itemView);
                viewOption = itemView.findViewById(R.id.viewOption);
                tvQuesNo = (TextView) itemView.findViewById(R.id.tvQuesNo);
                ivFlag = (ImageView) itemView.findViewById(R.id.ivFlag);
                tvSection = (TextView) itemView.findViewById(R.id.tvSection);
                rlRow = itemView.findViewById(R.id.rlRow);
            }
        }
    }
}

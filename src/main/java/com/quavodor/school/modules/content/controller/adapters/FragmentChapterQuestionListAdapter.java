/*
 * Shows a numbered list of questions and opens the detail screen when one is tapped. Binding
 * numbers each row from its position and strips image tags from the question HTML before rendering
 * it as plain text. It also joins exam name, type and year into a label that is hidden when empty.
 * A tap copies the questions from the tapped one to the end into an Intent, along with the subject
 * id, so the detail screen begins at the tapped question.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.modules.content.controller.activities.ChapterQuestionDetailScreenActivity;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;

import java.util.ArrayList;

/**
 * Lists a chapter's previous year, board paper or bookmarked questions. A tap opens the question
 * screen at that question, from where the following ones can be swiped through.
 */
public class FragmentChapterQuestionListAdapter extends RecyclerView.Adapter<FragmentChapterQuestionListAdapter.ViewHolder> {

    /**
     * May be null, which counts as empty. It is not final because setJeeQuestionData replaces it.
     */
    private ArrayList<TestQuestionData> mQuestions;
    private final Activity mActivity;
    /**
     * Passed on unchanged to the detail screen under the extra "subjectid".
     */
    private final int mSubjectId;

    public FragmentChapterQuestionListAdapter(ArrayList<TestQuestionData> questions, Activity activity, int subjectId) {
        mQuestions = questions;
        mActivity = activity;
        mSubjectId = subjectId;
    }

    /**
     * Only swaps the list; the caller notifies the adapter.
     */
    public void setJeeQuestionData(ArrayList<TestQuestionData> questions) {
        mQuestions = questions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.e_chapter_question_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TestQuestionData question = mQuestions.get(position);
        // Numbers are one-based and come from the position, so position 0 shows "Q1." whatever the
        // question itself holds.
        holder.tvQuestionNo.setText("Q" + (position + 1) + ".");
        // Images are left out of the list row; the question screen shows them.
        String html = question.getQuestion() == null ? "" : question.getQuestion().replaceAll("(?i)<img[^>]*>", "");
        // Html.fromHtml drops the remaining tags and decodes entities. toString discards styling,
        // and trim removes the whitespace that block tags leave at either end.
        holder.tvQuestion.setText(Html.fromHtml(html).toString().trim());
        String examName = examNameOf(question);
        holder.tvExamName.setText(examName);
        holder.tvExamName.setVisibility(TextUtils.isEmpty(examName) ? View.GONE : View.VISIBLE);
        // The position at bind time is what the click will use to slice the list.
        final int clickedPosition = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestion(clickedPosition);
            }
        });
    }

    /**
     * The exam, its type and year, e.g. "JEE Main 2019"; empty when none is known.
     */
    private String examNameOf(TestQuestionData question) {
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{question.getExamName(), question.getExamType(), question.getExamYear()}) {
            // Blank parts and the literal text "null" are skipped, and a space goes only between
            // kept parts. For example, name "JEE", type "null" and year "2020" give "JEE 2020".
            if (!TextUtils.isEmpty(part) && !part.equalsIgnoreCase("null"))
                name.append(name.length() == 0 ? "" : " ").append(part);
        }
        return name.toString();
    }

    private void openQuestion(int position) {
        Intent intent = new Intent(mActivity, ChapterQuestionDetailScreenActivity.class);
        // subList runs from the tapped position to the end and is copied into a new ArrayList for
        // the extra. Tapping the third of five questions sends questions three to five.
        intent.putExtra("QuestionList", new ArrayList<>(mQuestions.subList(position, mQuestions.size())));
        intent.putExtra("subjectid", mSubjectId);
        mActivity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return mQuestions == null ? 0 : mQuestions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvQuestionNo;
        final TextView tvQuestion;
        final TextView tvExamName;

        ViewHolder(View view) {
            super(view);
            tvQuestionNo = (TextView) view.findViewById(R.id.tv_question_no);
            tvQuestion = (TextView) view.findViewById(R.id.tv_question);
            tvExamName = (TextView) view.findViewById(R.id.tv_exam_name);
        }
    }
}

/*
 * Builds one flat row list from two inputs that the host NcertSolutionActivity sets separately,
 * the page's loose questions and its exercise groups, and shows it through an inner BaseAdapter.
 * Each setter stores its input and rebuilds the rows, so the two can arrive in either order.
 * Section rows are headers that can't be tapped. A tapped question is looked up in the activity's
 * question list, the pager of its FragmentNcertQuestion jumps there, and the drawer closes.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;
import com.quavodor.school.modules.content.controller.activities.NcertSolutionActivity;
import com.quavodor.school.modules.content.model.data.NcertQuestion;
import com.quavodor.school.modules.content.model.data.SectionItem;
import com.quavodor.school.modules.content.model.listener.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * The question drawer of the NCERT solution screen: the selected page's in-text questions, then
 * its exercises, each under its name. A tap moves the question pager to that question and closes
 * the drawer.
 */
public class FragmentQuestionAndExercise extends Fragment {

    private NcertSolutionActivity mActivity;
    private List<NcertQuestion> mQuestions;
    private List<Group> mSections;
    /**
     * Flattened rows rebuilt by refresh; a position in the ListView is a position in this list.
     */
    private final List<Group> mRows = new ArrayList<>();
    private ListView mListView;
    private final RowAdapter mAdapter = new RowAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_question_and_exercise, container, false);
        mListView = (ListView) view.findViewById(R.id.lv_question_exercise);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Group item = mRows.get(position);
                // Header rows are also disabled in the adapter; this check keeps a section from
                // being cast to NcertQuestion.
                if (!item.isSection())
                    openQuestion((NcertQuestion) item);
            }
        });
        return view;
    }

    /**
     * The page's questions outside any exercise; null clears them.
     */
    public void setQuestionList(NcertSolutionActivity activity, List<NcertQuestion> questions) {
        mActivity = activity;
        mQuestions = questions;
        refresh();
    }

    /**
     * The page's exercises: each SectionItem followed by its questions. An empty list clears them.
     */
    public void setSectioned(NcertSolutionActivity activity, ArrayList<Group> sections) {
        mActivity = activity;
        mSections = sections;
        refresh();
    }

    private void refresh() {
        mRows.clear();
        if (mQuestions != null && !mQuestions.isEmpty()) {
            // The In-text Questions header is added only when exercises follow; a page with only
            // loose questions shows them with no header.
            if (mSections != null && !mSections.isEmpty())
                mRows.add(new SectionItem("In-text Questions"));
            mRows.addAll(mQuestions);
        }
        // The sections list already carries each SectionItem before its questions, so it is
        // appended unchanged.
        if (mSections != null)
            mRows.addAll(mSections);
        // The adapter exists from construction, so this also works when a setter runs before
        // onCreateView.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The pager holds the page's in-text questions first and then its exercise questions, the
     * order of this list too, so the question is found there by identity.
     */
    private void openQuestion(NcertQuestion question) {
        if (mActivity == null || mActivity.getList() == null)
            return;
        int index = mActivity.getList().indexOf(question);
        FragmentNcertQuestion questionFragment = mActivity.getNcertQuestionFragmentInstance();
        // Nothing happens if the question is not in the activity's list or the question pager is
        // not yet created.
        if (index < 0 || questionFragment == null || questionFragment.mPager == null)
            return;
        // false moves to the page without a scroll animation.
        questionFragment.mPager.setCurrentItem(index, false);
        mActivity.closeShutter();
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Group getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning false for headers means the ListView neither highlights them nor reports taps
         * on them.
         */
        @Override
        public boolean isEnabled(int position) {
            return !mRows.get(position).isSection();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null)
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_drawer_list_item, parent, false);
            TextView header = (TextView) row.findViewById(R.id.text_header);
            TextView child = (TextView) row.findViewById(R.id.text_child);
            // The shared drawer row layout has flag and option views, and this drawer hides them
            // on every bind.
            row.findViewById(R.id.flag).setVisibility(View.GONE);
            row.findViewById(R.id.option).setVisibility(View.GONE);
            Group item = getItem(position);
            if (item.isSection()) {
                header.setVisibility(View.VISIBLE);
                child.setVisibility(View.GONE);
                header.setText(((SectionItem) item).getTitle());
            } else {
                header.setVisibility(View.GONE);
                child.setVisibility(View.VISIBLE);
                // Question rows show Q plus the NcertQuestion's number, for example Q3.
                child.setText("Q" + ((NcertQuestion) item).getQuesNo());
            }
            return row;
        }
    }
}

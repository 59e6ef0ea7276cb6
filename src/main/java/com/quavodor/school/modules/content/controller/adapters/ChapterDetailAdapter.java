/*
 * Shows one row per feature string and turns a tap on a row into one of the listener's four
 * callbacks. Binding puts the string at the row's position in the label and keeps it for the click
 * handler. The handler matches the string against ChapterListActivity's feature constants and two
 * literal solution titles.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.modules.content.controller.activities.ChapterListActivity;

import java.util.ArrayList;

/**
 * Lists the features of a chapter (study material, revision notes, solutions, popular
 * questions); a tap hands the feature to the listener.
 */
public class ChapterDetailAdapter extends RecyclerView.Adapter<ChapterDetailAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * May be null, which gives a row count of zero. It is not final because setTestType replaces
     * it.
     */
    private ArrayList<String> mTestTypes;
    /**
     * May be null, in which case rows still react to taps but do nothing.
     */
    private final OnChapterDetailAdapterRowClick mListener;

    public ChapterDetailAdapter(Context context, ArrayList<String> testTypes, OnChapterDetailAdapterRowClick listener) {
        mContext = context;
        mTestTypes = testTypes;
        mListener = listener;
    }

    /**
     * Only swaps the list; the caller notifies the adapter.
     */
    public void setTestType(ArrayList<String> testTypes) {
        mTestTypes = testTypes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.e_chapter_detail_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Held as final so the click handler uses the text this row was bound with.
        final String feature = mTestTypes.get(position);
        holder.tvFeatureName.setText(feature);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeatureClick(feature);
            }
        });
    }

    private void onFeatureClick(String feature) {
        if (mListener == null)
            return;
        // A string that matches no case falls through the switch and fires no callback.
        switch (feature) {
            case ChapterListActivity.ChapterFeatureType.STUDY_MATERIAL:
                mListener.onStudyMaterialClick();
                break;
            case ChapterListActivity.ChapterFeatureType.REVISION_NOTES:
                mListener.onRevisionNotesClick();
                break;
            // The solution constant and both literal titles all go to the same textbook-solutions
            // callback.
            case ChapterListActivity.ChapterFeatureType.SOLUTION:
            case "NCERT Solutions":
            case "Textbook Solutions":
                mListener.onTextbookSolutionsClick();
                break;
            case ChapterListActivity.ChapterFeatureType.POPULER_QUESTIONS:
                mListener.onPopularQuestionsClick();
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Treating a null list as empty lets RecyclerView ask for the count before any list is
        // set.
        return mTestTypes == null ? 0 : mTestTypes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvFeatureName;

        ViewHolder(View view) {
            super(view);
            tvFeatureName = (TextView) view.findViewById(R.id.tv_feature_name);
        }
    }

    public interface OnChapterDetailAdapterRowClick {
        /**
         * Not called from this adapter, since taps fire only the four no-argument callbacks.
         */
        void handleTestClicks(String type, String testAction, int position);

        void onStudyMaterialClick();

        void onRevisionNotesClick();

        void onTextbookSolutionsClick();

        void onPopularQuestionsClick();
    }
}

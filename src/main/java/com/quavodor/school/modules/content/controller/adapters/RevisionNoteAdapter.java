/*
 * Feeds a list of ChapterData to a Spinner, drawing both the closed spinner and the rows of its
 * open list through one shared method. Both paths inflate the layout given to the constructor and
 * put the chapter name in a text view picked by CommonUtils.getTextView. They differ only in how
 * the background is set.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.utils.CommonUtils;

import java.util.List;

/**
 * The chapter spinner of the revision notes screen. The open list highlights the selected
 * chapter; the closed spinner shows the chapter name on the default background.
 */
public class RevisionNoteAdapter extends ArrayAdapter<ChapterData> {

    private final Context mContext;
    private final int mLayoutResourceId;
    private final List<ChapterData> mChapters;
    private final LayoutInflater mInflater;
    /**
     * Kept only to be handed to CommonUtils.setSpinnerBAckgroundSelection, which receives the
     * spinner along with each open-list row.
     */
    private final Spinner mSpinner;

    public RevisionNoteAdapter(Context context, int layoutResourceId, List<ChapterData> chapters,
            LayoutInflater inflater, Spinner spinner) {
        // The super call gets the same list, so ArrayAdapter's count and items agree with the
        // positions read from mChapters in getCustomView.
        super(context, layoutResourceId, chapters);
        mContext = context;
        mLayoutResourceId = layoutResourceId;
        mChapters = chapters;
        mInflater = inflater;
        mSpinner = spinner;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, 1);
    }

    /**
     * Type 0 is a row of the open list, type 1 the closed spinner.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent, int type) {
        // Recycled views come back as they were, so every value below is set again on each call,
        // not only after inflating.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResourceId, parent, false);
        }
        TextView textView = CommonUtils.getTextView(type, convertView);
        textView.setText(mChapters.get(position).getChapterName());
        if (type == 0) {
            CommonUtils.setSpinnerBAckgroundSelection(mContext, type, position, textView, convertView, mSpinner);
        } else {
            // The closed spinner always uses default_back for both the text and the whole view,
            // whatever chapter is selected.
            textView.setBackgroundColor(mContext.getResources().getColor(R.color.default_back));
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.default_back));
        }
        return convertView;
    }
}

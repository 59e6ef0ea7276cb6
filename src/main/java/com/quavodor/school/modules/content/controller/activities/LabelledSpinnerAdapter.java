/*
 * Subclasses give only label(). The closed spinner (type 1) and the open list (type 0) share the
 * drop_down_view layout, and CommonUtils.getTextView picks the text view for the type. Rows in the
 * open list get their background from CommonUtils, which also receives the spinner, while the
 * closed view always gets the default background.
 */
package com.quavodor.school.modules.content.controller.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.utils.CommonUtils;

import java.util.List;

/**
 * The toolbar spinner of the solution screens: each item shown by its label, in the toolbar and in
 * the open list, where the selected one is highlighted.
 */
abstract class LabelledSpinnerAdapter<T> extends ArrayAdapter<T> {

    private final Activity mActivity;
    private final Spinner mSpinner;

    LabelledSpinnerAdapter(Activity activity, List<T> items, Spinner spinner) {
        // The layout id is handed to ArrayAdapter as well, but getView and getDropDownView are
        // both overridden to build rows here.
        super(activity, R.layout.drop_down_view, items);
        mActivity = activity;
        mSpinner = spinner;
    }

    abstract String label(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getLabelView(position, convertView, parent, 1);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getLabelView(position, convertView, parent, 0);
    }

    private View getLabelView(int position, View convertView, ViewGroup parent, int type) {
        // A recycled row is reused; its text and background are reset below.
        if (convertView == null)
            convertView = mActivity.getLayoutInflater().inflate(R.layout.drop_down_view, parent, false);
        TextView textView = CommonUtils.getTextView(type, convertView);
        textView.setText(label(getItem(position)));
        if (type == 0) {
            CommonUtils.setSpinnerBAckgroundSelection(mActivity, type, position, textView, convertView, mSpinner);
        } else {
            textView.setBackgroundColor(mActivity.getResources().getColor(R.color.default_back));
            convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.default_back));
        }
        return convertView;
    }
}

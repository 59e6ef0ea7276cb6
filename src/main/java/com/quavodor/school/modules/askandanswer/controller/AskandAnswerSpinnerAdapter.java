/*
 * Adapts a list of strings to the toolbar spinner. getView and getDropDownView both route through
 * getCustomView. That method inflates one of two layouts, depending on whether the item text is
 * empty, and tags the row with that choice so recycled rows are reused only for the same kind.
 * getTextView then picks one of two TextViews in the row and hides the other. Drop-down rows are
 * handed to spinnerDropDownListener when it is set, while the closed spinner view gets the default
 * background.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.askandanswer.utils.AskandAnswerUtils;

import java.util.List;

public class AskandAnswerSpinnerAdapter extends ArrayAdapter<String> {

    // Private Attributes
    private Context ctx;
    /**
     * The same list passed to super; getCustomView reads item text from it by position.
     */
    private List<String> mList;

    public AskandAnswerSpinnerAdapter(Context context, int textviewid,
            List<String> objects, AskandAnswerUtils objAnAUtils) {
        super(context, textviewid, objects);
        ctx = context;
        mList = objects;
    }
	// Adapter

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // true routes the row to the listener, and 0 makes getTextView use the drop-down TextView.
        return getCustomView(position, convertView, parent, true,
                0 /*to indicate drop down view*/);
    }

    @Override
    public void setNotifyOnChange(boolean notifyOnChange) {
        super.setNotifyOnChange(notifyOnChange);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // false applies the default background, and 1 selects the combo-recent TextView.
        return getCustomView(position, convertView, parent, false,
                1/*to indicate combo recent view*/);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent,
            boolean inserted, int textviewId) {
        View dropDownView = convertView;
        String text = mList.get(position);
        // The layout is chosen on fresh inflation. A recycled convertView is reused only when it
        // was built for the same kind of text (empty or not).
        boolean isEmptyText = TextUtils.isEmpty(text);
        // A row is inflated again when there is no convertView or its tag differs. For example, a
        // row built for an empty item and recycled for "Maths" has tag true against isEmptyText
        // false, so it is rebuilt. An untagged view also fails the equals check.
        if (null == dropDownView
                || !Boolean.valueOf(isEmptyText).equals(dropDownView.getTag(R.id.name_view_askanswer))) {
            LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
            if (TextUtils.isEmpty(text)) {
                dropDownView = inflater.inflate(
                        R.layout.drop_down_view_askandanswer_empty, parent,
                        false);
            } else {
                dropDownView = inflater.inflate(
                        R.layout.drop_down_view_askandanswer, parent, false);
            }
            // The tag key is the TextView id name_view_askanswer; the value records which layout
            // was inflated.
            dropDownView.setTag(R.id.name_view_askanswer, isEmptyText);
        }
        // Each call hides the TextView it does not return, so a row shows only the chosen one.
        TextView textview = getTextView(textviewId, dropDownView);
        textview.setText(text);
        /*Listeners for spinner items
         * if we want the listeners to
         * be dynamic then get the listeners
         * from the calling class.
         * Or follow as it is
         */
        if (inserted) {
            // Without a listener, drop-down rows keep whatever styling their layout gives them.
            if (spinnerDropDownListener != null) {
                spinnerDropDownListener.spinnerDropped(dropDownView, textview, position);
            }
        } else {
            // Both the row and its text get default_back.
            dropDownView.setBackgroundColor(ctx.getResources().getColor(R.color.default_back));
            textview.setBackgroundColor(ctx.getResources().getColor(R.color.default_back));
        }
        return dropDownView;
    }

    public TextView getTextView(int index, View view) {
        TextView textView_combo_recent = (TextView) view.findViewById(R.id.name_view_askanswer);
        TextView textView_drop_down = (TextView) view.findViewById(R.id.name_view_drop_askanswer);
        // Index 0 returns the drop-down TextView; any other value returns the combo-recent one.
        if (index == 0) {
            textView_combo_recent.setVisibility(View.GONE);
            return textView_drop_down;
        } else {
            textView_drop_down.setVisibility(View.GONE);
            return textView_combo_recent;
        }
    }

    /**
     * Callback for styling each drop-down row, given the row, its TextView and its position.
     */
    public interface SpinnerDropDownListener {

        public void spinnerDropped(View listView, TextView tView, int position);
    }
    /**
     * Read only in getCustomView, and only for drop-down rows.
     */
    private SpinnerDropDownListener spinnerDropDownListener;
}

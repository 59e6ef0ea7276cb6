/*
 * Feeds a spinner with course names, using one row layout for both the closed view and the
 * dropdown. The ArrayAdapter base gets no items; count and views come from the course list passed
 * in, which is kept by reference.
 */
package com.quavodor.school.modules.dashboard.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.account.model.data.CourseData;

import java.util.ArrayList;

public class DashboardSpinnerAdapter extends ArrayAdapter<String> {
    private final Context mContext;
    ArrayList<CourseData> courseIdList;

    /**
     * The textViewResourceId goes only to the superclass; rows here always inflate
     * dashboard_spinner_layout.
     */
    public DashboardSpinnerAdapter(Context context, int textViewResourceId, ArrayList<CourseData> objects) {
        super(context, textViewResourceId);

        mContext = context;
        courseIdList = objects;
    }

    // Builds the row view for a single course
    private View getCustomView(CourseData courseData, View convertView, ViewGroup parent) {

        // Reuses the recycled row when the spinner supplies one and inflates only otherwise.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.dashboard_spinner_layout, parent, false);
        }

        TextView tvSpinnerData = (TextView) convertView.findViewById(R.id.tvSpinnerData);
        tvSpinnerData.setText(courseData.getCourseName());
        return convertView;

    }

    @Override
    public int getCount() {
        return courseIdList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(courseIdList.get(position), convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(courseIdList.get(position), convertView, parent);
    }
}

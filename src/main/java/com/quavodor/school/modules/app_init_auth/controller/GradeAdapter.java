/*
 * Supplies the grade picker's rows through NameListAdapter: nameOf gives each row its grade name,
 * and a tap passes that grade back to the activity that built the adapter.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import com.quavodor.school.R;
import com.quavodor.school.modules.app_init_auth.model.data.GradeData;

import java.util.List;

/**
 * The grades of the grade picker; a tap hands the grade to SelectGradeActivity.gradeSelected.
 */
public class GradeAdapter extends NameListAdapter<GradeData> {

    private final SelectGradeActivity activity;

    public GradeAdapter(SelectGradeActivity activity, List<GradeData> grades) {
        // The two ids tell the base adapter which row layout to inflate and which text view gets
        // the grade name.
        super(grades, R.layout.item_grade, R.id.tvGradeName);
        this.activity = activity;
    }

    @Override
    String nameOf(GradeData grade) {
        return grade.getGradeName();
    }

    @Override
    void onItemSelected(GradeData grade) {
        activity.gradeSelected(grade);
    }
}

/*
 * A header row with no fields; flow and layout are both SUBJECT_HEADER, so all instances render
 * identically.
 */
package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

/**
 * Header row above the subject tiles.
 */
public class SubjectsHeader implements DashboardItem {

    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_TYPE.SUBJECT_HEADER;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.SUBJECT_HEADER;
    }
}

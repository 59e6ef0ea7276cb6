package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

/**
 * Row with the test pack cards (sample papers, solved papers, test series).
 */
public class ExamCard implements DashboardItem {

    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_TYPE.ENTRANCE_EXAMS;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.ENTRANCE_EXAMS;
    }
}

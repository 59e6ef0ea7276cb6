/*
 * A header row with no state: both type methods return POPULAR_QUESTION_HEADER, so every instance
 * renders alike.
 */
package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

/**
 * Header row above the popular questions.
 */
public class PopularQuestionHeader implements DashboardItem {

    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_TYPE.POPULAR_QUESTION_HEADER;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.POPULAR_QUESTION_HEADER;
    }
}

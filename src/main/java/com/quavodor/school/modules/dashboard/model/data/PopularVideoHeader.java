/*
 * Holds no fields; flow and layout type are both POPULAR_VIDEOS_HEADER, so any two instances
 * behave the same.
 */
package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

/**
 * Header row above the popular video tiles.
 */
public class PopularVideoHeader implements DashboardItem {

    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS_HEADER;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS_HEADER;
    }
}

/*
 * Stateless header row; both methods return RECENTLY_STUDIED_HEADER, so its flow and layout are
 * fixed for every instance.
 */
package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

/**
 * Header row above the recently studied cards.
 */
public class RecentlyStudiedHeader implements DashboardItem {

    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED_HEADER;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED_HEADER;
    }
}

package com.quavodor.school.modules.dashboard.model.data;

/**
 * A row of the dashboard list. The type picks the row layout (see DASHBOARD_ITEM_TYPE) and the
 * span it takes in the grid.
 */
public interface DashboardItem {

    int getDashBoardItemFlow();

    int getDashboardItemType();
}

/*
 * Puts all header cards into one dashboard row; both type methods return TOP_HEADER_CARDS, so this
 * row's flow and layout never differ.
 */
package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

import java.util.ArrayList;

/**
 * The top header row of the dashboard; it holds the cards shown side by side in that row.
 */
public class DashboardTopHeaderData implements DashboardItem {

    /**
     * Starts empty, so the getter returns null only if null is set; it returns the live list, so
     * cards added to it show in this row.
     */
    private ArrayList<DashboardTopHeaderItem> dashboardTopHeaderItemArrayList = new ArrayList<>();

    public ArrayList<DashboardTopHeaderItem> getDashboardTopHeaderItemArrayList() {
        return dashboardTopHeaderItemArrayList;
    }

    public void setDashboardTopHeaderItemArrayList(ArrayList<DashboardTopHeaderItem> dashboardTopHeaderItemArrayList) {
        this.dashboardTopHeaderItemArrayList = dashboardTopHeaderItemArrayList;
    }

    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_TYPE.TOP_HEADER_CARDS;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.TOP_HEADER_CARDS;
    }
}

package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

/**
 * Card that asks a subscriber to upgrade or edit the subscribed class.
 */
public class UpgradeCourse implements DashboardItem {

    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_TYPE.UPDATE_SUBSCRIPTION_ALERT;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.UPDATE_SUBSCRIPTION_ALERT;
    }
}

package com.quavodor.school.modules.nuu_mobile.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;
import com.quavodor.school.modules.dashboard.model.data.DashboardItem;

/**
 * Dashboard card with the coupon of the NUU phone offer; its content is the application's offer.
 */
public class NuuOfferCardData implements DashboardItem {

    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_TYPE.NUU_OFFER_CARD;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.NUU_OFFER_CARD;
    }
}

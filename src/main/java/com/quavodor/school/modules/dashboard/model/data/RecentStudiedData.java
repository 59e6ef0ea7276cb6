/*
 * Wraps the recently studied items as a single dashboard row, reporting RECENTLY_STUDIED for both
 * its flow and its layout type.
 */
package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;

import java.util.ArrayList;

/**
 * The recently studied row; it holds the items shown in its horizontal list.
 */
public class RecentStudiedData implements DashboardItem {

    /**
     * Starts empty, and the getter hands back this same list, so items added through it appear in
     * the row without calling the setter.
     */
    private ArrayList<QuickLinkData> quickLinkDataArrayList = new ArrayList<>();

    public ArrayList<QuickLinkData> getQuickLinkDataArrayList() {
        return quickLinkDataArrayList;
    }

    public void setQuickLinkDataArrayList(ArrayList<QuickLinkData> quickLinkDataArrayList) {
        this.quickLinkDataArrayList = quickLinkDataArrayList;
    }

    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED;
    }
}

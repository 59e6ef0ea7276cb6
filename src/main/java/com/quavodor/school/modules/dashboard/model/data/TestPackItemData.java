package com.quavodor.school.modules.dashboard.model.data;

/**
 * One test pack card; item is one of TestPacksDashboardItemAdapter.TestPackItem.
 */
public class TestPackItemData {

    private int item;

    public TestPackItemData(int item) {
        this.item = item;
    }

    public int getItem() {
        return item;
    }
}

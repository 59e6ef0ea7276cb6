package com.quavodor.school.dashboard;

/**
 * One row of a Popup: an id reported back on tap, a title and an optional second title, and the
 * screen that shows it.
 */
public class PopupItem {

    private int itemId;
    private String titleText;
    private String titleTextSecond;
    private Class<?> activityClass;

    public PopupItem(int itemId, String titleText, String titleTextSecond, Class<?> activityClass) {
        this.itemId = itemId;
        this.titleText = titleText;
        this.titleTextSecond = titleTextSecond;
        this.activityClass = activityClass;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getTitleTextSecond() {
        return titleTextSecond;
    }
}

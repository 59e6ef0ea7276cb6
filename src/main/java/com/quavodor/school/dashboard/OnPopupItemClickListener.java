package com.quavodor.school.dashboard;

/**
 * Told which Popup row was tapped: the screen showing the popup, the row's id and its text.
 */
public interface OnPopupItemClickListener {
    void onItemClick(Class<?> activityClass, int itemId, String title);
}

package com.quavodor.school.modules.user.controller;

/**
 * A screen that shows the detail of a badge tapped in a badges grid.
 */
public interface BadgesCallBacks {

    void openBadgeDetail(int badgeIndex);
}

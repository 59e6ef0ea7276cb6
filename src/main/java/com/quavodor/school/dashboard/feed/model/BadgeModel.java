package com.quavodor.school.dashboard.feed.model;

import com.quavodor.school.dashboard.feed.utils.Constants;

/**
 * Builds the share text of a badge card from the user's badges.
 */
public class BadgeModel {

    /**
     * For example "Asha has earned 3 badges and 120 points". Returns "" for a user without
     * badge details.
     */
    public String getBadgesTextDesp(UserDetail userDetail) {
        if (userDetail == null || userDetail.getBadgeDetails() == null) {
            return "";
        }
        BadgeDetail badgeDetail = userDetail.getBadgeDetails();
        int earned = 0;
        for (BadgePoints badgePoints : badgeDetail.getBadgePointsMap().values()) {
            if (badgePoints.getCount() > 0) {
                earned++;
            }
        }
        return userDetail.getName() + Constants.HAS_EARNED + earned + Constants.BADGES + "and "
                + badgeDetail.getTotalPoints() + " points";
    }
}

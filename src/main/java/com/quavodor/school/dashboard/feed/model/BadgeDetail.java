/*
 * Holds a user's rank, total points and per-badge points. The badges are kept in insertion order,
 * so they iterate in the order they were added.
 */
package com.quavodor.school.dashboard.feed.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user's rank, points and badges, keyed by badge name.
 */
public class BadgeDetail implements Serializable {

    private int currentRank;
    private int totalPoints;
    /**
     * Putting a badge name a second time replaces its points but keeps the name's first position.
     */
    private Map<String, BadgePoints> badgePointsMap = new LinkedHashMap<>();

    public int getCurrentRank() {
        return currentRank;
    }

    public void setCurrentRank(int currentRank) {
        this.currentRank = currentRank;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    /**
     * This returns the live map, so changes made by the caller change this object.
     */
    public Map<String, BadgePoints> getBadgePointsMap() {
        return badgePointsMap;
    }

    /**
     * This adds or replaces one entry rather than replacing the whole map.
     */
    public void setBadgePointsMap(String badgeName, BadgePoints badgePoints) {
        badgePointsMap.put(badgeName, badgePoints);
    }
}

package com.quavodor.school.dashboard.feed.model;

import java.io.Serializable;

/**
 * A user's standing in one badge: how many times it was earned and the points it gave.
 */
public class BadgePoints implements Serializable {

    private int count;
    private int points;

    public int getCount() {
        return count;
    }

    public int getPoints() {
        return points;
    }
}

/*
 * Holds one user's profile for the feed: identity, school, image, type, friendship flags, question
 * and answer counts and a badge. Only the two friend flags and the badge have setters, so they are
 * the only fields that can change after the object is filled.
 */
package com.quavodor.school.dashboard.feed.model;

import java.io.Serializable;

/**
 * A user named by the feed, keyed by id. userType "6" is an expert; isFriend and
 * isFriendRequestReceived are 1 or 0.
 */
public class UserDetail implements Serializable {

    private String id;
    private String name;
    /**
     * Starts as "" so getSchool gives an empty string and not null when no school was ever
     * assigned.
     */
    private String school = "";
    private String userImage;
    private String userType;
    private int isFriend;
    private int isFriendRequestReceived;
    /**
     * Both counts are held as strings, so callers must parse them before doing any arithmetic.
     */
    private String questionCount;
    private String answerCount;
    private BadgeDetail badgeDetails;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSchool() {
        return school;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserType() {
        return userType;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public int getIsFriendRequestReceived() {
        return isFriendRequestReceived;
    }

    public void setIsFriendRequestReceived(int isFriendRequestReceived) {
        this.isFriendRequestReceived = isFriendRequestReceived;
    }

    public String getQuestionCount() {
        return questionCount;
    }

    public String getAnswerCount() {
        return answerCount;
    }

    public BadgeDetail getBadgeDetails() {
        return badgeDetails;
    }

    public void setBadgeDetails(BadgeDetail badgeDetails) {
        this.badgeDetails = badgeDetails;
    }
}

/*
 * Holds a user id and a challenger name with no checks; both fields stay null until they are set.
 */
package com.quavodor.school.modules.challenge.model.data;

/**
 * The name of the user who sent a challenge notification.
 */
public class ChallengerProfileData {

    private String userId;
    private String challengerName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChallengerName() {
        return challengerName;
    }

    public void setChallengerName(String challengerName) {
        this.challengerName = challengerName;
    }
}

package com.quavodor.school.modules.challenge.model.data;

/**
 * A friend in the challenge search list: his score on the set when he has played it, otherwise a
 * reminder can be sent to him.
 */
public class SearchFriendsDataModel {

    private String userId;
    private String name;
    private String userImageUrl;
    /** The friend's time left on the set; 0 until he has played it. */
    private int userScore;
    /** 1 when the friend has played the set. */
    private int testAttempted;
    /** True once the user has reminded this friend from the list. */
    private boolean reminded;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public int getUserScore() {
        return userScore;
    }

    public void setUserScore(int userScore) {
        this.userScore = userScore;
    }

    public int getTestAttempted() {
        return testAttempted;
    }

    public void setTestAttempted(int testAttempted) {
        this.testAttempted = testAttempted;
    }

    public boolean isReminded() {
        return reminded;
    }

    public void setReminded(boolean reminded) {
        this.reminded = reminded;
    }
}

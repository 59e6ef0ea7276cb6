/*
 * Holds a user's identity, picture and standing on a board, with getters and setters that check
 * nothing; the int fields are 0 until set.
 */
package com.quavodor.school.modules.challenge.model.data;

/**
 * A user's row on a leaderboard; the rank is computed by LeaderBoardFragment from the wins.
 */
public class LeaderBoardUserDataModel {

    private String userId;
    private String userName;
    private String userImageUrl;
    /**
     * The value the rank is computed from; setting it does not change rank.
     */
    private int totalWin;
    /**
     * Stays 0 until it is set, since nothing in this class computes it.
     */
    private int rank;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public int getTotalWin() {
        return totalWin;
    }

    public void setTotalWin(int totalWin) {
        this.totalWin = totalWin;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}

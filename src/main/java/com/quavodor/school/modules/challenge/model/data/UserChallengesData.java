package com.quavodor.school.modules.challenge.model.data;

/**
 * A user's result on one set: his score and how his challenges on it went. A set he has not
 * played has win, loss and tie of -1 and no test id (UserChallengesFragment).
 */
public class UserChallengesData {

    private String testStcMapId;
    private String name;
    private int totalWin;
    private int totalLoss;
    private int mTotalTie;
    /** The seconds left on the clock when the set was finished, out of 60. */
    private int score;

    public String getTestStcMapId() {
        return testStcMapId;
    }

    public void setTestStcMapId(String testStcMapId) {
        this.testStcMapId = testStcMapId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalWin() {
        return totalWin;
    }

    public void setTotalWin(int totalWin) {
        this.totalWin = totalWin;
    }

    public int getTotalLoss() {
        return totalLoss;
    }

    public void setTotalLoss(int totalLoss) {
        this.totalLoss = totalLoss;
    }

    public int getmTotalTie() {
        return mTotalTie;
    }

    public void setmTotalTie(int mTotalTie) {
        this.mTotalTie = mTotalTie;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * The score is the time left, so this is the score under the name the search dialog uses.
     */
    public int getTimeLeft() {
        return score;
    }
}

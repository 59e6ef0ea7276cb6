package com.quavodor.school.modules.challenge.model.constants;

/**
 * Values of the challenge notifications. Both enums are stored and compared by ordinal, so new
 * values go at the end.
 */
public class ChallengeConstants {

    /**
     * PUBLISH: a friend published a score and challenges the user (open page "CH"); REMIND: a friend
     * reminds the user to play ("CHR"); WIN, LOSS, TIE: a friend played the user's challenge ("CHW",
     * "CHL", "CHT"); TOP_IN, TOP_OUT: the user entered or left the top of a leaderboard ("CHTI",
     * "CHTO").
     */
    public enum NOTIFICATION_TYPE {
        PUBLISH,
        REMIND,
        WIN,
        LOSS,
        TIE,
        TOP_IN,
        TOP_OUT
    }

    public enum NOTIFICATION_READ_STATUS {
        UNREAD,
        READ
    }
}

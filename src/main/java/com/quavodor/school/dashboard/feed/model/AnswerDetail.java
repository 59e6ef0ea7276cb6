package com.quavodor.school.dashboard.feed.model;

/**
 * An answer named by feed cards, keyed by its id in MessageDetail. threadId is the question it
 * answers.
 */
public class AnswerDetail extends BaseMessageModel {

    private String threadId;
    private String userId;
    private String expertSeal = "0";
    private String isExpert = "0";

    public String getThreadId() {
        return threadId;
    }

    public String getUserId() {
        return userId;
    }

    public String getExpertSeal() {
        return expertSeal;
    }

    public String getIsExpert() {
        return isExpert;
    }
}

/*
 * One school talk card, which is either a question or an answer. It holds its ids, grade, HTML
 * body, time strings and counters. Replies are held as a nested list of the same type, so a
 * question carries its answers, and those can carry their own lists. The attempt count is a string
 * that starts empty, and the answer list also starts empty.
 */
package com.quavodor.school.modules.askandanswer.model.data;

import com.quavodor.school.application.model.data.AppData;

import java.util.ArrayList;
import java.util.List;

public class SchoolTalkQuestionData extends AppData {

    private int cardType, gradeid;
    private String html, lastAskedTimeInWords, lastAsked;
    private int id, userId, schoolId, noOfLikes, likedByCount, noOfAnswers;
    /**
     * The attempt count starts as an empty string rather than null, so calling string methods on
     * it is fine before any value is set.
     */
    private String noOfInAppAttempt = "";
    /**
     * The list holds the same type, so answers nest to any depth. It starts empty, so a card with
     * no replies returns an empty list rather than null.
     */
    private List<SchoolTalkQuestionData> answerList = new ArrayList<SchoolTalkQuestionData>();

    public List<SchoolTalkQuestionData> getAnswerList() {
        return answerList;
    }

    /**
     * The list is replaced whole rather than merged, and a null argument is stored as null.
     */
    public void setAnswerList(List<SchoolTalkQuestionData> answerList) {
        this.answerList = answerList;
    }

    /**
     * The card type is a plain int that marks which kind of card this is; no check here limits its
     * values.
     */
    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getNoOfInAppAttempt() {
        return noOfInAppAttempt;
    }

    public void setNoOfInAppAttempt(String noOfInAppAttempt) {
        this.noOfInAppAttempt = noOfInAppAttempt;
    }

    public String getLastAsked() {
        return lastAsked;
    }

    public void setLastAsked(String lastAsked) {
        this.lastAsked = lastAsked;
    }

    public String getLastAskedTimeInWords() {
        return lastAskedTimeInWords;
    }

    public void setLastAskedTimeInWords(String lastAskedTimeInWords) {
        this.lastAskedTimeInWords = lastAskedTimeInWords;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getGradeid() {
        return gradeid;
    }

    public void setGradeid(int gradeid) {
        this.gradeid = gradeid;
    }

    public int getNoOfLikes() {
        return noOfLikes;
    }

    public void setNoOfLikes(int noOfLikes) {
        this.noOfLikes = noOfLikes;
    }

    public int getNoOfAnswers() {
        return noOfAnswers;
    }

    public void setNoOfAnswers(int noOfAnswers) {
        this.noOfAnswers = noOfAnswers;
    }

    public int getLikedByCount() {
        return likedByCount;
    }

    public void setLikedByCount(int likedByCount) {
        this.likedByCount = likedByCount;
    }


}

package com.quavodor.school.modules.mnOffline.model.data;

import com.quavodor.school.application.model.data.AppData;

import java.io.Serializable;

/**
 * What the offline reader needs to find content on the device for the screen being opened: the
 * ids of the subject, textbook, chapter, topic and test, with the board, grade and feature. Set
 * app-wide through OfflineUtils.putOfflineData. Also the reply of the offline activation API.
 */
public class OfflineData extends AppData implements Serializable {

    private static final long serialVersionUID = 8204719306411268351L;

    private int subjectId;
    private int textbookId;
    private int chapterId;
    private int gradeId;
    private int boardId;
    private String feature;
    private int topicId;
    private int testId;
    private int testCategory;
    private String message;

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    /**
     * Never null: "" when no feature is set.
     */
    public String getFeature() {
        return feature == null ? "" : feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getTestCategory() {
        return testCategory;
    }

    public void setTestCategory(int testCategory) {
        this.testCategory = testCategory;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

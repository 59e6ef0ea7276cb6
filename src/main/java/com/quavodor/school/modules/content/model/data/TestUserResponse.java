/*
 * Stores one answer row through OrmLite, with a no-argument constructor and plain accessors and no
 * logic of its own. Every column is text, so marks and seconds are kept as strings and callers
 * must parse them. The attempt is held only as the plain text value testUserId, not as a foreign
 * object, so OrmLite does no join and callers match rows by that column themselves.
 */
package com.quavodor.school.modules.content.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The answer to one question in one attempt, kept offline. The key joins the attempt and the
 * question ("57,1203"), so answering again replaces the row. Flags are "1" or "0"; serialized
 * with Gson, a row has the shape of a "question_history" entry of the server.
 */
@DatabaseTable(tableName = "test_user_response")
public class TestUserResponse {

    /**
     * OrmLite does not generate this key, so it must be set before the row is written; no two rows
     * can share a key.
     */
    @DatabaseField(id = true)
    private String testUserIdComboQuestionId;

    /**
     * Holds the attempt part of the combined key on its own, so rows can be matched on this column
     * without splitting the key.
     */
    @DatabaseField
    private String testUserId;

    @DatabaseField
    private String testQuestionId;

    @DatabaseField
    private String choosenOption;

    @DatabaseField
    private String isCorrect;

    @DatabaseField
    private String isSkipped;

    @DatabaseField
    private String review;

    /**
     * Kept as text like every other number here; a reader that adds marks must parse it first.
     */
    @DatabaseField
    private String marksObtained;

    @DatabaseField
    private String negativeMarks;

    /**
     * Seconds spent on the question.
     */
    @DatabaseField
    private String timeTaken;

    /**
     * OrmLite builds rows through this no-argument constructor when it reads the table, and Gson
     * can use it too.
     */
    public TestUserResponse() {
    }

    public String getTestUserIdComboQuestionId() {
        return testUserIdComboQuestionId;
    }

    public void setTestUserIdComboQuestionId(String testUserIdComboQuestionId) {
        this.testUserIdComboQuestionId = testUserIdComboQuestionId;
    }

    public String getTestUserId() {
        return testUserId;
    }

    public void setTestUserId(String testUserId) {
        this.testUserId = testUserId;
    }

    public String getTestQuestionId() {
        return testQuestionId;
    }

    public void setTestQuestionId(String testQuestionId) {
        this.testQuestionId = testQuestionId;
    }

    public String getChoosenOption() {
        return choosenOption;
    }

    public void setChoosenOption(String choosenOption) {
        this.choosenOption = choosenOption;
    }

    public String getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(String isCorrect) {
        this.isCorrect = isCorrect;
    }

    public String getIsSkipped() {
        return isSkipped;
    }

    public void setIsSkipped(String isSkipped) {
        this.isSkipped = isSkipped;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(String marksObtained) {
        this.marksObtained = marksObtained;
    }

    public String getNegativeMarks() {
        return negativeMarks;
    }

    public void setNegativeMarks(String negativeMarks) {
        this.negativeMarks = negativeMarks;
    }

    public String getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }
}

/*
 * Stores one test attempt through OrmLite, with plain accessors and no logic of its own. The
 * database assigns the integer key, while the rest are mostly strings. Gson takes JSON keys from
 * the field names, so the snake_case names, misspellings included, are the keys the offline reply
 * carries. Renaming one of these fields therefore changes the reply as well as the column.
 */
package com.quavodor.school.modules.content.model.data;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One attempt of a test by a user, kept offline. Status "1" is in progress and "2" finished.
 * Serialized with Gson, a row has the shape of an entry of the server's "attempt_history", so the
 * offline reply can be read by the same parser; the figures the device does not count stay "0".
 */
@DatabaseTable(tableName = "test_users")
public class TestUsersTable {

    /**
     * The database sets this key when the row is created, and OrmLite writes it back into the
     * object. Before that it is 0, so it cannot be used to link answers until the row has been
     * saved.
     */
    @DatabaseField(generatedId = true)
    private int testUserId;

    @DatabaseField
    private String testId;

    @DatabaseField
    private String userId;

    @DatabaseField
    private String status;

    @DatabaseField
    private String attempt;

    @DatabaseField
    private String current_question;

    /**
     * Seconds left on the test clock.
     */
    @DatabaseField
    private String time_left;

    @DatabaseField
    private String attemp_date;

    @DatabaseField
    private String modified_date;

    /**
     * Any row built by the no-argument constructor starts with "0". A row read from the table then
     * takes the stored value in place of this default.
     */
    @DatabaseField
    private String marks_secured = "0";

    @DatabaseField
    private String correct_time = "0";

    @DatabaseField
    private String inCorrect_time = "0";

    @DatabaseField
    private String skipped_time = "0";

    @DatabaseField
    private String incorrect_ques = "0";

    @DatabaseField
    private String skipped_ques = "0";

    /**
     * This is the only field with its JSON key renamed. Every other field is serialized under its
     * own name.
     */
    @SerializedName("TotalQuesAttempt")
    @DatabaseField
    private int totalQuesAttempt;

    /**
     * OrmLite needs this no-argument constructor to build rows it reads. The "0" defaults are set
     * as part of it.
     */
    public TestUsersTable() {
    }

    public int getTestUserId() {
        return testUserId;
    }

    public void setTestUserId(int testUserId) {
        this.testUserId = testUserId;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAttempt() {
        return attempt;
    }

    public void setAttempt(String attempt) {
        this.attempt = attempt;
    }

    public String getCurrent_question() {
        return current_question;
    }

    public void setCurrent_question(String current_question) {
        this.current_question = current_question;
    }

    public String getTime_left() {
        return time_left;
    }

    public void setTime_left(String time_left) {
        this.time_left = time_left;
    }

    public String getAttemp_date() {
        return attemp_date;
    }

    public void setAttemp_date(String attemp_date) {
        this.attemp_date = attemp_date;
    }

    public String getModified_date() {
        return modified_date;
    }

    public void setModified_date(String modified_date) {
        this.modified_date = modified_date;
    }

    public String getMarks_secured() {
        return marks_secured;
    }

    public void setMarks_secured(String marks_secured) {
        this.marks_secured = marks_secured;
    }
}

/*
 * Splits into two groups of fields. The question content, answer and solution have getters only,
 * so they are set once when the object is filled. The four attempt fields have setters so they can
 * change afterwards. Every value is a String, including the flags and the time, so callers compare
 * and parse text.
 */
package com.quavodor.school.data;

import java.io.Serializable;

/**
 * One answerable question with its options, answer and solution, plus the user's attempt:
 * chosen option, review flag, skipped flag and time taken.
 */
public class QuestionPartData implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String testQuestionId;
    private String testQuestion;
    private String testQuestionType;
    private String question_option1;
    private String question_option2;
    private String question_option3;
    private String question_option4;
    private String question_option5;
    private String answer;
    private String solution;
    /**
     * The field names keep their spelling as written (choosen_option, isreview, timetaken), and
     * the accessor names follow them exactly.
     */
    private String choosen_option;
    /**
     * The review and skipped flags are strings, so a check must compare against whatever text the
     * filler stores, not a boolean.
     */
    private String isreview;
    private String skipped;
    /**
     * Time taken is text; parse it before adding or comparing durations.
     */
    private String timetaken;

    public String getTestQuestionId() {
        return testQuestionId;
    }

    public String getTestQuestion() {
        return testQuestion;
    }

    public String getTestQuestionType() {
        return testQuestionType;
    }

    public String getQuestion_option1() {
        return question_option1;
    }

    public String getQuestion_option2() {
        return question_option2;
    }

    public String getQuestion_option3() {
        return question_option3;
    }

    public String getQuestion_option4() {
        return question_option4;
    }

    public String getQuestion_option5() {
        return question_option5;
    }

    public String getAnswer() {
        return answer;
    }

    public String getSolution() {
        return solution;
    }

    public String getChoosen_option() {
        return choosen_option;
    }

    public void setChoosen_option(String choosen_option) {
        this.choosen_option = choosen_option;
    }

    public String getIsreview() {
        return isreview;
    }

    public void setIsreview(String isreview) {
        this.isreview = isreview;
    }

    public String getSkipped() {
        return skipped;
    }

    public void setSkipped(String skipped) {
        this.skipped = skipped;
    }

    public String getTimetaken() {
        return timetaken;
    }

    public void setTimetaken(String timetaken) {
        this.timetaken = timetaken;
    }
}

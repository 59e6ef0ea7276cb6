/*
 * Holds one answered test question for a report: its text, type, solution, options, correct and
 * chosen answers, time taken, and the skipped, reviewed and correctness flags. It is a
 * serializable bean with plain getters and setters, and every field except the options list is a
 * string.
 */
package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * One question of a test with the user's response, as shown in the test report. The flags are
 * "1" or "0".
 */
public class QuestionPart implements Serializable {

    private static final long serialVersionUID = 3391650842047721036L;

    private String questionId;

    private String questionText;

    private String questionType;

    private String questionSolution;

    /**
     * Stored as text, so checking it against choosenAnswer needs equals rather than ==, which
     * compares references.
     */
    private String currectAnswer;

    /**
     * Text like currectAnswer; it may be null when the question was skipped, so call equals on a
     * value known to be non-null.
     */
    private String choosenAnswer;

    /**
     * Kept as text, so adding up times needs parsing first, and Integer.parseInt throws
     * NumberFormatException on null or non-numeric text.
     */
    private String questionTimeTaken;

    /**
     * A flag string: "1".equals(questionIsSkipped) is false when the flag is null, so an unset
     * flag tests as not skipped.
     */
    private String questionIsSkipped;

    private String questionReviewed;

    /**
     * Compared as text like the other flags, so "1" and 1 are not interchangeable.
     */
    private String isAnswerCurrect;

    private List<String> options;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionSolution() {
        return questionSolution;
    }

    public void setQuestionSolution(String questionSolution) {
        this.questionSolution = questionSolution;
    }

    public String getCurrectAnswer() {
        return currectAnswer;
    }

    public void setCurrectAnswer(String currectAnswer) {
        this.currectAnswer = currectAnswer;
    }

    public String getChoosenAnswer() {
        return choosenAnswer;
    }

    public void setChoosenAnswer(String choosenAnswer) {
        this.choosenAnswer = choosenAnswer;
    }

    public String getQuestionTimeTaken() {
        return questionTimeTaken;
    }

    public void setQuestionTimeTaken(String questionTimeTaken) {
        this.questionTimeTaken = questionTimeTaken;
    }

    public String getQuestionIsSkipped() {
        return questionIsSkipped;
    }

    public void setQuestionIsSkipped(String questionIsSkipped) {
        this.questionIsSkipped = questionIsSkipped;
    }

    public String getQuestionReviewed() {
        return questionReviewed;
    }

    public void setQuestionReviewed(String questionReviewed) {
        this.questionReviewed = questionReviewed;
    }

    public String getIsAnswerCurrect() {
        return isAnswerCurrect;
    }

    public void setIsAnswerCurrect(String isAnswerCurrect) {
        this.isAnswerCurrect = isAnswerCurrect;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }
}

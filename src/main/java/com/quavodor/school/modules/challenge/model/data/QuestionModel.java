package com.quavodor.school.modules.challenge.model.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question of a challenge set. The list travels from TimerActivity to QuestionnaireActivity as
 * a Serializable extra.
 */
public class QuestionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String questionId;
    /** The question's position in the set, as the server sends it ("1", "2", ...). */
    private String testQuestionFlow;
    /** HTML. */
    private String question;
    /** HTML of each option, in order. */
    private ArrayList<String> options;
    /** The number of the right option, counting from 1. */
    private int answer;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getTestQuestionFlow() {
        return testQuestionFlow;
    }

    public void setTestQuestionFlow(String testQuestionFlow) {
        this.testQuestionFlow = testQuestionFlow;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }
}

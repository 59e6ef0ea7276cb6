/*
 * Carries one multiple choice question with its option HTML, its solution, the correct answer and
 * the user's choice, as a serializable bean with plain getters and setters.
 */
package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * A multiple choice topic test question. The answer counts from 1, the chosen option from 0, and
 * -1 means not answered.
 */
public class McQuestion implements Serializable {

    private static final long serialVersionUID = 2258391447730158890L;

    private int questionId;

    private String questionHtml;

    /**
     * Option HTML in display order; choosenOption indexes into this list from 0.
     */
    private List<String> optionsHtml;

    private String solution;

    /**
     * Counts from 1 while choosenOption counts from 0, so a correct pick has answer ==
     * choosenOption + 1: answer 2 means optionsHtml.get(1).
     */
    private int answer;

    /**
     * Starts at -1, so a new question reads as not answered until setChoosenOption stores an
     * index.
     */
    private int choosenOption = -1;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getQuestionHtml() {
        return questionHtml;
    }

    public void setQuestionHtml(String questionHtml) {
        this.questionHtml = questionHtml;
    }

    public List<String> getOptionsHtml() {
        return optionsHtml;
    }

    public void setOptionsHtml(List<String> optionsHtml) {
        this.optionsHtml = optionsHtml;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getChoosenOption() {
        return choosenOption;
    }

    public void setChoosenOption(int choosenOption) {
        this.choosenOption = choosenOption;
    }
}

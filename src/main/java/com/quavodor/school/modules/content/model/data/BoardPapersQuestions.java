/*
 * Holds one board paper question as a plain serializable bean: an id plus the question's and the
 * solution's HTML, set and read only through getters and setters.
 */
package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;

/**
 * One board paper question. The question id is the question's place in the paper
 * ("testQuestionFlow").
 */
public class BoardPapersQuestions implements Serializable {

    private static final long serialVersionUID = -6190233457806125214L;

    /**
     * Kept as a string, so comparing two ids with compareTo works on text, where "10" sorts before
     * "9".
     */
    private String questionId;

    private String questionhtml;

    private String solutionhtml;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionhtml() {
        return questionhtml;
    }

    public void setQuestionhtml(String questionhtml) {
        this.questionhtml = questionhtml;
    }

    public String getSolutionhtml() {
        return solutionhtml;
    }

    public void setSolutionhtml(String solutionhtml) {
        this.solutionhtml = solutionhtml;
    }
}

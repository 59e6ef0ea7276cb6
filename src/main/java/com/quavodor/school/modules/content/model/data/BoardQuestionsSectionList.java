package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * One section of a board paper. The section number counts from 1 in the order the sections
 * first appear.
 */
public class BoardQuestionsSectionList implements Serializable {

    private static final long serialVersionUID = 6307219483356902718L;

    private int sectionNo;

    private List<BoardPapersQuestions> questionslist;

    public int getSectionNo() {
        return sectionNo;
    }

    public void setSectionNo(int sectionNo) {
        this.sectionNo = sectionNo;
    }

    public List<BoardPapersQuestions> getQuestionslist() {
        return questionslist;
    }

    public void setQuestionslist(List<BoardPapersQuestions> questionslist) {
        this.questionslist = questionslist;
    }
}

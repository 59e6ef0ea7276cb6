package com.quavodor.school.modules.content.model.data;

import com.quavodor.school.application.constants.CommonConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The questions of one textbook page, grouped by exercise.
 */
public class NcertQuestionPage implements Serializable {

    private static final long serialVersionUID = -8245106651927704117L;

    private String pageNo;

    private List<NcertQuestionGroup> ncertQuestionGroups;

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public List<NcertQuestionGroup> getNcertQuestionGroups() {
        return ncertQuestionGroups;
    }

    public void setNcertQuestionGroups(List<NcertQuestionGroup> ncertQuestionGroups) {
        this.ncertQuestionGroups = ncertQuestionGroups;
    }

    /**
     * The questions of the page's exercises, in group order.
     */
    public List<NcertQuestion> getAllExerciseQuestions() {
        return getQuestionsOfType(CommonConstants.NCERT_QUES_TYPE.EXERCISE_QUESTION);
    }

    /**
     * The in-text questions of the page, which belong to no exercise.
     */
    public List<NcertQuestion> getAllRandomQuestions() {
        return getQuestionsOfType(CommonConstants.NCERT_QUES_TYPE.INTEXT_QUESTION);
    }

    private List<NcertQuestion> getQuestionsOfType(CommonConstants.NCERT_QUES_TYPE type) {
        List<NcertQuestion> questions = new ArrayList<>();
        if (ncertQuestionGroups == null)
            return questions;
        for (NcertQuestionGroup group : ncertQuestionGroups) {
            if (group.getNcertQuestionType() == type && group.getNcertQuestions() != null)
                questions.addAll(group.getNcertQuestions());
        }
        return questions;
    }

    /**
     * The spinner shows the page through its adapter; toString is only a readable fallback.
     */
    @Override
    public String toString() {
        return "Page " + pageNo;
    }
}

/*
 * Groups the questions of one exercise under its id, name and question type. NcertQuestionPage
 * collects questions across its groups by that type, and sortByQuestionNumber reorders the group's
 * own list with the same numbered-text comparison that the page sort uses.
 */
package com.quavodor.school.modules.content.model.data;

import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.modules.content.controller.utils.ContentUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The questions of one exercise on a page. Exercise id 0 groups the in-text questions.
 */
public class NcertQuestionGroup implements Serializable {

    private static final long serialVersionUID = 1862290051742361470L;

    private int exerciseId;

    private String exerciseName;

    /**
     * NcertQuestionPage filters groups on this value with ==, so a group whose type is null
     * matches neither exercise nor in-text questions and is left out of both lists.
     */
    private CommonConstants.NCERT_QUES_TYPE ncertQuestionType;

    /**
     * Null until set; sortByQuestionNumber then does nothing, and NcertQuestionPage skips the
     * group.
     */
    private List<NcertQuestion> ncertQuestions;

    public int getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(int exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }

    public CommonConstants.NCERT_QUES_TYPE getNcertQuestionType() {
        return ncertQuestionType;
    }

    public void setNcertQuestionType(CommonConstants.NCERT_QUES_TYPE ncertQuestionType) {
        this.ncertQuestionType = ncertQuestionType;
    }

    public List<NcertQuestion> getNcertQuestions() {
        return ncertQuestions;
    }

    public void setNcertQuestions(List<NcertQuestion> ncertQuestions) {
        this.ncertQuestions = ncertQuestions;
    }

    /**
     * Orders the questions by their number, numerically where it starts with digits: "2" comes
     * before "10", and "3(i)" before "3(ii)".
     */
    public void sortByQuestionNumber() {
        if (ncertQuestions == null)
            return;
        // Sorts in place, so the change is seen through every reference to this list. The sort is
        // stable, so questions whose numbers compare equal keep their current order.
        Collections.sort(ncertQuestions, new Comparator<NcertQuestion>() {
            @Override
            public int compare(NcertQuestion lhs, NcertQuestion rhs) {
                return ContentUtils.compareNumberedText(lhs.getQuesNo(), rhs.getQuesNo());
            }
        });
    }
}

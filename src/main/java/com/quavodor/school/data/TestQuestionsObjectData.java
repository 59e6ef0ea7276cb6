package com.quavodor.school.data;

import java.io.Serializable;
import java.util.List;

/**
 * One question object of a section, made of question groups.
 */
public class TestQuestionsObjectData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<QuestionGroupData> groupdata;

    public List<QuestionGroupData> getGroupdata() {
        return groupdata;
    }
}

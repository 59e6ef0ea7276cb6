package com.quavodor.school.data;

import java.io.Serializable;
import java.util.List;

/**
 * One section of a test paper and its question objects.
 */
public class TestSections implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TestQuestionsObjectData> questionobj;

    public List<TestQuestionsObjectData> getQuestionobj() {
        return questionobj;
    }
}

package com.quavodor.school.data;

import java.io.Serializable;
import java.util.List;

/**
 * Question paper of a test as sent by the server: a list of sections.
 */
public class TestQuestionsDetailsData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TestSections> sections;

    public List<TestSections> getSections() {
        return sections;
    }
}

package com.quavodor.school.modules.search.model.data;

/**
 * A subject of the current board and grade, offered on the no-result page of the search.
 */
public class SearchSubject {

    private int subjectId;
    private String subjectName;

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}

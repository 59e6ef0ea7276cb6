package com.quavodor.school.modules.search.model.data;

import java.util.ArrayList;

/**
 * The subjects of the current board and grade, collected when the search starts from the
 * dashboard.
 */
public class SearchSubjects {

    private ArrayList<SearchSubject> subjectList;

    public ArrayList<SearchSubject> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(ArrayList<SearchSubject> subjectList) {
        this.subjectList = subjectList;
    }
}

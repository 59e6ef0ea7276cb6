package com.quavodor.school.modules.search.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A curriculum with the grades whose users get foundation content. The application keeps the list
 * serialized under "foundation", and SearchManager excludes textbooks by it.
 */
public class Curriculum implements Serializable {

    private static final long serialVersionUID = 1L;

    private String curriculumName;
    private List<Grade> gradeList = new ArrayList<Grade>();

    public Curriculum() {
    }

    public String getCurriculumName() {
        return curriculumName;
    }

    public void setCurriculumName(String curriculumName) {
        this.curriculumName = curriculumName;
    }

    public List<Grade> getGradeList() {
        return gradeList;
    }

    public void setGradeList(List<Grade> gradeList) {
        this.gradeList = gradeList;
    }
}

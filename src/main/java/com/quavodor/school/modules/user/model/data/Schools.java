/*
 * Holds the school list from a search. The constructor keeps the list it is given, so the empty
 * default list is always replaced.
 */
package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The schools a school search found.
 */
public class Schools implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<UserSchool> schoolList = new ArrayList<>();

    public Schools(List<UserSchool> schoolList) {
        this.schoolList = schoolList;
    }

    public List<UserSchool> getSchoolList() {
        return schoolList;
    }
}

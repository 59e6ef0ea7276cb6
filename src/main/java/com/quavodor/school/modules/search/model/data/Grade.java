package com.quavodor.school.modules.search.model.data;

import java.io.Serializable;

/**
 * A grade of a foundation curriculum; SearchManager matches its name against the search filter.
 */
public class Grade implements Serializable {

    private static final long serialVersionUID = 1L;

    private String gradeName;

    public Grade() {
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}

package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * A board paper's questions with their solutions, grouped into numbered sections.
 */
public class BoardPaperSolution extends QuavodorContent implements Serializable {

    private static final long serialVersionUID = -2815466393284107135L;

    private List<BoardQuestionsSectionList> section;

    public List<BoardQuestionsSectionList> getSection() {
        return section;
    }

    public void setSection(List<BoardQuestionsSectionList> section) {
        this.section = section;
    }
}

package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * The study material of a chapter: its lessons, one per SLO, in SLO order.
 */
public class ChapterStudyMaterial extends QuavodorContent implements Serializable {

    private static final long serialVersionUID = 5530417264091733416L;

    private List<Lesson> lessons;

    public List<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }
}

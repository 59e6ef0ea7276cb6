/*
 * Holds a promoted subject-feature link as plain strings: ids of curriculum, grade, subject,
 * textbook and feature, the subject and textbook names, and a title. Values stay null until set
 * and are stored exactly as given, with ids kept as text for callers to parse.
 */
package com.quavodor.school.modules.search.model.data;

/**
 * A subject feature that a search term names ("featureSubject" of a search reply), promoted above
 * the results as a link to that feature of the subject.
 */
public class FeatureSubject {

    /**
     * These ids together locate the subject and textbook that the link points to.
     */
    private String curriculumId;
    private String featureId;
    private String gradeId;
    private String subjectId;
    private String subjectName;
    private String textbookId;
    private String textbookName;
    private String title;

    public String getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(String textbookId) {
        this.textbookId = textbookId;
    }

    public String getTextbookName() {
        return textbookName;
    }

    public void setTextbookName(String textbookName) {
        this.textbookName = textbookName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title is stored as given; this class does not derive it from the subject or textbook
     * names.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}

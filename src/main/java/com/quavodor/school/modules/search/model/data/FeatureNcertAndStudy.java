/*
 * Holds a promoted chapter reply as plain strings: the ids and names of its curriculum, grade,
 * subject, textbook and chapter, plus flags for the features it offers. Every value, ids and flags
 * alike, is kept as the text it was set to, null until set. Nothing is parsed, checked or
 * defaulted, so callers compare or convert the values themselves.
 */
package com.quavodor.school.modules.search.model.data;

/**
 * The chapter that a search term names directly ("featureStudy" or "featureNcert" of a search
 * reply), promoted above the results with the features it offers.
 */
public class FeatureNcertAndStudy {

    /**
     * chapterId, subjectId, gradeId, curriculumId and textbookId together locate the chapter; they
     * are stored as text, not numbers.
     */
    private String chapterId;
    private String chapterName;
    private String curriculumId;
    private String curriculumName;
    /**
     * Identifies the promoted feature; this class stores the value without interpreting it.
     */
    private String featureId;
    private String gradeId;
    private String gradeName;
    private String hasChapterTest;
    /**
     * The has* fields and isSolutionPaid are flags kept as the reply's text; any meaning of their
     * values is decided by the code that reads them.
     */
    private String hasCurr;
    private String hasLp;
    private String hasModelTest;
    private String hasRevisionNotes;
    private String isSolutionPaid;
    private String subjectId;
    private String subjectName;
    private String textbookId;
    private String textbookName;
    private String textbookSolutionName;

    public String getChapterId() {
        return chapterId;
    }

    /**
     * Setters store the given reference as it is, null included, with no trimming or validation.
     */
    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public void setCurriculumName(String curriculumName) {
        this.curriculumName = curriculumName;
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

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getHasChapterTest() {
        return hasChapterTest;
    }

    public void setHasChapterTest(String hasChapterTest) {
        this.hasChapterTest = hasChapterTest;
    }

    public String getHasCurr() {
        return hasCurr;
    }

    public void setHasCurr(String hasCurr) {
        this.hasCurr = hasCurr;
    }

    public String getHasLp() {
        return hasLp;
    }

    public void setHasLp(String hasLp) {
        this.hasLp = hasLp;
    }

    public String getHasModelTest() {
        return hasModelTest;
    }

    public void setHasModelTest(String hasModelTest) {
        this.hasModelTest = hasModelTest;
    }

    public String getHasRevisionNotes() {
        return hasRevisionNotes;
    }

    public void setHasRevisionNotes(String hasRevisionNotes) {
        this.hasRevisionNotes = hasRevisionNotes;
    }

    public String getIsSolutionPaid() {
        return isSolutionPaid;
    }

    public void setIsSolutionPaid(String isSolutionPaid) {
        this.isSolutionPaid = isSolutionPaid;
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

    /**
     * Textbook id and name are separate fields; setting one leaves the other unchanged.
     */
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

    public void setTextbookSolutionName(String textbookSolutionName) {
        this.textbookSolutionName = textbookSolutionName;
    }
}

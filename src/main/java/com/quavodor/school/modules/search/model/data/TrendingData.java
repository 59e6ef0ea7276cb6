/*
 * Holds one trending chapter as set field by field, with no checks and nothing derived. The three
 * "has" values are stored as numbers, and the place of the chapter is kept as text ids beside its
 * display names, so it can be located without further lookups.
 */
package com.quavodor.school.modules.search.model.data;

import com.quavodor.school.application.model.data.AppData;

/**
 * A trending chapter: which of study material, tests and NCERT solutions it has, and where it
 * sits (board, grade, subject, textbook). index is its key in the reply.
 */
public class TrendingData extends AppData {

    /**
     * Java serialization checks this value on reading, so changing it makes earlier serialized
     * instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Copied from the reply's key and usable for ordering; it is not checked for gaps or repeats.
     */
    private int index;
    /**
     * Unlike the place ids further down, this id and the feature id are ints and start at 0.
     */
    private int sloId;
    private String chapterName;
    private int featureId;
    private String subjectName;
    private String textBookName;
    /**
     * Each "has" value is an int, not a boolean; this class stores the number it is given and
     * gives it no meaning of its own.
     */
    private int hasStudyMaterial;
    private int hasTest;
    private int hasNCRT;
    /**
     * The two flow values are opaque text, passed in and stored unchanged.
     */
    private String sloFlow;
    private String textBookFlow;
    /**
     * The textbook, chapter, curriculum, grade and subject ids are held as text, so a caller
     * needing numbers must parse them and handle null.
     */
    private String textBookId;
    private String chapterId;
    /**
     * The spelling "Curriculumn" carries through to its accessors.
     */
    private String curriculumnId;
    private String gradeId;
    private String subjectId;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSloId(int sloId) {
        this.sloId = sloId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTextBookName() {
        return textBookName;
    }

    public void setTextBookName(String textBookName) {
        this.textBookName = textBookName;
    }

    public int getHasStudyMaterial() {
        return hasStudyMaterial;
    }

    public void setHasStudyMaterial(int hasStudyMaterial) {
        this.hasStudyMaterial = hasStudyMaterial;
    }

    public int getHasTest() {
        return hasTest;
    }

    public void setHasTest(int hasTest) {
        this.hasTest = hasTest;
    }

    public int getHasNCRT() {
        return hasNCRT;
    }

    public void setHasNCRT(int hasNCRT) {
        this.hasNCRT = hasNCRT;
    }

    public void setSloFlow(String sloFlow) {
        this.sloFlow = sloFlow;
    }

    public void setTextBookFlow(String textBookFlow) {
        this.textBookFlow = textBookFlow;
    }

    public String getTextBookId() {
        return textBookId;
    }

    public void setTextBookId(String textBookId) {
        this.textBookId = textBookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getCurriculumnId() {
        return curriculumnId;
    }

    public void setCurriculumnId(String curriculumnId) {
        this.curriculumnId = curriculumnId;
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
}

/*
 * Holds one lesson's location ids, its status and a lesson count in a serializable bean with plain
 * accessors and no logic.
 */
package com.quavodor.school.data;

import java.io.Serializable;

/**
 * Progress of one lesson: its place (subject, textbook, chapter, lesson) and status, where 1
 * means studied and 0 started.
 */
public class LessonProgressDataNew implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private int subjectId;
    private int textbookId;
    private int chapterId;
    private int lessonId;
    /**
     * A lesson with no stored progress never gets a status value here; the int default is 0, so
     * callers must set status explicitly.
     */
    private int status;
    private int noOfLessons;

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setNoOfLessons(int noOfLessons) {
        this.noOfLessons = noOfLessons;
    }
}

/*
 * Carries one lesson-progress request waiting to be resent: the user id, the subject, textbook,
 * chapter and lesson ids, the request URL and its POST body as JSON text. It is a plain
 * serializable holder with no logic of its own.
 */
package com.quavodor.school.data;

import java.io.Serializable;

/**
 * A lesson progress post that could not be sent while offline, kept to be sent later.
 */
public class LPProgressSendStatusDataNew implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored serialized instances readable as long as field changes
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int mnUserId;
    private int subjectId;
    private int textbookId;
    private int chapterId;
    private int lessonId;
    /**
     * The url and postParamJson fields together hold what is needed to repeat the request later.
     */
    private String url;
    private String postParamJson;

    public int getMnUserId() {
        return mnUserId;
    }

    public void setMnUserId(int mnUserId) {
        this.mnUserId = mnUserId;
    }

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPostParamJson(String postParamJson) {
        this.postParamJson = postParamJson;
    }
}

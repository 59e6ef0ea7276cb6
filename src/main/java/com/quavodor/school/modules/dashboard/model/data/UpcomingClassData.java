/*
 * A plain bean that DashboardParser.parseUpcomingClasses fills with id, title, subject, chapter,
 * duration and start time; that parser leaves thumbNailImgUrl null. All fields are primitives or
 * Strings, so a whole instance can be serialized, for example to pass it in an Intent.
 */
package com.quavodor.school.modules.dashboard.model.data;

import java.io.Serializable;

/**
 * A live class starting within the next 30 days, shown as a top header card.
 */
public class UpcomingClassData implements DashboardTopHeaderItem, Serializable {

    private int classId;
    private String title;
    private String subjectName;
    /**
     * Kept as a String; the parser stores an empty string in place of the literal "null", so an
     * empty id means the response named no chapter.
     */
    private String chapterId;
    /**
     * Start time in milliseconds.
     */
    private long startTime;
    /**
     * Duration in minutes.
     */
    private int duration;
    /**
     * The chapter's cover image, or DashboardConstants.DEFAULT_IMAGE when the chapter has none.
     */
    private String thumbNailImgUrl;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getThumbNailImgUrl() {
        return thumbNailImgUrl;
    }

    public void setThumbNailImgUrl(String thumbNailImgUrl) {
        this.thumbNailImgUrl = thumbNailImgUrl;
    }
}

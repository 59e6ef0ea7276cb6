/*
 * Holds one free live class as read from the server, together with the user's enrolment, seat
 * counts, links and teacher. Through LiveClassItem it is also a list row, and its cardType serves
 * as both the row's flow and its view type. The dashboard adapter reads its times, counts and
 * links to pick a card's button. It also stores a fetched recording URL back into the object and
 * serializes the whole object into its update broadcast.
 */
package com.quavodor.school.modules.live_class.freemium.model.data;

import java.io.Serializable;

/**
 * A free live class with the user's enrolment in it, its seats and its teacher.
 */
public class FreemiumLiveClassData implements LiveClassItem, Serializable {

    /**
     * A fixed id lets instances serialized into a broadcast bundle be read back while the class's
     * fields keep a compatible form.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Key of the adapter's announced-state map and the id used to find a class's rows when it
     * changed elsewhere.
     */
    private int classId;
    /**
     * Passed with the subject id to the list refresh after an enrolment.
     */
    private int batchId;
    private int professorId;
    /**
     * Used to find the next upcoming class of the same subject for a finished class.
     */
    private int subjectId;
    private int courseId;
    private String title;
    private String subjectName;
    private String chapterName;
    private String description;
    /**
     * Epoch milliseconds.
     */
    private long startTime;
    /**
     * Minutes.
     */
    private int duration;
    private long classEndTimeInMillis;
    /**
     * The server's clock when the list was sent.
     */
    private long currentTimeInMillis;
    /**
     * Zero or less means no limit. The card then shows only the interested count and never reads
     * "Class Full".
     */
    private int attendeeLimit;
    /**
     * The class counts as full when this reaches attendeeLimit. Example: a limit of 40 with 40
     * interested.
     */
    private int interestedStudentCount;
    /**
     * Greater than 0 once the user is enrolled.
     */
    private int studentMapToClass;
    /**
     * 1 once the user has attended.
     */
    private int classAttendedStatus;
    /**
     * Where an enrolled student joins the running class.
     */
    private String classUrl;
    /**
     * May be null or empty in the list. The adapter then fetches it and stores it here.
     */
    private String recordingUrl;
    /**
     * Ids of the class's quiz tests, comma separated.
     */
    private String quizIds;
    /**
     * The class's teacher.
     */
    private ProfessorData professorData;
    /**
     * The row type the class is shown as (AllFreemimumLiveclassActivity.LiveClassFreemiumItemType).
     */
    private int cardType;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public int getProfessorId() {
        return professorId;
    }

    public void setProfessorId(int professorId) {
        this.professorId = professorId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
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

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public long getClassEndTimeInMillis() {
        return classEndTimeInMillis;
    }

    public void setClassEndTimeInMillis(long classEndTimeInMillis) {
        this.classEndTimeInMillis = classEndTimeInMillis;
    }

    public long getCurrentTimeInMillis() {
        return currentTimeInMillis;
    }

    public void setCurrentTimeInMillis(long currentTimeInMillis) {
        this.currentTimeInMillis = currentTimeInMillis;
    }

    public int getAttendeeLimit() {
        return attendeeLimit;
    }

    public void setAttendeeLimit(int attendeeLimit) {
        this.attendeeLimit = attendeeLimit;
    }

    public int getInterestedStudentCount() {
        return interestedStudentCount;
    }

    public void setInterestedStudentCount(int interestedStudentCount) {
        this.interestedStudentCount = interestedStudentCount;
    }

    public int getStudentMapToClass() {
        return studentMapToClass;
    }

    public void setStudentMapToClass(int studentMapToClass) {
        this.studentMapToClass = studentMapToClass;
    }

    public int getClassAttendedStatus() {
        return classAttendedStatus;
    }

    public void setClassAttendedStatus(int classAttendedStatus) {
        this.classAttendedStatus = classAttendedStatus;
    }

    public String getClassUrl() {
        return classUrl;
    }

    public void setClassUrl(String classUrl) {
        this.classUrl = classUrl;
    }

    public String getRecordingUrl() {
        return recordingUrl;
    }

    public void setRecordingUrl(String recordingUrl) {
        this.recordingUrl = recordingUrl;
    }

    public String getQuizIds() {
        return quizIds;
    }

    public void setQuizIds(String quizIds) {
        this.quizIds = quizIds;
    }

    public ProfessorData getProfessorData() {
        return professorData;
    }

    public void setProfessorData(ProfessorData professorData) {
        this.professorData = professorData;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * Returns the same value as getLiveClassItemType, since both come from cardType.
     */
    @Override
    public int getLiveClassItemFlow() {
        return cardType;
    }

    /**
     * Selects the row's layout and binding in the adapter. A value the adapter does not list gets
     * the class card.
     */
    @Override
    public int getLiveClassItemType() {
        return cardType;
    }
}

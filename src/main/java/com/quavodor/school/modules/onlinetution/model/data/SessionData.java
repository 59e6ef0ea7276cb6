/*
 * Holds one online tuition class as an ORMLite row in session_data, keyed by classId, and as a
 * Serializable object. Each column is a field with a plain get/set pair and no logic between them,
 * so every value is exactly what was last set. ORMLite names each column after its field and reads
 * the field itself, so renaming a field such as subSujectId or sessionFinishTimeInMilies points
 * the class at a column that existing tables do not have. Only testStatsData lives outside the
 * table and outside serialization.
 */
package com.quavodor.school.modules.onlinetution.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.school.modules.olympiad.model.TestStatsData;

import java.io.Serializable;
import java.util.Date;

/**
 * One online tuition class (session) of a course, stored for the upcoming and past class lists.
 * Times are epoch milliseconds.
 */
@DatabaseTable(tableName = "session_data")
public class SessionData implements Serializable {

    /**
     * Changing this number makes Java serialization reject SessionData objects written with the
     * old value; adding fields while keeping it leaves the new ones at their defaults when older
     * data is read.
     */
    private static final long serialVersionUID = -4410388165102947560L;

    /**
     * The primary key: ORMLite finds, updates and deletes rows by classId, so two sessions with
     * the same classId cannot be stored as separate rows.
     */
    @DatabaseField(id = true)
    private int classId;

    @DatabaseField
    private int teacherId;

    @DatabaseField
    private int batchId;

    @DatabaseField
    private String title;

    /** Minutes. */
    @DatabaseField
    private int duration;

    /**
     * A column of its own next to subjectId; the two are set separately and nothing here keeps
     * them equal.
     */
    @DatabaseField
    private int subSujectId;

    /**
     * Reads false both in a new object and in a row saved before it was set.
     */
    @DatabaseField
    private boolean isFreeClass;

    /** Epoch milliseconds. */
    @DatabaseField
    private long startTime;

    /**
     * smapStartTime and smapEndTime are separate columns from startTime and
     * sessionFinishTimeInMilies; nothing here derives one pair from the other.
     */
    @DatabaseField
    private long smapStartTime;

    @DatabaseField
    private long smapEndTime;

    /** The test opens one class duration after the start. */
    @DatabaseField
    private long testStartTimeInMillis;

    /** The server's time when the list was fetched. */
    @DatabaseField
    private Date stimeInfo;

    /**
     * A stored copy of a clock value; it is not refreshed when the row is read back, so it is as
     * old as the last save.
     */
    @DatabaseField
    private long currentTimeInMillis;

    @DatabaseField
    private boolean hasTestAccess;

    /** Minutes the class is listed as running, used for its finish time. */
    @DatabaseField
    private int displayTimeDuration;

    @DatabaseField
    private String chapterName;

    @DatabaseField
    private String teacherDisplayName;

    @DatabaseField
    private String resRecordingUrl;

    @DatabaseField
    private String mnRecordingUrl;

    @DatabaseField
    private String timezone;

    /**
     * When passed with startTime to SessionUtil.isUpcomingOrActiveSession, this is the bound
     * checked with now < finishTime: with a start of 10:00 and a finish of 11:00 as epoch
     * milliseconds, a clock of 10:30 gives SESSION_ACTIVE and a clock of exactly 11:00 gives
     * SESSION_FINISHED.
     */
    @DatabaseField
    private long sessionFinishTimeInMilies;

    /**
     * courseId, subjectId and chapterId are int columns, so an id that was never set reads as 0,
     * not null.
     */
    @DatabaseField
    private int courseId;

    @DatabaseField
    private int subjectId;

    @DatabaseField
    private int chapterId;

    @DatabaseField
    private int deliveryType;

    @DatabaseField
    private int classType;

    @DatabaseField
    private String description;

    /**
     * image and imageUrl are separate columns; filling one leaves the other as it was.
     */
    @DatabaseField
    private String image;

    /** The chapter cover, filled in after the chapter images are fetched. */
    @DatabaseField
    private String imageUrl;

    @DatabaseField
    private String videoThumbnail;

    @DatabaseField
    private int professorId;

    @DatabaseField
    private int conClassId;

    @DatabaseField
    private int flow;

    @DatabaseField
    private int smapId;

    @DatabaseField
    private int smapStudentId;

    @DatabaseField
    private int smapClassId;

    @DatabaseField
    private String smapAttendeeUrl;

    /**
     * Stored as an int, not a boolean, so any check on it compares numbers.
     */
    @DatabaseField
    private int smapIsComplete;

    @DatabaseField
    private int smapActivityType;

    @DatabaseField
    private int smapTimeSpent;

    /**
     * Stats of the class's test for this user; not stored.
     */
    private transient TestStatsData testStatsData;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows; removing it, or
     * adding another constructor without keeping this one, breaks loading from session_data.
     */
    public SessionData() {
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSubSujectId() {
        return subSujectId;
    }

    public void setSubSujectId(int subSujectId) {
        this.subSujectId = subSujectId;
    }

    /**
     * Named to pair with setIsFreeClass; ORMLite reads the field directly, so these method names
     * do not affect the column.
     */
    public boolean getIsFreeClass() {
        return isFreeClass;
    }

    public void setIsFreeClass(boolean isFreeClass) {
        this.isFreeClass = isFreeClass;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getSmapStartTime() {
        return smapStartTime;
    }

    public void setSmapStartTime(long smapStartTime) {
        this.smapStartTime = smapStartTime;
    }

    public long getSmapEndTime() {
        return smapEndTime;
    }

    public void setSmapEndTime(long smapEndTime) {
        this.smapEndTime = smapEndTime;
    }

    public long getTestStartTimeInMillis() {
        return testStartTimeInMillis;
    }

    public void setTestStartTimeInMillis(long testStartTimeInMillis) {
        this.testStartTimeInMillis = testStartTimeInMillis;
    }

    /**
     * Returns the stored Date itself, so changing it through a caller also changes this session
     * and what the next save writes.
     */
    public Date getStimeInfo() {
        return stimeInfo;
    }

    /**
     * Keeps the caller's Date object rather than a copy.
     */
    public void setStimeInfo(Date stimeInfo) {
        this.stimeInfo = stimeInfo;
    }

    public long getCurrentTimeInMillis() {
        return currentTimeInMillis;
    }

    public void setCurrentTimeInMillis(long currentTimeInMillis) {
        this.currentTimeInMillis = currentTimeInMillis;
    }

    public boolean isHasTestAccess() {
        return hasTestAccess;
    }

    public void setHasTestAccess(boolean hasTestAccess) {
        this.hasTestAccess = hasTestAccess;
    }

    public int getDisplayTimeDuration() {
        return displayTimeDuration;
    }

    public void setDisplayTimeDuration(int displayTimeDuration) {
        this.displayTimeDuration = displayTimeDuration;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getTeacherDisplayName() {
        return teacherDisplayName;
    }

    public void setTeacherDisplayName(String teacherDisplayName) {
        this.teacherDisplayName = teacherDisplayName;
    }

    public String getResRecordingUrl() {
        return resRecordingUrl;
    }

    public void setResRecordingUrl(String resRecordingUrl) {
        this.resRecordingUrl = resRecordingUrl;
    }

    public String getMnRecordingUrl() {
        return mnRecordingUrl;
    }

    public void setMnRecordingUrl(String mnRecordingUrl) {
        this.mnRecordingUrl = mnRecordingUrl;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Returns the stored finish as it is; it is not computed from startTime and duration here, so
     * changing either of those leaves this value unchanged.
     */
    public long getSessionFinishTimeInMilies() {
        return sessionFinishTimeInMilies;
    }

    public void setSessionFinishTimeInMilies(long sessionFinishTimeInMilies) {
        this.sessionFinishTimeInMilies = sessionFinishTimeInMilies;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public int getClassType() {
        return classType;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public int getProfessorId() {
        return professorId;
    }

    public void setProfessorId(int professorId) {
        this.professorId = professorId;
    }

    public int getConClassId() {
        return conClassId;
    }

    public void setConClassId(int conClassId) {
        this.conClassId = conClassId;
    }

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public int getSmapId() {
        return smapId;
    }

    public void setSmapId(int smapId) {
        this.smapId = smapId;
    }

    public int getSmapStudentId() {
        return smapStudentId;
    }

    public void setSmapStudentId(int smapStudentId) {
        this.smapStudentId = smapStudentId;
    }

    public int getSmapClassId() {
        return smapClassId;
    }

    public void setSmapClassId(int smapClassId) {
        this.smapClassId = smapClassId;
    }

    public String getSmapAttendeeUrl() {
        return smapAttendeeUrl;
    }

    public void setSmapAttendeeUrl(String smapAttendeeUrl) {
        this.smapAttendeeUrl = smapAttendeeUrl;
    }

    public int getSmapIsComplete() {
        return smapIsComplete;
    }

    public void setSmapIsComplete(int smapIsComplete) {
        this.smapIsComplete = smapIsComplete;
    }

    public int getSmapActivityType() {
        return smapActivityType;
    }

    public void setSmapActivityType(int smapActivityType) {
        this.smapActivityType = smapActivityType;
    }

    public int getSmapTimeSpent() {
        return smapTimeSpent;
    }

    public void setSmapTimeSpent(int smapTimeSpent) {
        this.smapTimeSpent = smapTimeSpent;
    }

    /**
     * Null after the object is loaded from session_data or deserialized, because the field is
     * neither a database column nor serialized; it has to be set again after either.
     */
    public TestStatsData getTestStatsData() {
        return testStatsData;
    }

    /**
     * Lives only in memory on this object; saving the session does not store it.
     */
    public void setTestStatsData(TestStatsData testStatsData) {
        this.testStatsData = testStatsData;
    }
}

/*
 * A plain bean for one test: every field is private with a getter and a setter, and setTestType is
 * the only setter that returns the instance. Because it is both AppData and a
 * DashboardTopHeaderItem, the parsed object can go straight into the top header list without
 * copying. Unset fields keep Java defaults: 0 for the int and long fields and null for the
 * strings.
 */
package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.application.model.data.AppData;

import java.io.Serializable;

/**
 * Today's test (daily dose, AITS or pre-board) as TestParser reads it. The object is itself the
 * response AppData, so a failed lookup carries its error code here (2585 when no test is set for
 * today).
 */
public class DailyDoseTestData extends AppData implements DashboardTopHeaderItem, Serializable {

    /**
     * 0 daily dose, 1 AITS, 2 pre-board, set from the request tag.
     */
    private int testType;
    /**
     * The int fields below hold whatever number is stored in them; nothing here checks or limits
     * them, so 0 can be a real zero or a field that was never set.
     */
    private int testId;
    private String testName;
    private int type;
    /**
     * isPause and isPaid are ints, not booleans, so compare them with a number; this class does
     * not restrict them to 0 and 1.
     */
    private int isPause;
    private int featureId;
    private int isPaid;
    private int subjectId;
    private int textbookId;
    private int chapterId;
    private int courseId;
    private String displayName;
    private int testStcMapId;
    private int testExpirationId;
    private int ltsExamYear;
    private int ltsCourseType;
    private String preNotes;
    private String postNotes;
    /**
     * classId is a String while the other ids are ints, so it can be null and must be compared
     * with equals, not ==.
     */
    private String classId;
    private int difficultyLevel;
    /**
     * SD and ED are raw strings kept beside the long startDate and endDate; nothing in this class
     * converts one form into the other, so setting one pair leaves the other unchanged.
     */
    private String SD;
    private String ED;
    /**
     * startDate and endDate are longs, so epoch milliseconds fit without overflow; the unit is
     * whatever the caller of the setters stores.
     */
    private long startDate;
    private long endDate;
    /**
     * An int count of seconds, for example 3 hours is 10800; turning it into milliseconds for the
     * long dates needs a long multiply such as durationInSeconds * 1000L, since an int product
     * overflows past about 24 days.
     */
    private int durationInSeconds;

    public int getTestType() {
        return testType;
    }

    /**
     * Returns this object, so the parser can set the type on its way out.
     */
    public DailyDoseTestData setTestType(int testType) {
        this.testType = testType;
        return this;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsPause() {
        return isPause;
    }

    public void setIsPause(int isPause) {
        this.isPause = isPause;
    }

    public int getFeatureId() {
        return featureId;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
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

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getTestStcMapId() {
        return testStcMapId;
    }

    public void setTestStcMapId(int testStcMapId) {
        this.testStcMapId = testStcMapId;
    }

    public int getTestExpirationId() {
        return testExpirationId;
    }

    public void setTestExpirationId(int testExpirationId) {
        this.testExpirationId = testExpirationId;
    }

    public int getLtsExamYear() {
        return ltsExamYear;
    }

    public void setLtsExamYear(int ltsExamYear) {
        this.ltsExamYear = ltsExamYear;
    }

    public int getLtsCourseType() {
        return ltsCourseType;
    }

    public void setLtsCourseType(int ltsCourseType) {
        this.ltsCourseType = ltsCourseType;
    }

    public String getPreNotes() {
        return preNotes;
    }

    public void setPreNotes(String preNotes) {
        this.preNotes = preNotes;
    }

    public String getPostNotes() {
        return postNotes;
    }

    public void setPostNotes(String postNotes) {
        this.postNotes = postNotes;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    public void setDifficultyLevel(int difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public String getSD() {
        return SD;
    }

    public void setSD(String SD) {
        this.SD = SD;
    }

    public String getED() {
        return ED;
    }

    public void setED(String ED) {
        this.ED = ED;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public void setDurationInSeconds(int durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }
}

/*
 * Stores the tests of online tuition classes in session_test_details, one row per testId, with the
 * class, chapter and subject ids and two time values kept alongside. It holds plain values with no
 * logic; each get/set pair reads or writes one column.
 */
package com.quavodor.school.modules.onlinetution.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A test attached to an online tuition class, stored with the class's chapter, subject and
 * times.
 */
@DatabaseTable(tableName = "session_test_details")
public class TestDetailData implements Serializable {

    private static final long serialVersionUID = 5109762348891047736L;

    /**
     * The primary key, so one test id is one row, and that row holds a single classId.
     */
    @DatabaseField(id = true)
    private int testId;

    @DatabaseField
    private String testIdEncrypted;

    @DatabaseField
    private int classId;

    @DatabaseField
    private int chapterId;

    @DatabaseField
    private int subjectId;

    /**
     * 1 unless the server says otherwise.
     */
    @DatabaseField
    private int testType;

    @DatabaseField
    private long startTime;

    /**
     * Stored here on its own; nothing in this class ties it to a SessionData row, so the two
     * values can differ.
     */
    @DatabaseField
    private long sessionFinishTimeInMilies;

    /**
     * Required by ORMLite to create objects when reading rows.
     */
    public TestDetailData() {
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public String getTestIdEncrypted() {
        return testIdEncrypted;
    }

    public void setTestIdEncrypted(String testIdEncrypted) {
        this.testIdEncrypted = testIdEncrypted;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getSessionFinishTimeInMilies() {
        return sessionFinishTimeInMilies;
    }

    public void setSessionFinishTimeInMilies(long sessionFinishTimeInMilies) {
        this.sessionFinishTimeInMilies = sessionFinishTimeInMilies;
    }
}

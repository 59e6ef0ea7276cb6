package com.quavodor.school.modules.user.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.school.modules.onlinetution.model.data.SessionData;

/**
 * A live-class course of one subject for the user's board and grade, stored in table
 * "OnlineTution" keyed by course id. The teacher and next session are filled in when the chapter
 * screens ask for them.
 */
@DatabaseTable(tableName = "OnlineTution")
public class OnlineTutionData {

    @DatabaseField(id = true)
    private int courseId;

    @DatabaseField
    private int subjectId;

    @DatabaseField
    private String teacherName;

    @DatabaseField
    private String teacherQualification;

    @DatabaseField
    private String teacherProfileImage;

    private SessionData sessionData;

    public OnlineTutionData() {
        // Required empty constructor for ormlite db
    }

    public OnlineTutionData(int courseId, int subjectId) {
        this.courseId = courseId;
        this.subjectId = subjectId;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherQualification() {
        return teacherQualification;
    }

    public void setTeacherQualification(String teacherQualification) {
        this.teacherQualification = teacherQualification;
    }

    public String getTeacherProfileImage() {
        return teacherProfileImage;
    }

    public void setTeacherProfileImage(String teacherProfileImage) {
        this.teacherProfileImage = teacherProfileImage;
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public void setSessionData(SessionData sessionData) {
        this.sessionData = sessionData;
    }
}

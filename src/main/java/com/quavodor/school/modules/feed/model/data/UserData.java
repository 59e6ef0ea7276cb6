/*
 * Holds the profile fields shown next to a user's content as serializable state: name, school,
 * picture link, user type, and the curriculum and grade the user studies in, each kept as an id
 * beside its display name.
 */
package com.quavodor.school.modules.feed.model.data;

import java.io.Serializable;

/**
 * A user named by a feed card, a post or a school talk thread, keyed by user id in those maps.
 */
public class UserData implements Serializable {

    /**
     * The key this object is stored under in the id-keyed user maps.
     */
    private int userId;
    /**
     * 6 marks an expert.
     */
    private int userType;
    private String fullName;
    private String schoolName;
    private String profileImageLink;
    /**
     * Id and name are stored side by side so a label can be shown without looking the id up; they
     * are set separately and nothing here checks that they agree.
     */
    private int curriculumId;
    private String curriculumName;
    /**
     * Same pairing as the curriculum fields: the grade id alongside the grade name that is shown
     * as text.
     */
    private int gradeId;
    private String gradeName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getProfileImageLink() {
        return profileImageLink;
    }

    public void setProfileImageLink(String profileImageLink) {
        this.profileImageLink = profileImageLink;
    }

    public int getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(int curriculumId) {
        this.curriculumId = curriculumId;
    }

    public String getCurriculumName() {
        return curriculumName;
    }

    public void setCurriculumName(String curriculumName) {
        this.curriculumName = curriculumName;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}

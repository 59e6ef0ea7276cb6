/*
 * Holds one teacher's profile as LiveClassParser builds it from a row of the professors reply,
 * with each field filled through its setter. The parser keys its map by professorId, so a teacher
 * is looked up by the professor id of a class.
 */
package com.quavodor.school.modules.live_class.freemium.model.data;

import java.io.Serializable;

/**
 * A live class teacher's profile as the professors API sends it.
 */
public class ProfessorData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is the key of the map LiveClassParser returns. It is parsed with 0 passed as the
     * default, and a later row with the same id replaces the earlier one in that map.
     */
    private int professorId;
    private String name;
    private String qualification;
    private String profileImage;
    private String about;
    /**
     * Years of teaching.
     */
    private int experience;

    public int getProfessorId() {
        return professorId;
    }

    public void setProfessorId(int professorId) {
        this.professorId = professorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }
}

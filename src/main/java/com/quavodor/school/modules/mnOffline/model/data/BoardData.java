package com.quavodor.school.modules.mnOffline.model.data;

/**
 * A board-grade folder of offline content, sent to the activation API as
 * {"curriculum": "<boardId>", "grade": "<gradeId>"}.
 */
public class BoardData {

    private String curriculum;
    private String grade;

    public String getCurriculum() {
        return curriculum;
    }

    public void setCurriculum(String curriculum) {
        this.curriculum = curriculum;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}

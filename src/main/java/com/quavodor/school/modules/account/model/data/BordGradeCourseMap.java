package com.quavodor.school.modules.account.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Which board and grade serve a course for a user, table "BoardGradeCourseMap". The offline
 * content of a course is looked up in the folder of each mapped board and grade.
 */
@DatabaseTable(tableName = "BoardGradeCourseMap")
public class BordGradeCourseMap {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int userId;

    @DatabaseField
    private int courseId;

    @DatabaseField
    private int boardId;

    @DatabaseField
    private int gradeId;

    public BordGradeCourseMap() {
        // Required empty constructor for ormlite db
    }

    public BordGradeCourseMap(int userId, int courseId, int boardId, int gradeId) {
        this.userId = userId;
        this.courseId = courseId;
        this.boardId = boardId;
        this.gradeId = gradeId;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getBoardId() {
        return boardId;
    }

    public int getGradeId() {
        return gradeId;
    }
}

package com.quavodor.school.modules.account.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A course (a set of subjects, such as the school syllabus or an entrance exam course) offered for
 * the user's board and grade, table "Course". Tags are "#id#" markers joined together, for
 * example "#21##22#": 21 marks the default course and 22 an entrance exam course.
 */
@DatabaseTable(tableName = "Course")
public class CourseData implements Serializable {

    private static final long serialVersionUID = 1510873003370226218L;

    @DatabaseField(id = true)
    private String courseId;

    @DatabaseField
    private String courseName;

    @DatabaseField
    private String courseTags;

    @DatabaseField
    private int boardId;

    @DatabaseField
    private int gradeId;

    @DatabaseField
    private int hasBookmark;

    @DatabaseField
    private int hasPreBoard;

    @DatabaseField
    private String liveSubjectId;

    public CourseData() {
        // Required empty constructor for ormlite db
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * Never null, so callers can test it with contains().
     */
    public String getCourseTags() {
        return courseTags == null ? "" : courseTags;
    }

    public void setCourseTags(String courseTags) {
        this.courseTags = courseTags;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getHasBookmark() {
        return hasBookmark;
    }

    public void setHasBookmark(int hasBookmark) {
        this.hasBookmark = hasBookmark;
    }

    public int getHasPreBoard() {
        return hasPreBoard;
    }

    public void setHasPreBoard(int hasPreBoard) {
        this.hasPreBoard = hasPreBoard;
    }

    /**
     * The subject that holds the course's live classes, or "" when it has none.
     */
    public String getLiveSubjectId() {
        return liveSubjectId == null ? "" : liveSubjectId;
    }

    public void setLiveSubjectId(String liveSubjectId) {
        this.liveSubjectId = liveSubjectId;
    }
}

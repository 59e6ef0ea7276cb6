package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;

/**
 * A new board and grade for the profile; 0 leaves that one unchanged.
 */
public class UpdateProfileData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int boardId;
    private int gradeId;

    public UpdateProfileData(int boardId, int gradeId) {
        this.boardId = boardId;
        this.gradeId = gradeId;
    }

    public int getBoardId() {
        return boardId;
    }

    public int getGradeId() {
        return gradeId;
    }
}

package com.quavodor.school.modules.app_init_auth.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per grade that a board offers, table "BoardGradeMapping".
 */
@DatabaseTable(tableName = "BoardGradeMapping")
public class BoardGradeMappingData {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int boardId;

    @DatabaseField
    private int gradeId;

    public BoardGradeMappingData() {
        // Required empty constructor for ormlite db
    }

    public BoardGradeMappingData(int boardId, int gradeId) {
        this.boardId = boardId;
        this.gradeId = gradeId;
    }

    public int getId() {
        return id;
    }

    public int getBoardId() {
        return boardId;
    }

    public int getGradeId() {
        return gradeId;
    }
}

package com.quavodor.school.modules.mnOffline.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A course that a user's purchase opens, for a board and grade, table "ProductAccess". The row id
 * is built from user, course, board and grade, so storing the same access again updates its row.
 */
@DatabaseTable(tableName = "ProductAccess")
public class ProductAccessData {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private int userId;

    @DatabaseField
    private int productId;

    @DatabaseField
    private int courseId;

    @DatabaseField
    private int boardId;

    @DatabaseField
    private int gradeId;

    public ProductAccessData() {
        // Required empty constructor for ormlite db
    }

    public ProductAccessData(int userId, int productId, int courseId, int boardId, int gradeId) {
        this.id = userId + "_" + courseId + "_" + boardId + "_" + gradeId;
        this.userId = userId;
        this.productId = productId;
        this.courseId = courseId;
        this.boardId = boardId;
        this.gradeId = gradeId;
    }

    public String getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getProductId() {
        return productId;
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

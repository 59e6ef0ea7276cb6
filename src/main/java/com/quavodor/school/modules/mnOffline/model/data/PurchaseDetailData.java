package com.quavodor.school.modules.mnOffline.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An offline (tablet or SD card) product bought by a user for a board and grade, table
 * "PurchaseDetail". Dates are "yyyy-MM-dd hh:mm:ss"; alohaKey holds the key the activation API
 * returned, and stays null until the product is activated.
 */
@DatabaseTable(tableName = "PurchaseDetail")
public class PurchaseDetailData {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int userId;

    @DatabaseField
    private int productId;

    @DatabaseField
    private int boardId;

    @DatabaseField
    private int gradeId;

    @DatabaseField
    private String startDate;

    @DatabaseField
    private String endDate;

    @DatabaseField
    private String alohaKey;

    @DatabaseField
    private int dataVersion;

    public PurchaseDetailData() {
        // Required empty constructor for ormlite db
    }

    public PurchaseDetailData(int userId, int productId, int boardId, int gradeId, String startDate, String endDate) {
        this.userId = userId;
        this.productId = productId;
        this.boardId = boardId;
        this.gradeId = gradeId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getProductId() {
        return productId;
    }

    public int getBoardId() {
        return boardId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getAlohaKey() {
        return alohaKey;
    }

    public void setAlohaKey(String alohaKey) {
        this.alohaKey = alohaKey;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }
}

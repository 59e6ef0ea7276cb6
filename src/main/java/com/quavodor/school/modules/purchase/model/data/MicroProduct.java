package com.quavodor.school.modules.purchase.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A product on sale in the app (table "MicroProduct"), as the server lists it for the user:
 * price and offer price in rupees, subscription type ("0" one-time, "1" monthly), whether the user
 * bought it and until when. orderId is the open order of a payment in progress.
 */
@DatabaseTable(tableName = "MicroProduct")
public class MicroProduct {

    @DatabaseField(id = true)
    private int productId;

    @DatabaseField
    private String productName;

    @DatabaseField
    private String productDesc;

    @DatabaseField
    private String productShortDesc;

    /** 1 chapter, 2 ask and answer, 3-5 olympiad, 6 test generator, 7 test pack, 8 board exam prep, 9 JEE and 10 NEET test series. */
    @DatabaseField
    private int productType;

    @DatabaseField
    private int price;

    @DatabaseField
    private int strikeThroughPrice;

    @DatabaseField
    private String subscriptionType;

    @DatabaseField
    private int isPurchased;

    /** End of the bought period in milliseconds; 0 when the purchase does not end. */
    @DatabaseField
    private long endDateTimeStamp;

    @DatabaseField
    private String orderId;

    public MicroProduct() {
        // Required empty constructor for ormlite db and Gson
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductShortDesc() {
        return productShortDesc;
    }

    public int getProductType() {
        return productType;
    }

    public int getPrice() {
        return price;
    }

    public int getStrikeThroughPrice() {
        return strikeThroughPrice;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public int getIsPurchased() {
        return isPurchased;
    }

    public long getEndDateTimeStamp() {
        return endDateTimeStamp;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}

package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;

/**
 * A product the user bought or may upgrade to, read with Gson from the purchase replies; the
 * field names are the reply's keys.
 */
public class ProductInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int productId;
    private String productName;
    /**
     * Comma-separated ids of the products this one can be upgraded to; "0" when none.
     */
    private String linkedProductIds = "0";
    private int associated_order_detail_id;

    public ProductInfo() {
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getLinkedProductIds() {
        return linkedProductIds;
    }

    public int getAssociated_order_detail_id() {
        return associated_order_detail_id;
    }
}

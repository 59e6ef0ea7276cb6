package com.quavodor.school.modules.nuu_mobile.model.data;

import com.quavodor.school.application.model.data.AppData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The offer for users of NUU phones: its status (0 not taken, 1 activated, 2 declined or not
 * available) and, once activated, the coupon with its discount in rupees and its expiry. Kept
 * serialized per user as "coupon" + user id.
 */
public class NUUData extends AppData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int offerStatus;
    private String couponCode;
    private int couponDiscountValue;
    private long couponExpiryDate;

    public int getOfferStatus() {
        return offerStatus;
    }

    public void setOfferStatus(int offerStatus) {
        this.offerStatus = offerStatus;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public int getCouponDiscountValue() {
        return couponDiscountValue;
    }

    public void setCouponDiscountValue(int couponDiscountValue) {
        this.couponDiscountValue = couponDiscountValue;
    }

    public void setCouponExpiryDate(long couponExpiryDate) {
        this.couponExpiryDate = couponExpiryDate;
    }

    /** The expiry as "12 Mar 2025". */
    public String getCouponExpiryDateFormatted() {
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(couponExpiryDate));
    }
}

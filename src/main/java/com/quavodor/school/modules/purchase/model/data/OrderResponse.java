package com.quavodor.school.modules.purchase.model.data;

import com.quavodor.school.application.model.data.AppData;

import java.io.Serializable;

/**
 * An order the server created for a product: the booking, the order's payment id that the
 * payment is made and verified against, and the payment record.
 */
public class OrderResponse extends AppData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookingId;
    private String orderPaymentId;
    private String paymentId;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getOrderPaymentId() {
        return orderPaymentId;
    }

    public void setOrderPaymentId(String orderPaymentId) {
        this.orderPaymentId = orderPaymentId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }
}

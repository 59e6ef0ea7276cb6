// Stand-in for Razorpay's PaymentResultListener (com.razorpay.PaymentResultListener): the activity's payment result callbacks.
package com.razorpay;

public interface PaymentResultListener {

    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String response);
}

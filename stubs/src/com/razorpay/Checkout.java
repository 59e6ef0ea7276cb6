// Stand-in for Razorpay's Checkout (com.razorpay.Checkout): no payment service is reachable, so every payment ends unpaid through onPaymentError.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    public static final int PAYMENT_CANCELED = 0;
    public static final int NETWORK_ERROR = 2;
    public static final int INVALID_OPTIONS = 3;

    private int imageResId;

    public void setImage(int imageResId) {
        this.imageResId = imageResId;
    }

    /** Answers the activity's PaymentResultListener later on the main thread, always with an error. */
    public void open(Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultListener)) {
            throw new IllegalArgumentException("The activity must implement PaymentResultListener");
        }
        final PaymentResultListener listener = (PaymentResultListener) activity;
        final int code;
        final String message;
        if (options == null || !options.has("amount")) {
            code = INVALID_OPTIONS;
            message = "The payment options have no amount";
        } else {
            code = NETWORK_ERROR;
            message = "The payment service could not be reached. No payment was made.";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPaymentError(code, message);
            }
        });
    }
}

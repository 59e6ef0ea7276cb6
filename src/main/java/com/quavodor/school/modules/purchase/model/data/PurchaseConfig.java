package com.quavodor.school.modules.purchase.model.data;

import com.quavodor.school.application.model.data.AppData;

import java.io.Serializable;

/**
 * The purchase settings of the app configuration ("purchase"), stored as "microPayConfig": which
 * payment options the payment sheet offers. Both are offered unless the configuration turns one
 * off.
 */
public class PurchaseConfig extends AppData implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean paytmEnabled = true;
    private boolean razorpayEnabled = true;

    public PurchaseConfig() {
    }

    public boolean isPaytmEnabled() {
        return paytmEnabled;
    }

    public boolean isRazorpayEnabled() {
        return razorpayEnabled;
    }
}

package com.quavodor.school.modules.purchase;

import android.os.Bundle;

/**
 * Asks the host to take the user to payment for the product in the bundle ("productId").
 */
public interface AskForPaymentCallback {

    void askForPayment(Bundle bundle);
}

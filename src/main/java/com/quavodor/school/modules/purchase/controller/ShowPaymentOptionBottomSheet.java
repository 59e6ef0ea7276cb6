/*
 * Builds the sheet from its arguments and the app's purchase settings: newInstance stores the
 * product type, onCreateView looks up that product for the title line and shows only the options
 * the settings enable, and a tap closes the sheet before passing the option number to the
 * callback. The product type survives recreation in the arguments, while the callback does not and
 * is taken from the host activity when it can be.
 */
package com.quavodor.school.modules.purchase.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.data.PurchaseConfig;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;

/**
 * Sheet with the payment options for a product type: 1 is Paytm (a web page), 2 is Razorpay
 * checkout (cards, UPI, net banking), as CreateOrderActivity takes them. The options that the
 * purchase settings turn off are not shown. The chosen option goes to the callback.
 */
public class ShowPaymentOptionBottomSheet extends BottomSheetDialogFragment {

    /**
     * The numbers handed to onPaymentOptionSelection; they must match what the receiver of the
     * choice expects.
     */
    public static final int PAYMENT_OPTION_PAYTM = 1;
    public static final int PAYMENT_OPTION_RAZORPAY = 2;

    public interface PaymentOptionCallback {
        void onPaymentOptionSelection(int paymentOption);
    }

    private PaymentOptionCallback paymentOptionCallback;

    /**
     * Use this factory rather than the constructor so productType sits in the arguments; without
     * it the sheet falls back to type 0.
     */
    public static ShowPaymentOptionBottomSheet newInstance(int productType) {
        ShowPaymentOptionBottomSheet sheet = new ShowPaymentOptionBottomSheet();
        Bundle args = new Bundle();
        args.putInt("productType", productType);
        sheet.setArguments(args);
        return sheet;
    }

    public void setPaymentOptionCallback(PaymentOptionCallback paymentOptionCallback) {
        this.paymentOptionCallback = paymentOptionCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_payment_options, container, false);
        // A sheet recreated by the framework has lost its callback; the host activity may be one.
        if (paymentOptionCallback == null && getActivity() instanceof PaymentOptionCallback) {
            paymentOptionCallback = (PaymentOptionCallback) getActivity();
        }

        // No arguments gives type 0; when no product matches, the title line is hidden rather than
        // shown empty.
        int productType = getArguments() != null ? getArguments().getInt("productType") : 0;
        MicroProduct product = new PurchaseManager().getMicroProductByType(productType);
        TextView tvProduct = (TextView) view.findViewById(R.id.tvPaymentProduct);
        if (product != null) {
            // For a product named "Test Pack" priced 499 with subscription type "1" the line reads
            // "Test Pack - ₹499/month"; any other subscription type drops "/month".
            tvProduct.setText(product.getProductName() + " - ₹" + product.getPrice()
                    + ("1".equals(product.getSubscriptionType()) ? "/month" : ""));
        } else {
            tvProduct.setVisibility(View.GONE);
        }

        PurchaseConfig config = QuavodorApplication.getInstance().getPurchaseConfig();
        TextView tvPaytm = (TextView) view.findViewById(R.id.tvPayWithPaytm);
        TextView tvRazorpay = (TextView) view.findViewById(R.id.tvPayWithRazorpay);
        setUpOption(tvPaytm, config.isPaytmEnabled(), PAYMENT_OPTION_PAYTM);
        setUpOption(tvRazorpay, config.isRazorpayEnabled(), PAYMENT_OPTION_RAZORPAY);
        // With both options off, setUpOption has already hidden both rows, and this message is the
        // only thing left to show.
        if (!config.isPaytmEnabled() && !config.isRazorpayEnabled()) {
            view.findViewById(R.id.tvNoPaymentOption).setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void setUpOption(TextView option, boolean enabled, final int paymentOption) {
        if (!enabled) {
            option.setVisibility(View.GONE);
            return;
        }
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes first; if no callback was set or found, the tap only closes it.
                dismiss();
                if (paymentOptionCallback != null) {
                    paymentOptionCallback.onPaymentOptionSelection(paymentOption);
                }
            }
        });
    }
}

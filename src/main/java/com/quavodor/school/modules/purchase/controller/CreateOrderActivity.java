/*
 * Runs checkout for one micro product whose id comes from the launching intent. It looks up the
 * user's country, then gets an address, either from a shipment address screen or by posting a
 * profile address to the server. It then branches on the chosen payment mode. Mode 1 opens a
 * payment web view and reads its result code. Mode 2 creates a server order, stores its id on the
 * product, opens the Razorpay checkout and asks the server to verify a reported success. Replies
 * to the address, order and verify calls all arrive in onAPIResponse and are told apart only by
 * the tag string passed with each call.
 */
package com.quavodor.school.modules.purchase.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.CountryData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.data.OrderResponse;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.purchase.model.parser.PurchaseParser;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderActivity extends BaseActivity implements OnAPIResponseListener, PaymentResultListener {

    private static final String TAG = "CreateOrderActivity";
    /**
     * Public so list screens can start the payment flow for result and recognise the reply in
     * their own onActivityResult.
     */
    public static final int REQUEST_CODE_FOR_PAYMENT = 7707;

    /**
     * Both request codes pick the branch in onActivityResult below.
     */
    private static final int REQUEST_CODE_SHIPMENT_ADDRESS = 2255;
    private static final int REQUEST_CODE_GO_FOR_PAYTM_WEBVIEW = 1;

    /**
     * Set once in onCreate; if it stays null the activity finishes at once, so every later step
     * may dereference it.
     */
    private MicroProduct product;
    /**
     * Holds 1 or 2 once onPaymentOptionSelection runs; it is read only after an address is ready,
     * and the default 0 matches neither branch there.
     */
    private int selectedPaymentMode;
    /**
     * Replaced only when the country lookup succeeds, so a failed lookup posts the address with
     * "IN".
     */
    private String country = "IN";
    /**
     * Gateway label sent as the "pay-gateway" analytics attribute; empty until a mode is chosen.
     */
    String payGateWay="";

    /**
     * Custom result codes returned to the caller; their values 1 to 4 differ from RESULT_OK (-1)
     * and RESULT_CANCELED (0), and the web view's result codes are compared against the same
     * constants.
     */
    public static final int RESULT_CODE_PAYMENT_CANCELLED = 1;
    public static final int RESULT_CODE_PAYMENT_PROCESSING = 2;
    public static final int RESULT_CODE_PAYMENT_SUCCESS = 3;
    public static final int RESULT_CODE_PAYMENT_FAILED = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);

        // -1 marks a missing extra for both values.
        int productId = getIntent().getIntExtra("productId", -1);
        int paymentOption = getIntent().getIntExtra("paymentOption", -1);

        if (productId != -1) {
            product = new PurchaseManager().getMicroProductById(productId);
        }

        // Null means the id was missing or the manager found no product with it; returning here
        // keeps later code from running without a product.
        if (product == null) {
            showLongToast("Invalid product type");
            finish();
            return;
        }
        redirectToPayment(paymentOption, savedInstanceState);
    }

    private void redirectToPayment(int paymentOption, Bundle savedInstanceState) {
        // Starts the flow only on first creation; after a recreation the bundle is non-null, so
        // the country and address calls are not sent a second time.
        if ((paymentOption != -1) && (savedInstanceState == null)) {
            onPaymentOptionSelection(paymentOption);
        }
    }

    /**
     * Any value other than 1 or 2 sets nothing and starts no request.
     */
    public  void onPaymentOptionSelection(int i) {
        switch (i) {
            case 1:
                selectedPaymentMode = 1; //paytm
                payGateWay="PAYTM";
                initCountry();
                break;
            case 2:
                selectedPaymentMode = 2; //razorpay
                payGateWay="RAZOR_PAY";
                initCountry();
                break;
        }
    }

    /**
     * The progress dialog shown here is hidden in each of the three callbacks, and each callback
     * calls initAddress, so checkout goes on even when the country lookup fails.
     */
    private void initCountry() {
        showProgressDialog(this);
        AccountManager accountManager = new AccountManager(new UserApiParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData data, String tag) {

                if (data != null && data.isSucceeded()) {

                    CountryData countryData = (CountryData) data;
                    String countryCode = countryData.getCountryCode();
                    CreateOrderActivity.this.country = countryCode;
                }

                initAddress();
                hideProgressDialog();
            }

            @Override
            public void onInternalServerError(String errorMessage, String calledApi) {
                initAddress();
                hideProgressDialog();
            }

            @Override
            public void onAPIParsingException(JSONException e, String request) {
                initAddress();
                hideProgressDialog();
            }
        });
        accountManager.getCurrentCountryDetail("current_country_detail");
    }

    private void initAddress() {
        // Type 7 takes its address from ShipmentAddressActivity, which replies through
        // onActivityResult; every other type builds one from the profile data.
        if (product.getProductType() == 7) {
            openActivityForResult(ShipmentAddressActivity.class, null, REQUEST_CODE_SHIPMENT_ADDRESS);

        } else {
            showProgressDialog(null);
            QuavodorApplication application = QuavodorApplication.getInstance();
            final NewProfileData newProfileData = application.getNewProfileData();
            String pinCode = newProfileData.getPinCode();
            String address = newProfileData.getSchoolAddress();
            // The first non-empty value wins, in this order: school address, personal address,
            // school city, school state, school country. For example, with both addresses empty
            // and the city "Pune", "Pune" is posted.
            if (TextUtils.isEmpty(address)) {
                address = newProfileData.getAddress();
            }
            if (TextUtils.isEmpty(address)) {
                address = newProfileData.getSchoolCityName();
            }
            if (TextUtils.isEmpty(address)) {
                address = newProfileData.getSchoolStateName();
            }
            if (TextUtils.isEmpty(address)) {
                address = newProfileData.getSchoolCountryName();
            }
            postAddressToServer(pinCode, address);
        }

        // Logged when the address step starts, not after payment, for both branches, as one item
        // priced in INR.
        Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                .putTotalPrice(BigDecimal.valueOf(product.getPrice()))
                .putCurrency(Currency.getInstance("INR"))
                .putItemCount(1)
                .putCustomAttribute("pay-gateway", ""+payGateWay));
    }

    /**
     * The reply comes back to this activity's onAPIResponse under the tag "post_address".
     */
    private void postAddressToServer(String pinCode, String address) {
        PurchaseManager pm = new PurchaseManager(new PurchaseParser(), this);
        pm.postAddress("post_address", country, pinCode, address);
    }

    @Override
    public void onAPIResponse(AppData data, String calledApi) {
        // The dialog is hidden before routing, so every tag, including the failed ones passed to
        // handleCommonErrors, clears it.
        hideProgressDialog();

        if (data != null && data.isSucceeded()) {
            switch (calledApi) {
                case "post_address":
                    // For this tag the payload is the address string the server returns. A null
                    // value ends the flow here with the activity still open.
                    String address = (String) data.getData();
                    if (address != null) {
                        switch (selectedPaymentMode) {
                            case 1:// paytm
                                redirectToPaytmWebView(address);
                                break;
                            case 2:// razor-pay
                                createOrder(address);
                                break;
                        }
                    }
                    break;
                case "CREATE_PURCHASE_ORDER":
                    OrderResponse orderResponse = (OrderResponse) data;
                    // The order id must be set before checkout opens, because onPaymentSuccess
                    // reads product.getOrderId() for the verify call.
                    product.setOrderId(orderResponse.getOrderPaymentId());
                    PurchaseManager purchaseManager = new PurchaseManager();
                    purchaseManager.updateProduct(product);
                    startPayment(orderResponse);
                    break;
                case "VERIFY_PAYMENT_TAG":
                    hidePaymentDialog();
                    // The verify payload is a Boolean, unboxed here; false sets the failed result
                    // code.
                    if ((boolean) data.getData()) {
                        setResult(RESULT_CODE_PAYMENT_SUCCESS);
                        trackSuccessfulPaymentIntoWebEngage();
                        logPaymentInFabric(true, "");//please don't change any argument value
                        finish();
                    } else {
                        setResult(RESULT_CODE_PAYMENT_FAILED);
                        logPaymentInFabric(false, "VERIFY_PAYMENT_FAILED");//please don't change any argument value
                        finish();
                    }
                    break;
            }
        } else {
            handleCommonErrors(data);
        }
    }

    /**
     * A success logs a purchase event with price, name, type label, id and gateway. A failure logs
     * only a "Payment Failed" event carrying the reason string.
     */
    private void logPaymentInFabric(boolean isSuccess, String failedReason) {
         if (isSuccess) {
           PurchaseEvent  pe = new PurchaseEvent()
                    .putItemPrice(BigDecimal.valueOf(product.getPrice()))
                    .putCurrency(Currency.getInstance("INR"))
                    .putItemName(product.getProductName())
                    .putItemType(""+Utils.getProductType(product.getProductType()))
                    .putItemId(""+product.getProductId())
                    .putSuccess(true);
            pe.putCustomAttribute("pay-gateway", payGateWay);
            Answers.getInstance().logPurchase(pe);
        }else {
            CustomEvent customEvent = new CustomEvent("Payment Failed")
                    .putCustomAttribute("Fail Reason",failedReason);

            Answers.getInstance().logCustom(customEvent);

        }

    }

    /**
     * Sent after a verified Razorpay payment and also when the web view reports processing.
     */
    private void trackSuccessfulPaymentIntoWebEngage() {
        Map<String, Object> params = new HashMap<>();
        QuavodorApplication application = QuavodorApplication.getInstance();
        params.put("Grade_Id", application.getLoggedInUserGradeId());
        params.put("ProductID", product.getProductId());
        params.put("ProductName", product.getProductName());
        Utils.trackWebEngageEvent("Payment Successful", params);
    }

    /**
     * Sent for cancellations from both the web view and the checkout.
     */
    private void trackInactiveOrderPaymentIntoWebEngage() {
        Map<String, Object> params = new HashMap<>();
        QuavodorApplication application = QuavodorApplication.getInstance();
        params.put("Grade_Id", application.getLoggedInUserGradeId());
        params.put("ProductID", product.getProductId());
        Utils.trackWebEngageEvent("Created Inactive Order", params);
    }

    /**
     * The launching intent's extras go with the order request; the reply arrives under
     * "CREATE_PURCHASE_ORDER".
     */
    private void createOrder(String address) {
        showProgressDialog(null);
        PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(), this);
        purchaseManager.createPurchaseOrder("CREATE_PURCHASE_ORDER", address, product, getIntent().getExtras());
    }

    /**
     * No setResult is called on this path, so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onInternalServerError(String errorMessage, String calledApi) {
        hideProgressDialog();
        showLongToast(errorMessage);
        finish();
    }

    @Override
    public void onAPIParsingException(JSONException e, String calledApi) {
        hideProgressDialog();
        showLongToast(e.getMessage());
        finish();
    }

    private void redirectToPaytmWebView(String address) {
        Bundle bundle = new Bundle();
        // The page URL is built from the product id, the posted address and the launch extras.
        String webUrl = Utils.getChapterPurchasePageUrlForPayTm(product.getProductId(), address, getIntent().getExtras());
        bundle.putString("webUrl", webUrl);
        openActivityForResult(PaymentWebViewActivity.class, bundle, REQUEST_CODE_GO_FOR_PAYTM_WEBVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_GO_FOR_PAYTM_WEBVIEW: {
                handlePayTmWebViewResponse(resultCode, data);
                break;
            }
            case REQUEST_CODE_SHIPMENT_ADDRESS: {
                // Needs RESULT_OK and an "addressId" extra, whose value is then used as the
                // address argument. A non-OK result or null intent ends the screen. An OK result
                // without the extra does nothing further.
                if (resultCode == RESULT_OK && data != null) {
                    String address = data.getStringExtra("addressId");
                    if (address != null) {
                        switch (selectedPaymentMode) {
                            case 1:// paytm
                                redirectToPaytmWebView(address);
                                break;
                            case 2:// razor-pay
                                createOrder(address);
                                break;
                        }
                    }
                } else {
                    showLongToast("Invalid Address");
                    finish();
                }
                break;
            }
        }
    }

    private void handlePayTmWebViewResponse(int resultCode, Intent data) {
        // Any result code other than cancelled or processing takes no action here.
        switch (resultCode) {
            case RESULT_CODE_PAYMENT_CANCELLED: {
                setResult(RESULT_CODE_PAYMENT_CANCELLED);
                trackInactiveOrderPaymentIntoWebEngage();
                finish();
                break;
            }
            case RESULT_CODE_PAYMENT_PROCESSING: {
                // Processing is reported to the caller as success. The result is set and the
                // activity finished in a runnable posted 50 ms later on the main looper.
                showPaymentDialog(0);
                trackSuccessfulPaymentIntoWebEngage();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePaymentDialog();
                        setResult(RESULT_CODE_PAYMENT_SUCCESS);
                        finish();
                    }
                }, 50);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    public void startPayment(OrderResponse orderResponse) {
        // The price is converted to paise, for example 499 becomes 49900. A zero price shows a
        // toast and returns with the activity still open.
        int price = product.getPrice() * 100;
        if (price == 0) {
            showLongToast("Invalid price");
            return;
        }

        // Checkout reports back through onPaymentSuccess or onPaymentError of this activity.
        final Checkout co = new Checkout();
        co.setImage(R.drawable.app_icon);

        try {
            JSONObject options = new JSONObject();
            options.put("name", "" + product.getProductName());
            options.put("description", "Order id : " + orderResponse.getOrderPaymentId());
            options.put("currency", "INR");
            options.put("amount", "" + price);//amount in paise

            QuavodorApplication application = QuavodorApplication.getInstance();
            NewProfileData newProfileData = application.getNewProfileData();
            String email = newProfileData.getEmail();
            String phone = newProfileData.getMobile10();

            // Prefill is added only when both email and phone are non-empty.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(phone)) {
                JSONObject preFill = new JSONObject();
                preFill.put("email", email);
                preFill.put("contact", phone);
                options.put("prefill", preFill);
            }

            // "orderId" and "orderPaymentId" both carry getOrderPaymentId().
            JSONObject notes = new JSONObject();
            notes.put("bookingId", "" + orderResponse.getBookingId());
            notes.put("orderId", "" + orderResponse.getOrderPaymentId());
            notes.put("paymentId", "" + orderResponse.getPaymentId());
            notes.put("orderPaymentId", "" + orderResponse.getOrderPaymentId());
            options.put("notes", notes);

            co.open(this, options);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        showPaymentDialog(0);
        PurchaseManager pm = new PurchaseManager(new PurchaseParser(), this);
        pm.verifyPayment("VERIFY_PAYMENT_TAG", product.getOrderId(), razorpayPaymentID);
    }

    @Override
    public void onPaymentError(int i, String response) {
        switch (i) {
            case 2: // network error
                try {
                    showPopupMessage(response, "Error", "OK", positiveButtonClickListener);
                    logPaymentInFabric(false, "NETWORK_ERROR");
                } catch (Exception e) {
                    Log.e(TAG, "Exception in onPaymentError", e);
                }
                break;
            case 0: // payment cancelled
                try {
                    showPopupMessage(response, "Info", "OK", positiveButtonClickListener);
                    trackInactiveOrderPaymentIntoWebEngage();
                    //please don't change any argument value
                    logPaymentInFabric(false,"PAYMENT_CANCELED");
                } catch (Exception e) {
                    Log.e(TAG, "Exception in onPaymentError", e);
                }
                break;
            case 3: // invalid options
                try {
                    showPopupMessage(response, "Error", "OK", positiveButtonClickListener);
                    logPaymentInFabric(false,"INVALID_OPTIONS");
                } catch (Exception e) {
                    Log.e(TAG, "Exception in onPaymentError", e);
                }
                break;
        }
    }

    /**
     * Shared by all three error popups in onPaymentError.
     */
    private DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    };

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Create order screen"));
    }

}

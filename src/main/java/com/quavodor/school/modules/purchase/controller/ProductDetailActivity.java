/*
 * Shows one purchasable product and drives its buy and unsubscribe actions. The product comes from
 * PurchaseManager's local lookup by the "productId" extra; if that lookup returns null, a
 * GET_PRODUCT_DETAIL request is sent and the first result is rendered when onAPIResponse receives
 * it. Buy Now opens a payment-option sheet, and the chosen option starts CreateOrderActivity with
 * request code 7707. Its result codes 3 and 4 either go straight back to the caller when the
 * "isRedirected" extra is set, or show a payment dialog for two seconds before finishing.
 * Unsubscribe asks for confirmation, sends SUN_UBSCRIPTION_TAG, and reports the end date that was
 * stored when the button was pressed.
 */
package com.quavodor.school.modules.purchase.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.purchase.model.parser.PurchaseParser;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Implements three callbacks: the payment-option sheet reports the chosen option, the base class
 * reports that the progress dialog was dismissed, and the API listener receives every
 * PurchaseManager and AccountManager reply, told apart by tag.
 */
public class ProductDetailActivity extends BaseActivity
        implements ShowPaymentOptionBottomSheet.PaymentOptionCallback, BaseActivity.onProgressDialogDismissListener,
        OnAPIResponseListener {

    MicroProduct product;
    Toolbar toolbar;
    /**
     * Millisecond timestamp copied from the product when Unsubscribe is clicked, so the success
     * popup can still format it after the asynchronous reply arrives.
     */
    long endDate;
    private ImageView iv_top;
    private String imageUrl;

    private Button btnSubscribe, btnAlreadyPaid;
    private TextView tvDescription, tvShortDescription;
    private TextView tvStrikePrice, tvPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields id 0; if the lookup returns null, the product is fetched from the
        // server further down.
        product = new PurchaseManager().getProductByProductId(getIntent().getIntExtra("productId", 0));
        imageUrl = getIntent().getStringExtra("imageUrl");
        // The layout must be set before initUi and setupToolbar look up views, and setData writes
        // the toolbar title, so setupToolbar has to run before setData.
        setContentView(R.layout.product_detail_activity);
        initUi();
        setupToolbar();
        if (product != null) {
            setData();
        } else {
            PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(), this);
            // Nothing is rendered until the reply reaches onAPIResponse under this tag, so views
            // keep their layout defaults until then.
            purchaseManager.getProductDetail("GET_PRODUCT_DETAIL", getIntent().getIntExtra("productId", 0));
        }
    }

    @Override
    public void initUi() {
        btnSubscribe = (Button) findViewById(R.id.btnSubscribe);
        btnAlreadyPaid = (Button) findViewById(R.id.btnAlreadyPaid);
        tvDescription = (TextView) findViewById(R.id.tvDescription);

        iv_top = (ImageView) findViewById(R.id.iv_top);

        tvStrikePrice = (TextView) findViewById(R.id.tvStrikePrice);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvShortDescription = (TextView) findViewById(R.id.tvShortDescription);
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, back navigates through AppNavigationManager if profile
        // data exists and finishes otherwise; in every case the default back handling runs
        // afterwards too.
        if (getIntent().getBooleanExtra("isNotification", false)) {
            NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
            if (profileData != null) {
                AppNavigationManager manager = new AppNavigationManager();
                manager.navigate(this, profileData);
            } else {
                finish();
            }
        }
        super.onBackPressed();
    }

    private void setData() {
        // Product type codes pick a banner image; types 3, 4 and 5 share one image, and any other
        // type keeps the image set by the layout.
        if (product.getProductType() == 2) {
            iv_top.setImageResource(R.drawable.ask);
        } else if (product.getProductType() == 6) {
            iv_top.setImageResource(R.drawable.generate_test);
        } else if (product.getProductType() == 5) {
            iv_top.setImageResource(R.drawable.olympiad);
        } else if (product.getProductType() == 3) {
            iv_top.setImageResource(R.drawable.olympiad);
        } else if (product.getProductType() == 4) {
            iv_top.setImageResource(R.drawable.olympiad);
        } else if (product.getProductType() == 7) {
            iv_top.setImageResource(R.drawable.ctp_banner);
        } else if (product.getProductType() == 8) {
            iv_top.setImageResource(R.drawable.bep_banner_bg);
        } else if (product.getProductType() == 9) {
            iv_top.setImageResource(R.drawable.jee_banner_bg);
        } else if (product.getProductType() == 10) {
            iv_top.setImageResource(R.drawable.neet_banner_bg);
        }

        if (product.getProductDesc() != null) {
            tvDescription.setText(Html.fromHtml(product.getProductDesc()));
        }
        if (product.getProductShortDesc() != null) {
            tvShortDescription.setText(Html.fromHtml(product.getProductShortDesc()));
        }

        // A non-empty image URL from the intent replaces the type banner once Picasso loads it.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(this).load(imageUrl).into(iv_top);
        }

        // Subscription type "1" appends "/month", so the same price reads as a monthly amount for
        // subscriptions and as a one-time amount otherwise.
        String price = product.getSubscriptionType().equals("1") ? "₹" + product.getPrice() + "/month" :
                "₹" + product.getPrice();
        tvPrice.setText(price);

        toolbar.setTitle(product.getProductName());

        // A strike-through price of 0 means there is none, and the view then keeps the visibility
        // the layout gives it.
        if (product.getStrikeThroughPrice() != 0) {
            tvStrikePrice.setVisibility(View.VISIBLE);
            String strikePrice = product.getSubscriptionType().equals("1") ? "₹" + product.getStrikeThroughPrice() +
                    "/month" : "₹" + product.getStrikeThroughPrice();
            tvStrikePrice.setText(strikePrice);
            tvStrikePrice.setPaintFlags(tvStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // A purchased subscription gets a red Unsubscribe button, a purchased one-time product
        // shows only the already-paid button, and an unpurchased product or any type 7 product
        // gets Buy Now.
        if (product.getIsPurchased() == 1 && product.getProductType() != 7) {
            if (product.getSubscriptionType().equals("1")) {
                btnAlreadyPaid.setVisibility(View.GONE);
                btnSubscribe.setVisibility(View.VISIBLE);
                btnSubscribe.setText("Unsubscribe");
                btnSubscribe.setBackgroundResource(R.drawable.rounded_corner_red_button);
                btnSubscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The end date is stored now because the unsubscribe reply carries none,
                        // and onAPIResponse reads this field when the reply arrives.
                        endDate = product.getEndDateTimeStamp();
                        askForSure(product.getProductId());
                    }
                });
            } else {
                btnAlreadyPaid.setVisibility(View.VISIBLE);
                btnSubscribe.setVisibility(View.GONE);
            }
        } else {
            btnAlreadyPaid.setVisibility(View.GONE);
            btnSubscribe.setVisibility(View.VISIBLE);
            btnSubscribe.setText("Buy Now");
            btnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    // The sheet answers through onPaymentOptionSelection, and the add-to-cart
                    // event is logged at click time whether or not a payment follows.
                    Utils.showPaymentOption(supportFragmentManager, ProductDetailActivity.this, product.getProductType());
                    Answers.getInstance().logAddToCart(new AddToCartEvent()
                            .putItemPrice(BigDecimal.valueOf(product.getPrice()))
                            .putCurrency(Currency.getInstance("INR"))
                            .putItemName("" + product.getProductName())
                            .putItemType("" + Utils.getProductType(product.getProductType()))
                            .putItemId("" + product.getProductId()));
                }
            });
        }
    }

    private void unsubscribe(int productId) {
        // The progress dialog stays up until onAPIResponse or one of the error callbacks hides it.
        showProgressDialog(null);
        PurchaseManager purchaseManager = new PurchaseManager(new PurchaseParser(), this);
        purchaseManager.unScribe("SUN_UBSCRIPTION_TAG", productId + "");
    }

    private void askForSure(final int productId) {
        AlertDialog.Builder annouceDIalog = new AlertDialog.Builder(this);
        annouceDIalog.setTitle("Heads Up!");
        annouceDIalog.setMessage("Are you sure you want to unsubscribe?");
        annouceDIalog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                unsubscribe(productId);
            }
        });
        annouceDIalog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        annouceDIalog.show();
    }

    @Override
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(0xffffffff);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Code 3 requests a fresh purchased-product list and code 4 does not. Both show the payment
     * dialog, variant 1 or 2, for 2000 ms and then finish. For code 3 the list reply also calls
     * finish(), so whichever arrives first closes the screen; any other code leaves the screen
     * open.
     */
    private void handlePaymentResponse(int resultCode, Intent data) {
        switch (resultCode) {
            case 3:
                AccountManager accountManager = new AccountManager(new UserApiParser(), this);
                accountManager.getPurchaseProduct("get_purchase_product_list", "" +
                        QuavodorApplication.getInstance().getNewProfileData().getUserId());

                showPaymentDialog(1);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePaymentDialog();
                        finish();
                    }
                }, 2000);
                break;
            case 4:
                showPaymentDialog(2);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePaymentDialog();
                        finish();
                    }
                }, 2000);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning activity hides the progress dialog first, but only request 7707 is acted
        // on.
        hideProgressDialog();
        switch (requestCode) {
            case 7707:
                // When this screen was opened by redirection, codes 3 and 4 are passed back
                // unchanged with their data so the caller handles the outcome, and other codes
                // leave the screen open.
                if (getIntent().getBooleanExtra("isRedirected", false)) {
                    if (resultCode == 3) {
                        AccountManager accountManager = new AccountManager(new UserApiParser(), this);
                        accountManager.getPurchaseProduct("get_purchase_product_list", "" +
                                QuavodorApplication.getInstance().getNewProfileData().getUserId());
                    }

                    if (resultCode == 3 || resultCode == 4) {
                        setResult(resultCode, data);
                        finish();
                    }
                } else {

                    handlePaymentResponse(resultCode, data);
                }
                break;
        }
    }

    @Override
    public void progressDialogDismissed() {

    }

    @Override
    public void onPaymentOptionSelection(int paymentOption) {
        redirectToPayment(paymentOption);
    }

    private void redirectToPayment(int paymentOption) {
        // Without a connection no order activity is started, and only a toast is shown.
        if (Utils.isInternetConnected(this)) {
            Bundle bundle = new Bundle();
            bundle.putInt("productId", product.getProductId());
            bundle.putInt("paymentOption", paymentOption);
            openActivityForResult(CreateOrderActivity.class, bundle, 7707);
        } else {
            showLongToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    @Override
    public void sendInternalPageView() {
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        // Failed or null replies are dropped after the dialog is hidden, and nothing else changes
        // on screen.
        if (data != null && data.isSucceeded()) {
            switch (tag) {
                case "SUN_UBSCRIPTION_TAG":
                    // The popup appears only when the reply's data is a non-empty string, and it
                    // formats endDate as day, short month name and year.
                    if (data.getData() != null && !TextUtils.isEmpty((String) data.getData())) {

                        showPopupMessage("You have been successfully unsubscribed and your payment will not get " +
                                "deducted from next month.\nHowever, since your subscription will remain active " +
                                "till " + (new SimpleDateFormat("dd MMM, yyyy").format(new Date(endDate))) + ", " +
                                "you will continue to see the 'unsubscribe' button during this period.", "Info", "Ok");
                                
                    }
                    break;
                case "get_purchase_product_list":
                    finish();
                    break;
                case "GET_PRODUCT_DETAIL":
                    // Only the first product of the returned list is shown; an empty or null list
                    // leaves the screen unrendered.
                    List<MicroProduct> microProducts = (List<MicroProduct>) data.getData();
                    if (microProducts != null && microProducts.size() > 0) {
                        product = microProducts.get(0);
                        setData();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException ex, String tag) {
        hideProgressDialog();
        showLongToast(ex.getMessage());
    }

}

/*
 * Drives the NUU offer screen through three requests that all answer to onAPIResponse, told apart
 * by tag. The check and the activation go through PurchaseManager with the device id, and the
 * decline goes through AuthManager as a profile update. One action button serves every state: each
 * show method replaces its text and click listener, so the state shown last decides what a tap
 * does. Before continueToApp hands the profile to AppNavigationManager, setOfferStatus writes 1 or
 * 2 into it.
 */
package com.quavodor.school.modules.nuu_mobile.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.constants.RequestTagConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.nuu_mobile.model.data.NUUData;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.purchase.model.parser.PurchaseParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Offer for users of NUU phones, shown by AppNavigationManager while the profile's offer status is
 * 0 or 3. The offer of this device is checked; activating it brings a coupon that is kept for the
 * user and shown on the dashboard (status 1), and "Not now" declines it (status 2). Either way the
 * user then goes on where AppNavigationManager sends them.
 */
public class NUUOfferActivity extends BaseActivity implements OnAPIResponseListener {

    private static final String TAG_DECLINE_OFFER = "NUU_OFFER_DECLINED";

    private TextView tvMessage, tvCouponCode, tvSkip;
    private Button btnAction;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuu_offer);
        initUi();
        checkOffer();
    }

    public void initUi() {
        tvMessage = (TextView) findViewById(R.id.tvNuuOfferMessage);
        tvCouponCode = (TextView) findViewById(R.id.tvNuuCouponCode);
        tvSkip = (TextView) findViewById(R.id.tvNuuOfferSkip);
        btnAction = (Button) findViewById(R.id.btnNuuOfferAction);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declineOffer();
            }
        });
    }

    private void checkOffer() {
        // Hidden while checking. A retry comes back here too, so the old Try again button is gone
        // until the new answer arrives.
        btnAction.setVisibility(View.GONE);
        tvMessage.setText("Checking the offer of your phone...");
        showProgressBar(progressBar);
        // The answer arrives in onAPIResponse under CHECK_NUU_OFFER, or in onInternalServerError
        // if the request fails.
        new PurchaseManager(new PurchaseParser(), this).checkNuuOffer(RequestTagConstants.CHECK_NUU_OFFER, Utils.getDeviceId(this));
    }

    private void activateOffer() {
        // Disabled so a second tap cannot send another activation while one is pending; showCoupon
        // or showRetry enables it again.
        btnAction.setEnabled(false);
        showProgressBar(progressBar);
        new PurchaseManager(new PurchaseParser(), this).activateNuuOffer(RequestTagConstants.ACTIVATE_NUU_OFFER, Utils.getDeviceId(this));
    }

    /** The server keeps the choice with the profile, so the offer is not asked again. */
    private void declineOffer() {
        showProgressBar(progressBar);
        Map<String, String> params = new HashMap<>();
        // Status 2 is the declined value, the same one setOfferStatus stores with the profile.
        params.put("data[profile][nuu_offer_status]", "2");
        // onAPIResponse handles this tag before any success check, so even a failed update ends in
        // onOfferDeclined.
        new AuthManager(new AuthParser(), this).updateProfileValue(TAG_DECLINE_OFFER,
                QuavodorApplication.getInstance().getLoggedInUserId(), params);
    }

    private void showOffer(NUUData offer) {
        // A value of 500 reads "get Rs 500 off"; zero or less falls back to the text without an
        // amount.
        tvMessage.setText(offer.getCouponDiscountValue() > 0
                ? "Activate your coupon and get Rs " + offer.getCouponDiscountValue() + " off on your purchase in the app."
                : "Activate your coupon and get a discount on your purchase in the app.");
        btnAction.setText("Activate offer");
        btnAction.setEnabled(true);
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateOffer();
            }
        });
        tvSkip.setVisibility(View.VISIBLE);
    }

    private void showCoupon(NUUData coupon) {
        tvMessage.setText("Your coupon of Rs " + coupon.getCouponDiscountValue() + " OFF is valid till "
                + coupon.getCouponExpiryDateFormatted() + ".");
        tvCouponCode.setText(coupon.getCouponCode());
        tvCouponCode.setVisibility(View.VISIBLE);
        tvSkip.setVisibility(View.GONE);
        btnAction.setText("Continue");
        btnAction.setEnabled(true);
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueToApp();
            }
        });
    }

    private void showRetry(String message) {
        tvMessage.setText(message);
        btnAction.setText("Try again");
        btnAction.setEnabled(true);
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every failure, including a failed activation, retries from the offer check. If
                // that check answers status 1, the coupon is saved and shown.
                checkOffer();
            }
        });
        tvSkip.setVisibility(View.VISIBLE);
    }

    private void saveCoupon(NUUData coupon) {
        QuavodorApplication application = QuavodorApplication.getInstance();
        // Kept on the application and also serialized under "coupon" plus the user id, for example
        // "coupon42", so each user has their own copy.
        application.setNuuOfferData(coupon);
        try {
            new AuthManager().saveSerializedBeanObject(getApplicationContext(), "coupon" + application.getLoggedInUserId(), coupon);
        } catch (IOException e) {
            e.printStackTrace();
        }
        setOfferStatus(1);
    }

    private void setOfferStatus(int status) {
        // Sets the status on the application's profile and stores it through AuthManager.
        // continueToApp reads that profile again afterwards.
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        profile.setNuuOfferStatus(status);
        new AuthManager().updateUserProfile(profile);
    }

    private void continueToApp() {
        new AppNavigationManager().navigate(this, QuavodorApplication.getInstance().getNewProfileData());
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressBar(progressBar);
        // The decline's answer carries no offer, so it is handled before the success check and the
        // cast below.
        if (TAG_DECLINE_OFFER.equals(tag)) {
            onOfferDeclined();
            return;
        }
        if (data == null || !data.isSucceeded()) {
            showRetry(data != null && data.getErrorMessage() != null ? data.getErrorMessage()
                    : "Sorry! Something went wrong. Please try again later.");
            return;
        }
        // Any successful response other than the decline is taken to be NUUData here.
        NUUData offer = (NUUData) data;
        // Status 1 wins for either tag: a check on a phone already activated goes straight to the
        // coupon, as does a new activation.
        if (offer.getOfferStatus() == 1) {
            saveCoupon(offer);
            showCoupon(offer);
        } else if (RequestTagConstants.CHECK_NUU_OFFER.equals(tag) && (offer.getOfferStatus() == 0 || offer.getOfferStatus() == 3)) {
            showOffer(offer);
        } else {
            // The offer is not available on this phone or for this user.
            setOfferStatus(2);
            continueToApp();
        }
    }

    /** Declined here even when the server did not take it; it is offered again on a later sign-in. */
    private void onOfferDeclined() {
        setOfferStatus(2);
        continueToApp();
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressBar(progressBar);
        if (TAG_DECLINE_OFFER.equals(tag)) {
            onOfferDeclined();
        } else {
            showRetry(message);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // Sent down the server error path, so a parse failure of the decline still declines and
        // any other failure shows Try again with the exception's message.
        onInternalServerError(e.getMessage(), tag);
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("NUU offer"));
    }
}

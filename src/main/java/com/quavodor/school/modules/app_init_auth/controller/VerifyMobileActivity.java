/*
 * Drives mobile number checking from three triggers: opening the screen, the Resend link, and a
 * number saved on EditMobileNumber. Each successful send stores the reply in "OtpFile", sets the
 * sent-once flag in SharedPrefUtils, and starts OtpListenerService with the user id. Verifying
 * sends the typed code together with the user id and number. A verified reply stops the service,
 * marks the profile verified, saves it, clears the flag and lets AppNavigationManager choose the
 * next screen; a rejected code keeps the user here with an error. EditMobileNumber shares the flag
 * and clears it after a number change.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.validator.FormValidatorBuilder;
import com.quavodor.school.modules.account.controller.OtpListenerService;
import com.quavodor.school.modules.account.model.manager.OTPManager;
import com.quavodor.school.modules.account.model.parser.OTPParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.utils.SharedPrefUtils;

import org.json.JSONException;

/**
 * Onboarding step that verifies the profile's mobile number with a code sent by SMS. The code is
 * sent once per number (again on request); OtpListenerService keeps listening for the SMS while
 * the user types the code here.
 */
public class VerifyMobileActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Used for both the automatic and the tapped trip to EditMobileNumber. Only RESULT_OK from
     * there triggers a new send.
     */
    private static final int REQUEST_EDIT_MOBILE = 401;

    private TextView tvMobileNumber;
    private EditText etOtp;
    private TextInputLayout tilOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);
        initViews();
        // The label is set before any send, so it shows either the current number or the add
        // prompt.
        showMobileNumber();
        if (TextUtils.isEmpty(QuavodorApplication.getInstance().getNewProfileData().getMobileNumber())) {
            // An account without a number adds one first; the code is sent when it returns.
            openActivityForResult(EditMobileNumber.class, null, REQUEST_EDIT_MOBILE);
        } else if (!SharedPrefUtils.isOtpSentOnce()) {
            // Skipped when a code was already sent, so reopening this screen does not send
            // another; the Resend link ignores the flag.
            sendOtp();
        }
        makeStatusBarDim();
        sendScreenView("Verify Mobile Screen");
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("  VERIFY MOBILE NUMBER");
        tvMobileNumber = findViewById(R.id.tvMobileNumber);
        etOtp = findViewById(R.id.etOtp);
        tilOtp = findViewById(R.id.tilOtp);
        findViewById(R.id.btnVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp();
            }
        });
        findViewById(R.id.tvResendOtp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOtp();
            }
        });
        findViewById(R.id.tvEditNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityForResult(EditMobileNumber.class, null, REQUEST_EDIT_MOBILE);
            }
        });
    }

    private void showMobileNumber() {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // Example: code +91 and number 1234567890 show "Enter the code sent to +91 1234567890". An
        // empty code drops both the prefix and its space.
        String isd = TextUtils.isEmpty(profile.getIsdCode()) ? "" : profile.getIsdCode() + " ";
        tvMobileNumber.setText(TextUtils.isEmpty(profile.getMobileNumber()) ? "Add your mobile number"
                : "Enter the code sent to " + isd + profile.getMobileNumber());
    }

    private void sendOtp() {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // This also guards Resend: with no number, the user is sent to add one instead.
        if (TextUtils.isEmpty(profile.getMobileNumber())) {
            openActivityForResult(EditMobileNumber.class, null, REQUEST_EDIT_MOBILE);
            return;
        }
        showProgressDialog(this);
        // The reply comes back under this tag to the send branch of onAPIResponse.
        new OTPManager(new OTPParser(), this).sendOtp("SEND_OTP_SMS_FOR_AUTH", profile.getMobileNumber());
    }

    private void verifyOtp() {
        Utils.hideKeyboardOnLeavingScreen(this, etOtp);
        if (!FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etOtp, "Enter the code you received", tilOtp)) {
            return;
        }
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        showProgressDialog(this);
        // The user id goes as text, and the activity itself is passed too.
        new OTPManager(new OTPParser(), this).verifyOtp("VERIFY_OTP", "" + profile.getUserId(),
                etOtp.getText().toString().trim(), profile.getMobileNumber(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving EditMobileNumber without saving returns no RESULT_OK, so the screen stays as it
        // was. After a save, the old code is cleared, the label is reread and a code is sent to
        // the new number.
        if (requestCode == REQUEST_EDIT_MOBILE && resultCode == RESULT_OK) {
            etOtp.setText("");
            showMobileNumber();
            sendOtp();
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        // A null or failed reply for either tag goes to the shared handler before the tag is
        // looked at.
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        // Tags other than the two below are ignored.
        switch (tag) {
            case "SEND_OTP_SMS_FOR_AUTH":
                // Kept like the service does, so the listening service can match the SMS.
                try {
                    // A failure to save is only printed; the flag, the service and the toast below
                    // still run.
                    new OTPManager().saveSerializedBeanObject(this, "OtpFile", appData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SharedPrefUtils.otpSentOnce(true);
                Intent listener = new Intent(this, OtpListenerService.class);
                listener.putExtra("userId", "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
                // Started on every successful send, and stopped only after a verified code.
                startService(listener);
                showShortToast("A code has been sent to your mobile number");
                break;
            case "VERIFY_OTP":
                // Only a data value equal to Boolean TRUE counts as verified; null or anything
                // else is treated as a wrong code.
                if (Boolean.TRUE.equals(appData.getData())) {
                    stopService(new Intent(this, OtpListenerService.class));
                    NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
                    // 1 marks the number verified, against the 0 that EditMobileNumber writes when
                    // the number changes.
                    profile.setIsMobileVerified(1);
                    new AuthManager().updateUserProfile(profile);
                    // Cleared so that a later number change starts with a fresh send.
                    SharedPrefUtils.otpSentOnce(false);
                    showShortToast("Mobile number verified");
                    new AppNavigationManager().navigate(this, profile);
                } else {
                    // The user stays here, with the code field focused, to try again.
                    tilOtp.setErrorEnabled(true);
                    tilOtp.setError("Invalid code");
                    etOtp.requestFocus();
                }
                break;
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String tag) {
        // The dialog is hidden first, so Verify or Resend can be tapped again.
        hideProgressDialog();
        showLongToast(errorMsg);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        hideProgressDialog();
        showLongToast(exception.getMessage());
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Verify Mobile"));
    }
}

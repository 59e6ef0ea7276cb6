/*
 * Lets the user enter a new mobile number and country code, checks them, and sends both to the
 * server as a profile update. The country code lives in isdCode in MobileNumberFormActivity, which
 * also updates it from the country picker. On success the profile held by the application takes
 * the new number, is marked unverified and saved, and the screen finishes with RESULT_OK.
 * VerifyMobileActivity reacts to that result by sending a code to the new number. Failures end in
 * a toast or the shared error handling, and every callback hides the progress dialog first.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.validator.FormValidatorBuilder;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Changes the profile's mobile number on the server. The new number is unverified, so the result
 * RESULT_OK tells the caller to have it verified again.
 */
public class EditMobileNumber extends MobileNumberFormActivity implements OnAPIResponseListener {

    private EditText etMobile;
    private TextInputLayout tilMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base
        // activity's onCreate runs.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mobile_number);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("  CHANGE MOBILE NUMBER");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etMobile = findViewById(R.id.etMobile);
        tilMobile = findViewById(R.id.tilMobile);
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // Starts from the profile's stored code. With no profile, or an empty code, the form falls
        // back to +91, which isValidMobile treats as the 10-digit case.
        initIsdCode(profile != null && !TextUtils.isEmpty(profile.getIsdCode()) ? profile.getIsdCode() : INDIA_ISD);
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        sendScreenView("Edit Mobile Number Screen");
    }

    private void save() {
        Utils.hideKeyboardOnLeavingScreen(this, etMobile);
        FormValidatorBuilder validator = FormValidatorBuilder.buildAppFormValidator(this);
        String mobile = etMobile.getText().toString().trim();
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // The checks run in order, and the first one that fails shows its message and stops the
        // save. The last check rejects only the exact current pair, so the same digits under a
        // different country code count as a change and go through.
        if (!validator.isNotBlank(etMobile, "Mobile number can not be blank", tilMobile)
                || !validator.isValid(etMobile, isValidMobile(mobile), "Enter a valid mobile number", tilMobile)
                || !validator.isValid(etMobile, !(mobile.equals(profile.getMobileNumber()) && isdCode.equals(profile.getIsdCode())),
                "This is your current mobile number", tilMobile)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("data[profile][mobile]", mobile);
        params.put("data[profile][isd_code]", isdCode);
        // The dialog stays up until one of the three callbacks below hides it.
        showProgressDialog(this);
        new AuthManager(new AuthParser(), this).updateProfileValue("UPDATE_PROFILE_VALUE", profile.getUserId(), params);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            // Mirrors the update locally: the number and code just sent, verified flag 0, then the
            // profile is saved.
            NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
            profile.setMobileNumber(etMobile.getText().toString().trim());
            profile.setIsdCode(isdCode);
            profile.setIsMobileVerified(0);
            new AuthManager().updateUserProfile(profile);
            // Clearing the sent-once flag lets VerifyMobileActivity send a code to the new number
            // instead of treating the earlier send as still current.
            SharedPrefUtils.otpSentOnce(false);
            // VerifyMobileActivity waits for RESULT_OK. Leaving through the toolbar arrow finishes
            // without setting a result, so no new code is sent.
            setResult(RESULT_OK);
            finish();
        } else {
            // A null response and a reported failure both go to the base activity's shared
            // handling.
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String tag) {
        hideProgressDialog();
        // The dialog is hidden before the message, so the user can correct the number and save
        // again.
        showLongToast(errorMsg);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        hideProgressDialog();
        showLongToast(exception.getMessage());
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Edit Mobile Number"));
    }
}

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
import com.quavodor.school.modules.account.controller.PickCountryActivity;
import com.quavodor.school.modules.account.model.data.CountryDetails;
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
public class EditMobileNumber extends BaseActivity implements OnAPIResponseListener {

    private static final int REQUEST_ISD = 302;
    private static final String INDIA_ISD = "+91";

    private EditText etMobile;
    private TextInputLayout tilMobile;
    private TextView tvIsdCode;
    private String isdCode = INDIA_ISD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        tvIsdCode = findViewById(R.id.tvIsdCode);
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        if (profile != null && !TextUtils.isEmpty(profile.getIsdCode())) {
            isdCode = profile.getIsdCode();
        }
        tvIsdCode.setText(isdCode);
        tvIsdCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityForResult(PickCountryActivity.class, null, REQUEST_ISD);
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        sendScreenView("Edit Mobile Number Screen");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ISD && resultCode == RESULT_OK && data != null) {
            CountryDetails country = (CountryDetails) data.getSerializableExtra("selected_country");
            if (country != null && !TextUtils.isEmpty(country.getIsdCode())) {
                isdCode = country.getIsdCode();
                tvIsdCode.setText(isdCode);
            }
        }
    }

    private void save() {
        Utils.hideKeyboardOnLeavingScreen(this, etMobile);
        if (!FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etMobile, "Mobile number can not be blank", tilMobile)) {
            return;
        }
        String mobile = etMobile.getText().toString().trim();
        boolean valid = mobile.matches("[0-9]+")
                && (INDIA_ISD.equals(isdCode) ? mobile.length() == 10 : mobile.length() >= 4 && mobile.length() <= 14);
        if (!valid) {
            tilMobile.setErrorEnabled(true);
            tilMobile.setError("Enter a valid mobile number");
            etMobile.requestFocus();
            return;
        }
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        if (mobile.equals(profile.getMobileNumber()) && isdCode.equals(profile.getIsdCode())) {
            tilMobile.setErrorEnabled(true);
            tilMobile.setError("This is your current mobile number");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("data[profile][mobile]", mobile);
        params.put("data[profile][isd_code]", isdCode);
        showProgressDialog(this);
        new AuthManager(new AuthParser(), this).updateProfileValue("UPDATE_PROFILE_VALUE", profile.getUserId(), params);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
            profile.setMobileNumber(etMobile.getText().toString().trim());
            profile.setIsdCode(isdCode);
            profile.setIsMobileVerified(0);
            new AuthManager().updateUserProfile(profile);
            SharedPrefUtils.otpSentOnce(false);
            setResult(RESULT_OK);
            finish();
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String tag) {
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
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Edit Mobile Number"));
    }
}

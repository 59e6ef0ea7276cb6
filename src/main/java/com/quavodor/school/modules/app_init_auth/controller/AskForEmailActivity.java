/*
 * Collects an email, checks that it is not blank and matches Android's email pattern, and sends it
 * with AuthManager under the tag "UPDATE_PROFILE_EMAIL". The progress dialog shown before the
 * request is hidden in every one of the three listener callbacks. When the request succeeds, the
 * application's cached profile gets the email, is passed to updateUserProfile, and then goes to
 * the navigation manager. A null or failed response goes to the base class's common error
 * handling.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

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
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;

import org.json.JSONException;

/**
 * Onboarding step for an account without an email: the email is saved to the profile on the
 * server, then AppNavigationManager picks the next step.
 */
public class AskForEmailActivity extends BaseActivity implements OnAPIResponseListener {

    private EditText etEmail;
    private TextInputLayout tilEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_for_email);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("  YOUR EMAIL");
        etEmail = findViewById(R.id.etEmail);
        tilEmail = findViewById(R.id.tilEmail);
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEmail();
            }
        });
        makeStatusBarDim();
        sendScreenView("Ask Email Screen");
    }

    private void saveEmail() {
        // The keyboard is hidden first, whether or not the checks below pass.
        Utils.hideKeyboardOnLeavingScreen(this, etEmail);
        FormValidatorBuilder validator = FormValidatorBuilder.buildAppFormValidator(this);
        String email = etEmail.getText().toString().trim();
        // The blank check runs first and short-circuits, so empty input shows only the blank
        // message. The pattern is matched on the trimmed text, so surrounding spaces do not fail
        // it.
        if (!validator.isNotBlank(etEmail, "Email can not be blank", tilEmail)
                || !validator.isValid(etEmail, Patterns.EMAIL_ADDRESS.matcher(email).matches(), "Enter a valid email", tilEmail)) {
            return;
        }
        // Stays up until onAPIResponse, onInternalServerError or onAPIParsingException hides it.
        showProgressDialog(this);
        new AuthManager(new AuthParser(), this).updateEmail("UPDATE_PROFILE_EMAIL", email);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        // A null appData is treated the same as a failed one and falls through to
        // handleCommonErrors.
        if (appData != null && appData.isSucceeded()) {
            NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
            // The cached profile object is changed in place and then handed to updateUserProfile.
            profile.setEmail(etEmail.getText().toString().trim());
            new AuthManager().updateUserProfile(profile);
            // Comes after the email is set, so the profile that navigate receives already carries
            // the new email.
            new AppNavigationManager().navigate(this, profile);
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
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Ask Email"));
    }
}

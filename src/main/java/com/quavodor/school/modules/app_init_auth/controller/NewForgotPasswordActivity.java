/*
 * Collects an email or mobile number, sends it to the server as a forgot-password request, and
 * shows the reply on the same screen. The field can be prefilled from the intent, and a request
 * goes out only after the blank check passes. A successful reply shows its own message in
 * tvMessage, or a built-in one when it carries no text. The screen stays open afterwards, and the
 * toolbar arrow and the back-to-login link both just finish it.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.validator.FormValidatorBuilder;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;

import org.json.JSONException;

/**
 * Asks the server to send password reset steps to the email or mobile number of an account. The
 * login screen passes what the user typed there as "email".
 */
public class NewForgotPasswordActivity extends BaseActivity implements OnAPIResponseListener {

    private EditText etLoginId;
    private TextInputLayout tilLoginId;
    private TextView tvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate, as in the other screens of this flow.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_forgot_password);
        initViews();
        makeStatusBarDim();
        sendScreenView("Forgot Password Screen");
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("  FORGOT PASSWORD");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etLoginId = findViewById(R.id.etLoginId);
        tilLoginId = findViewById(R.id.tilLoginId);
        tvMessage = findViewById(R.id.tvMessage);
        // Missing extras or an empty value leave the field blank.
        if (getIntent().getExtras() != null) {
            String email = getIntent().getExtras().getString("email");
            if (!TextUtils.isEmpty(email)) {
                etLoginId.setText(email);
            }
        }
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.tvBackToLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void submit() {
        Utils.hideKeyboardOnLeavingScreen(this, etLoginId);
        // A blank field shows its error on tilLoginId and sends nothing; otherwise the trimmed
        // value is sent.
        if (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etLoginId,
                "Email Id / Mobile can not be blank", tilLoginId)) {
            showProgressDialog(this);
            new AuthManager(new AuthParser(), this).forgotPassword("forgot_password_tag",
                    etLoginId.getText().toString().trim());
        }
        // This sits outside the check, so the event is logged on every tap, including taps that
        // send nothing.
        sendGAEvents("Login", "Forgot Password Screen", "Reset Password Button");
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            // On success the parsed data is read as the message text. An empty or null message is
            // replaced by the built-in sentence with the entered value.
            String message = (String) appData.getData();
            if (TextUtils.isEmpty(message)) {
                message = "We have sent the steps to reset your password to " + etLoginId.getText().toString().trim() + ".";
            }
            // The message stays visible; the screen neither closes nor navigates on success.
            tvMessage.setText(message);
            tvMessage.setVisibility(View.VISIBLE);
        } else {
            // A null response and a reported failure both go to the base activity's shared
            // handling.
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String tag) {
        // Each failure path hides the dialog first, so the user can edit the field and submit
        // again.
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
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Forgot Password"));
    }
}

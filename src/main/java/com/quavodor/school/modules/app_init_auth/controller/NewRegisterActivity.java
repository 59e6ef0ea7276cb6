/*
 * Builds the sign-up request from the form, the board and grade ids passed in the intent, the
 * device id and an optional stored referrer, and sends it through AuthManager. The mobile number
 * and its country code come from MobileNumberFormActivity, starting at +91. Validation runs field
 * by field before anything is sent. On a successful REGISTER reply, the application's profile gets
 * the typed password and an international flag and is saved. The WebEngage user is then set up, a
 * Sign Up event is tracked, and AppNavigationManager opens the next screen with
 * setClearTask(true).
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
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
import com.quavodor.school.modules.account.controller.UserTypeVerificationActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Last step of sign-up: name, email, mobile number and password, for the board and grade picked
 * on the two screens before. The new account is signed in and routed on by AppNavigationManager.
 */
public class NewRegisterActivity extends MobileNumberFormActivity implements OnAPIResponseListener {

    private EditText etFirstName, etLastName, etEmail, etMobile, etPassword;
    private TextInputLayout tilFirstName, tilLastName, tilEmail, tilMobile, tilPassword;
    /**
     * Both ids stay 0 when the intent has no extras, and getInt also gives 0 for a missing key.
     * Either way they are sent as they are.
     */
    private int selectedBoardId;
    private int selectedGradeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedBoardId = bundle.getInt("selectedBoardId");
            selectedGradeId = bundle.getInt("selectedGradeId");
        }
        initViews();
        makeStatusBarDim();
        sendScreenView("Register Screen");
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("  SIGN UP");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmail = findViewById(R.id.etEmail);
        etMobile = findViewById(R.id.etMobile);
        etPassword = findViewById(R.id.etPassword);
        tilFirstName = findViewById(R.id.tilFirstName);
        tilLastName = findViewById(R.id.tilLastName);
        tilEmail = findViewById(R.id.tilEmail);
        tilMobile = findViewById(R.id.tilMobile);
        tilPassword = findViewById(R.id.tilPassword);
        // Sign-up always starts at +91, and the country picker in the base class can change it.
        initIsdCode(INDIA_ISD);
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("flow_type", 0);
                openActivity(NewLoginActivity.class, bundle);
            }
        });
    }

    private void register() {
        Utils.hideKeyboardOnLeavingScreen(this, etPassword);
        FormValidatorBuilder validator = FormValidatorBuilder.buildAppFormValidator(this);
        // Checks follow the on-screen order and stop at the first failure, which shows its message
        // on that field. With +91, "1234567890" passes but "12345 67890" fails because the inner
        // space is not a digit; under other codes, 4 to 14 digits pass. Passwords need 6
        // characters after trimming.
        if (!validator.isNotBlank(etFirstName, "First name can not be blank", tilFirstName)
                || !validator.isNotBlank(etLastName, "Last name can not be blank", tilLastName)
                || !validator.isNotBlank(etEmail, "Email can not be blank", tilEmail)
                || !validator.isValid(etEmail, Patterns.EMAIL_ADDRESS.matcher(text(etEmail)).matches(), "Enter a valid email", tilEmail)
                || !validator.isNotBlank(etMobile, "Mobile number can not be blank", tilMobile)
                || !validator.isValid(etMobile, isValidMobile(text(etMobile)), "Enter a valid mobile number", tilMobile)
                || !validator.isNotBlank(etPassword, "Password can not be blank", tilPassword)
                || !validator.isValid(etPassword, text(etPassword).length() >= 6, "Password must be at least 6 characters", tilPassword)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("data[profile][first_name]", text(etFirstName));
        params.put("data[profile][last_name]", text(etLastName));
        params.put("data[profile][email]", text(etEmail));
        params.put("data[profile][mobile]", text(etMobile));
        params.put("data[profile][isd_code]", isdCode);
        params.put("data[profile][password]", text(etPassword));
        // "" + id turns the int into text, so a missing id is sent as "0".
        params.put("data[profile][curriculum_id]", "" + selectedBoardId);
        params.put("data[profile][grade_id]", "" + selectedGradeId);
        // Every account made here is sent as a student.
        params.put("data[profile][user_type]", "" + UserTypeVerificationActivity.UserType.STUDENT);
        params.put("source", "1");
        params.put("deviceId", CommonUtils.getUniqueDeviceId(this));
        String referrer = SharedPrefUtils.getReferrerString(this);
        // The referrer is added only when one has been stored; otherwise the key is left out.
        if (!TextUtils.isEmpty(referrer)) {
            params.put("referrer", referrer);
        }
        showProgressDialog(this);
        // onAPIResponse acts only when the reply carries this REGISTER tag.
        new AuthManager(new AuthParser(), this).doRegister("REGISTER", params);
        // Logged once the request is sent; failed validation returns before this point.
        sendGAEvents("Sign Up", "Register Screen", "Sign Up Button");
    }

    /**
     * Every value read from the form is trimmed at both ends, the password included.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            // A successful reply with any other tag does nothing.
            if ("REGISTER".equals(tag)) {
                // The profile held by the application gets the password as typed (trimmed) and an
                // international flag that is true for any code other than +91, then is saved.
                NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
                profile.setPassword(text(etPassword));
                profile.setInternationalUser(!INDIA_ISD.equals(isdCode));
                new AuthManager().updateUserProfile(profile);
                // Called only after the updated profile has been saved.
                QuavodorApplication.getInstance().initWebEngageUser();

                Map<String, Object> eventData = new HashMap<>();
                // Board and Class carry the ids from the intent, not their names.
                eventData.put("UserId", profile.getUserId());
                eventData.put("Board", selectedBoardId);
                eventData.put("Class", selectedGradeId);
                Utils.trackWebEngageEvent("Sign Up", eventData);

                // Unlike the call in VerifyMobileActivity, this one sets setClearTask(true) before
                // AppNavigationManager picks the next screen from the profile.
                new AppNavigationManager().setClearTask(true).navigate(this, profile);
            }
        } else {
            // A null response and a reported failure both go to the base activity's shared
            // handling.
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String tag) {
        // Each failure path hides the dialog first, so the form can be corrected and sent again.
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
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("New Register"));
    }
}

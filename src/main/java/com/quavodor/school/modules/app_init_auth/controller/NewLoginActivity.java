/*
 * Signs a user in with a login id and password, then either returns to the caller or routes into
 * the app. Intent extras are read before the layout is set: "flow_type" picks the post-login
 * branch, "showBackNavigation" adds a back arrow, and an optional "email" fills the id field.
 * After both fields pass a non-blank check, a request tagged "LOGIN" goes out through AuthManager.
 * A successful reply stores the typed password and an international flag on the shared profile and
 * saves it. Then handleLoginResponse either sets RESULT_OK and finishes or runs app navigation.
 * The progress dialog opened for the request is closed in each of the three listener callbacks.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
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
import com.quavodor.school.utils.SharedPrefUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class NewLoginActivity extends BaseActivity implements OnAPIResponseListener {
    private EditText etLoginId, etPassword;
    private TextInputLayout tiLayoutLoginId, tiLayoutPassword;
    /**
     * Stays 1 (finish with RESULT_OK) when the intent has no extras; handleLoginResponse acts only
     * on 1 or 0.
     */
    private int navigationFlow=1;
    private boolean showBackNavigation = false;
    private String fbProfilePicUrl;
    private TextView tvForgotPassword;
    /**
     * Set from the "email" extra, so it can become null when extras exist without that key; the
     * prefill check allows for that.
     */
    private String passedEmail = "";
    /**
     * Set once in onCreate; at login the profile is marked international exactly when this is
     * false.
     */
    private boolean isCurrentCountryIndia = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        initNavigationFlow();
        initCountry();
        setContentView(R.layout.activity_new_login);
        Utils.hideKeyboardOnLoadingScreen(this);
        initUi();
        initToolbar();
        makeStatusBarDim();
        if(getIntent().getExtras() != null){
            passedEmail = getIntent().getExtras().getString("email");
        }
        // Prefills only a non-null, non-empty email, so a missing extra leaves the field as the
        // layout set it.
        if(passedEmail != null && !passedEmail.equals("")){
            etLoginId.setText(passedEmail);
        }
        sendScreenView("Login Screen");
    }

    private void initCountry() {
        if(isUserCountryIndia()){
            isCurrentCountryIndia = true;
        }else{
            isCurrentCountryIndia = false;
        }
    }

    private void initNavigationFlow() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 for an absent key, so any extras without "flow_type" switch
            // the screen to the navigation flow (0) instead of the default 1.
            navigationFlow = bundle.getInt("flow_type");
            showBackNavigation = bundle.getBoolean("showBackNavigation", false);
        }
    }

    public void forgotPassword(View view) {
        Bundle bundle = new Bundle();
        // Hands over the current trimmed id so the forgot-password screen can reuse it; it may be
        // an empty string.
        bundle.putString("email", etLoginId.getText().toString().trim());
        openActivity(NewForgotPasswordActivity.class, bundle);
        sendGAEvents("Login", "Login Screen", "Forgot Password Button");
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The back arrow only finishes the screen and sets no result.
        if(showBackNavigation){
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView buttonSignUp = (TextView) findViewById(R.id.buttonSignUp);
        buttonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Sign-up opens board selection with flow type 0.
                bundle.putInt("flow_type", 0);
                openActivity(SelectBoardActivity.class, bundle);
            }
        });
    }

    @Override
    public void initUi() {
        etLoginId = (EditText) findViewById(R.id.etLoginId);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tiLayoutLoginId = (TextInputLayout) findViewById(R.id.tiLayoutLoginId);
        tiLayoutPassword = (TextInputLayout) findViewById(R.id.tiLayoutPassword);
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard runs the same path as the login button, with a
                // null view.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login(null);
                }
                // Returning false leaves the keyboard's own Done handling in place as well.
                return false;
            }
        });

        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        SpannableString content = new SpannableString("Forgot password?");
        // The span runs from index 0 to 16, which covers the whole 16-character "Forgot password?"
        // text.
        content.setSpan(new UnderlineSpan(), 0, 16, 0);
        tvForgotPassword.setText(content);
    }

    @Override
    public void sendInternalPageView() {
        InternalTrackingManager internalTrackingManager = InternalTrackingManager.getInstance();
        sendInternalTracking(internalTrackingManager.getPageViewTrackingInstance("New Login"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void login(View view) {
        Utils.hideKeyboardOnLeavingScreen(this, etPassword);
        // The && means the password is checked only once the id is non-blank; each validator shows
        // its message on its own TextInputLayout.
        if (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etLoginId, "Email Id / Mobile can not be blank",
                tiLayoutLoginId)
                && FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etPassword, "Password can not be blank",
                tiLayoutPassword)
                ) {
            String userId = etLoginId.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            // The dialog stays up until onAPIResponse, onInternalServerError or
            // onAPIParsingException hides it.
            showProgressDialog(this);
            new AuthManager(new AuthParser(), this).doLogin("LOGIN", userId, password);
        }
        // The event is sent on every tap, including when validation stops the request.
        sendGAEvents("Login", "Login Screen", "Login Button");
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        // A null or unsucceeded response, whatever its tag, goes to the shared error handler; a
        // successful reply with any tag other than "LOGIN" does nothing.
        if(appData != null && appData.isSucceeded()){
            switch (tag){
                case "LOGIN":
                    NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
                    // The password is read again from the field when the reply arrives, trimmed
                    // the same way as the one sent.
                    data.setPassword(etPassword.getText().toString().trim());
                    data.setInternationalUser(!isCurrentCountryIndia);
                    AuthManager manager = new AuthManager();
                    // The profile is saved before handleLoginResponse, so navigation reads the
                    // updated data.
                    manager.updateUserProfile(data);
                    handleLoginResponse(false);
                    QuavodorApplication.getInstance().initWebEngageUser();
                    Answers.getInstance().logLogin(new LoginEvent());
                    break;
                default:break;
            }
        }else{
            handleCommonErrors(appData);
        }
    }

    /**
     * Marks every stored profile logged out locally, then asks the server to log out under tag
     * "LOGOUT"; a successful reply to that tag falls to the default case in onAPIResponse.
     */
    private void clearSession() {
        AuthManager manager = new AuthManager();
        manager.updateAllProfileLoggedOut();
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        authManager.logout("LOGOUT");
    }

    private void handleLoginResponse(boolean newUser) {
            NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
            // Flow 1 returns RESULT_OK to the caller and flow 0 routes onward; any other value
            // leaves this screen open.
            if (navigationFlow == 1) {
                setResult(RESULT_OK);
                finish();
            } else if(navigationFlow == 0){
                navigateForLoggedInUser();
            }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Login");
    }

    private void navigateForLoggedInUser() {
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        AppNavigationManager manager = new AppNavigationManager();
        // The next screen is requested before the WebEngage event is built and sent.
        manager.navigate(this, data);

        Map<String, Object> eventData = new HashMap<String, Object>();

        eventData.put("UserId", QuavodorApplication.getInstance().getLoggedInUserId());
        String referrerString = SharedPrefUtils.getReferrerString(this);
        // The referrer is added only when non-empty, so the event may carry only UserId.
        if (!TextUtils.isEmpty(referrerString))
            eventData.put("Install Referrer", referrerString);
        Utils.trackWebEngageEvent("Login", eventData);
    }

    @Override
    public void onInternalServerError(String internalServerError, String tag) {
        hideProgressDialog();
        showLongToast(internalServerError);
    }

    @Override
    public void onAPIParsingException(JSONException parsingException, String tag) {
        hideProgressDialog();
        showLongToast(parsingException.getMessage());
    }
}

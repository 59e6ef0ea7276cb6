/*
 * Asks for a six-character pin code, checks its shape locally, then runs two server calls in
 * sequence before returning RESULT_OK to the caller. savePinCode trims the field and, if
 * isPinCodeValid passes, sends a validate_pincode request. When onAPIResponse gets a true result
 * for it, savePinCodeOnServer sends the UPDATE_PROFILE_VALUE request. A true result for that
 * second request writes the pin into the shared NewProfileData, passes it to
 * AuthManager.updateUserProfile and finishes. Each response or error callback hides the progress
 * dialog first, and back presses are ignored, so this success path is the screen's only way out.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PinCodeActivity extends BaseActivity implements OnAPIResponseListener {

    EditText etPinCode;
    TextInputLayout tilPinCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pincode);

        etPinCode = (EditText) findViewById(R.id.etPinCode);
        tilPinCode = (TextInputLayout) findViewById(R.id.tilPinCode);
        initToolbar();

        makeStatusBarDim();

        // The keyboard's done action submits the same way as the save control; returning false
        // leaves the event unconsumed, so the default done handling still runs.
        etPinCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    savePinCode(null);
                }
                return false;
            }
        });

        // Any edit clears the error shown under the field, so a message from the last attempt
        // disappears as soon as the user types.
        etPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tilPinCode.setErrorEnabled(false);
                tilPinCode.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        sendScreenView("Ask Pin Code Screen");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Pin Code");
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_primary));
    }

    /**
     * v is not read; the done action calls this with null. The analytics event is sent on every
     * call, whether or not the pin passes the check.
     */
    public void savePinCode(View v) {
        Utils.hideKeyboardOnLeavingScreen(PinCodeActivity.this, etPinCode);
        String enteredPinCode = etPinCode.getText().toString().trim();
        if (isPinCodeValid(enteredPinCode)) {
            showProgressDialog(this);
            AccountManager accountManager = new AccountManager(new UserApiParser(), this);
            accountManager.validatePinCode("validate_pincode", enteredPinCode);
        }
        sendGAEvents("SignUp", "Click", "Save Pin Code");
    }

    /**
     * Valid means non-empty and exactly six characters after the caller's trim: " 123456 " passes,
     * while "12345" shows the length error. Only the error text is set here; the caller decides
     * whether to send.
     */
    private boolean isPinCodeValid(String enteredPinCode) {
        boolean isPinValid = false;

        if (!TextUtils.isEmpty(enteredPinCode) && enteredPinCode.length() == 6) {
            isPinValid = true;
        } else {
            if (TextUtils.isEmpty(enteredPinCode)) {
                tilPinCode.setError("Enter pin code");
            } else {
                tilPinCode.setError("Pin code must be 6 digits long");
            }
        }
        return isPinValid;
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {

        hideProgressDialog();

        if (appData != null && appData.isSucceeded()) {

            // Responses are told apart by the tag passed to each request: validate_pincode comes
            // from savePinCode and UPDATE_PROFILE_VALUE from savePinCodeOnServer.
            switch (requestTag) {

                case "validate_pincode":
                    // A null payload ends the step silently; the dialog is already hidden, so the
                    // user can submit again.
                    if (appData.getData() != null) {
                        boolean isValid = (boolean) appData.getData();

                        if (isValid) {
                            //save pincode on server
                            savePinCodeOnServer();
                        } else {
                            tilPinCode.setError("Invalid area pin code");
                            etPinCode.requestFocus();
                        }
                    }
                    break;

                case "UPDATE_PROFILE_VALUE":
                    // The pin is read from the field again here rather than carried through the
                    // request, so it is the field's text at response time. A false result leaves
                    // the screen open with no message.
                    boolean isValid = (boolean) appData.getData();
                    if (isValid) {

                        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                        newProfileData.setPinCode(etPinCode.getText().toString().trim());
                        AuthManager authManager = new AuthManager();
                        authManager.updateUserProfile(newProfileData);

                        setResult(RESULT_OK);
                        finish();
                    }

                    break;
            }

        } else {
            handleCommonErrors(appData);
        }
    }

    /**
     * The dialog is shown again because onAPIResponse hid it before calling here. The pin is sent
     * under the profile form key, together with the user id from the shared profile.
     */
    private void savePinCodeOnServer() {
        Map<String, String> map = new HashMap<>();
        map.put("data[profile][pincode]", etPinCode.getText().toString().trim());

        AuthManager authManager = new AuthManager(new AuthParser(), this);
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        showProgressDialog(this);
        authManager.updateProfileValue("UPDATE_PROFILE_VALUE", newProfileData.getUserId(), map);
    }

    /**
     * Server and parsing failures only show a toast; the field keeps its text so the user can
     * retry.
     */
    @Override
    public void onInternalServerError(String errorMsg, String requestTag) {
        hideProgressDialog();
        showLongToast(errorMsg);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {
        hideProgressDialog();
        showLongToast(exception.getMessage());
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("PinCode"));
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}

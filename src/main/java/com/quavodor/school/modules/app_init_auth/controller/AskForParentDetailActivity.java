/*
 * Shows three rows of name, mobile and email fields (father, mother, guardian), prefilled from the
 * cached profile. save validates them and posts them through AuthManager under
 * "POST_PARENT_CONTACT". The values sent are kept in parentDetail, and only when the request
 * succeeds are they copied into the cached profile, which is then passed to updateUserProfile.
 * After that the screen either closes or navigates on, depending on where it was opened from.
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
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.validator.FormValidatorBuilder;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;

import org.json.JSONException;

/**
 * The parents' or guardian's contact details. At least one of father, mother and guardian needs
 * name, mobile number and email. Opened from the profile editor ("isUserCameFromEditProfile") it
 * closes after saving; during onboarding AppNavigationManager picks the next step.
 */
public class AskForParentDetailActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * In every one of these arrays, index 0 is the father, 1 the mother and 2 the guardian; the
     * loops and the setter calls in save depend on this shared order.
     */
    private EditText[] nameFields, mobileFields, emailFields;
    private TextInputLayout[] nameLayouts, mobileLayouts, emailLayouts;
    /**
     * Stays false when the intent has no extras or no such key, which selects the onboarding
     * behaviour.
     */
    private boolean isUserCameFromEditProfile;
    /**
     * Holds exactly the values that were sent, so onAPIResponse copies these rather than whatever
     * the fields hold when the reply arrives.
     */
    private NewProfileData parentDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_for_parent_detail);
        if (getIntent().getExtras() != null) {
            isUserCameFromEditProfile = getIntent().getExtras().getBoolean("isUserCameFromEditProfile", false);
        }
        initViews();
        showStoredDetails();
        makeStatusBarDim();
        sendScreenView("Ask Parent Detail Screen");
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("  PARENT DETAILS");
        if (isUserCameFromEditProfile) {
            // Only the edit-profile path gets a back arrow; during onboarding the toolbar has no
            // navigation button.
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        nameFields = new EditText[]{findViewById(R.id.etFatherName), findViewById(R.id.etMotherName), findViewById(R.id.etGuardianName)};
        mobileFields = new EditText[]{findViewById(R.id.etFatherMobile), findViewById(R.id.etMotherMobile), findViewById(R.id.etGuardianMobile)};
        emailFields = new EditText[]{findViewById(R.id.etFatherEmail), findViewById(R.id.etMotherEmail), findViewById(R.id.etGuardianEmail)};
        nameLayouts = new TextInputLayout[]{findViewById(R.id.tilFatherName), findViewById(R.id.tilMotherName), findViewById(R.id.tilGuardianName)};
        mobileLayouts = new TextInputLayout[]{findViewById(R.id.tilFatherMobile), findViewById(R.id.tilMotherMobile), findViewById(R.id.tilGuardianMobile)};
        emailLayouts = new TextInputLayout[]{findViewById(R.id.tilFatherEmail), findViewById(R.id.tilMotherEmail), findViewById(R.id.tilGuardianEmail)};
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Fills the fields from the cached profile; a null profile leaves them empty. A null getter
     * value gives an empty field, since TextView.setText treats null as empty text.
     */
    private void showStoredDetails() {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        if (profile == null) {
            return;
        }
        String[][] stored = {
                {profile.getFatherName(), profile.getFatherMobileNumber(), profile.getFatherEmail()},
                {profile.getMotherName(), profile.getMotherMobileNumber(), profile.getMotherEmail()},
                {profile.getGuardianName(), profile.getGuardianMobileNumber(), profile.getGuardianEmail()}};
        // Three people, matching the length of every field array.
        for (int i = 0; i < 3; i++) {
            nameFields[i].setText(stored[i][0]);
            mobileFields[i].setText(stored[i][1]);
            emailFields[i].setText(stored[i][2]);
        }
    }

    /**
     * Checks each filled mobile number and email, then that one person is complete, and sends the
     * filled fields.
     */
    private void save() {
        FormValidatorBuilder validator = FormValidatorBuilder.buildAppFormValidator(this);
        boolean anyComplete = false;
        for (int i = 0; i < 3; i++) {
            // Errors from an earlier attempt are cleared on this person's name and email layouts
            // before the checks run again.
            clearError(nameLayouts[i]);
            clearError(emailLayouts[i]);
            String mobile = text(mobileFields[i]);
            String email = text(emailFields[i]);
            // Empty values pass, so only filled-in values are checked. The mobile pattern allows
            // an optional "+" and 7 to 14 digits: "+9876543210" passes, while "12345" or numbers
            // with spaces or dashes fail. Checking stops at the first invalid field, so later
            // people's errors are not shown in the same attempt.
            if (!validator.isValid(mobileFields[i], TextUtils.isEmpty(mobile) || mobile.matches("\\+?[0-9]{7,14}"),
                    "Enter a valid mobile number", mobileLayouts[i])
                    || !validator.isValid(emailFields[i], TextUtils.isEmpty(email) || Patterns.EMAIL_ADDRESS.matcher(email).matches(),
                    "Enter a valid email", emailLayouts[i])) {
                return;
            }
            // A person counts as complete only when all three values are non-empty. A half-filled
            // row is still allowed through and is sent as it is.
            anyComplete |= !TextUtils.isEmpty(text(nameFields[i])) && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(email);
        }
        // The "at least one" error is always attached to the father's name field, whichever row is
        // incomplete.
        if (!validator.isValid(nameFields[0], anyComplete, "Add name, mobile number and email of at least one parent", nameLayouts[0])) {
            return;
        }
        // A fresh object is built that carries only the parent fields. All nine values are set, so
        // blank fields go out as empty strings.
        parentDetail = new NewProfileData();
        parentDetail.setFatherName(text(nameFields[0]));
        parentDetail.setFatherMobileNumber(text(mobileFields[0]));
        parentDetail.setFatherEmail(text(emailFields[0]));
        parentDetail.setMotherName(text(nameFields[1]));
        parentDetail.setMotherMobileNumber(text(mobileFields[1]));
        parentDetail.setMotherEmail(text(emailFields[1]));
        parentDetail.setGuardianName(text(nameFields[2]));
        parentDetail.setGuardianMobileNumber(text(mobileFields[2]));
        parentDetail.setGuardianEmail(text(emailFields[2]));
        showProgressDialog(this);
        new AuthManager(new AuthParser(), this).saveParentContactInfo("POST_PARENT_CONTACT", parentDetail);
        sendGAEvents("Parent Details", "Click", "Save");
    }

    /**
     * Every check and every value sent uses the trimmed text.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Clears the message and also turns off the layout's error display.
     */
    private static void clearError(TextInputLayout layout) {
        layout.setError(null);
        layout.setErrorEnabled(false);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            // The cached profile is updated only after the server accepts the data, and all nine
            // values are taken from parentDetail.
            NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
            profile.setFatherName(parentDetail.getFatherName());
            profile.setFatherMobileNumber(parentDetail.getFatherMobileNumber());
            profile.setFatherEmail(parentDetail.getFatherEmail());
            profile.setMotherName(parentDetail.getMotherName());
            profile.setMotherMobileNumber(parentDetail.getMotherMobileNumber());
            profile.setMotherEmail(parentDetail.getMotherEmail());
            profile.setGuardianName(parentDetail.getGuardianName());
            profile.setGuardianMobileNumber(parentDetail.getGuardianMobileNumber());
            profile.setGuardianEmail(parentDetail.getGuardianEmail());
            new AuthManager().updateUserProfile(profile);
            // From the profile editor, the screen shows a toast and closes; during onboarding, the
            // navigation manager receives the updated profile instead.
            if (isUserCameFromEditProfile) {
                showShortToast("Parent details saved");
                finish();
            } else {
                new AppNavigationManager().navigate(this, profile);
            }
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
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Parent Details"));
    }
}

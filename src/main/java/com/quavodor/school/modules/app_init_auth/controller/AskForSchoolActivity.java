/*
 * Lists schools through a chain of requests that all report back to onAPIResponse, told apart by
 * tag. onCreate first makes sure a pin code exists, opening PinCodeActivity for a result if it is
 * missing. It then looks up the pin code, and the reply to "nearby_school_list_by_pin_code" starts
 * a nearby-school request tagged "GET_USER_SCHOOL". A name search uses the same tag, so both paths
 * end up in showSchools. Tapping a row saves the school id under "UPDATE_PROFILE_VALUE", and
 * selectedSchool carries the tapped school over to that reply.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.user.model.data.Schools;
import com.quavodor.school.modules.user.model.data.UserSchool;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Onboarding step for a user without a school. The schools near the user's pin code are listed
 * (the pin code is asked first when the profile lacks it, and is located with the geocoding
 * service), and schools can be searched by name. The school picked is saved to the profile, then
 * AppNavigationManager picks the next step.
 */
public class AskForSchoolActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Request code that onActivityResult matches for the pin code screen's result.
     */
    private static final int REQUEST_PIN_CODE = 501;

    private EditText etSchoolName;
    private TextInputLayout tilSchoolName;
    private LinearLayout llSchools;
    private TextView tvNoResult;
    private ProgressBar progressBar;
    /**
     * Written in saveSchool and read when the "UPDATE_PROFILE_VALUE" reply arrives, so that reply
     * assumes a row was tapped first.
     */
    private UserSchool selectedSchool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_for_school);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("  YOUR SCHOOL");
        etSchoolName = findViewById(R.id.etSchoolName);
        tilSchoolName = findViewById(R.id.tilSchoolName);
        llSchools = findViewById(R.id.llSchools);
        tvNoResult = findViewById(R.id.tvNoResult);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchSchools();
            }
        });
        makeStatusBarDim();
        sendScreenView("Ask School Screen");

        // TextUtils.isEmpty covers both a null and an empty pin code.
        if (TextUtils.isEmpty(QuavodorApplication.getInstance().getNewProfileData().getPinCode())) {
            openActivityForResult(PinCodeActivity.class, null, REQUEST_PIN_CODE);
        } else {
            locatePinCode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the pin code screen is cancelled, no nearby list is loaded, but the name search still
        // works.
        if (requestCode == REQUEST_PIN_CODE && resultCode == RESULT_OK) {
            locatePinCode();
        }
    }

    /**
     * Finds where the pin code is; the schools near it are then listed.
     */
    private void locatePinCode() {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // Pin code "110001" with country "India" gives "110001, India"; with no country it is just
        // "110001". Uri.encode then turns the ", " into "%2C%20".
        String place = profile.getPinCode() + (TextUtils.isEmpty(profile.getCountryName()) ? "" : ", " + profile.getCountryName());
        showProgressBar(progressBar);
        // This request uses AuthParser, and its reply is read as a double[] in onAPIResponse.
        new UserManager(new AuthParser(), this).getNearBySchoolSearchResults("nearby_school_list_by_pin_code", Uri.encode(place));
    }

    private void searchSchools() {
        Utils.hideKeyboardOnLeavingScreen(this, etSchoolName);
        if (!FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etSchoolName, "Enter your school's name", tilSchoolName)) {
            return;
        }
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // A country id of 0 or less is sent as an empty string; an id of 5 is sent as "5".
        String countryId = profile.getMnCountryId() > 0 ? "" + profile.getMnCountryId() : "";
        // The old rows and the no-result text are cleared before the new search, so stale results
        // do not linger while it runs.
        llSchools.removeAllViews();
        tvNoResult.setVisibility(View.GONE);
        showProgressBar(progressBar);
        new UserManager(new UserParser(), this).getUserSchool("GET_USER_SCHOOL", etSchoolName.getText().toString().trim(), countryId);
    }

    /**
     * One row per school: name, and the address below it.
     */
    private void showSchools(Schools schools) {
        llSchools.removeAllViews();
        // The no-result text is shown only when the list is empty, and hidden otherwise.
        tvNoResult.setVisibility(schools.getSchoolList().isEmpty() ? View.VISIBLE : View.GONE);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        // Declared final so that each row's click listener captures its own school.
        for (final UserSchool school : schools.getSchoolList()) {
            TextView row = new TextView(this);
            String address = school.getAddress();
            // For a school named "Central School" with address "Main Road", the row shows "Central
            // School" and then "Main Road" on a second line; a school with an empty address shows
            // only the name.
            row.setText(TextUtils.isEmpty(address) ? school.getName() : school.getName() + "\n" + address);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSchool(school);
                }
            });
            llSchools.addView(row);
        }
    }

    private void saveSchool(UserSchool school) {
        selectedSchool = school;
        Map<String, String> params = new HashMap<>();
        // The id is sent as a string under this form-style key.
        params.put("data[profile][school_id]", "" + school.getId());
        showProgressDialog(this);
        // The profile is updated for the user id taken from the cached profile.
        new AuthManager(new AuthParser(), this).updateProfileValue("UPDATE_PROFILE_VALUE",
                QuavodorApplication.getInstance().getNewProfileData().getUserId(), params);
        sendGAEvents("SignUp", "Click", "Save School");
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        hideProgressBar(progressBar);
        // Both the dialog and the bar are hidden before this, because a reply may come from either
        // the school save or a list request. Any tag with a null or failed reply goes to
        // handleCommonErrors.
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        switch (tag) {
            case "nearby_school_list_by_pin_code":
                // When the location is null, nothing more is requested and no list appears.
                // Otherwise its first two entries are passed on in order.
                double[] location = (double[]) appData.getData();
                if (location != null) {
                    showProgressBar(progressBar);
                    // Uses the "GET_USER_SCHOOL" tag, so this reply is shown through the same case
                    // as a name search.
                    new UserManager(new UserParser(), this).getNearBySchoolSearchResults("GET_USER_SCHOOL", location[0], location[1]);
                }
                break;
            case "GET_USER_SCHOOL":
                showSchools((Schools) appData.getData());
                break;
            case "UPDATE_PROFILE_VALUE":
                NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
                profile.setSchoolId(selectedSchool.getId());
                profile.setSchoolName(selectedSchool.getName());
                profile.setSchoolAddress(selectedSchool.getAddress());
                // 0 is passed to Utils.parseInt as the fallback for these string ids.
                profile.setSchoolCityId(Utils.parseInt(selectedSchool.getCityId(), 0));
                profile.setSchoolStateId(Utils.parseInt(selectedSchool.getStateId(), 0));
                new AuthManager().updateUserProfile(profile);
                // Runs only after the school fields are set, so navigate sees the profile with the
                // school in it. Any tag not listed here is ignored.
                new AppNavigationManager().navigate(this, profile);
                break;
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String tag) {
        hideProgressDialog();
        hideProgressBar(progressBar);
        showLongToast(errorMsg);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        hideProgressDialog();
        hideProgressBar(progressBar);
        showLongToast(exception.getMessage());
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Ask School"));
    }
}

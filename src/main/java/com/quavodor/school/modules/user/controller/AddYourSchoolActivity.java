/*
 * Collects where a school is and its name, then either hands the name to the search screen or
 * creates the school and saves it in the profile. The place is built in order: country, then state
 * (asked only when the country is India), then city. Each is picked on a separate screen opened
 * for a result, and choosing a higher level clears the levels below it. The shared static dialog
 * is shown while a picker loads and is dismissed on return. Adding a school makes two requests in
 * a row, with the progress dialog up until the second reply or an error.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.user.model.data.UserSchool;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;

import org.json.JSONException;

/**
 * Where the school is (country, then state in India, then city, each picked in a dialog screen)
 * and its name: find it among the known schools, or add it and put it into the profile.
 */
public class AddYourSchoolActivity extends ProfileBaseActivity implements OnAPIResponseListener {

    /**
     * Request codes for the pickers; onActivityResult uses them to tell which level was chosen.
     */
    private static final int REQUEST_COUNTRY = 1;
    private static final int REQUEST_STATE = 2;
    private static final int REQUEST_CITY = 3;
    /**
     * Sent to every picker as "addressType", marking the pick as a school address.
     */
    private static final String ADDRESS_TYPE = "SchoolAddress";

    /**
     * Shown while a picker loads its list; the pickers dismiss it once their list is shown.
     */
    public static Dialog dialog;
    /**
     * The dialog this instance created, so that onDestroy clears the shared static field only
     * while it still holds this instance's dialog.
     */
    private Dialog ownDialog;

    private TextView countryTextView;
    private TextView stateTextView;
    private TextView cityTextView;
    private EditText nameEditText;
    private EditText addressEditText;
    private String countryName;
    private String countryId;
    private String stateName;
    private String stateId;
    private String cityName;
    private String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_add_your_school);
        // The static field is overwritten by each new instance, so the pickers always see the most
        // recent screen's dialog.
        dialog = ownDialog = ProfileUtils.createDialog(this);
        countryTextView = findViewById(R.id.tvSchoolCountry);
        stateTextView = findViewById(R.id.tvSchoolState);
        cityTextView = findViewById(R.id.tvSchoolCity);
        nameEditText = findViewById(R.id.etYourSchoolName);
        addressEditText = findViewById(R.id.etYourSchoolAddress);

        // Starts from the user's own place: state and city are read only when a country is set,
        // and an id of 0 counts as unset. State and city names are not compared with the country
        // here.
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        if (profile.getMnCountryId() != 0) {
            countryId = String.valueOf(profile.getMnCountryId());
            countryName = profile.getCountryName();
            if (profile.getMnStateId() != 0) {
                stateId = String.valueOf(profile.getMnStateId());
                stateName = profile.getStateName();
            }
            if (profile.getMnCityId() != 0) {
                cityId = String.valueOf(profile.getMnCityId());
                cityName = profile.getCityName();
            }
        }
        showPlace();

        countryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the country picker; its result clears any state and city already chosen.
                openPicker(new Intent(AddYourSchoolActivity.this, CountryDialogActivity.class), REQUEST_COUNTRY);
            }
        });
        stateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state row is visible only for India; countryId may still be null here and is
                // passed as is.
                Intent intent = new Intent(AddYourSchoolActivity.this, StatesDialogActivity.class);
                intent.putExtra("countryId", countryId);
                openPicker(intent, REQUEST_STATE);
            }
        });
        cityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A city needs a country first; the state id is passed even when null, as it is
                // for countries other than India.
                if (countryId == null) {
                    showShortToast("Please select your school's country");
                    return;
                }
                Intent intent = new Intent(AddYourSchoolActivity.this, CitiesDialogActivity.class);
                // An empty string stands in for a missing country name so the picker never
                // receives a null extra.
                intent.putExtra("UserSelectedCountry", countryName != null ? countryName : "");
                intent.putExtra("countryId", countryId);
                intent.putExtra("stateId", stateId);
                openPicker(intent, REQUEST_CITY);
            }
        });
        findViewById(R.id.btnFindSchool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findSchool();
            }
        });
        findViewById(R.id.btnAddSchool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSchool();
            }
        });
    }

    /**
     * Compares the name, not the id, ignoring case; with no country chosen the name is null and
     * this returns false.
     */
    private boolean isIndia() {
        return "India".equalsIgnoreCase(countryName);
    }

    /**
     * Placeholder text shows for each level not yet chosen, and the state row appears only while
     * the country is India.
     */
    private void showPlace() {
        countryTextView.setText(countryName != null ? countryName : "Select Country");
        stateTextView.setVisibility(isIndia() ? View.VISIBLE : View.GONE);
        stateTextView.setText(stateName != null ? stateName : "Select State");
        cityTextView.setText(cityName != null ? cityName : "Select City");
    }

    /**
     * Offline, neither the dialog nor the picker opens. Otherwise the dialog is shown before the
     * picker starts, so it stays up while the picker loads.
     */
    private void openPicker(Intent intent, int requestCode) {
        if (!NetworkUtils.isConnected(this)) {
            showShortToast("No Internet Access! Please check your network settings and try again.");
            return;
        }
        intent.putExtra("addressType", ADDRESS_TYPE);
        dialog.show();
        startActivityForResult(intent, requestCode);
    }

    /**
     * The dialog is dismissed before the result is checked, so a cancelled or failed pick does not
     * leave it on screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // A new country clears state and city, and a new state clears city. For example, moving
        // from India to another country drops the state, and the state row then hides.
        if (requestCode == REQUEST_COUNTRY) {
            countryName = data.getStringExtra("CountrySelection");
            countryId = data.getStringExtra("countryIdSelected");
            stateName = stateId = cityName = cityId = null;
        } else if (requestCode == REQUEST_STATE) {
            stateName = data.getStringExtra("StateSelection");
            stateId = data.getStringExtra("stateIdSelected");
            cityName = cityId = null;
        } else if (requestCode == REQUEST_CITY) {
            cityName = data.getStringExtra("CitySelection");
            cityId = data.getStringExtra("cityIdSelected");
        }
        showPlace();
    }

    /**
     * Needs only a country and a name; the search screen receives both as extras, and this screen
     * finishes so that screen does not lead back here.
     */
    private void findSchool() {
        String name = nameEditText.getText().toString().trim();
        if (countryId == null) {
            showShortToast("Please select your school's country");
        } else if (name.isEmpty()) {
            showShortToast("Please enter your school's name");
        } else {
            Intent intent = new Intent(this, AddSchoolActivity.class);
            intent.putExtra("schoolName", name);
            intent.putExtra("countryId", countryId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Checks run in order and only the first problem is shown: country, state (India only), city,
     * name, address, then network. A missing state is sent as "0".
     */
    private void addSchool() {
        String name = nameEditText.getText().toString().trim();
        String address = addressEditText.getText().toString().trim();
        if (countryId == null) {
            showShortToast("Please select your school's country");
        } else if (isIndia() && stateId == null) {
            showShortToast("Please select your school's state");
        } else if (cityId == null) {
            showShortToast("Please select your school's city");
        } else if (name.isEmpty()) {
            showShortToast("Please enter your school's name");
        } else if (address.isEmpty()) {
            showShortToast("Please enter your school's address");
        } else if (!NetworkUtils.isConnected(this)) {
            showShortToast("No Internet Access! Please check your network settings and try again.");
        } else {
            showProgressDialog(this);
            new UserManager(new UserParser(), this).addSchoolManually("ADD_SCHOOL_MANUALLY", name, address, countryId,
                    TextUtils.isEmpty(stateId) ? "0" : stateId, cityId);
        }
    }

    /**
     * On an error the dialog is hidden at once; on success it stays up through both steps.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if (appData == null || !appData.isSucceeded()) {
            hideProgressDialog();
            handleCommonErrors(appData);
            return;
        }
        // First step: fills the profile's school fields from the form. The ids parse safely
        // because addSchool made sure country and city were set; a missing state is saved as 0.
        if ("ADD_SCHOOL_MANUALLY".equals(tag)) {
            UserSchool school = (UserSchool) appData.getData();
            NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
            profile.setSchoolName(nameEditText.getText().toString().trim());
            profile.setSchoolAddress(addressEditText.getText().toString().trim());
            profile.setSchoolCountryId(Integer.parseInt(countryId));
            profile.setSchoolCountryName(countryName);
            profile.setSchoolStateId(TextUtils.isEmpty(stateId) ? 0 : Integer.parseInt(stateId));
            profile.setSchoolStateName(stateName);
            profile.setSchoolCityId(Integer.parseInt(cityId));
            profile.setSchoolCityName(cityName);
            // Hands the updated profile to AuthManager before the server is told the new school
            // id.
            new AuthManager().updateUserProfile(profile);
            // Second step: sends the server's id for the new school as the profile's school_id,
            // with the same key given to the parser; the reply comes back tagged for the branch
            // below.
            String schoolId = String.valueOf(school.getId());
            new UserManager(new UserParser("countrykey", "data[profile][school_id]", schoolId), this)
                    .UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][school_id]", schoolId);
        } else if ("USER_UPDATE_PROFILE_TAG".equals(tag)) {
            hideProgressDialog();
            Intent intent = new Intent("profile_update_tag");
            intent.putExtra("message", "school");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            showLongToast("Your school has been added to your profile");
            finish();
        }
    }

    /**
     * Hides the dialog whichever request failed, so the chain stops with nothing left on screen.
     */
    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showShortToast("Sorry! Something went wrong. Please try again later.");
    }

    /**
     * Dismisses any dialog still showing, but clears the static field only while it holds this
     * instance's dialog; a newer instance that has replaced it keeps its own.
     */
    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog == ownDialog) {
            dialog = null;
        }
        super.onDestroy();
    }
}

/*
 * Searches schools by name and lists the results; the screen ends once the chosen school has been
 * saved to the profile. The country used for every search is fixed in onCreate and never changes:
 * the "countryId" extra, otherwise the profile's school country, otherwise the profile's own
 * country, otherwise the default. search checks the input and the network, then fires a tagged
 * request. onAPIResponse tells the results from a finished profile update by that tag, and the
 * error callbacks hide the same indicators.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.user.model.data.Schools;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.utils.NetworkUtils;

import org.json.JSONException;

/**
 * Searches schools by name in a country ("schoolName" and "countryId" extras start a search) and
 * puts the one tapped into the profile. A school not found can be added by hand.
 */
public class AddSchoolActivity extends ProfileBaseActivity implements OnAPIResponseListener {

    /**
     * India, when neither the school nor the user has a country yet.
     */
    private static final String DEFAULT_COUNTRY_ID = "1";

    /**
     * Shows the results; its adapter is replaced on each search instead of being updated.
     */
    private EditText searchEditText;
    private ListView schoolsListView;
    private ProgressBar progressBar;
    private TextView noSchoolTextView;
    /**
     * Set once in onCreate and used unchanged for every search on this screen.
     */
    private String countryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_add_school);
        searchEditText = findViewById(R.id.etSearchSchool);
        schoolsListView = findViewById(R.id.lvSchools);
        progressBar = findViewById(R.id.pbSearchSchool);
        noSchoolTextView = findViewById(R.id.tvNoSchoolFound);
        // An id handed over by the manual-entry screen takes precedence over anything stored in
        // the profile.
        countryId = getIntent().getStringExtra("countryId");
        if (countryId == null) {
            NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
            // A value of 0 means unset. For example, with a school country of 0 and a user country
            // of 5 the search uses "5"; if both are 0 it falls to the default.
            int id = profile.getSchoolCountryId() != 0 ? profile.getSchoolCountryId() : profile.getMnCountryId();
            countryId = id != 0 ? String.valueOf(id) : DEFAULT_COUNTRY_ID;
        }
        findViewById(R.id.btnSearchSchool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Handing over to the manual-entry screen ends this one, so going back from there does not
        // return here.
        findViewById(R.id.tvAddSchoolManually).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddSchoolActivity.this, AddYourSchoolActivity.class));
                finish();
            }
        });
        // Given a name, e.g. from the manual-entry screen's Find button, the search starts at once
        // and the user does not tap again.
        String schoolName = getIntent().getStringExtra("schoolName");
        if (schoolName != null) {
            searchEditText.setText(schoolName);
            search();
        }
    }

    /**
     * Trims the name, refuses an empty one or no connection, and otherwise clears the "no school"
     * text and shows the spinner until a callback hides it.
     */
    private void search() {
        String name = searchEditText.getText().toString().trim();
        if (name.isEmpty()) {
            showShortToast("Please enter your school's name");
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            showShortToast("No Internet Access! Please check your network settings and try again.");
            return;
        }
        noSchoolTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The tag is the only thing onAPIResponse uses to tell this reply from the profile-update
        // reply.
        new UserManager(new UserParser(), this).getUserSchool("GET_USER_SCHOOL", name, countryId);
    }

    /**
     * Both the progress dialog and the inline spinner are hidden first, whatever the tag, so
     * neither stays up after any reply.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        progressBar.setVisibility(View.GONE);
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        if ("GET_USER_SCHOOL".equals(tag)) {
            Schools schools = (Schools) appData.getData();
            schoolsListView.setAdapter(new AddSchoolAdapter(this, schools));
            // An empty result brings back the "no school" text that search hid.
            noSchoolTextView.setVisibility(schools.getSchoolList().isEmpty() ? View.VISIBLE : View.GONE);
        } else if ("USER_UPDATE_PROFILE_TAG".equals(tag)) {
            Intent intent = new Intent("profile_update_tag");
            intent.putExtra("message", "school");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            showLongToast("Your school has been added to your profile");
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Hides the same indicators as a normal reply, then shows the server's message.
     */
    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        progressBar.setVisibility(View.GONE);
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        progressBar.setVisibility(View.GONE);
        showShortToast("Sorry! Something went wrong. Please try again later.");
    }
}

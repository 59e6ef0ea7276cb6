package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.utils.NetworkUtils;

import java.util.List;

import org.json.JSONException;

/**
 * Invites friends to the app by e-mail; the "emails" extra fills in the addresses.
 */
public class InviteFrndActivity extends ProfileBaseActivity implements OnAPIResponseListener {

    private EditText emailsEditText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_profile_find_friends);
        ((TextView) findViewById(R.id.tvFindFriendsHint)).setText("Invite your friends: type their e-mail addresses, separated by commas");
        emailsEditText = findViewById(R.id.etFindFriendsEmails);
        String emails = getIntent().getStringExtra("emails");
        if (emails != null) {
            emailsEditText.setText(emails);
        }
        progressBar = findViewById(R.id.pbFindFriends);
        Button invite = findViewById(R.id.btnFindFriends);
        invite.setText("Invite");
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite();
            }
        });
    }

    private void invite() {
        List<String> addresses = FindFrndsFromSocialMediaActivity.parseEmails(emailsEditText.getText().toString());
        if (addresses == null) {
            showShortToast("Please enter valid e-mail addresses");
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            showShortToast("No Internet Access! Please check your network settings and try again.");
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        new UserManager(new UserParser(), this).inviteAllFrndTk("INVITE_FRIENDS", TextUtils.join(",", addresses));
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        progressBar.setVisibility(View.GONE);
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        showLongToast("Your invitations have been sent");
        finish();
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        progressBar.setVisibility(View.GONE);
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        progressBar.setVisibility(View.GONE);
        showShortToast("Sorry! Something went wrong. Please try again later.");
    }
}

/*
 * Checks a typed list of e-mail addresses against the app's users. A button tap runs findFriends,
 * which validates the text with parseEmails, checks the network, keeps the comma-joined addresses
 * in the emails field and hands them to send. The reply comes back through onAPIResponse, which
 * hides the progress bar and passes a successful result to onSent. Because send, onSent, hint and
 * buttonText can be overridden, a subclass can reuse the same form, validation and callbacks for a
 * different request.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Finds which of the e-mail addresses the user types belong to users of the app and lists them;
 * when none do, offers to invite them.
 */
public class FindFrndsFromSocialMediaActivity extends ProfileBaseActivity implements OnAPIResponseListener {

    private EditText emailsEditText;
    private ProgressBar progressBar;
    /**
     * Comma-joined addresses of the last request sent, kept so onSent can pass them on to the
     * invite screen; null until a valid request has gone out.
     */
    private String emails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_profile_find_friends);
        ((TextView) findViewById(R.id.tvFindFriendsHint)).setText(hint());
        emailsEditText = findViewById(R.id.etFindFriendsEmails);
        progressBar = findViewById(R.id.pbFindFriends);
        Button find = findViewById(R.id.btnFindFriends);
        find.setText(buttonText());
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findFriends();
            }
        });
    }

    /**
     * Text shown above the input box; InviteFrndActivity overrides this and buttonText to relabel
     * the same layout.
     */
    protected String hint() {
        return "Type your friends' e-mail addresses, separated by commas";
    }

    protected String buttonText() {
        return "Find Friends";
    }

    /**
     * Validation runs before the network check, so bad input is reported even when offline; if
     * either check fails, nothing is sent and emails keeps its old value.
     */
    private void findFriends() {
        List<String> addresses = parseEmails(emailsEditText.getText().toString());
        if (addresses == null) {
            showShortToast("Please enter valid e-mail addresses");
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            showShortToast("No Internet Access! Please check your network settings and try again.");
            return;
        }
        emails = TextUtils.join(",", addresses);
        progressBar.setVisibility(View.VISIBLE);
        send(emails);
    }

    /**
     * Sends the checked addresses, joined by commas.
     */
    protected void send(String emails) {
        new UserManager(new UserParser(), this).makeFindFRndsFRomSocialMediaCall("FIND_FRIENDS_BY_EMAIL", emails);
    }

    /**
     * The addresses in the text, or null when it holds none or one is not an e-mail address.
     */
    static List<String> parseEmails(String text) {
        List<String> addresses = new ArrayList<>();
        for (String address : text.split("[,;\\s]+")) {
            if (address.isEmpty()) {
                continue;
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                return null;
            }
            addresses.add(address);
        }
        return addresses.isEmpty() ? null : addresses;
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The bar is hidden first so it never stays visible after an error.
        progressBar.setVisibility(View.GONE);
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        onSent(appData);
    }

    /**
     * The users found: listed, or when there are none, offered an invitation.
     */
    protected void onSent(AppData appData) {
        // The success payload is cast to a list of users. An empty list sends the typed addresses
        // to InviteFrndActivity, which fills them into its form.
        @SuppressWarnings("unchecked")
        ArrayList<User> users = (ArrayList<User>) appData.getData();
        if (users.isEmpty()) {
            showLongToast("None of them use the app yet. Invite them!");
            Intent invite = new Intent(this, InviteFrndActivity.class);
            invite.putExtra("emails", emails);
            startActivity(invite);
        } else {
            Intent found = new Intent(this, FbFriendsListActivity.class);
            found.putExtra("users", users);
            startActivity(found);
        }
    }

    /**
     * Hides the bar here too, so every reply path clears it.
     */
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

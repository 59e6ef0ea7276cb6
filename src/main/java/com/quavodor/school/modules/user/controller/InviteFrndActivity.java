/*
 * Reuses the find-friends form, validation and error handling, changing only the labels, the
 * request sent and what success does. When FindFrndsFromSocialMediaActivity finds no users, it
 * opens this screen with the typed addresses.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.widget.EditText;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;

/**
 * Invites friends to the app by e-mail, on the find-friends form; the "emails" extra fills in the addresses.
 */
public class InviteFrndActivity extends FindFrndsFromSocialMediaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String emails = getIntent().getStringExtra("emails");
        // Runs after super.onCreate so the layout, and with it the input box, already exists.
        if (emails != null) {
            ((EditText) findViewById(R.id.etFindFriendsEmails)).setText(emails);
        }
    }

    @Override
    protected String hint() {
        return "Invite your friends: type their e-mail addresses, separated by commas";
    }

    @Override
    protected String buttonText() {
        return "Invite";
    }

    @Override
    protected void send(String emails) {
        new UserManager(new UserParser(), this).inviteAllFrndTk("INVITE_FRIENDS", emails);
    }

    @Override
    protected void onSent(AppData appData) {
        // Success only thanks the user and closes the screen; the response data is not read.
        showLongToast("Your invitations have been sent");
        finish();
    }
}

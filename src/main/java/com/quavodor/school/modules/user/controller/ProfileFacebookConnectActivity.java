package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.view.View;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.util.ProfileUtils;

/**
 * Connects the user with the friends he has elsewhere: find those already on the app by their
 * e-mail addresses, or invite them.
 */
public class ProfileFacebookConnectActivity extends ProfileBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_profile_facebook_connect);
        findViewById(R.id.btnConnectFindFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileUtils.launchActivity(ProfileFacebookConnectActivity.this, FindFrndsFromSocialMediaActivity.class);
            }
        });
        findViewById(R.id.btnConnectInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileUtils.launchActivity(ProfileFacebookConnectActivity.this, InviteFrndActivity.class);
            }
        });
    }
}

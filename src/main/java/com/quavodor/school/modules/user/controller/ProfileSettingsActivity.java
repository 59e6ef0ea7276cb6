/*
 * Lists settings entries and opens a screen chosen by the tapped row's position: account settings,
 * privacy settings, edit profile, or the user profile page for the Notifications row. The top bar
 * takes the user's profile theme colour from shared preferences when the screen is created, and
 * again whenever onThemeColorChange is called.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

public class ProfileSettingsActivity extends ProfileBaseActivity {

    private ListView mList;
    private SettingsListViewAdapter mAdapter;
    private int themeColor;
    /**
     * lauchActivity's switch depends on this order: index 0 is Account Settings, 1 Privacy
     * Settings, 2 Edit Profile and 3 Notifications.
     */
    private final String[] mSettingItems = { "Account Settings", "Privacy Settings", "Edit Profile", "Notifications",
            "Feedback", "Terms and Conditions", "Logout" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileUtils.removeActivityTitle(this);
        onSetContentView(R.layout.s_profile_settings);

        mList = (ListView) findViewById(R.id.listview);

        mAdapter = new SettingsListViewAdapter(this, mSettingItems);
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lauchActivity(position);
            }
        });

        setColorTheme();
    }

    /**
     * Re-reads the stored colour so an open settings screen follows a theme change.
     */
    @Override
    public void onThemeColorChange() {
        setColorTheme();
    }

    /**
     * The stored string goes through Color.parseColor, which accepts forms such as #RRGGBB and
     * throws IllegalArgumentException on text it cannot parse.
     */
    private void setColorTheme() {
        themeColor = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(ProfileSettingsActivity.this));
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.account_settings_topbar_rl);
        layout.setBackgroundColor(themeColor);

    }

    /**
     * Example: tapping "Privacy Settings" gives position 1 and starts
     * ProfilePrivacySettingsActivity, while positions 4 to 6 fall through to the empty default.
     */
    private void lauchActivity(int position) {
        Intent launchactivity;
        switch (position) {
        case 0:
            launchactivity = new Intent(ProfileSettingsActivity.this, ProfileAccountSettingsActivity.class);
            startActivity(launchactivity);
            break;
        case 1:
            launchactivity = new Intent(ProfileSettingsActivity.this, ProfilePrivacySettingsActivity.class);
            startActivity(launchactivity);
        break;
        case 2:
            launchactivity = new Intent(ProfileSettingsActivity.this, EditProfileActivity.class);
            startActivity(launchactivity);
            break;
        case 3:
            launchactivity = new Intent(ProfileSettingsActivity.this, UserProfilePageActivity.class);
            startActivity(launchactivity);
            break;
        default:
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

package com.quavodor.school.modules.user.controller;

import android.content.Context;

/**
 * One row per entry of the update-profile list, showing its name.
 */
public class ProfileUpdateSchoolListViewAdapter extends SettingsListViewAdapter {

    public ProfileUpdateSchoolListViewAdapter(Context context, String[] items) {
        super(context, items);
    }
}

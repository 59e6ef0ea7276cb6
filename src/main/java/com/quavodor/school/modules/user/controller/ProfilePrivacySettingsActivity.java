/*
 * Privacy settings screen that shows options in an ExpandableListView filled by
 * ProfilePrivacySettingsAdapter, with the default group arrow removed. The expand, collapse and
 * child-click listeners only log, and the close icon finishes the activity.
 */
package com.quavodor.school.modules.user.controller;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.util.ProfileUtils;

public class ProfilePrivacySettingsActivity extends ExpandableListActivity {

    private ExpandableListView expList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileUtils.removeActivityTitle(this);
        setContentView(R.layout.s_profile_privacy_settings);

        expList = getExpandableListView();
        expList.setAdapter(new ProfilePrivacySettingsAdapter(ProfilePrivacySettingsActivity.this));

        // Passing null removes the default expand/collapse arrow drawn beside each group.
        expList.setGroupIndicator(null);

        expList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                Log.e("onGroupExpand", "OK");
            }
        });

        expList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                Log.e("onGroupCollapse", "OK");
            }
        });

        // Setting this listener replaces the activity itself as the list's child-click handler;
        // returning false reports the click as not consumed.
        expList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                Log.e("OnChildClickListener", "OK");
                return false;
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Closes the screen by finishing the activity.
     */
    public void onCloseIconClick(View v) {
        finish();
    }

    /**
     * Runs only while the activity is the list's child-click listener; onCreate installs a
     * separate listener in its place.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
            long id) {
        return true;
    }

    @Override
    public void onGroupExpand(int groupPosition) {

    }
}

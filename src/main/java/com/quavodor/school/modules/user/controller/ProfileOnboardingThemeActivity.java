package com.quavodor.school.modules.user.controller;

import android.os.Bundle;

import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;

/**
 * Lets the user colour his profile with one of the theme colours ("isOnboarding" false when
 * opened from the profile); the colour page closes it once the colour is saved.
 */
public class ProfileOnboardingThemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ProfileUserColorFragment.newInstance("Color your profile"))
                    .commit();
        }
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("profile_theme"));
    }
}

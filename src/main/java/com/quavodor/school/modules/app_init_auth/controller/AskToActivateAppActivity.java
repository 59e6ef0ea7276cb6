/*
 * Greets the user by first name and asks for a parent's or guardian's contact details. The name is
 * empty when the profile or its first name is null. The Activate button opens the parent detail
 * screen and closes this one.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;

/**
 * Shown to a subscribed user whose account has no complete parent contact: the subscription is
 * activated on the app once a parent's or guardian's details are added.
 */
public class AskToActivateAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_to_activate_app);
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // Guards against both a null profile and a null first name, so the message never shows
        // "null".
        String name = profile != null && profile.getFirstName() != null ? profile.getFirstName() : "";
        TextView tvMessage = findViewById(R.id.tvMessage);
        tvMessage.setText("Hi " + name + ", your subscription is ready. Add the contact details of a parent or guardian"
                + " to activate it on this app.");
        findViewById(R.id.btnActivate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no extras passed, the parent detail screen runs in its onboarding mode and
                // navigates onward after saving instead of just closing.
                openActivity(AskForParentDetailActivity.class, null);
                sendGAEvents("Activate App", "Click", "Activate");
                // Finishing here means that pressing back on the parent detail screen does not
                // return to this one.
                finish();
            }
        });
        makeStatusBarDim();
        sendScreenView("Ask To Activate App Screen");
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Ask To Activate App"));
    }
}

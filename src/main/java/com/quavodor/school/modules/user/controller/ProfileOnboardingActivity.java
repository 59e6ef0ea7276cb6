/*
 * Shows the profile onboarding screen, with the top bar that ProfileBaseActivity picks for this
 * type. It offers two paths. Tapping the Facebook image opens FriendsActivity, and the underlined
 * "Fill profile manually" text opens ProfileOnboardingFlowpagerAcitvity.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.util.ProfileUtils;

public class ProfileOnboardingActivity extends ProfileBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileUtils.removeActivityTitle(this);
        onSetContentView(R.layout.s_profile_onboarding);
        // Both calls look up views, so they must run after onSetContentView has set the layout.
        setSpaanable();
        initUi();
    }

    @Override
    public void initUi() {
        ImageView imgv = (ImageView) findViewById(R.id.connect_with_facebook_imgv);
        imgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileUtils.launchActivity(ProfileOnboardingActivity.this, FriendsActivity.class);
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

    private void setSpaanable() {

        TextView tv = (TextView) findViewById(R.id.spannable_tv);
        SpannableString ss = new SpannableString("Fill profile manually");
        // The underline spans the whole text, from 0 to its length, with no span flags.
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
        tv.setText(ss, TextView.BufferType.SPANNABLE);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileUtils.launchActivity(ProfileOnboardingActivity.this, ProfileOnboardingFlowpagerAcitvity.class);

            }
        });
    }
}

/*
 * Loads a user's rewards and badges and shows them in a one-page ViewPager, and opens a detail
 * dialog for a badge on request. onCreate reads userId, userImage and themeColor from the
 * launching Intent, registers a logout receiver and starts the request. The reply arrives in
 * onAPIResponse or in one of the two error callbacks, and each of these hides the progress bar.
 * The resolved theme colour is handed to BadgeInDetailFragment. The receiver finishes the screen
 * on logout and is unregistered in onDestroy.
 */
package com.quavodor.school.modules.user.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.data.RewardsAndBadges;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import org.json.JSONException;

public class BadgesPointsRankLeaderBoardPagerAcitvity extends ProfileBaseActivity implements BadgesCallBacks, OnAPIResponseListener {

    private BroadcastReceiver broadcastReceiver;
    /**
     * Guards unregisterReceivers so the receiver is unregistered at most once.
     */
    private boolean bReceiversRegistered = false;
    private ProgressBar badges_progressBar;

    /**
     * getItem builds a fragment only for page 0, so a larger count would make getItem return null
     * for the extra pages.
     */
    private static final int NUMBER_OF_PAGES = 1;
    private BadgesPointsRankLeaderBoardFragmentPagerAdapter mMyFragmentPagerAdapter;
    private ViewPager mViewPager;

    private String userId;
    private String userImage;
    private int themeColor = 0;

    private static class BadgesPointsRankLeaderBoardFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Passed to the badges fragment when the pager first asks for page 0.
         */
        RewardsAndBadges rewardsAndBadges;

        public BadgesPointsRankLeaderBoardFragmentPagerAdapter(FragmentManager fm, RewardsAndBadges rewardsAndBadges) {
            super(fm);
            this.rewardsAndBadges = rewardsAndBadges;
        }

        @Override
        public int getCount() {
            return NUMBER_OF_PAGES;
        }

        @Override
        public Fragment getItem(int page) {
            Fragment fragment = null;
            switch (page) {
                case 0:
                    fragment = ProfileUserBadgesFragment.newInstance(rewardsAndBadges);
                    break;
            }
            return fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ProfileUtils.removeActivityTitle(this);

        super.onCreate(savedInstanceState);

        // The Intent must carry extras. getInt returns 0 when userId is missing, so the request
        // would then go out for user "0".
        Bundle bundle = getIntent().getExtras();
        userId = String.valueOf(bundle.getInt("userId"));
        userImage = bundle.getString("userImage");

        // The timestamp makes the image URL differ on each launch. For example, pic.jpg becomes
        // pic.jpg?123.
        if (userImage != null) {
            userImage += "?" + System.currentTimeMillis();
        }

        // This is 0 when absent, and setColorTheme then replaces it with the saved profile colour.
        themeColor = bundle.getInt("themeColor");

        onSetContentView(R.layout.s_profile_badges_points_rank_leaderboard);

        badges_progressBar = (ProgressBar) findViewById(R.id.badges_progressBar);

        mViewPager = (ViewPager) findViewById(R.id.pager);

        // The receiver is registered before the request, so a logout while loading still finishes
        // the screen.
        registerReceivers();

        getBadgesDeatils();

        setColorTheme();

        setupToolbar();
    }

    /*
        setup custom toolbar
     */
    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Badges");
        }
    }

    /*
       handle toolbar option item click event
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager
                .getInstance().getPageViewTrackingInstance("badges"));
    }

    @Override
    public void onThemeColorChange() {
        setColorTheme();
    }

    /**
     * Only a colour of 0 is resolved. Once themeColor is non-zero, a later onThemeColorChange
     * leaves it unchanged.
     */
    private void setColorTheme() {
        if (themeColor == 0) {
            themeColor = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(this));
        }
    }

    @Override
    public void openBadgeDetail(int badgeIndex) {
        // Any dialog already shown under the tag is removed in this transaction. show() commits
        // its own transaction to add the new dialog, and ft.commit() then commits the removal.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FragmentManager fm = getSupportFragmentManager();

        Fragment prev = fm.findFragmentByTag("DETAILED_BADGES_FRAG");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        DialogFragment newFragment = BadgeInDetailFragment.newInstance(badgeIndex, themeColor);
        newFragment.show(fm, "DETAILED_BADGES_FRAG");
        ft.commit();

    }

    /**
     * When offline no request is sent, so no callback will arrive; the progress bar is hidden here
     * instead.
     */
    private void getBadgesDeatils() {
        if (NetworkUtils.isConnected(this)) {
            UserManager userManager = new UserManager(new UserParser(), this);
            userManager.getRewardsAndBadges("REWARD_AND_BADAGES", userId);
        } else {
            ProfileUtils.showToast(this, "No Internet Access! Please check your network settings and try again.");
            badges_progressBar.setVisibility(View.GONE);
        }
    }

    public void onClickCompareWithFrnds(View view) {
        ProfileUtils.launchActivity(this, ProfileRankPointsComparisionWithSelectedUserActivity.class);
    }

    @Override
    public void onAPIResponse(AppData data, String responseTag) {
        // Null data or a failed result hides the spinner and shows a toast before the tag is
        // checked.
        if (data == null || !data.isSucceeded()) {
            badges_progressBar.setVisibility(View.GONE);
            ProfileUtils.showToast(this, "Unable to load badges. Please try again.");
            return;
        }
        switch (responseTag) {
            case "REWARD_AND_BADAGES":
            // The reply is cast to RewardsAndBadges, so the parser must return that type for this
            // tag.
            mMyFragmentPagerAdapter = new BadgesPointsRankLeaderBoardFragmentPagerAdapter(getSupportFragmentManager(), (RewardsAndBadges) data);
            mViewPager.setAdapter(mMyFragmentPagerAdapter);

            badges_progressBar.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    public void onInternalServerError(String message, String responseTag) {
        badges_progressBar.setVisibility(View.GONE);
        ProfileUtils.showToast(this, message);
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String responseTag) {
        badges_progressBar.setVisibility(View.GONE);
        ProfileUtils.showToast(this, jsonException.toString());
    }

    private void unregisterReceivers() {
        // The reference is cleared after unregistering, so a second call does nothing.
        if (bReceiversRegistered == true && broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            bReceiversRegistered = false;
            broadcastReceiver = null;
        }
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();

        bReceiversRegistered = true;

        // Any broadcast with this action finishes the activity.
        intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
        System.gc();
    }
}

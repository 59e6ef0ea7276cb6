/*
 * Shows the signed-in user's rank, points and badge count beside another user's. The other user's
 * id comes from the "userId" extra, or from the friend picker started for a result when the extra
 * is 0 or absent. Either way, load requests that user's profile, and onAPIResponse builds two
 * label arrays and hands them to the rank and points fragments. The signed-in user's own figures
 * come from the profile already held by QuavodorApplication.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.utils.NetworkUtils;

import org.json.JSONException;

/**
 * The user's rank, points and badges next to those of the friend in the "userId" extra. Without
 * one, the friend is picked first.
 */
public class ProfileRankPointsComparisionWithSelectedUserActivity extends ProfileBaseActivity implements OnAPIResponseListener {

    private static final int REQUEST_PICK_FRIEND = 1;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_profile_rank_points_comparison);
        progressBar = findViewById(R.id.pbComparison);
        int userId = getIntent().getIntExtra("userId", 0);
        if (userId != 0) {
            load(userId);
        } else if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, ProfileComparePerformanceListingScreenActivity.class), REQUEST_PICK_FRIEND);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_FRIEND) {
            if (resultCode == RESULT_OK && data != null) {
                load(data.getIntExtra("userId", 0));
            } else {
                finish();
            }
        }
    }

    private void load(int userId) {
        if (!NetworkUtils.isConnected(this)) {
            progressBar.setVisibility(View.GONE);
            showShortToast("No Internet Access! Please check your network settings and try again.");
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The id is sent as a string. The reply arrives in one of the three listener methods, and
        // each of them hides the spinner.
        new UserManager(new UserParser(), this).getUserProfileData("GET_OTHER_USER_PROFILE_DATA", String.valueOf(userId));
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        progressBar.setVisibility(View.GONE);
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        // A successful reply here is expected to be a NewProfileData; the cast throws otherwise.
        NewProfileData other = (NewProfileData) appData;
        NewProfileData me = QuavodorApplication.getInstance().getNewProfileData();
        String name = other.getFullName();
        ((TextView) findViewById(R.id.tvComparisonHeading)).setText("You and " + name);
        // Example: with own rank 3 and the other user's rank 5, the lines read "You: #3" and
        // "<name>: #5"; points read like "120 vs 95 points".
        String[] ranks = {"You: #" + me.getRank(), name + ": #" + other.getRank()};
        String[] points = {me.getPoints() + " vs " + other.getPoints() + " points",
                me.getBadgeCount() + " vs " + other.getBadgeCount() + " badges"};
        // commitAllowingStateLoss is used because the reply may come after the activity has saved
        // its state, when a plain commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flRankContainer, ProfileUserRankFragment.newInstance(ranks))
                .replace(R.id.flPointsContainer, ProfileUserPointsFragment.newInstance(points))
                .commitAllowingStateLoss();
    }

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

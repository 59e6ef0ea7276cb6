/*
 * Provides the shared base for the profile screens, handling the title, the status bar colour, a
 * broadcast receiver and the global logout listener. In onCreate it registers a receiver for the
 * theme-change and logout actions and puts itself in the static HttpUtils.logoutListener. onResume
 * puts it back there, and onDestroy clears it and unregisters the receiver. Subclasses call
 * onSetContentView, which sets their layout and then inflates a top bar picked by their runtime
 * type into the layout's top_bar_view. The receiver routes each broadcast to onThemeColorChange
 * and, for the logout action, also finishes the screen.
 */
package com.quavodor.school.modules.user.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.HttpUtils;
import com.quavodor.school.utils.LogoutListener;

public class ProfileBaseActivity extends BaseActivity implements LogoutListener {

    /**
     * Request code passed to startActivityForResult when FriendsActivity is opened from the friend
     * request icon.
     */
    public static final int REQUEST_CODE_FRIENDS_COUNT = 3;

    /**
     * Extra key under which the value "friend_request" is sent to FriendsActivity.
     */
    public static final String FRIEND_REQ_KEY = "friend_req";

    /**
     * Kept so that onDestroy can unregister the same receiver that onCreate registered.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ProfileUtils.removeActivityTitle(this);
        super.onCreate(savedInstanceState);
        broadcastReceiver = RegisterReciever(this);
        // The field is static, so only the screen that most recently ran onCreate or onResume
        // receives logout callbacks.
        HttpUtils.logoutListener = this;
        setColorForStatusBar(getResources().getColor(R.color.color_primary_dark));
    }

    /**
     * Builds a receiver for both actions and registers it on the given context. The caller keeps
     * the return value so it can unregister it later.
     */
    private BroadcastReceiver RegisterReciever(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Change Theme Color");
        intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The theme callback runs for both actions, logout included, before the logout
                // check. Any context that is not one of the listed types is cast to
                // ProfileBaseActivity.
                if (context instanceof CountryDialogActivity)
                    ((CountryDialogActivity) context).onThemeColorChange();
                else if (context instanceof StatesDialogActivity)
                    ((StatesDialogActivity) context).onThemeColorChange();
                else if (context instanceof CitiesDialogActivity)
                    ((CitiesDialogActivity) context).onThemeColorChange();

                else if (context instanceof OtherUserProfileTabActivity)
                    ((OtherUserProfileTabActivity) context).onThemeColorChange();
                else if (context instanceof BadgesPointsRankLeaderBoardPagerAcitvity)
                    ((BadgesPointsRankLeaderBoardPagerAcitvity) context).onThemeColorChange();
                else
                    ((ProfileBaseActivity) context).onThemeColorChange();

                // for logout action, close this screen
                if (intent.getAction().equals("com.meritnaton.ACTION_LOGOUT")) {
                    // Only the logout action closes the screen. A theme change leaves it open.
                    MLog.e("DEBUG123-", "logout from base activity");
                    finish();
                }
            }
        };

        context.registerReceiver(broadcastReceiver, intentFilter);

        return broadcastReceiver;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taking the listener again on resume means that after returning from another screen, the
        // screen now in front is the one that receives logout.
        HttpUtils.logoutListener = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if this screen holds it. Any screen resumed later sets it again in onResume.
        if (HttpUtils.logoutListener == this)
            HttpUtils.logoutListener = null;
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
    }

    /**
     * Use this instead of setContentView, or no top bar is added. The layout must contain a
     * LinearLayout with id top_bar_view, which addTopBarViewToActivity casts and fills.
     */
    public void onSetContentView(int resourceID) {
        setContentView(resourceID);
        setUpActionBar();
    }

    /**
     * The checks run in order and the first match wins, so a subclass of a listed type gets the
     * first branch it matches. A type with no branch, such as ProfileManualFBFlowActivity, gets no
     * top bar.
     */
    public void setUpActionBar() {

        if (this instanceof ProfileSettingsActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.profile_settings_screen_top_bar_view, null));
        } else if (this instanceof ProfileAccountSettingsActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.profile_account_settings_screen_top_bar_view, null));
        } else if (this instanceof EditProfileActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.profile_edit_screen_top_bar_view, null));
        } else if (this instanceof UserProfilePageActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.user_profile_page_screen_top_bar_view, null));
        } else if (this instanceof OtherUserProfilePageActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.other_user_profile_page_screen_top_bar_view, null));
        } else if (this instanceof FriendsActivity || this instanceof ProfileUserfrndsListingActivity || this instanceof OtherUserFriendsActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.profile_frnd_req_notification_topbar_view, null));
        } else if (this instanceof InviteFrndActivity || this instanceof ProfileFacebookConnectActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.profile_invite_frnd_topbar_view, null));
        } else if (this instanceof AddYourSchoolActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.add_your_school_header_view, null));
        } else if (this instanceof AddSchoolActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.e_addschool_toolbar, null));
        } else if (this instanceof ProfileComparePerformanceListingScreenActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.profile_compare_performance_list_screen_top_bar_view, null));
        } else if (this instanceof ProfileRankPointsComparisionWithSelectedUserActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.profile_rank_ponits_topbar_view, null));
        } else if (this instanceof ProfileOnboardingActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.profile_onboarding__topbar_view, null));
        } else if (this instanceof ProfileOnboardingFlowpagerAcitvity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.profile_perfect_pager_topbar_view, null));
        } else if (this instanceof UpdateUserProfileActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.profile_update_topbar_view, null));
        } else if (this instanceof FbFriendsListActivity) {
            // Reuses the invite-friends bar, but fills its profile_pic image before the bar is
            // attached.
            View view = getLayoutInflater().inflate(R.layout.profile_invite_frnd_topbar_view, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.profile_pic);
            ProfileUtils.setProfilePic(imageView);
            addTopBarViewToActivity(view);
        } else if (this instanceof UpdateUserAddressActivity) {
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.update_your_address_header_view, null));
        } else if (this instanceof BadgesPointsRankLeaderBoardPagerAcitvity) {
            // no top bar for the leaderboard
        } else if (this instanceof ProfileThemeSelectionActivity)
            addTopBarViewToActivity(getLayoutInflater().inflate(R.layout.profile_color_topbar_view, null));

    }

    /**
     * Adds the bar and then replaces its layout params, so that it fills the top_bar_view
     * container in both directions.
     */
    private void addTopBarViewToActivity(View view) {
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.top_bar_view);
        viewGroup.addView(view);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void onCloseIconClick(View view) {
        finish();
    }

    public void onClickBackIcon(View view) {
        finish();
    }

    /**
     * Only the skip view acts, and only on these two screen types. Any other view or screen does
     * nothing.
     */
    public void onTilteItemClick(View v) {
        if (v.getId() == R.id.title_skip_tv && this instanceof ProfilePerfectPagerActivity) {
            ProfileUtils.launchActivity(this, UserProfilePageActivity.class);
        }
        if (v.getId() == R.id.title_skip_tv && this instanceof ProfileManualFBFlowActivity) {
            ProfileUtils.launchActivity(this, ProfilePerfectPagerActivity.class);
        }
    }

    /*on friend request notification click*/
    public void onFrndReqstNotifictionClick(View v) {

        // showFriends false and the friend_req extra ask FriendsActivity for the request list. The
        // result comes back under REQUEST_CODE_FRIENDS_COUNT (3).
        Intent intent = new Intent(this, FriendsActivity.class);
        intent.putExtra("showFriends", false);
        intent.putExtra(FRIEND_REQ_KEY, "friend_request");
        startActivityForResult(intent, REQUEST_CODE_FRIENDS_COUNT);
    }

    /*on notification click*/
    public void onNotifictionClick(View v) {
        Toast.makeText(this, "Notification", Toast.LENGTH_SHORT).show();
    }

    /**
     * No-op here. Subclasses that need to react to HttpUtils logout callbacks override it.
     */
    @Override
    public void logout() {

    }

    @Override
    public void sendInternalPageView() {

    }

    /**
     * Hook called by the receiver on every broadcast. It does nothing unless a subclass overrides
     * it.
     */
    public void onThemeColorChange() {

    }


}

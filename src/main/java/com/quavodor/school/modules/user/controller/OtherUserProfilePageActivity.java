/*
 * Shows another user's profile page and lets the logged-in user send, cancel, accept or reject a
 * friend request, or unfriend. onCreate reads either a serialized User under "key" or an int
 * "userId" and starts the requests. Every reply comes back through onAPIResponse, keyed by its
 * request-type string. The profile reply fills the header and starts two chains: GET_FRIENDS, then
 * mutual friend ids, then bulk user details, which ends by loading the About fragment hidden; and
 * the user's activities, which fill the activity list. The relation status decides which friend
 * buttons show, and button clicks update the views at once while the server's answer is only
 * toasted.
 */
package com.quavodor.school.modules.user.controller;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.user.model.data.Feed;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.widget.AutoFontFitTextView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the callback for every UserManager and FriendsManager it creates, so all network
 * results arrive in onAPIResponse. It is also the text-size listener for AutoFontFitTextView: it
 * registers in onResume and clears in onPause.
 */
@SuppressWarnings("ResourceType")
public class OtherUserProfilePageActivity extends ProfileBaseActivity implements OnAPIResponseListener,AutoFontFitTextView.textSizeChangeListener {

    /**
     * Variables.
     */
    public static final String TAG = OtherUserProfilePageActivity.class.getSimpleName();
    /**
     * Assigned only in setProfileDataFromApi, so it stays null until GET_OTHER_USER_PROFILE_DATA
     * succeeds. getMutualFriendsIds, loadFragment and the badge and friend click handlers read it
     * after that point.
     */
    private NewProfileData profileToShow;
    private Feed myActivitiesFeedInstance;
    ProfileActivitiesAdapter myActivitiesAdapter;
    ProfileActivitiesAdapter frndsActivitiesAdapter;
    /**
     * Taken from User.getIsFriend when the page is opened with a User, and false otherwise.
     * onCreate uses it to hide the three-dot unfriend menu unless the two users are already
     * friends.
     */
    private boolean isLoggedInUsersFriend = false;
    private String curricullum;
    private String gradeName;

    private String firstName;
    private ViewPager mPager;
    private PageIndicatorFragmentAdapter mAdapter;
    private String schoolName;
    private String userImage;
    private String schoolAddress;
    private String requestStatus;
    private EditText user_profile_page_badges_label_edtv;
    private Button loadMoreFrnds;
    /**
     * Set in parseMutualFriendsIds before the bulk details request is sent. parseUsersDetails
     * walks the same array to look up each id's entry in the bulk reply, so the order of those two
     * steps matters.
     */
    private JSONArray mutualFriendIds;

    /**
     * Instance variables.
     */
    int id;
    private LinearLayout user_profile_page_ll;
    private LinearLayout user_profile_page_ll1;
    private LinearLayout userprofile_page_topbar_3dots_ll;
    private LinearLayout userprofile_page_topbar_parent_ll;
    private LinearLayout profile_page_user_scrollview_child_container_ll;
    private TextView mUserName_tv;
    private TextView mUserClass_tv;
    /**
     * Holds the color parsed in setAnimation and is 0 until the first theme animation runs. It is
     * passed to the friends, badges and About screens and used to color the selected tab label and
     * its underline.
     */
    private int themeColor;
    private TextView frndReqCounter_tv;
    private View user_profile_page_msgs_separator_v;
    private View user_profile_page_frnds_acivity_seperator_v;
    private TextView frndsAcivities_tv;

    private View vertical_separator_2;
    private View vertical_separator_1;
    private TextView info_tv;
    private TextView mUseFrndsAcivity_tv;
    private ListView mFrndActivitiesListView;
    private ListView mMyActivitiesListView;
    private ProgressBar mFeedProgressBarLoadMore;
    private CirclePageIndicator mRankSchoolIndicator;
    private ImageView mUserProfilePicImgv;
    private LinearLayout mAddFrnd_ll;
    private ImageView mRightMark_imgv;
    private ImageView mCrossMark_imgv;
    private AutoFontFitTextView mUserFrndsCountrtv;
    private TextView school_name_tv;
    private TextView school_address_tv;
    private TextView user_profile_page_frnds_label_tv;
    private AutoFontFitTextView mUserBadgesCountr_edtv;
    private AutoFontFitTextView mUserMeritPointsCountr_edtv;
    private EditText user_profile_page_points_label_edtv;

    private Bundle savedInstanceState;
    /**
     * Id of the user being viewed, taken from the User extra or the "userId" extra. Comparing it
     * with ProfileUtils.getUserId() detects the logged-in user's own profile, where the friend
     * buttons and menu stay hidden.
     */
    private int userId;
    private String grade;
    private User fr;
    private LinearLayout llAboutFragment;
    private boolean isFragmentLoaded = false;
    private LinearLayout fragment_container_ll;
    private TextView notificationCounter_tv;

    private Button btnAddFriend;
    private Button btnCancelRequest;
    private Button btnAcceptRequest;
    private Button btnRejectRequest;
    private LinearLayout btnFriend;

    private View points_ll_separator_vv;
    private ProfileDialogBuilder profileDialogBuilder;
    /**
     * These field initializers run when the activity is constructed, before onCreate, and read the
     * logged-in user's board and grade from the application. onActivityResult later overwrites one
     * of them and shows both in the class line.
     */
    private String GradeName = QuavodorApplication.getInstance().getNewProfileData().getGradeName();
    private String BoardName = QuavodorApplication.getInstance().getNewProfileData().getBoardName();
    private ProgressBar progressBar = null;
    private String default_color_theme = "#00AE78";
    /**
     * Maps keyed by uid: friendsProfileMap is filled from the GET_FRIENDS reply and
     * friendsMutualProfileMap from the bulk details reply, each mapping to the picture URL.
     */
    public List<String> friends_image_links = new ArrayList<String>();
    public HashMap<Integer,String> friendsProfileMap = new HashMap<Integer, String>();
    public HashMap<Integer,String> friendsMutualProfileMap = new HashMap<Integer, String>();
    /**
     * Set from the profile reply. While it is still 0, OnClickFrnds shows the "does not have any
     * friend" toast instead of opening the friends list.
     */
    private int frndsCount;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeUi, because every findViewById there would
        // otherwise return null.
        onSetContentView(R.layout.s_other_user_profile_page);
        // Views are looked up before anything else, because setProfileData and
        // handleRequestStatusBtn below write to the name view and the friend buttons.
        initializeUi();
        this.savedInstanceState = savedInstanceState;
        fr = (User) getIntent().getSerializableExtra("key");
        isLoggedInUsersFriend = false;
        // With a User extra, the name, board and picture are shown at once from it. The full
        // profile is still fetched below and overwrites these fields when it arrives.
        if (fr != null) {
            userId = fr.getId();
            isLoggedInUsersFriend = fr.getIsFriend();
            curricullum = fr.getBoard();
            grade = fr.getGrade();
            firstName = fr.getName();
            userImage = fr.getImage();
            setProfileData(fr);
        } else {
            // Without a User extra, the id must come from the "userId" int extra; Bundle.getInt
            // yields 0 if the key is missing.
            Bundle extras = getIntent().getExtras();
            userId = extras.getInt("userId");
        }

        String parentActivity = getIntent().getStringExtra("parent");
        // When opened from FriendsActivity, the button state comes from the static
        // FriendsAdapter.statusRequest. Otherwise it is asked from the server, and the
        // GET_OTHER_USER_RELATION reply sets the buttons in onAPIResponse.
        if(parentActivity!=null && parentActivity.equals("FriendsActivity")){
            handleRequestStatusBtn(FriendsAdapter.statusRequest);
        }
        else{
            new UserManager(new UserParser(),this).getUserRelation("GET_OTHER_USER_RELATION", ProfileUtils.getUserId(), String.valueOf(userId));
        }
        getOtherUserProfileData(userId);
        // The three-dot menu only offers unfriend, so it is hidden unless the viewed user is a
        // friend and is not the logged-in user.
        if(!isLoggedInUsersFriend || userId == Integer.parseInt(ProfileUtils.getUserId())) {
            userprofile_page_topbar_3dots_ll.setVisibility(View.GONE);
        }
        progressBar = (ProgressBar)findViewById(R.id.s_other_profile_progressBar);
        fragment_container_ll = (LinearLayout)findViewById(R.id.fragment_container);
        // Keeps the two tab labels unclickable until hideProgressBar runs, which happens when the
        // activity list arrives, when the mutual-friends chain ends, or in loadFragment.
        showProgressBar();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with UnregisterGA in onStop, so analytics stay registered
        // only while the activity is visible.
        AnalyticsHelper.registerGA(this, "Test_Consumption");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsHelper.UnregisterGA(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener setter is static, so it is cleared first and then set to this instance.
        // onPause clears it again, so a paused page gets no size callbacks while another screen is
        // in front.
        AutoFontFitTextView.setTextSizeChangeListener(null);
        AutoFontFitTextView.setTextSizeChangeListener(this);
        // Sent on every resume, so returning from a child screen logs another page view.
        trackOtherUserProfileScreen();
    }

    private void trackOtherUserProfileScreen() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance(
                "other_people_profile"));
    }

    /**
     * Executes when app moves out of focus.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AutoFontFitTextView.setTextSizeChangeListener(null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /********************************************************************************************************
     ************************************* Private helper methods*****************************************
     * ******************************************************************************************************
     */
    private void handleRequestStatusBtn(String requestStatus) {
        // Does nothing on the user's own profile or when the status is null, for example a
        // relation code outside 0 to 3. It only makes buttons visible and never hides one, so it
        // relies on the layout starting with all four buttons and the friend view hidden.
        if(userId != Integer.parseInt(ProfileUtils.getUserId())) {
            if (requestStatus != null) {
                // Status strings and what they show: "accept_frnd" shows accept and reject,
                // "add_frnd" shows add, "friends" shows the friend view and the unfriend menu, and
                // "request_sent" shows cancel.
                if (requestStatus.equalsIgnoreCase("accept_frnd")) {
                    btnAcceptRequest.setVisibility(View.VISIBLE);
                    btnRejectRequest.setVisibility(View.VISIBLE);
                    userprofile_page_topbar_3dots_ll.setVisibility(View.GONE);
                } else if (requestStatus.equalsIgnoreCase("add_frnd")) {
                    btnAddFriend.setVisibility(View.VISIBLE);
                    userprofile_page_topbar_3dots_ll.setVisibility(View.GONE);
                } else if (requestStatus.equalsIgnoreCase("friends")) {
                    btnFriend.setVisibility(View.VISIBLE);
                    userprofile_page_topbar_3dots_ll.setVisibility(View.VISIBLE);
                } else if (requestStatus.equalsIgnoreCase("request_sent")) {
                    btnCancelRequest.setVisibility(View.VISIBLE);
                    userprofile_page_topbar_3dots_ll.setVisibility(View.GONE);
                }
                // All four click listeners are attached whatever the status, because a click can
                // lead to another button. Each click sends its request and switches the buttons
                // right away, without waiting for the server. The reply is only reported as a
                // toast through handleFriendRequests.
                btnAcceptRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new FriendsManager(new FriendsParser(), OtherUserProfilePageActivity.this).
                                acceptFriendRequests("ACCEPT_FRIEND_REQUEST", Integer.parseInt(ProfileUtils.getUserId()), userId);
                        // After an accept, the friend view shows but the three-dot unfriend menu
                        // stays hidden until the page is opened again.
                        btnAcceptRequest.setVisibility(View.GONE);
                        btnRejectRequest.setVisibility(View.GONE);
                        btnFriend.setVisibility(View.VISIBLE);
                    }
                });
                btnRejectRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new FriendsManager(new FriendsParser(), OtherUserProfilePageActivity.this).
                                rejectFriendRequests("REJECT_FRIEND_REQUEST", Integer.parseInt(ProfileUtils.getUserId()), userId);
                        btnAcceptRequest.setVisibility(View.GONE);
                        btnRejectRequest.setVisibility(View.GONE);
                        btnAddFriend.setVisibility(View.VISIBLE);
                    }
                });
                btnAddFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add and cancel clicks also log a GA event under the other-profile
                        // action before sending the request.
                        GAAnalytics analytics = new GAAnalytics();
                        GAEvent event = new GAEvent(GAConstants.PP_CATEGORY, GAConstants.PP_ACTION_OTHER_PROFILE,
                                GAConstants.PP_LABEL_OTHER_PROFILE_ADD_FRIEND);
                        AnalyticsHelper.trackGAEvent(analytics, event, OtherUserProfilePageActivity.this);
                        new FriendsManager(new FriendsParser(), OtherUserProfilePageActivity.this).
                                sendFriendRequests("SEND_FRIEND_REQUEST", Integer.parseInt(ProfileUtils.getUserId()), userId);
                        btnAddFriend.setVisibility(View.GONE);
                        btnCancelRequest.setVisibility(View.VISIBLE);
                    }
                });
                btnCancelRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GAAnalytics analytics = new GAAnalytics();
                        GAEvent event = new GAEvent(GAConstants.PP_CATEGORY, GAConstants.PP_ACTION_OTHER_PROFILE,
                                GAConstants.PP_LABEL_OTHER_PROFILE_CANCEL_REQUEST);
                        AnalyticsHelper.trackGAEvent(analytics, event, OtherUserProfilePageActivity.this);

                        new FriendsManager(new FriendsParser(), OtherUserProfilePageActivity.this).
                                cancelFriendRequests("CANCEL_FRIEND_REQUEST", Integer.parseInt(ProfileUtils.getUserId()), userId);
                        btnCancelRequest.setVisibility(View.GONE);
                        btnAddFriend.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are ignored. requestCode 1 carries a new grade name under
        // "askanswer_chapter_intent", and any other code carries a board name under
        // "SelectedBoardName".
        if (data == null)
            return;
        if (requestCode == 1) {
            GradeName = data.getExtras().getString("askanswer_chapter_intent");
        }
        else
            BoardName = data.getExtras().getString("SelectedBoardName");

        // The class line is rewritten as "board-grade" for every result that has data, even one
        // that is not RESULT_OK.
        mUserClass_tv.setText(BoardName + "-" + GradeName);
        System.out.println("profileDialogBuilder" + profileDialogBuilder);
        // The data is forwarded to the profile dialog only on success and only if a dialog builder
        // was set.
        if (resultCode == RESULT_OK && profileDialogBuilder != null)
            profileDialogBuilder.getData(data, requestCode);

    }

    private void showProgress() {
        // Only shows a long "no internet" toast when the device is offline; it shows no progress
        // view.
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this,
                    "No Internet Access! Please check your network settings and try again.",
                    Toast.LENGTH_LONG).show();
        }
    }

    private String getNameString() {
        StringBuilder sb = new StringBuilder();
        // Returns firstName, or "" when it is null, empty, or the literal text "null" in any case.
        if (null != firstName && firstName.length() != 0 && !firstName.toLowerCase().equals("null")) {
            sb.append("" + firstName);
        }
        return sb.toString();
    }

    @SuppressLint("InlinedApi")
    private void addParentDetails() {

        // Clicking the update-profile field opens UpdateUserProfileActivity, passing the
        // school-update layout id to ProfileUtils.launchActivity.
        EditText update_edtv = (EditText) findViewById(R.id.user_profile_update_profile_edtv);

        id = R.layout.profile_page_parent_detail_card_view;

        update_edtv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProfileUtils.launchActivity(OtherUserProfilePageActivity.this, UpdateUserProfileActivity.class, R.layout.profile_update_school_view);
            }

        });

    }

    /**
     * Initialise various view components
     */
    private void initializeUi() {
        // Looks up every view the page writes to later. The counters, labels and separators first
        // get ProfileUtils.profile_theme_color, and setAnimation replaces those colors once the
        // profile arrives.
        points_ll_separator_vv =  findViewById(R.id.points_ll_separator_vv);

        mUseFrndsAcivity_tv = (TextView) findViewById(R.id.user_profile_page_frnds_acivity_tv);
        info_tv = (TextView) findViewById(R.id.user_profile_page_my_acivity_tv);
        mAddFrnd_ll = (LinearLayout) findViewById(R.id.profile_add_frnd_ll);
        mRightMark_imgv = (ImageView) findViewById(R.id.right_mark_imgv);
        mCrossMark_imgv = (ImageView) findViewById(R.id.cross_mark_imgv);
        school_name_tv = (TextView) findViewById(R.id.school_name_tv);
        school_address_tv = (TextView) findViewById(R.id.school_address_tv);
        school_name_tv.setTextColor(getResources().getColor(ProfileUtils.profile_theme_color));
        school_address_tv.setTextColor(getResources().getColor(R.color.black));

        mFrndActivitiesListView = (ListView) findViewById(R.id.frnd_activity_feed_listvv);
        mMyActivitiesListView = (ListView) findViewById(R.id.my_activity_feed_listvv);
        mFeedProgressBarLoadMore = (ProgressBar) findViewById(R.id.profile_feed_progressBarLoadMore);
        mUserProfilePicImgv = (ImageView) findViewById(R.id.user_profile_pic_imgv);
        profile_page_user_scrollview_child_container_ll = (LinearLayout) findViewById(R.id.profile_page_user_scrollview_child_container_ll);
        user_profile_page_ll = (LinearLayout) findViewById(R.id.profile_usr_name_pic_parent_ll);
        user_profile_page_ll1 = (LinearLayout) findViewById(R.id.user_profile_page_ll);
        userprofile_page_topbar_3dots_ll = (LinearLayout) findViewById(R.id.userprofile_page_topbar_3dots_ll);
        userprofile_page_topbar_parent_ll = (LinearLayout) findViewById(R.id.userprofile_page_topbar_parent_ll);
        LinearLayout imgsvx = (LinearLayout) findViewById(R.id.imgsvx);
        RelativeLayout imgswqsd = (RelativeLayout) findViewById(R.id.imgswqsd);
        RelativeLayout imgswqsd1 = (RelativeLayout) findViewById(R.id.imgswqsd1);
        LinearLayout imgsvx1 = (LinearLayout) findViewById(R.id.imgsvx1);
        LinearLayout topbar_noification_no_ll = ((LinearLayout) findViewById(R.id.userprofile_page_topbar_notification_no_lll));

        LinearLayout topbar_freq_counter_ll = ((LinearLayout) findViewById(R.id.userprofile_page_tfrnd_req_counter_ll));
        mUserFrndsCountrtv = (AutoFontFitTextView) findViewById(R.id.user_profile_page_frnds_countr_edtv);
        mUserFrndsCountrtv.setTextColor(getResources().getColor(ProfileUtils.profile_theme_color));
        user_profile_page_frnds_label_tv = (TextView) findViewById(R.id.user_profile_page_frnds_label_edtv);
        mUserBadgesCountr_edtv = (AutoFontFitTextView) findViewById(R.id.user_profile_page_badges_countr_edtv);
        mUserBadgesCountr_edtv.setTextColor(getResources().getColor(ProfileUtils.profile_theme_color));
        user_profile_page_badges_label_edtv = (EditText) findViewById(R.id.user_profile_page_badges_label_edtv);

        mUserMeritPointsCountr_edtv = (AutoFontFitTextView) findViewById(R.id.user_profile_page_merit_points_countr_edtv);
        mUserMeritPointsCountr_edtv.setTextColor(getResources().getColor(ProfileUtils.profile_theme_color));
        user_profile_page_points_label_edtv = (EditText) findViewById(R.id.user_profile_page_points_label_edtv);
        user_profile_page_points_label_edtv.setTextColor(getResources().getColor(ProfileUtils.profile_theme_color));
        user_profile_page_frnds_acivity_seperator_v = findViewById(R.id.user_profile_page_frnds_acivity_seperator_v);

        View user_profile_page_myacivity_seperator_v = findViewById(R.id.user_profile_page_myacivity_seperator_v);
        user_profile_page_myacivity_seperator_v.setBackgroundColor(getResources().getColor(ProfileUtils.profile_theme_color));

        user_profile_page_msgs_separator_v = findViewById(R.id.user_profile_page_msgs_separator_v);
        user_profile_page_msgs_separator_v.setBackgroundColor(getResources().getColor(ProfileUtils.profile_theme_color));

        vertical_separator_1 = findViewById(R.id.vertical_separator_1);

        vertical_separator_2 = findViewById(R.id.vertical_separator_2);

        frndsAcivities_tv = (TextView) findViewById(R.id.user_profile_page_frnds_acivity_tv);


        frndReqCounter_tv = (TextView) findViewById(R.id.userprofile_page_tfrnd_req_counter_tv);

        notificationCounter_tv = (TextView) findViewById(R.id.userprofile_page_noification_counter_tv);


        mUserName_tv = (TextView) findViewById(R.id.profile_page_user_name_tv);
        mUserClass_tv = (TextView) findViewById(R.id.profile_page_user_class_tv);

        btnAddFriend = (Button)findViewById(R.id.btnAddFriend);
        btnCancelRequest = (Button)findViewById(R.id.btnCancelRequest);
        btnAcceptRequest = (Button)findViewById(R.id.btnAcceptRequest);
        btnRejectRequest = (Button)findViewById(R.id.btnRejectRequest);
        btnFriend = (LinearLayout)findViewById(R.id.btnFriend);

        // llAboutFragment and fragment_container_ll, set in onCreate, both point to the same
        // R.id.fragment_container view. The first is used as the fragment host and the second to
        // show or hide it.
        llAboutFragment = (LinearLayout)findViewById(R.id.fragment_container);

    }

    private void setColorTheme(final String colorString) {
        // The theme change is always animated; no other path sets themeColor.
        setAnimation(colorString);
    }

    private void setAnimation(String colorString) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. Here the
        // string is always the fixed default set in setProfileDataFromApi.
        themeColor = Color.parseColor(colorString);
        Integer colorFrom = userprofile_page_topbar_parent_ll.getSolidColor();
        Integer colorTo = themeColor;
        // ArgbEvaluator blends each ARGB channel separately, from the top bar's getSolidColor
        // value to the theme color over 400 ms. Every frame gives the same in-between color to all
        // themed views, so they change together.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo).setDuration(400);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                userprofile_page_topbar_parent_ll.setBackgroundColor((Integer) animator.getAnimatedValue());
                user_profile_page_ll.setBackgroundColor((Integer) animator.getAnimatedValue());
                user_profile_page_ll1.setBackgroundColor((Integer) animator.getAnimatedValue());
                school_name_tv.setTextColor((Integer) animator.getAnimatedValue());
                mUserBadgesCountr_edtv.setTextColor((Integer) animator.getAnimatedValue());
                mUserFrndsCountrtv.setTextColor((Integer) animator.getAnimatedValue());
                user_profile_page_frnds_label_tv.setTextColor((Integer) animator.getAnimatedValue());
                user_profile_page_badges_label_edtv.setTextColor((Integer) animator.getAnimatedValue());
                mUserMeritPointsCountr_edtv.setTextColor((Integer) animator.getAnimatedValue());
                user_profile_page_points_label_edtv.setTextColor((Integer) animator.getAnimatedValue());
                vertical_separator_1.setBackgroundColor((Integer) animator.getAnimatedValue());
                vertical_separator_2.setBackgroundColor((Integer) animator.getAnimatedValue());
                frndsAcivities_tv.setTextColor((Integer) animator.getAnimatedValue());
                user_profile_page_frnds_acivity_seperator_v.setBackgroundColor((Integer) animator.getAnimatedValue());
                points_ll_separator_vv.setBackgroundColor((Integer) animator.getAnimatedValue());
                frndsAcivities_tv.setTextColor((Integer) animator.getAnimatedValue());
                // The indicator and mAdapter are created by
                // add_Rank_School_SwippableIndicatorView, which setProfileDataFromApi calls right
                // after starting this animation. Early frames can therefore see them null, and
                // these checks skip them until they exist.
                if(mRankSchoolIndicator != null) {
                    mRankSchoolIndicator.setFillColor((Integer) animator.getAnimatedValue());
                    mRankSchoolIndicator.setStrokeColor((Integer) animator.getAnimatedValue());
                }
                btnAddFriend.setBackgroundColor((Integer)animator.getAnimatedValue());
                btnCancelRequest.setBackgroundColor((Integer)animator.getAnimatedValue());
                btnAcceptRequest.setBackgroundColor((Integer)animator.getAnimatedValue());
                btnRejectRequest.setBackgroundColor((Integer)animator.getAnimatedValue());
                userprofile_page_topbar_3dots_ll.setBackgroundColor((Integer)animator.getAnimatedValue());

                if (mAdapter != null){
                    int i = mAdapter.getCount();

                    // tag1 and tag2 hold the two pager pages, rank and school. Either can still be
                    // null if the pager has not created it yet, so each is themed only when
                    // present.
                    PageIndicatorFragment p1 = mAdapter.tag1;
                    PageIndicatorFragment p2 = mAdapter.tag2;
                    if(p1 != null)
                        p1.setTheme((Integer) animator.getAnimatedValue());
                    if(p2 !=null)
                        p2.setTheme((Integer) animator.getAnimatedValue());
                }

            }
        });
        colorAnimation.start();
    }

    private String extractFirstName(String name) {
        String firstname_str;
        try {
            // Keeps the text before the first space, or, with no space, before the first '.', or
            // else the whole string. For example "Ab Cd" gives "Ab", "Ab.Cd" gives "Ab", and
            // "Abcd" is unchanged.
            if (name.contains(" ")) {
                firstname_str = name.substring(0,
                        name.indexOf(' '));
            } else if (name.contains(".")) {
                firstname_str = name.substring(0,
                        name.indexOf('.'));
            } else {
                firstname_str = name;
            }
            return firstname_str;
        }

        catch(Exception ex ) {
            if (firstName.length() > 6) {

                firstname_str = name.substring(0, 6);
                return firstname_str;
            } else

                firstname_str = name;
            return firstname_str;
        }
    }

    private void setProfileData(User passedProfile) {

        // Upper-cases the first character and then keeps the first word, so "ab cd" is shown as
        // "Ab". Both length branches do the same thing.
        if(firstName!=null && firstName.length() != 0) {
            if (firstName.length() > 20) {
                String upperCaseFirstLetter = Character.toUpperCase(firstName.charAt(0)) + firstName.substring(1);
                mUserName_tv.setText(extractFirstName(upperCaseFirstLetter));
            } else {
                String upperCaseFirstLetter = Character.toUpperCase(firstName.charAt(0)) + firstName.substring(1);
                mUserName_tv.setText(extractFirstName(upperCaseFirstLetter));
            }
        }

        // gradeName is assigned only in setProfileDataFromApi, so on the call from onCreate this
        // leaves the class line as it is.
        if (curricullum != null && gradeName != null) {
            mUserClass_tv.setText(curricullum + "-" + gradeName);
        }

        // The label is read and rewritten with the shown name in front ("Ab's " plus the old
        // text), so each call adds another prefix. Only onCreate calls this method.
        String myActivity_Label_Text = mUseFrndsAcivity_tv.getText().toString();
        mUseFrndsAcivity_tv.setText(mUserName_tv.getText() + "'s " + myActivity_Label_Text);
        downloadUserProfilePic(userImage);
    }

    private void setProfileDataFromApi(NewProfileData passedProfile) {
        this.profileToShow = passedProfile;

        // The friends request asks for the first page (offset 0, up to 10) and starts the chain
        // GET_FRIENDS, then MUTUAL_FRIEND_IDS, then GET_USER_DETAILS_BULK. When offline, that
        // chain never starts.
        if (NetworkUtils.isConnected(OtherUserProfilePageActivity.this)) {
            new FriendsManager(new FriendsParser(),this).getFriends("GET_FRIENDS",this.profileToShow.getUserId(),0,10);
        } else {
            Toast.makeText(this,
                    "No Internet Access! Please check your network settings and try again.",
                    Toast.LENGTH_SHORT).show();
        }

        // The picture is downloaded again from the profile's original-size URL, replacing any
        // image shown from the User extra.
        downloadUserProfilePic(profileToShow.getUserImageUrlOriginal());
        firstName = profileToShow.getFullName();
        userImage = profileToShow.getUserImageUrlOriginal();

        if(firstName!=null && firstName.length() != 0) {
            if (firstName.length() > 20) {
                String upperCaseFirstLetter = Character.toUpperCase(firstName.charAt(0)) + firstName.substring(1);
                mUserName_tv.setText(extractFirstName(upperCaseFirstLetter));
            } else {
                String upperCaseFirstLetter = Character.toUpperCase(firstName.charAt(0)) + firstName.substring(1);
                mUserName_tv.setText(extractFirstName(upperCaseFirstLetter));
            }
        }

        curricullum = profileToShow.getBoardName();
        // The grade id is an int and is turned into a String by appending "".
        grade = profileToShow.getGradeId() + "";
        gradeName = profileToShow.getGradeName();
        if (curricullum != null && gradeName != null) {
            mUserClass_tv.setText(curricullum + "-" + gradeName);
        }

        // Badge, point and friend counts are shown through ProfileUtils.truncateNumber. The friend
        // count is also kept in frndsCount for OnClickFrnds.
        int badges = profileToShow.getBadgeCount();
        mUserBadgesCountr_edtv.setText(ProfileUtils.truncateNumber(badges));
        long points = profileToShow.getPoints();
        mUserMeritPointsCountr_edtv.setText(ProfileUtils.truncateNumber(points));
        frndsCount = profileToShow.getFriendCount();
        mUserFrndsCountrtv.setText(ProfileUtils.truncateNumber(frndsCount));
        schoolName = profileToShow.getSchoolName();
        if (schoolName != null) {
            // Names longer than 20 characters keep their first 20 plus "...", so a 25-character
            // name is shown as 23 characters. Addresses are cut the same way at 60.
            if (schoolName.length() > 20) {
                schoolName = schoolName.substring(0, 20) + "...";
            }
            school_name_tv.setText(schoolName);
        }

        schoolAddress = profileToShow.getSchoolAddress();
        if (schoolAddress != null) {
            if (schoolAddress.length() > 60) {
                schoolAddress = schoolAddress.substring(0, 60) + "...";
            }
            school_address_tv.setText(schoolAddress);
        }
        // The theme is reset to the default color and animated on every profile reply, whatever
        // color was shown before.
        default_color_theme = "#00AE78";
        setColorTheme(default_color_theme);
        add_Rank_School_SwippableIndicatorView(passedProfile);
    }

    private void add_Rank_School_SwippableIndicatorView(NewProfileData passedProfile) {
        // Page one of the pager shows the rank, or null when there is no profile or the rank is 0,
        // above the "Rank in class" label.
        String[] rankPage = {passedProfile != null && passedProfile.getRank() != 0 ? String.valueOf(passedProfile.getRank()): null,"Rank in class"};
        String[] schoolinfo = {schoolName, schoolAddress};

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view is inserted by hand into the scroll container
        // below.
        View rank_view = inflater.inflate(R.layout.profile_page_indicator, null);

        rank_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // With a school name the adapter gets a second, school page. Otherwise it has only the
        // rank page, and the dot indicator is hidden because there is nothing to swipe to.
        if(passedProfile != null && passedProfile.getSchoolName() != null)
            mAdapter = new PageIndicatorFragmentAdapter(getSupportFragmentManager(), rankPage, schoolinfo,default_color_theme);
        else
            mAdapter = new PageIndicatorFragmentAdapter(getSupportFragmentManager(), rankPage,default_color_theme);

        mPager = (ViewPager) rank_view.findViewById(R.id.pager_people_you_may_know);
        mPager.setAdapter(mAdapter);

        mRankSchoolIndicator = (CirclePageIndicator) rank_view.findViewById(R.id.rank_school_indicator);
        mRankSchoolIndicator.setViewPager(mPager);

        if (mAdapter.getCount() > 1)
            mRankSchoolIndicator.setVisibility(View.VISIBLE);
        else{
            mRankSchoolIndicator.setVisibility(View.GONE);
        }
        // Inserted as the second child of the scroll container. Each call adds another pager, and
        // it is called once per profile reply.
        profile_page_user_scrollview_child_container_ll.addView(rank_view, 1);
        mRankSchoolIndicator.setColor(Color.parseColor(default_color_theme));
    }

    /**
     * Made separate method to show my activities.as frnds activity list view will be initialised by default
     * and initialised on click of tab view
     *
     * @param myActivitiesFeedInstance
     * @param myProfileArray
     */
    public void initializeMyAcitivitiesListView(Feed myActivitiesFeedInstance, String myProfileArray[]) {
        // Builds the activity list for the viewed user. myProfileArray holds one image URL per
        // feed item, and firstName labels the entries.
        this.myActivitiesFeedInstance = myActivitiesFeedInstance;
        /**
         * Instantiate adapter class and set this adapter to listview.
         */
        myActivitiesAdapter = new ProfileActivitiesAdapter(this,
                myProfileArray, this.myActivitiesFeedInstance, "my_activity",
                false,firstName);

        ProfileUtils.Helper.getListViewSize(mMyActivitiesListView);

        mFrndActivitiesListView.setVisibility(View.GONE);
        mMyActivitiesListView.setVisibility(View.VISIBLE);
        // The footer is inflated with the friends list as parent only to get its layout params;
        // false keeps it unattached until addFooterView.
        ViewGroup listFooter = (ViewGroup) getLayoutInflater().inflate(
                R.layout.testheader, mFrndActivitiesListView, false);

        mMyActivitiesListView.setTag(listFooter);
        // The load-more footer is added only when there are more than 5 items. With 6 items the
        // button shows; with 5 it is never attached, though it is still wired below.
        if (this.myActivitiesFeedInstance.getFeed().size() > 5) {
            mMyActivitiesListView.addFooterView(listFooter);
        }
        mMyActivitiesListView.setAdapter(myActivitiesAdapter);
        ProfileUtils.Helper.getListViewSize(mMyActivitiesListView);

        loadMoreFrnds = ((Button) listFooter.findViewById(R.id.load_more_btn));
        loadMoreFrnds.setBackgroundColor(themeColor);
        // The button sits at alpha 180 of 255 (about 70%) and goes fully opaque while pressed.
        loadMoreFrnds.getBackground().setAlpha(180);
        loadMoreFrnds.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    loadMoreFrnds.getBackground().setAlpha(255);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    loadMoreFrnds.getBackground().setAlpha(180);
                    mFeedProgressBarLoadMore.setVisibility(View.VISIBLE);
                    // Both release and cancel restore the alpha, show the spinner and post message
                    // 1, which appends five more items to this list. Returning false lets the
                    // button's normal touch handling still run.
                    handler.sendEmptyMessage(1);// handling my activity
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    loadMoreFrnds.getBackground().setAlpha(180);
                    mFeedProgressBarLoadMore.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(1);// handling my activity
                }
                return false;
            }
        });
        // The list has arrived, so the spinner is hidden and the tab labels become clickable
        // again.
        hideProgressBar();
    }

    public void removeAddMoreBtn(String tagName) {
        if (tagName.equalsIgnoreCase("friends_activity")) {
            // Hides the shared load-more button for either tag. loadMoreFrnds must already be set
            // by initializeMyAcitivitiesListView.
            loadMoreFrnds.setVisibility(View.GONE);
        } else
            loadMoreFrnds.setVisibility(View.GONE);

    }

    private Runnable mAddItemsRunnable = new Runnable() {

        @Override
        public void run() {

        }
    };

    /**
     * Instantiate handler for my activities.The same can be done for friend's
     * activity.
     */
    Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, the
        // main thread, so these list updates run on the UI thread. Message 0 pages the friends
        // feed and 1 pages this user's activities; each appends five items, resizes the list and
        // hides the spinner.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    frndsActivitiesAdapter.addMoreItems(5, mFrndActivitiesListView);
                    ProfileUtils.Helper.getListViewSize(mFrndActivitiesListView);
                    mFeedProgressBarLoadMore.setVisibility(View.GONE);
                    break;
                case 1:
                    myActivitiesAdapter.addMoreItems(5, mMyActivitiesListView);
                    ProfileUtils.Helper.getListViewSize(mMyActivitiesListView);
                    mFeedProgressBarLoadMore.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Method to add people you may know in profile page
     */
    private void addPeopleYouMayKnow() {

        LinearLayout people_you_may_know_ll = (LinearLayout) findViewById(R.id.people_you_may_know_ll);
        final PeopleYouMayKnowAdapter pymk_adapter = new PeopleYouMayKnowAdapter(this);

        // Builds every row at once with no convertView and no parent, and adds each to a plain
        // LinearLayout, so no rows are recycled.
        int adapter_count = pymk_adapter.getCount();

        for (int i = 0; i < adapter_count; i++) {
            View people_view = pymk_adapter.getView(i, null, null);
            people_you_may_know_ll.addView(people_view);
        }

    }

    public void OnClickFrnds(View view) {
        // frndsCount is 0 both when the user has no friends and before the profile arrives.
        // Otherwise the friends screen opens with the user's id, name, picture and current theme
        // color.
        if (frndsCount == 0) {
            ProfileUtils.showToast(this, firstName + " does not have any friend");
        }
        else {
            Intent intent = new Intent(this,OtherUserFriendsActivity.class);
            intent.putExtra("showFriends",true);
            intent.putExtra("userId",userId);
            intent.putExtra("userName",firstName);
            intent.putExtra("userImage",profileToShow.getUserImageUrlOriginal());
            intent.putExtra("themeColor",themeColor);
            startActivity(intent);
        }
    }

    public void onClickUserActivities( View vw ) {

        View mFrndView = findViewById(R.id.user_profile_page_frnds_acivity_seperator_v);
        View mMyActivityView = findViewById(R.id.user_profile_page_myacivity_seperator_v);
        // The friends tab hides the About container and shows both activity lists, with the tab
        // label and underline in the theme color.
        if (vw.getId() == R.id.user_profile_page_frnds_acivity_tv) {
            fragment_container_ll.setVisibility(View.GONE);
            mFrndActivitiesListView.setVisibility(View.VISIBLE);
            mMyActivitiesListView.setVisibility(View.VISIBLE);
            frndsAcivities_tv.setTextColor(themeColor);
            info_tv.setTextColor(getResources().getColor(R.color.black));
            mFrndView.setVisibility(View.VISIBLE);
            mMyActivityView.setVisibility(View.GONE);
            mFrndView.setBackgroundColor(themeColor);
        } else if (vw.getId() == R.id.user_profile_page_my_acivity_tv) {
            // The About tab creates its fragment only the first time, then shows the container and
            // hides both lists. Any other view just shows this user's activity list.
            if(!isFragmentLoaded) {
                loadFragment();
                isFragmentLoaded = true;
            }
            fragment_container_ll.setVisibility(View.VISIBLE);
            mFeedProgressBarLoadMore.setVisibility(View.GONE);
            mFrndActivitiesListView.setVisibility(View.GONE);
            mMyActivitiesListView.setVisibility(View.GONE);
            frndsAcivities_tv.setTextColor(getResources().getColor(R.color.black));
            info_tv.setTextColor(themeColor);
            mMyActivityView.setVisibility(View.VISIBLE);
            mMyActivityView.setBackgroundColor(themeColor);
            mFrndView.setVisibility(View.GONE);
        } else {
            mFrndActivitiesListView.setVisibility(View.GONE);
            mMyActivitiesListView.setVisibility(View.VISIBLE);
        }
    }

    private void loadFragment() {
        // Passes profileToShow and the current themeColor as arguments, so the fragment gets the
        // theme as it was when it was loaded. The fragment is not added once the activity is
        // finishing.
        if (findViewById(R.id.fragment_container) != null) {
            OtherUserAboutFragment fragment = new  OtherUserAboutFragment() ;
            Bundle bundle=new Bundle();
            bundle.putSerializable("passedProfile",profileToShow);
            bundle.putInt("themeColor",themeColor);
            fragment.setArguments(bundle);
            mFeedProgressBarLoadMore.setVisibility(View.GONE);
            if (llAboutFragment != null) {
               if(!isFinishing()) {
                    // commitAllowingStateLoss is used because this can run from a network callback
                    // after the activity's state has been saved, where commit() would throw
                    // IllegalStateException.
                    getSupportFragmentManager().beginTransaction()
                            .add(llAboutFragment.getId(), fragment).commitAllowingStateLoss();
                }
            }
            isFragmentLoaded = true;
            // Loading the About fragment also ends the initial loading state, so the tabs become
            // clickable.
            if(progressBar.getVisibility()==View.VISIBLE)
                hideProgressBar();
        }
    }

    public void OnClickBadges(View view) {
        // Badges open only after the profile has loaded, because the picture URL comes from
        // profileToShow.
        if(profileToShow!=null) {
            Intent intent = new Intent(this, BadgesPointsRankLeaderBoardPagerAcitvity.class);
            intent.putExtra("userId",userId);
            intent.putExtra("userImage",profileToShow.getUserImageUrlOriginal());
            intent.putExtra("themeColor",themeColor);
            startActivity(intent);
        }
    }
    public void OnClickPoints(View view) {
    }

    public void OnClickPrivacySettingCard(View view) {
        ProfileUtils.launchActivity(this, ProfilePrivacySettingsActivity.class);
    }

    public void OnClickUpdateProfileCard(View view) {
        ProfileUtils.launchActivity(this, UpdateUserProfileActivity.class);
    }

    private void loadOtherUserActivites() {
        if (NetworkUtils.isConnected(OtherUserProfilePageActivity.this)) {
            // The reply arrives as GET_USER_ACTIVITIES and is shown through
            // initializeMyAcitivitiesListView. When offline, a toast is shown instead.
            new UserManager(new UserParser(), this).getUserActivities("GET_USER_ACTIVITIES", String.valueOf(userId));
        } else {
            ProfileUtils.showToast(this,
                    "No Internet Access! Please check your network settings and try again.");
        }
    }

    private void downloadUserProfilePic(String orig){
        if (NetworkUtils.isConnected(OtherUserProfilePageActivity.this)) {
            Date date = new Date();
            // Retrieves an image specified by the URL, displays it in the UI.
            QuavodorApplication.getInstance().getImageLoader().get(orig+"?"+date.getTime(),
                    new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley may first call this with isImmediate true and a null bitmap
                            // when nothing is cached, which clears the image view and the stored
                            // bitmap until the real bitmap arrives. Errors are ignored, and when
                            // offline nothing is requested.
                            Bitmap bitmap = response.getBitmap();
                            QuavodorApplication.getInstance().setOtheruserProfilePicBitmap(bitmap);
                            mUserProfilePicImgv.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
        }
    }

    private void getOtherUserProfileData(long profileId) {
        UserManager userManager = new UserManager(new UserParser(),this);
        // The reply arrives in onAPIResponse as GET_OTHER_USER_PROFILE_DATA, with the AppData
        // itself being the NewProfileData.
        userManager.getUserProfileData("GET_OTHER_USER_PROFILE_DATA",String.valueOf(profileId));
    }

    @Override
    public void onAPIResponse(AppData data, String reqType) {
        // Null and unsuccessful responses are dropped here. Parsing and server errors reach the
        // two empty callbacks below, so a failed request leaves the page as it is.
        if(data!=null) {
            if (data.isSucceeded()) {
                switch (reqType) {
                    case "GET_FRIENDS":
                        parseFriends((String) data.getData());
                        break;
                    case "GET_OTHER_USER_PROFILE_DATA":
                        if (data != null) {
                            // For this request the response object is the profile itself, while
                            // the friend and relation requests carry a raw JSON string in
                            // getData().
                            NewProfileData pdata = (NewProfileData) data;
                            setProfileDataFromApi(pdata);
                            loadOtherUserActivites();
                        }
                        break;

                    case "GET_USER_ACTIVITIES":
                        Feed feedobj = (Feed) data;
                        if (feedobj != null) {
                            // Each feed entry gets the viewed user's image, so for 3 entries the
                            // array holds the same URL three times.
                            ArrayList<String> imgList = new ArrayList<String>();
                            for (int i = 0; i < feedobj.getFeed().size(); i++) {
                                imgList.add(userImage);
                            }
                            String[] imgVs = new String[feedobj.getFeed().size()];
                            initializeMyAcitivitiesListView(feedobj, imgList.toArray(imgVs));
                        }
                        break;
                    case "MUTUAL_FRIEND_IDS":
                        parseMutualFriendsIds((String) data.getData());
                        break;
                    case "GET_OTHER_USER_RELATION":
                        if (data != null) {
                            int code = 0;
                            String statusResp = (String) data.getData();
                            MLog.d("alex", statusResp);
                            try {
                                // If the reply is not JSON or has no "code", code stays 0 and the
                                // page shows the add-friend button.
                                JSONObject obj = new JSONObject(statusResp);
                                code = obj.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String status = null;
                            // Code 0 means add, 1 friends, 2 request sent and 3 request received.
                            // Any other value leaves status null, and handleRequestStatusBtn then
                            // changes nothing.
                            switch (code) {
                                case 0:
                                    status = "add_frnd";
                                    break;
                                case 1:
                                    status = "friends";
                                    break;
                                case 2:
                                    status = "request_sent";
                                    break;
                                case 3:
                                    status = "accept_frnd";
                                    break;
                            }
                            handleRequestStatusBtn(status);
                        }
                        break;
                    case "GET_USER_DETAILS_BULK":

                        if (data != null) {
                            parseUsersDetails((String) data.getData());
                        }

                        break;
                    case "ACCEPT_FRIEND_REQUEST":
                    case "REJECT_FRIEND_REQUEST":
                    case "SEND_FRIEND_REQUEST":
                    case "CANCEL_FRIEND_REQUEST":
                    case "UNFRIEND":
                        // Every friend action replies with a one-field JSON object, which
                        // handleFriendRequests turns into a toast.
                        String response = (String) data.getData();
                        handleFriendRequests(response);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String reqType) {}

    @Override
    public void onInternalServerError(String errorMessage, String reqType) {}

    private void parseFriends(String frndListResp) {
        /*---------------parsing friends-------------*/
        /***********************
         * 1. Create an instance of JSONObject
         * 2. Construct the object with the String that we get from the API call
         */
        JSONObject result = null;
        try {
            result = new JSONObject(frndListResp);

            // Each entry must have uid, name, curriculum_name, grade_name, picture,
            // mutual_friends_count and school_name. A missing field throws and stops the loop,
            // keeping the entries already added to friendsProfileMap.
            JSONArray friends = result
                    .getJSONArray("friends");
            {
                List<User> friendsList = new ArrayList<User>();
                for (int i = 0; i < friends.length(); i++) {
                    JSONObject friend = friends.getJSONObject(i);
                    friendsList.add(new User(friend
                            .getInt("uid"), friend
                            .getString("name"), friend
                            .getString("curriculum_name"), friend
                            .getString("grade_name"), friend
                            .getString("picture"), friend
                            .getString("mutual_friends_count"), friend
                            .getString("school_name"),true));
                    friendsProfileMap.put(friend.getInt("uid"), friend.getString("picture"));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the mutual-friends chain still goes on.
        getMutualFriendsIds();
    }

    public void getMutualFriendsIds() {
        if (NetworkUtils.isConnected(OtherUserProfilePageActivity.this)) {
            // Asks for the ids of friends shared by the viewed user and the logged-in user; the
            // reply arrives as MUTUAL_FRIEND_IDS.
            new FriendsManager(new FriendsParser(),this)
                    .getMutualFriendIds("MUTUAL_FRIEND_IDS",profileToShow.getUserId(), Integer.parseInt(ProfileUtils.getUserId()));
        } else {
            Toast.makeText(this,
                    "No Internet Access! Please check your network settings and try again.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void parseMutualFriendsIds(String data) {
        try {
            // The reply must be a top-level JSON array. If it is not, the chain stops here,
            // mutualFriendIds keeps its previous value and no details are requested.
            mutualFriendIds = new JSONArray(data);

            getUsersDetails();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseUsersDetails(String usersdetails) {
        try {
            JSONObject responseobj = new JSONObject(usersdetails);
            for(int i=0;i<mutualFriendIds.length();i++){
                // The bulk reply is an object keyed by each id as a string, each entry holding a
                // "profile" with uid and picture. The mutual_friend_count value is read and not
                // used, but a missing one still throws and ends the loop.
                JSONObject userobj = responseobj.getJSONObject(mutualFriendIds.getString(i));
                JSONObject profile = userobj.getJSONObject("profile");
                userobj.getString("mutual_friend_count");
                friendsMutualProfileMap.put(profile.getInt("uid"),profile.getString("picture"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unless the user has already opened About, this loads the About fragment whether or not
        // parsing succeeded, then hides its container. The Friends tab therefore stays in front
        // until the user picks About. It is the last step of the chain that begins in
        // setProfileDataFromApi.
        if (!isFragmentLoaded) {
            loadFragment();
            isFragmentLoaded = true;
            fragment_container_ll.setVisibility(View.GONE);
        }
        hideProgressBar();
    }
    public void getUsersDetails() {
        if (NetworkUtils.isConnected(OtherUserProfilePageActivity.this)) {
            // Sends the whole mutualFriendIds array in one request; the reply arrives as
            // GET_USER_DETAILS_BULK.
            new UserManager(new UserParser(),this).getUserDetailsBulk("GET_USER_DETAILS_BULK",mutualFriendIds);
        } else {
            Toast.makeText(this,
                    "No Internet Access! Please check your network settings and try again.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void on3DotsClickOtherUser(View v) {

        GAAnalytics analytics = new GAAnalytics();
        GAEvent event = new GAEvent(GAConstants.PP_CATEGORY, GAConstants.PP_ACTION_OTHER_PROFILE,
                GAConstants.PP_LABEL_OTHER_PROFILE_TOP_THREE_DOTS);
        AnalyticsHelper.trackGAEvent(analytics, event, OtherUserProfilePageActivity.this);

        // Every item of the popup menu unfriends the viewed user. The buttons switch to add-friend
        // and the menu hides before the server answers.
        PopupMenu popup = new PopupMenu(OtherUserProfilePageActivity.this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.other_profile_3dots_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                new FriendsManager(new FriendsParser(),OtherUserProfilePageActivity.this)
                        .unfriend("UNFRIEND",Integer.parseInt(ProfileUtils.getUserId()),userId);


                btnFriend.setVisibility(View.GONE);
                btnAddFriend.setVisibility(View.VISIBLE);
                userprofile_page_topbar_3dots_ll.setVisibility(View.GONE);
                return true;
            }
        });
        popup.show();
    }

    public void getFriendsData(String response) {
        // A null reply or the text "exception" only ends the loading state and leaves the buttons
        // as they are.
        if(response == null || response.equalsIgnoreCase("exception")){
            hideProgressBar();
            return;
        }
        try {
            JSONObject result = new JSONObject(response);
            JSONArray friend_requests = result
                    .getJSONArray("received");
            JSONArray friends = result
                    .getJSONArray("friends");
            JSONArray sentrequests = result
                    .getJSONArray("sent");

            // The three lists are checked in order and a later match overrides an earlier one, so
            // friends beats a received request, which beats a sent one. A uid found in both "sent"
            // and "friends" gives "friends"; a uid found nowhere gives "add_frnd".
            String status = "add_frnd";

            for (int i = 0; i < sentrequests.length(); i++) {
                JSONObject sentRequest = sentrequests.getJSONObject(i);
                if(sentRequest.getInt("uid") == userId){
                    status = "request_sent";
                }
            }
            for (int i = 0; i < friend_requests.length(); i++) {
                JSONObject receivedRequest = friend_requests.getJSONObject(i);
                if(receivedRequest.getInt("uid") == userId){
                    status = "accept_frnd";
                }
            }
            for (int i = 0; i < friends.length(); i++) {

                JSONObject friend = friends.getJSONObject(i);
                if(friend.getInt("uid") == userId){
                    status ="friends";
                }
            }
            handleRequestStatusBtn(status);
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressBar();
        }
    }

    public void handleFriendRequests(String response) {
        JSONObject obj = null;
        String msgStr = null;
        try {
            obj = new JSONObject(response);
            // Reads the value of the reply's first key, whatever that key is called, as the status
            // word.
            String nextKey = obj.keys().next();
            msgStr = obj.getString(nextKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Turns the server word into toast text. "accepted" also raises the logged-in user's
        // friend count, "invited" removes the user from people-you-may-know, and "unfriended"
        // lowers the count. An unknown word is shown as it is.
        if (msgStr.equals("accepted")) {
            new FriendsManager(new FriendsParser(), OtherUserProfilePageActivity.this).
                    incrementLoggedInUserFriendCount(this);
            msgStr = "Friend Request Accepted";
        } else if (msgStr.equals("rejected")) {
            msgStr = "Friend Request Rejected";
        } else if (msgStr.equals("invited")) {
            new FriendsManager().removeUserFromPeopleYouMayKnow(String.valueOf(userId));
            msgStr = "Friend Request Sent";
        } else if (msgStr.equals("not_friend")) {

            msgStr = "Friend Removed";
        } else if (msgStr.equals("unfriended")) {
            new FriendsManager(new FriendsParser(), OtherUserProfilePageActivity.this).
                    decrementLoggedInUserFriendCount(this);
            msgStr = "Friend Removed";
        } else if (msgStr.equals("cancelled")) {
            msgStr = "Cancelled";
        }
        ProfileUtils.showToast(this,msgStr);
    }

    public void decrementFrndsCount(){
        // Parses the shown counter as a plain integer and lowers it by one. Then it lowers the
        // application's stored friend count and saves it through AuthManager.updateUserProfile.
        int currentCount = Integer.parseInt(mUserFrndsCountrtv.getText().toString())-1;
        mUserFrndsCountrtv.setText(ProfileUtils.truncateNumber(currentCount));
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        newProfileData.setFriendCount(newProfileData.getFriendCount()-1);
        new AuthManager().updateUserProfile(newProfileData);
    }

    private void hideProgressBar() {
        // Hiding the spinner is the only place that makes the two tab labels clickable again;
        // showProgressBar disables them.
        progressBar.setVisibility(View.GONE);
        mUseFrndsAcivity_tv.setClickable(true);
        info_tv.setClickable(true);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        mUseFrndsAcivity_tv.setClickable(false);
        info_tv.setClickable(false);
    }

    float[] size;
    @Override
    public void setTextSize() {
        size = null;
        size = new float[3];
        // initializing array
        size[0] = 0;
        size[1] = 0;
        size[2] = 0;
        size[0] = mUserBadgesCountr_edtv.getTextSize();
        size[1] = mUserMeritPointsCountr_edtv.getTextSize();
        size[2] = mUserFrndsCountrtv.getTextSize();
        //sort text size in ascending order
        Arrays.sort(size);
        // Set Lowest size to all three TextViews
        mUserBadgesCountr_edtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size[0]);
        mUserMeritPointsCountr_edtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size[0]);
        mUserFrndsCountrtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size[0]);
    }

    @Override
    public void sendInternalPageView() {
        // No Action required
    }

    public void goToHome(View v) {
        Intent intent = new Intent(this, BottomTabParentActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing BottomTabParentActivity to the front,
        // closes the screens above it and gives it this intent instead of creating a new one. The
        // extra selects its home tab.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("home_tab_key", "home_tab");
        startActivity(intent);
    }

    @Override
    public void onThemeColorChange(){

    }
}

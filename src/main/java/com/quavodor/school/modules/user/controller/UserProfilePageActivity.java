/*
 * Runs the signed-in user's profile screen. The screen shows the name, class and badge, point and
 * friend counters, a swipeable rank/school pager, the user's own activity feed with a "load more"
 * button, and friend suggestions, and it also handles email/phone verification and profile-picture
 * changes. onCreate binds the views, requests the user's activities, builds the rank/school pager
 * and then applies the stored theme colour. Every network reply comes back through onAPIResponse,
 * which routes by request tag; the activities reply builds the list and then starts the
 * friend-request/suggestion request. Profile fields are read from the application-wide
 * NewProfileData on each onResume, and the last feed is also written to shared preferences so the
 * list can be rebuilt on resume or after a verification succeeds.
 */
package com.quavodor.school.modules.user.controller;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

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
import com.quavodor.school.dashboard.feed.utils.FeedDashBoardUtils;
import com.quavodor.school.data.InitApiData;
import com.quavodor.school.modules.app_init_auth.controller.ImageCropHelper;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.user.model.data.APIResponseData;
import com.quavodor.school.modules.user.model.data.Feed;
import com.quavodor.school.modules.user.model.data.FriendsData;
import com.quavodor.school.modules.user.model.data.UpdateProfileData;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.BitmapUtils;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.HttpUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;
import com.quavodor.school.widget.AutoFontFitTextView;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Implements four callbacks: the suggestion adapter's setCallBack, the counter text views'
 * setTextSize, the network replies (onAPIResponse and the two error methods) and the crop helper's
 * setProfilePic. onSetContentView, hideProgressDialog, handleCommonErrors, sendGAEvents and
 * REQUEST_CODE_FRIENDS_COUNT are not declared here and come from the parent class chain.
 */
public class UserProfilePageActivity extends ProfileBaseActivity implements
        PeopleYouMayKnowAdapter.ListCallBack,
        AutoFontFitTextView.textSizeChangeListener,
        OnAPIResponseListener, ImageCropHelper.CropHelperCallback {

    /**
     * Passed, together with the image file map, to UserManager.postImage in savePic.
     */
    UpdateProfileData updateddata;
    /**
     * Rebuilt on every reduceImageSizeAndCreateFile call and holds at most one entry, keyed
     * "user_image". An empty map tells savePic that no file could be produced, so no upload is
     * sent.
     */
    private HashMap<String, File> mFileMap;
    /**
     * Request code for ImagePickerDialogActivity. onActivityResult reacts to it only while
     * ImagePickerDialogActivity.isImagePicked is true.
     */
    private static final int RESULT_IMAGE = 0x0C;
    /**
     * Path of the picked image to shrink and upload. onActivityResult sets it to the fixed
     * getTempFile() path before savePic reads it.
     */
    private String imagePath;
    private ProgressBar progressBar;

    /**
     * Declared static, so the field belongs to the class rather than to one screen. Each new
     * instance overwrites it in initializeUi, and it keeps pointing at the last bound view after
     * that activity ends.
     */
    public static ImageView mUserProfilePicImgv;
    private ImageCropHelper imageCropHelper;
    /**
     * Decoded and rotated copy of the picked image. It is displayed only when a reply tagged
     * POST_PROFILE_PIC_REQUEST_TAG succeeds.
     */
    private Bitmap newBitmap;
    /**
     * Built in add_Rank_School_SwippableIndicatorView. setColorTheme dereferences it, so that
     * method must run first, which the onCreate order provides.
     */
    private PageIndicatorFragmentAdapter mAdapter;
    private ViewPager mPager;
    private CirclePageIndicator mRankSchoolIndicator;
    private TextView mUserName_tv;
    private TextView mUserClass_tv;
    private TextView frndReqCounter_tv;
    private TextView notificationCounter_tv;
    private LinearLayout profile_page_user_scrollview_child_container_ll;
    private LinearLayout secondary_head;
    private LinearLayout head;
    private AlertDialog numberEmailVerificationDialog;
    private PeopleYouMayKnowAdapter people_adapter;
    private Dialog dialog;
    private ProfileDialogBuilder profileDialogBuilder;
    private String schoolName;
    private String schoolAddress;
    private EditText emailEditText;
    /**
     * Both fields are initialised from the application singleton when the activity object is
     * constructed, which happens before onCreate runs.
     */
    private String GradeName = QuavodorApplication.getInstance().getNewProfileData().getGradeName();
    private String BoardName = QuavodorApplication.getInstance().getNewProfileData().getBoardName();
    private BroadcastReceiver changeThemebroadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Replaced by a new adapter on every initializeMyAcitivitiesListView call. The handler below
     * uses it to append more rows.
     */
    ProfileActivitiesAdapter myActivitiesAdapter;
    private boolean changeThemebReceiversRegistered = false;
    LinearLayout userprofile_page_topbar_3dots_ll;
    LinearLayout user_profile_page_ll;
    LinearLayout user_profile_page_ll1;
    LinearLayout userprofile_page_tfrnd_req_counter_ll;
    LinearLayout userprofile_page_noification_counter_ll;
    GradientDrawable bgGradient_profile_non_holo_circle_shape_vv;
    GradientDrawable bgGradient_profile_non_holo_circle_shape_vv1;
    LinearLayout userprofile_page_topbar_frnd_req_no_ll;
    LinearLayout userprofile_page_topbar_parent_ll;
    LinearLayout imgsvx;
    RelativeLayout userprofile_page_topbar_frnd_req_no_rl;
    RelativeLayout imgswqsd1;
    LinearLayout imgsvx1;
    LinearLayout userprofile_page_topbar_notification_no_lll;
    ProfileActivitiesAdapter frndsActivitiesAdapter;
    private Button load_more_frnds_activitites_btn;
    private Button load_more_my_activitites_btn;
    View user_profile_page_frnds_acivity_seperator_v;
    View user_profile_page_myacivity_seperator_v;
    View activities_feed_container_separator_view;
    EditText mobile_no;

    /**
     * Parsed from shared preferences in setColorTheme. The load-more touch listener and the
     * handler use it to restore the button colour after a press.
     */
    private int themeColor;
    /**
     * Holds one picture address per feed item, built in onAPIResponse. It is kept so onResume and
     * refrshActivitiesAdapter can rebuild the adapter with the same array.
     */
    private String[] feedPicUrls;

    /**
     * Last feed shown in the activity list; it is shown again in onResume().
     */
    private Feed myActivitiesFeedInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initializeUi must run after the content view is set, and the pager
        // must be built before setColorTheme, which reads mAdapter and the indicator.
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_user_profile_page);
        // Registers this activity as the crop callback, so a finished crop arrives in
        // setProfilePic.
        imageCropHelper = new ImageCropHelper(this).setCropHelperCallback(this);
        initializeUi();

        // Without a connection no request is sent, so onAPIResponse never receives a feed to build
        // the list from. showProgress below repeats the check, shows its own toast and hides the
        // spinner.
        if (NetworkUtils.isConnected(this)) {
            UserManager acivitesManager = new UserManager(new UserParser(), this);
            // onAPIResponse recognises the reply by this tag and builds the activity list from it.
            acivitesManager.getUserActivities("GET_USER_ACTIVITIES", ProfileUtils.getUserId());
        } else {
            ProfileUtils.showToast(this, "No Internet Access! Please check your network settings and try again.");
        }

        showProgress();

        setListeners();

        // Must come before setColorTheme, which dereferences mAdapter, the pager fragments and
        // mRankSchoolIndicator.
        add_Rank_School_SwippableIndicatorView();
        // Passing false applies the stored colour directly instead of animating it.
        setColorTheme(false);

        ProfileUtils.setProfilePic(mUserProfilePicImgv);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so analytics registration lasts only while
        // the screen is started.
        AnalyticsHelper.registerGA(this, "Test_Consumption");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsHelper.UnregisterGA(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is held statically by AutoFontFitTextView. Clearing it on pause stops a
        // paused screen from receiving setTextSize calls.
        AutoFontFitTextView.setTextSizeChangeListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every return to the screen.
        isImageClickable = true;
        AutoFontFitTextView.setTextSizeChangeListener(null);
        // Registers this instance again, so counter size changes reach setTextSize while the
        // screen is in front.
        AutoFontFitTextView.setTextSizeChangeListener(UserProfilePageActivity.this);
        // Re-reads NewProfileData on every resume, so changes saved on other screens reach the
        // header, counters and school text.
        setProfileData();
        // The field is non-null only after initializeMyAcitivitiesListView has run once in this
        // instance. The rebuild uses the copy that method wrote to shared preferences, not the
        // field itself.
        if (myActivitiesFeedInstance != null) {

            initializeMyAcitivitiesListView(SharedPrefUtils.getUserActivityObject(UserProfilePageActivity.this), feedPicUrls);
        }
        trackUserProfileScreen();

    }

    private void trackUserProfileScreen() {
        // Sends one page-view event named "my_profile" on each resume.
        this.sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("my_profile"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // HttpUtils.logoutListener is static, so it is cleared here, if this activity holds it, to
        // stop it holding a reference to this finished activity.
        if (HttpUtils.logoutListener == this)
            HttpUtils.logoutListener = null;
    }

    /**
     * Logs the three-dots analytics event, then inflates profile_3dots_menu into a popup anchored
     * to the tapped view.
     */
    public void on3DotsClick(View view) {

        AnalyticsHelper.trackGAEvent(new GAAnalytics(),
                new GAEvent(GAConstants.PP_CATEGORY,
                        GAConstants.PP_ACTION_MY_PROFILE, GAConstants.PP_LABEL_MY_PROFILE_TOP_THREE_DOTS),
                UserProfilePageActivity.this);

        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.profile_3dots_menu, popup.getMenu());

        // Set the Listener...
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // Items are matched by their title text, not by menu id, so editing a title in the
            // menu resource changes which branch runs. The last branch compares against
            // ProfileUtils.popupMenuStringsArray[1] instead of a local string.
            public boolean onMenuItemClick(MenuItem item) {
                String settings = new String("Settings");
                String changeClass = new String("Change Class");
                String changePhoto = new String("Change Photo");
                String findFrnds = new String("Find Friends");
                if (item.getTitle().equals(settings)) {

                    ProfileUtils.launchActivity(UserProfilePageActivity.this, EditProfileActivity.class);

                } else if (item.getTitle().equals(changeClass)) {
                    // The builder is kept so that onActivityResult can forward dialog results to
                    // it.
                    profileDialogBuilder = ProfileUtils.showClassChangeDialog(UserProfilePageActivity.this);

                } else if (item.getTitle().equals(changePhoto)){
                    Intent intent = new Intent(UserProfilePageActivity.this, ImagePickerDialogActivity.class);
                    // The picker's result comes back to onActivityResult under RESULT_IMAGE.
                    startActivityForResult(intent, RESULT_IMAGE);
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(),
                            new GAEvent("Profile", "Photo", "Photo"), UserProfilePageActivity.this);
                } else if (item.getTitle().equals(ProfileUtils.popupMenuStringsArray[1])) {
                    openThemeChangeActivity();
                }
                return true;
            }
        });

        popup.show();//showing popup menu
    }

    private void savePic() {
        // Shrinks the image to a cache file first. An empty map afterwards means decoding or
        // writing failed, so the upload is skipped.
        reduceImageSizeAndCreateFile();
        if (mFileMap.isEmpty()) {
            return;
        }

        UserManager uploadManag = new UserManager(new UserParser(), this);
        uploadManag.postImage(this, updateddata, mFileMap);
    }

    private void reduceImageSizeAndCreateFile() {
        // Every call starts with a new map, so a file from an earlier attempt is never uploaded
        // again.
        mFileMap = new HashMap<String, File>();
        mFileMap.clear();
        String cacheFilename = "";
        InputStream inputStream = null;

        try {
            Uri uriString = Uri.parse(imagePath);
            // BitmapUtils works out the sample size from the image behind the Uri. A size of 4,
            // for example, makes the decoder return a 4000x3000 picture as 1000x750, which keeps
            // memory and upload size down.
            int sampleSize = BitmapUtils.calculateBitmapSampleSize(this,
                    uriString);
            inputStream = new FileInputStream(imagePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap b = BitmapFactory.decodeStream(inputStream, null, options);
            // The rotated bitmap is also kept in newBitmap, so the same image can be shown once
            // the upload succeeds.
            newBitmap = BitmapUtils.getRotatedBitmap(b, uriString);

            cacheFilename = getCacheFilename(this);
            // saveToFile returns null on failure, and the check after the try block catches that.
            cacheFilename = saveToFile(cacheFilename, newBitmap);
            inputStream.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Empty means an IOException occurred before the name was assigned, and null means
        // saveToFile could not write. Either way no map entry is added and savePic stops.
        if (cacheFilename == null || cacheFilename.length() == 0) {
            return;
        }
        File file = new File(cacheFilename);
        // postImage receives the file under the key "user_image".
        mFileMap.put("user_image", file);

    }

    /**
     * Names the file after the current time in milliseconds inside the app cache directory, so
     * calls at least a millisecond apart get distinct names.
     */
    private String getCacheFilename(Context context) {
        Date d = new Date();
        return context.getCacheDir().getAbsolutePath() + "/"
                + d.getTime() + ".png";
    }

    /**
     * Any exception while writing is swallowed. The path is returned only when the file was
     * written, and null otherwise.
     */
    private String saveToFile(String filepath, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filepath);
            // PNG is a lossless format, the compression factor (100) is ignored
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // A false result from compress is reported as failure even though the stream was
            // opened and flushed.
            if (!written) {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return filepath;
    }

    /**
     * Returns the same path on every call: image.png inside a folder named after the package under
     * the app's external files directory. The folder is created only if it is missing.
     */
    private File getTempFile() {

        File path = new File(getExternalFilesDir(null), getPackageName());
        if (!path.exists()) {
            path.mkdir();
        }

        return new File(path, "image.png");
    }

    /**
     * Results are dispatched by request code. profileDialogBuilder receives request 1 inside the
     * first branch and every other code in the check near the end, so it sees each result once.
     * The crop helper receives every result last.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked for the picker. The static isImagePicked flag in the picker
        // activity decides whether to upload.
        if (requestCode == RESULT_IMAGE && ImagePickerDialogActivity.isImagePicked) {
            imagePath = getTempFile().toString();
            savePic();
        }

        if (requestCode == 1) {
            GradeName = QuavodorApplication.getInstance().getNewProfileData().getGradeName();
            if (profileDialogBuilder != null) {
                profileDialogBuilder.getData(data, requestCode);
            }
            try {
                // If the extra "askanswer_chapter_intent" is present it replaces GradeName. A null
                // Intent or bundle throws, the exception is caught, and the value read on the line
                // above is kept.
                this.GradeName = data.getExtras().getString("askanswer_chapter_intent");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CODE_FRIENDS_COUNT && resultCode == RESULT_OK) {
            // A missing extra shows 0 in the counter.
            int friendReqCount = data.getIntExtra("friend_request_count", 0);

            frndReqCounter_tv.setText(String.valueOf(friendReqCount));
        } else {
            QuavodorApplication.getInstance().getNewProfileData().getBoardName();
            try {
                data.getExtras().getString("SelectedBoardName");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(profileDialogBuilder != null && requestCode != 1){
            profileDialogBuilder.getData(data, requestCode);
        }

        // Because the crop helper sees every result, its own request codes have to differ from
        // RESULT_IMAGE, 1 and REQUEST_CODE_FRIENDS_COUNT, or both handlers will react to the same
        // result.
        imageCropHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The spinner is shown only when connected. initializeMyAcitivitiesListView and the two error
     * callbacks hide it again.
     */
    private void showProgress() {
        if (NetworkUtils.isConnected(this)) {
            mFeedProgressBar.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_LONG).show();

            mFeedProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the first name with " " and the last name. A null first name is skipped, and a last
     * name that is null or the text "null" is left out, so first name "A" with last name "null"
     * gives "A".
     */
    private String getNameString() {
        StringBuilder nameBuilder = new StringBuilder();
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        String firstName = data.getFirstName();
        String lastName = data.getLastName();
        if (firstName != null) {
            nameBuilder.append(firstName + "");
        }
        if (lastName != null && !lastName.equalsIgnoreCase("null")) {
            nameBuilder.append(" " + lastName);
        }
        return nameBuilder.toString();
    }

    public void loadFrndReqSentRecievedSuggesttion() {
        if (NetworkUtils.isConnected(this)) {
            FriendsManager frndbMgr = new FriendsManager(new FriendsParser(), this);
            // The reply carries the tag FRIENDS_REQUEST_RECEIVED_SUGGESTIONS. The user id string
            // must parse as an int, or NumberFormatException is thrown.
            frndbMgr.getFriendsRequestReceivedSuggestions("FRIENDS_REQUEST_RECEIVED_SUGGESTIONS", Integer.parseInt(ProfileUtils.getUserId()));
        }

    }

    /**
     * Does nothing when no feed is stored. Otherwise it empties and redraws the current adapter
     * before building a fresh one from the stored feed and the kept picture addresses.
     */
    private void refrshActivitiesAdapter() {
        Feed feedData = SharedPrefUtils.getUserActivityObject(this);
        if (feedData != null) {
            myActivitiesAdapter.getFinalFeedList().clear();
            myActivitiesAdapter.notifyDataSetChanged();
            initializeMyAcitivitiesListView(feedData, feedPicUrls);
        }
    }

    private void addParentDetails() {
        EditText update_edtv = (EditText) findViewById(R.id.user_profile_update_profile_edtv);

        // Stores the parent-detail card layout id in the id field.
        id=R.layout.profile_page_parent_detail_card_view;
        update_edtv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the profile update screen and passes the school-view layout id to it.
                ProfileUtils.launchActivity(UserProfilePageActivity.this, UpdateUserProfileActivity.class, R.layout.profile_update_school_view);
            }
        });
    }
    int id;

    /**
     * Tapping the profile picture gives the crop helper the view's current width before showing
     * the photo options. The chosen picture returns through setProfilePic.
     */
    private void setListeners() {

        mUserProfilePicImgv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                imageCropHelper.setProfilePicWidth(mUserProfilePicImgv.getWidth());
                imageCropHelper.showProfilePicOptions();

            }
        });

    }

    /**
     * Must run after the content view is set. It binds every view field and first paints the
     * themed backgrounds with the resource ProfileUtils.profile_theme_color; setColorTheme later
     * overwrites many of them with the stored colour.
     */
    private void initializeUi() {
        load_more_frnds_activitites_btn = (Button) findViewById(R.id.load_more_frnds_activitites_btn);
        load_more_my_activitites_btn = (Button) findViewById(R.id.load_more_my_activities_btn);
        school_name_tv = (TextView) findViewById(R.id.school_name_tv);
        school_address_tv = (TextView) findViewById(R.id.school_address_tv);
        vertical_separator_1 = findViewById(R.id.vertical_separator_1);
        vertical_separator_2 = findViewById(R.id.vertical_separator_2);
        points_separator_view = findViewById(R.id.points_separator_view);
        _activities_feed_container_separator_view = findViewById(R.id._activities_feed_container_separator_view);
        
        mMyActivitiesListView = (ListView) findViewById(R.id.my_activity_feed_listvv);
        mFeedProgressBar = (ProgressBar) findViewById(R.id.profile_feed_progressBar);
        mFeedProgressBarLoadMore = (ProgressBar) findViewById(R.id.profile_feed_progressBarLoadMore);
        mUserProfilePicImgv = (ImageView) findViewById(R.id.user_profile_pic_imgv);
        profile_page_user_scrollview_child_container_ll = (LinearLayout) findViewById(R.id.profile_page_user_scrollview_child_container_ll);
        user_profile_page_ll = (LinearLayout) findViewById(R.id.profile_usr_name_pic_parent_ll);
        user_profile_page_ll1 = (LinearLayout) findViewById(R.id.user_profile_page_ll);
        userprofile_page_topbar_3dots_ll = (LinearLayout) findViewById(R.id.userprofile_page_topbar_3dots_ll);
        userprofile_page_topbar_frnd_req_no_ll = (LinearLayout) findViewById(R.id.userprofile_page_topbar_frnd_req_no_ll);
        userprofile_page_topbar_parent_ll = (LinearLayout) findViewById(R.id.userprofile_page_topbar_parent_ll);
        imgsvx = (LinearLayout) findViewById(R.id.imgsvx);
        userprofile_page_topbar_frnd_req_no_rl = (RelativeLayout) findViewById(R.id.imgswqsd);
        imgswqsd1 = (RelativeLayout) findViewById(R.id.imgswqsd1);
        imgsvx1 = (LinearLayout) findViewById(R.id.imgsvx1);
        userprofile_page_topbar_notification_no_lll = (LinearLayout) findViewById(R.id.userprofile_page_topbar_notification_no_lll);

        user_profile_page_ll.setBackgroundResource(ProfileUtils.profile_theme_color);
        userprofile_page_topbar_3dots_ll.setBackgroundResource(ProfileUtils.profile_theme_color);
        userprofile_page_topbar_frnd_req_no_ll.setBackgroundResource(ProfileUtils.profile_theme_color);
        userprofile_page_topbar_parent_ll.setBackgroundResource(ProfileUtils.profile_theme_color);
        imgsvx.setBackgroundResource(ProfileUtils.profile_theme_color);
        userprofile_page_topbar_frnd_req_no_rl.setBackgroundResource(ProfileUtils.profile_theme_color);
        userprofile_page_topbar_notification_no_lll.setBackgroundResource(ProfileUtils.profile_theme_color);
        imgswqsd1.setBackgroundResource(ProfileUtils.profile_theme_color);
        imgsvx1.setBackgroundResource(ProfileUtils.profile_theme_color);
        userprofile_page_tfrnd_req_counter_ll = (LinearLayout) findViewById(R.id.userprofile_page_tfrnd_req_counter_ll);
        // The cast requires the counter's layout background to be a shape drawable, or it throws
        // ClassCastException. The drawable is kept so setColorTheme can recolour it.
        bgGradient_profile_non_holo_circle_shape_vv = (GradientDrawable) userprofile_page_tfrnd_req_counter_ll.getBackground();
        bgGradient_profile_non_holo_circle_shape_vv.setColor(getResources().getColor(ProfileUtils.profile_theme_color));
        userprofile_page_noification_counter_ll = (LinearLayout) findViewById(R.id.userprofile_page_noification_counter_ll);
        // This drawable is only fetched here; its colour is set later in setColorTheme.
        bgGradient_profile_non_holo_circle_shape_vv1 = (GradientDrawable) userprofile_page_noification_counter_ll.getBackground();
        LinearLayout profile_percentage_ll = (LinearLayout) findViewById(R.id.profile_percentage_ll);
        profile_percentage_ll.setBackgroundColor(getResources().getColor(ProfileUtils.profile_theme_color));
        LinearLayout user_profile_update_profile_edtv_ll = (LinearLayout) findViewById(R.id.user_profile_update_profile_edtv_ll);
        user_profile_update_profile_edtv_ll.setBackgroundColor(getResources().getColor(ProfileUtils.profile_theme_color));
        LinearLayout update_profile_ll = (LinearLayout) findViewById(R.id.update_profile_ll);
        update_profile_ll.setBackgroundColor(getResources().getColor(ProfileUtils.profile_theme_color));

        mUserFrndsCountrtv = (AutoFontFitTextView) findViewById(R.id.user_profile_page_frnds_countr_edtv);
        user_profile_page_frnds_label_tv = (TextView) findViewById(R.id.user_profile_page_frnds_label_edtv);

        mUserBadgesCountr_edtv = (AutoFontFitTextView) findViewById(R.id.user_profile_page_badges_countr_edtv);
        user_profile_page_badges_label_edtv = (TextView) findViewById(R.id.user_profile_page_badges_label_edtv);

        mUserMeritPointsCountr_edtv = (AutoFontFitTextView) findViewById(R.id.user_profile_page_merit_points_countr_edtv);
        user_profile_page_points_label_edtv = (TextView) findViewById(R.id.user_profile_page_points_label_edtv);
        user_profile_page_frnds_acivity_seperator_v = findViewById(R.id.user_profile_page_frnds_acivity_seperator_v);

        frndsAcivities_tv = (TextView) findViewById(R.id.user_profile_page_frnds_acivity_tv);
        myAcivities_tv = (TextView) findViewById(R.id.user_profile_page_my_acivity_tv);
        frndReqCounter_tv = (TextView) findViewById(R.id.userprofile_page_tfrnd_req_counter_tv);
        notificationCounter_tv = (TextView) findViewById(R.id.userprofile_page_noification_counter_tv);
        mUserName_tv = (TextView) findViewById(R.id.profile_page_user_name_tv);
        mUserClass_tv = (TextView) findViewById(R.id.profile_page_user_class_tv);
    }

    /**
     * Reads the stored colour string and parses it with Color.parseColor, which throws
     * IllegalArgumentException for text it cannot parse. With useAnimation true the views fade
     * from the top bar's getSolidColor() value to the new colour over 400 ms; with false they take
     * the colour at once.
     */
    private void setColorTheme(Boolean useAnimation) {
        themeColor = Color
                .parseColor(SharedPrefUtils.getUserProfileThemeColor(this));
        Integer from = (Integer) userprofile_page_topbar_parent_ll
                .getSolidColor();

        if (useAnimation) {
            // ArgbEvaluator blends alpha, red, green and blue separately, so every frame yields an
            // in-between colour.
            ValueAnimator colorAnimation = ValueAnimator.ofObject(
                    new ArgbEvaluator(), from, themeColor);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    load_more_my_activitites_btn
                            .setBackgroundColor((Integer) animator
                                    .getAnimatedValue());
                    // The second setBackgroundColor overrides the first, so during the animation
                    // the button shows the darker shade from ProfileUtils.darker with factor 0.9.
                    int color = ProfileUtils
                            .darker((Integer) animator.getAnimatedValue(), 0.9);
                    load_more_my_activitites_btn
                            .setBackgroundColor(color);

                    userprofile_page_topbar_parent_ll
                            .setBackgroundColor((Integer) animator
                                    .getAnimatedValue());
                    user_profile_page_ll
                            .setBackgroundColor((Integer) animator
                                    .getAnimatedValue());
                    user_profile_page_ll1
                            .setBackgroundColor((Integer) animator
                                    .getAnimatedValue());
                    school_name_tv
                            .setTextColor((Integer) animator
                                    .getAnimatedValue());
                    mUserBadgesCountr_edtv
                            .setTextColor((Integer) animator
                                    .getAnimatedValue());
                    mUserFrndsCountrtv
                            .setTextColor((Integer) animator
                                    .getAnimatedValue());
                    user_profile_page_frnds_label_tv
                            .setTextColor((Integer) animator
                                    .getAnimatedValue());
                    user_profile_page_badges_label_edtv
                            .setTextColor((Integer) animator
                                    .getAnimatedValue());
                    mUserMeritPointsCountr_edtv
                            .setTextColor((Integer) animator
                                    .getAnimatedValue());
                    user_profile_page_points_label_edtv
                            .setTextColor((Integer) animator
                                    .getAnimatedValue());
                    vertical_separator_1.setBackgroundColor((Integer) animator
                            .getAnimatedValue());
                    vertical_separator_2.setBackgroundColor((Integer) animator
                            .getAnimatedValue());
                    points_separator_view.setBackgroundColor((Integer) animator
                            .getAnimatedValue());
                    _activities_feed_container_separator_view
                            .setBackgroundColor((Integer) animator
                                    .getAnimatedValue());
                    userprofile_page_topbar_frnd_req_no_rl
                            .setBackgroundColor((Integer) animator
                                    .getAnimatedValue());
                    imgswqsd1
                            .setBackgroundColor((Integer) animator
                                    .getAnimatedValue());
                    imgsvx
                            .setBackgroundColor((Integer) animator
                                    .getAnimatedValue());
                    imgsvx1
                            .setBackgroundColor((Integer) animator
                                    .getAnimatedValue());
                    userprofile_page_noification_counter_ll
                            .setBackgroundColor((Integer) animator
                                    .getAnimatedValue());
                    userprofile_page_topbar_3dots_ll
                            .setBackgroundColor((Integer) animator
                                    .getAnimatedValue());
                    userprofile_page_topbar_frnd_req_no_ll
                            .setBackgroundColor((Integer) animator
                                    .getAnimatedValue());

                    bgGradient_profile_non_holo_circle_shape_vv1
                            .setColor((Integer) animator.getAnimatedValue());
                    // Each frame also sets a 2-pixel white border on the notification counter's
                    // circle.
                    bgGradient_profile_non_holo_circle_shape_vv1.setStroke(2,
                            Color.parseColor("#FFFFFF"));
                    bgGradient_profile_non_holo_circle_shape_vv
                            .setColor((Integer) animator.getAnimatedValue());
                    // The indicator is null-checked before use.
                    if (mRankSchoolIndicator != null) {
                        mRankSchoolIndicator.setFillColor((Integer) animator
                                .getAnimatedValue());
                        mRankSchoolIndicator.setStrokeColor((Integer) animator
                                .getAnimatedValue());
                    }
                    int tabCount = mAdapter.getCount();
                    // tag1 and tag2 are the pager fragments exposed by the adapter. Either can be
                    // null if the pager has not created it yet, hence the checks.
                    PageIndicatorFragment tag1 = mAdapter.tag1;
                    PageIndicatorFragment tag2 = mAdapter.tag2;

                    if (tag1 != null) {
                        tag1.setTheme((Integer) animator.getAnimatedValue());
                    }
                    if (tag2 != null) {
                        tag2.setTheme((Integer) animator.getAnimatedValue());
                    }
                }
            });

            colorAnimation.setDuration(400);
            colorAnimation.start();
        } else {

            // Unlike the animated path, the load-more button gets the plain theme colour here, not
            // the darker shade.
            load_more_my_activitites_btn.setBackgroundColor(themeColor);
            userprofile_page_topbar_parent_ll.setBackgroundColor(themeColor);
            user_profile_page_ll.setBackgroundColor(themeColor);
            user_profile_page_ll1.setBackgroundColor(themeColor);

            school_name_tv.setTextColor(themeColor);
            mUserBadgesCountr_edtv.setTextColor(themeColor);
            mUserFrndsCountrtv.setTextColor(themeColor);
            user_profile_page_frnds_label_tv.setTextColor(themeColor);
            user_profile_page_badges_label_edtv.setTextColor(themeColor);
            mUserMeritPointsCountr_edtv.setTextColor(themeColor);
            user_profile_page_points_label_edtv.setTextColor(themeColor);

            vertical_separator_1.setBackgroundColor(themeColor);
            vertical_separator_2.setBackgroundColor(themeColor);
            points_separator_view.setBackgroundColor(themeColor);
            _activities_feed_container_separator_view.setBackgroundColor(themeColor);
            userprofile_page_topbar_frnd_req_no_rl.setBackgroundColor(themeColor);
            imgswqsd1.setBackgroundColor(themeColor);
            imgsvx.setBackgroundColor(themeColor);
            imgsvx1.setBackgroundColor(themeColor);

            userprofile_page_noification_counter_ll.setBackgroundColor(themeColor);
            userprofile_page_topbar_3dots_ll.setBackgroundColor(themeColor);
            userprofile_page_topbar_frnd_req_no_ll.setBackgroundColor(themeColor);
            bgGradient_profile_non_holo_circle_shape_vv1.setColor(themeColor);
            bgGradient_profile_non_holo_circle_shape_vv1.setStroke(2, Color.parseColor("#FFFFFF"));
            bgGradient_profile_non_holo_circle_shape_vv.setColor(themeColor);
            if (mRankSchoolIndicator != null) {
                mRankSchoolIndicator.setFillColor(themeColor);
                mRankSchoolIndicator.setStrokeColor(themeColor);
            }
            int tabCount = mAdapter.getCount();
            PageIndicatorFragment tag1 = mAdapter.tag1;
            PageIndicatorFragment tag2 = mAdapter.tag2;

            if (tag1 != null) {
                tag1.setTheme(themeColor);
            }
            if (tag2 != null) {
                tag2.setTheme(themeColor);
            }
        }

    }

    @Override
    public void onThemeColorChange() {
        // A colour change made while the screen is open is animated rather than applied at once.
        setColorTheme(true);
    }

    private void setProfileData() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        // Names longer than 20 characters keep their first 19 and gain "...". A 25-character name
        // therefore shows as 22 characters.
        if (getNameString().length() > 20) {
            String shortName = getNameString().substring(0, 19);
            shortName += "...";
            mUserName_tv.setText(shortName);
        } else {
            mUserName_tv.setText(getNameString());
        }

        // Shown as "board-grade". Any null part is concatenated as the text "null".
        mUserClass_tv.setText(profileData.getBoardName() + "-"
                + profileData.getGradeName());

        int badgeCount = profileData.getBadgeCount();

        // ProfileUtils.truncateNumber formats the count before display. The same helper is used
        // for points and friends.
        mUserBadgesCountr_edtv.setText(ProfileUtils.truncateNumber(badgeCount));
        long points = profileData.getPoints();

        mUserMeritPointsCountr_edtv.setText(ProfileUtils.truncateNumber(points));
        int friendCount = profileData.getFriendCount();
        mUserFrndsCountrtv.setText(ProfileUtils.truncateNumber(friendCount));

        // Any exception is only printed, so the view keeps whatever text it had before.
        try {
            this.schoolName = profileData.getSchoolName();
            if (this.schoolName != null) {
                // School names over 20 characters are cut to 20 and given "...", so the limit
                // differs by one from the name rule above.
                if (this.schoolName.length() > 20) {
                    this.schoolName = this.schoolName.substring(0, 20) + "...";
                }
                school_name_tv.setText(this.schoolName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.schoolAddress = profileData.getSchoolAddress();
            if (this.schoolAddress != null) {
                if (this.schoolAddress.length() > 60) {
                    this.schoolAddress = this.schoolAddress.substring(0, 60) + "...";

                }

            }
            // A null address is passed as is, and TextView shows null as empty text. Addresses
            // over 60 characters are cut to 60 plus "...".
            school_address_tv.setText(this.schoolAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resizeList() {
        // Relies on a feed already stored in shared preferences. An empty stored feed and a
        // non-empty one are measured by two different ProfileUtils helpers.
        if (SharedPrefUtils.getUserActivityObject(this).getFeed().size() == 0) {
            ProfileUtils.ActivitiessHelper.getListViewSize(
                    mMyActivitiesListView, UserProfilePageActivity.this);
        } else {
            ProfileUtils.ActivitiessHelper1.getListViewSize(
                    mMyActivitiesListView, UserProfilePageActivity.this);
        }
    }

    public void removeAddMoreBtn(String tagName) {
        // The match is case-insensitive, so "friends_activity" in any case hides the friends
        // button. Any other tag hides the my-activities button.
        if (tagName.equalsIgnoreCase("friends_activity")) {
            load_more_frnds_activitites_btn.setVisibility(View.GONE);
        } else {
            load_more_my_activitites_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Receives two header views on the first initializeMyAcitivitiesListView call.
     */
    private ListView mMyActivitiesListView;
    /**
     * Made visible by showProgress and hidden once the list is built or an error callback runs.
     */
    private ProgressBar mFeedProgressBar;
    private ProgressBar mFeedProgressBarLoadMore;

    /**
     * Stores the feed and picture addresses, writes the feed to shared preferences, and adds the
     * two header views only while no adapter exists yet. After that it builds a new adapter,
     * decides whether the load-more button shows, and ends by resizing the list.
     */
    public void initializeMyAcitivitiesListView(Feed feed, String[] feedPicUrls) {

        myActivitiesFeedInstance = feed;
        this.feedPicUrls = feedPicUrls;
        // The stored copy is what onResume, refrshActivitiesAdapter and resizeList read later.
        SharedPrefUtils.writeActivityObject(myActivitiesFeedInstance, this);
        LayoutInflater inflater = UserProfilePageActivity.this.getLayoutInflater();

        // Guards the header views so repeated calls do not stack duplicate headers on the list.
        if (myActivitiesAdapter == null) {
            ViewGroup tabContainer = (ViewGroup) inflater.inflate(R.layout.profile_people_you_may_know_view_container, mMyActivitiesListView, false);
            mMyActivitiesListView.setTag(tabContainer);
            mMyActivitiesListView.addHeaderView(tabContainer);

            ViewGroup tabContainer1 = (ViewGroup) inflater.inflate(
                    R.layout.profile_page_blank_card, mMyActivitiesListView,
                    false);
            mMyActivitiesListView.setTag(tabContainer1);
            mMyActivitiesListView.addHeaderView(tabContainer1);
            blank_ll = (LinearLayout) tabContainer1
                    .findViewById(R.id.email_verify_head_layout_inner_l);
            blank_ll.setVisibility(View.GONE);
            blank_ll2 = (LinearLayout) tabContainer1
                    .findViewById(R.id.email_verify_head_layout_inner_l2);

            // The blank card's inner layout is made visible only when the feed is empty on the
            // first call. Later calls do not change its visibility.
            if (myActivitiesFeedInstance.getFeed().size() == 0) {
                blank_ll.setVisibility(View.VISIBLE);
            }
        }
        MLog.d("getSystemCardFrequencyNumber",
                "getSystemCardFrequencyNumber-->\t" + myActivitiesFeedInstance.getFeed().size());
        myActivitiesAdapter = new ProfileActivitiesAdapter(this,
                feedPicUrls, myActivitiesFeedInstance, "my_activity");

        mFeedProgressBar.setVisibility(View.GONE);
        mMyActivitiesListView.setVisibility(View.VISIBLE);

        mMyActivitiesListView.setTag("my_activity");
        // Depends on the size of the adapter's final list: with 8 items the button shows, with 5
        // it stays hidden.
        if(myActivitiesAdapter.getFinalFeedList().size()>5){
            load_more_my_activitites_btn.setVisibility(View.VISIBLE);
        }else {
            load_more_my_activitites_btn.setVisibility(View.GONE);
        }
        load_more_frnds_activitites_btn.setVisibility(View.GONE);
        mMyActivitiesListView.setAdapter(myActivitiesAdapter);
        mFeedProgressBar.setVisibility(View.GONE);
        // The listener only swaps colours on press and cancel. On release it shows the small
        // spinner and posts message 1, and it returns false so normal click handling still runs.
        load_more_my_activitites_btn.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int color = ProfileUtils
                            .darker(themeColor, 0.9);
                    load_more_my_activitites_btn
                            .setBackgroundColor(color);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    load_more_my_activitites_btn
                            .setBackgroundColor(themeColor);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    load_more_my_activitites_btn
                            .setBackgroundColor(themeColor);
                    mFeedProgressBarLoadMore.setVisibility(View.VISIBLE);
                    // The message is handled by the handler below on the thread it was created on,
                    // after this touch event has finished.
                    handler.sendEmptyMessage(1);

                }
                return false;// false for standard processing
                // of an event
            }
        });
        resizeList();
    }

    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    // Show five more activities
                    load_more_my_activitites_btn
                            .setBackgroundColor(themeColor);
                    mFeedProgressBarLoadMore.setVisibility(View.VISIBLE);
                    // Each press asks the adapter to add five more rows into the list view.
                    myActivitiesAdapter.addMoreItems(
                            5,
                            mMyActivitiesListView);
                    // Hidden right after addMoreItems returns, then the list height is
                    // recalculated for the added rows.
                    mFeedProgressBarLoadMore.setVisibility(View.GONE);
                    resizeList();
                    break;

                default:
                    break;
            }
        }
    };
    View points_separator_view;
    private TextView myAcivities_tv;
    private LinearLayout blank_ll;
    private LinearLayout blank_ll2;

    /**
     * Builds the rank page texts and the school page texts, picks a one-page or two-page adapter,
     * and inserts the inflated pager into the scroll container.
     */
    private void add_Rank_School_SwippableIndicatorView() {
    	String profileThemeColor = SharedPrefUtils.getUserProfileThemeColor(this);

        String rankString = null;
        // If reading the rank throws, the exception is ignored and rankString stays null.
        try {
            rankString = String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getRank());
        } catch (Exception e) {
        }

        try {

            this.schoolName = QuavodorApplication.getInstance().getNewProfileData().getSchoolName();
            if (this.schoolName != null) {
                if (this.schoolName.length() > 20) {
                    this.schoolName = this.schoolName.substring(0, 20) + "...";
                }
                school_name_tv.setText(this.schoolName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            this.schoolAddress = QuavodorApplication.getInstance().getNewProfileData().getSchoolAddress();
            if (this.schoolAddress != null) {
                if (this.schoolAddress.length() > 60) {
                    this.schoolAddress = this.schoolAddress.substring(0, 60) + "...";
                }
            }
            school_address_tv.setText(this.schoolAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Texts of the rank page and of the school page
        String[] rankPage = new String[2];
        String[] schoolPage = new String[2];

        rankPage[0] = rankString;
        rankPage[1] = "Rank in class";

        schoolPage[0] = this.schoolName;
        schoolPage[1] = this.schoolAddress;


        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root layout parameters from the XML are not applied.
        // addView below gives it the container's defaults.
        View layout1 = inflater.inflate(R.layout.profile_page_indicator, null);

        // The empty listener marks the layout clickable, so it absorbs taps instead of letting
        // them reach views behind it.
        layout1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Checks the school name itself, not the shortened field. Both are null in the same cases,
        // so a missing school gives a rank-only pager.
        if (QuavodorApplication.getInstance().getNewProfileData().getSchoolName() != null) {
            mAdapter = new PageIndicatorFragmentAdapter(
                    getSupportFragmentManager(), rankPage,
                    schoolPage, profileThemeColor);
        } else {
            mAdapter = new PageIndicatorFragmentAdapter(
                    getSupportFragmentManager(), rankPage,
                    profileThemeColor);
        }

        mPager = (ViewPager) layout1.findViewById(R.id.pager_people_you_may_know);
        mPager.setAdapter(mAdapter);

        mRankSchoolIndicator = (CirclePageIndicator) layout1.findViewById(R.id.rank_school_indicator);
        mRankSchoolIndicator.setViewPager(mPager);

        // Page dots are shown only when there is more than one page to swipe.
        if (mAdapter.getCount() > 1) {
            mRankSchoolIndicator.setVisibility(View.VISIBLE);
        } else {
            mRankSchoolIndicator.setVisibility(View.GONE);
        }
        int layoutPosition = 1;
        // Index 1 places the pager after the container's first child. The container must already
        // have at least one child, or addView throws IndexOutOfBoundsException.
        profile_page_user_scrollview_child_container_ll.addView(layout1,
                layoutPosition);
    }

    /**
     * Renders suggestions from the shared FeedDashBoardUtils.mFrndSuggested list. Rows are created
     * from the adapter straight into a LinearLayout instead of a ListView. Old rows are removed
     * first, so calling this again after a change does not duplicate them.
     */
    private void addPeopleYouMayKnow() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.people_you_may_know_tv_ll);
        progressBar = (ProgressBar) findViewById(R.id.animated_progressBar);
        if (FeedDashBoardUtils.mFrndSuggested.size() > 0) {
            if (ll != null) {
                ll.setVisibility(View.VISIBLE);

                LinearLayout ll1 = (LinearLayout) findViewById(R.id.people_you_may_know_tv__parent__ll);
                ll1.setVisibility(View.VISIBLE);

                LinearLayout editText_ll = (LinearLayout) findViewById(R.id.people_you_may_know_ll);
                editText_ll.removeAllViews();
                people_adapter = new PeopleYouMayKnowAdapter(this,
                        FeedDashBoardUtils.mFrndSuggested, progressBar);
                people_adapter.setListCallBackListener(this);
                MLog.e("DEBUG123-", "SuggestedFrnCount"
                        + FeedDashBoardUtils.mFrndSuggested.size());

                // Every row is created fresh, with no recycled view and no parent.
                for (int i = 0; i < people_adapter.getCount(); i++) {
                    editText_ll.addView(people_adapter.getView(i, null, null));
                }
            }
        } else {
            ll.setVisibility(View.GONE);

            LinearLayout ll1 = (LinearLayout) findViewById(R.id.people_you_may_know_tv__parent__ll);
            ll1.setVisibility(View.GONE);

            LinearLayout editText_ll = (LinearLayout) findViewById(R.id.people_you_may_know_ll);
            editText_ll.removeAllViews();
        }
        // The list is measured again because the header area changed height.
        resizeList();
    }

    public void OnClickFrnds(View view) {
        // Two analytics events are sent for a single tap.
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Profile", "Friends", "Stats"), UserProfilePageActivity.this);
        AnalyticsHelper.trackGAEvent(new GAAnalytics(),
                new GAEvent(GAConstants.PP_CATEGORY,
                        GAConstants.PP_ACTION_MY_PROFILE, GAConstants.PP_LABEL_MY_PROFILE_FRIENDS), UserProfilePageActivity.this);
        Intent intent = new Intent(UserProfilePageActivity.this, FriendsActivity.class);
        intent.putExtra("showFriends", true);
        intent.putExtra(UserProfilePageActivity.FRIENDS_KEY, UserProfilePageActivity.FRIENDS_KEY);
        // Started for a result so that FriendsActivity can send back "friend_request_count", which
        // onActivityResult writes to the counter.
        startActivityForResult(intent, REQUEST_CODE_FRIENDS_COUNT);
    }

    public void OnClickBadges(View view) {
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Profile", "Bagdes", "Stats"), UserProfilePageActivity.this);

        Intent mIntent = new Intent(this, BadgesPointsRankLeaderBoardPagerAcitvity.class);
        // The user id string must parse as an int. The theme colour is passed on as the
        // already-parsed int.
        mIntent.putExtra("userId", Integer.parseInt(ProfileUtils.getUserId()));
        mIntent.putExtra("userImage", QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal());
        mIntent.putExtra("themeColor", themeColor);
        startActivity(mIntent);
    }

    /**
     * OnClickFrnds uses this string as both the extra's key and its value.
     */
    public static final String FRIENDS_KEY = "friends";

    public void OnClickPrivacySettingCard(View view) {
        ProfileUtils.launchActivity(UserProfilePageActivity.this, ProfilePrivacySettingsActivity.class);
    }

    public void OnClickPoints(View view) {

    }

    public void subjcetChanged(InitApiData SubjectsData) {

    }

    public void OnClickUpdateProfileCard(View view) {
        // Several view ids map to one action, so a tap on a card's label, its inner layout or the
        // card itself does the same thing.
        switch (view.getId()) {
            case R.id.profile_add_school_msg_label_tv:
            case R.id.add_school_card_msg_ll:
            case R.id.add_school_card_ll:
                ProfileUtils.launchActivity(UserProfilePageActivity.this, AddYourSchoolActivity.class);
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_FEED, GAConstants.ACTION_FEED_SYSTEM_CARD, GAConstants.LABEL_FEED_SYSTEM_CARD_ADD_SCHOOL), UserProfilePageActivity.this);
                break;

            case R.id.add_address_card_msg_tv:
            case R.id.add_address_card_ll:
            case R.id.add_address_card_msg_ll:
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_FEED, GAConstants.ACTION_FEED_SYSTEM_CARD, GAConstants.LABEL_FEED_SYSTEM_CARD_ADD_ADDRESS), UserProfilePageActivity.this);
                ProfileUtils.launchActivity(UserProfilePageActivity.this, UpdateUserAddressActivity.class);
                break;

            case R.id.find_friends_card_msg_tv:
            case R.id.find_friends_card_ll:
            case R.id.find_friends_card_msg_ll:
                ProfileUtils.launchActivity(UserProfilePageActivity.this, FindFrndsFromSocialMediaActivity.class);
                break;

            case R.id.parent_detail_card_msg_tv:
            case R.id.parent_detail_card_ll:
            case R.id.parent_detail_card_msg_ll:
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_FEED, GAConstants.ACTION_FEED_SYSTEM_CARD, GAConstants.LABEL_FEED_SYSTEM_CARD_ADD_PARENT_DETAILS), UserProfilePageActivity.this);
                Intent parent_Detail_Intent = new Intent(UserProfilePageActivity.this, EditProfileActivity.class);
                // EditProfileActivity receives "parentIntent" with the value
                // "showParentDetailsFocus".
                parent_Detail_Intent.putExtra("parentIntent", "showParentDetailsFocus");
                startActivity(parent_Detail_Intent);
                break;

            case R.id.email_verify_head_layout_inner:
            case R.id.email_verify_head_layout_inner_ll:
            case R.id.email_profile_verify_msg_label_tv:
                AnalyticsHelper.trackGAEvent(new GAAnalytics(),
                        new GAEvent(GAConstants.CATEGORY_FEED,
                                GAConstants.ACTION_FEED_SYSTEM_CARD,
                                GAConstants.LABEL_FEED_SYSTEM_CARD_VERIFY_EMAIL), UserProfilePageActivity.this);
                // Shows a progress dialog and sends the request. The outcome arrives in
                // onAPIResponse under VERIFY_EMAIL.
                verifyEmailId();
                break;

            case R.id.verify_head_layout_inner:
            case R.id.verify_head_layout_inner_ll:
            case R.id.profile_verify_msg_label_tv:
                AnalyticsHelper.trackGAEvent(new GAAnalytics(),
                        new GAEvent(GAConstants.CATEGORY_FEED,
                                GAConstants.ACTION_FEED_SYSTEM_CARD,
                                GAConstants.LABEL_FEED_SYSTEM_CARD_VERIFY_MOBILE), UserProfilePageActivity.this);
                // The outcome arrives in onAPIResponse under VERIFY_PHONE.
                verifyPhoneNumber();
                break;

            default:
                break;
        }
    }

    public void onUpdateProfileSuccess() {
        Toast.makeText(UserProfilePageActivity.this, "Sucessfully Updated", Toast.LENGTH_LONG).show();
    }

    public void OnUpdateProfileFailure(String errorMessage) {
        // Closes the progress dialog if it is still open; no message is shown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    private TextView frndsAcivities_tv;
    TextView user_profile_page_frnds_label_tv;
    private AutoFontFitTextView mUserFrndsCountrtv;

    TextView user_profile_page_badges_label_edtv;
    private AutoFontFitTextView mUserBadgesCountr_edtv;

    TextView user_profile_page_points_label_edtv;
    private AutoFontFitTextView mUserMeritPointsCountr_edtv;
    private TextView school_name_tv;
    private TextView school_address_tv;
    View vertical_separator_1;
    View vertical_separator_2;
    View _activities_feed_container_separator_view;

    /**
     * Scratch array for the three counter text sizes, refilled on every setTextSize call.
     */
    float size[];
    float textSize = 0;

    /**
     * Gives all three counters the smallest of their current sizes so they match. For example,
     * sizes 48, 40 and 36 px are sorted ascending and all three become 36 px.
     */
    @Override
    public void setTextSize() {
        size = null;
        size = new float[3];
        size[0] = mUserBadgesCountr_edtv.getTextSize();
        size[1] = mUserMeritPointsCountr_edtv.getTextSize();
        size[2] = mUserFrndsCountrtv.getTextSize();

        Arrays.sort(size);
        textSize = 0;
        textSize = size[0];

        // getTextSize reports pixels, so the size is applied back in pixel units; any other unit
        // would scale it a second time.
        mUserBadgesCountr_edtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mUserMeritPointsCountr_edtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mUserFrndsCountrtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

    }

    public void setBoardGradeCombination(String gradeName) {
        // Replaces the class line with the given text only, unlike setProfileData, which shows
        // "board-grade".
        mUserClass_tv.setText(gradeName);
    }

    private void verifyEmailId() {
        if (NetworkUtils.isConnected(this)) {
            // The dialog is kept in a field so onAPIResponse or OnUpdateProfileFailure can dismiss
            // it.
            dialog = ProfileUtils.createDialog(this);
            dialog.show();
            FriendsManager frndbMgr = new FriendsManager(new FriendsParser(), this);
            frndbMgr.getPhone_EmailVerify("VERIFY_EMAIL", Integer.parseInt(ProfileUtils.getUserId()), "email", false, "");
        } else {
            Toast.makeText(
                    UserProfilePageActivity.this,
                    "No Internet Access! Please check your network settings and try again.",
                    Toast.LENGTH_SHORT).show();
        }

    }

    private void verifyPhoneNumber() {
        if (NetworkUtils.isConnected(this)) {
            dialog = ProfileUtils.createDialog(this);
            dialog.show();

            FriendsManager frndbMgr = new FriendsManager(new FriendsParser(), this);
            frndbMgr.getPhone_EmailVerify("VERIFY_PHONE", Integer.parseInt(ProfileUtils.getUserId()), "phone", false, "");
        } else {
            Toast.makeText(
                    UserProfilePageActivity.this,
                    "No Internet Access! Please check your network settings and try again.",
                    Toast.LENGTH_SHORT).show();
        }

    }

    private void createVerificationDialogue(String subTitle, int type) {
        // Keeps the dialog so onVerifyEmailOtp and onVerifyPhoneOtp can dismiss it after a
        // successful check.
        numberEmailVerificationDialog = ProfileUtils.showVerificationDialog(this, subTitle, type);

    }

    @Override
    public void setCallBack(String id, String type) {
        // Only the "invite" type is handled; any other type does nothing.
        if (type.equals("invite")) {
            for (int i = 0; i < FeedDashBoardUtils.mFrndSuggested.size(); i++) {
                String checkId = String.valueOf(FeedDashBoardUtils.mFrndSuggested.get(i).getId());

                // Ids are compared as strings, so a suggestion's numeric id must format exactly
                // like the id passed in.
                if (id.equals(checkId)) {
                    // Removes the first match and rebuilds the section from the shortened list.
                    FeedDashBoardUtils.mFrndSuggested.remove(i);
                    addPeopleYouMayKnow();
                    Toast.makeText(this, "Friend Request Sent", Toast.LENGTH_LONG).show();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    // Stopping here matters: after remove(i) the later items shift down by one, so
                    // continuing the index loop would skip an element.
                    break;
                }
            }
        }

    }

    /**
     * Unlocks the inline mobile-number field and opens the keyboard. Done or Enter locks the field
     * again; empty input shows a toast and unlocks it, and a number different from the stored one
     * is sent as an update. Each call replaces the field's previous editor listener.
     */
    public void openEditProfileActivity(View view) {
        final EditText editText = (EditText) findViewById(R.id.profile_verify_edit_mobileno__etv);

        editText.setEnabled(true);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        editText.setCursorVisible(true);
        CommonUtils.showKeyBoard(editText, UserProfilePageActivity.this);

        editText.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // For IME actions the KeyEvent can be null, hence the check. The Enter test covers
                // hardware keyboards.
                if ((actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    editText.setEnabled(false);
                    editText.setCursorVisible(false);
                    String mobile = v.getText().toString();

                    CommonUtils.hideKeyBoard(editText, UserProfilePageActivity.this);
                    if (mobile.equals("")) {

                        ProfileUtils
                                .showToast(
                                        UserProfilePageActivity.this,
                                        "Please fill some text in above field before updating your information..");
                        editText.setEnabled(true);
                        editText.requestFocus();
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        // Returning false here and at the end lets the editor keep its default
                        // handling of the action.
                        return false;
                    }

                    // An unchanged number sends no request.
                    if (!QuavodorApplication.getInstance().getNewProfileData().getMobileNumber().equals(mobile)) {
                        UserManager userManager = new UserManager(new UserParser("data[profile][mobile]", mobile), UserProfilePageActivity.this);
                        // The reply uses UPDATE_USER_PROFILE_TAG, which onAPIResponse answers with
                        // a confirmation toast.
                        userManager.UpadateProfile("UPDATE_USER_PROFILE_TAG",
                                "data[profile][mobile]",
                                mobile);
                    }
                }
                return false;
            }
        });

    }

    public void editEmail(View view) {
        // Kept in a field so onAPIResponse can restore the stored email when the server rejects a
        // change.
        emailEditText = (EditText) findViewById(R.id.email_profile_verify_edit_mobileno__etv);
        emailEditText.setEnabled(true);
        emailEditText.requestFocus();
        emailEditText.setCursorVisible(true);
        emailEditText.setSelection(emailEditText.getText().length());
        CommonUtils.showKeyBoard(emailEditText, UserProfilePageActivity.this);
        emailEditText.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if ((actionId == EditorInfo.IME_ACTION_DONE || (event != null && event
                        .getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    CommonUtils.hideKeyBoard(emailEditText, UserProfilePageActivity.this);
                    emailEditText.setEnabled(false);
                    String email = v.getText().toString();
                    emailEditText.setCursorVisible(false);
                    if (email.equals("")) {

                        ProfileUtils
                                .showToast(
                                        UserProfilePageActivity.this,
                                        "Please fill some text in above field before updating your information..");
                        emailEditText.setEnabled(true);
                        emailEditText.requestFocus();
                        emailEditText.setFocusable(true);
                        emailEditText.setFocusableInTouchMode(true);
                        return false;
                    }

                    // As with the mobile number, an unchanged email sends no request.
                    if (!QuavodorApplication.getInstance().getNewProfileData().getEmail().equals(email)) {
                        UserManager userManager = new UserManager(new UserParser("data[profile][email]", email), UserProfilePageActivity.this);
                        userManager
                               .UpadateProfile("UPDATE_USER_PROFILE_TAG",
                                        "data[profile][email]", email);
                    }
                }
                return false;
            }
        });
    }

    public void openThemeChangeActivity() {
        Bundle bundle = new Bundle();
        // isOnboarding is set to false for the theme screen.
        bundle.putBoolean("isOnboarding", false);
        ProfileUtils.launchActivity(this, ProfileOnboardingThemeActivity.class, bundle);
    }

    private boolean isImageClickable = true;

    @Override
    public void onAPIResponse(AppData response, String tag) {
        // The progress UI is closed before any routing, so it closes on success, on failure and
        // when the response is null.
        hideProgressDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The tag chain mixes equals (case-sensitive) and equalsIgnoreCase comparisons, so the
        // exact case of tags matters for the first two.
        if (response != null && response.isSucceeded()) {
            if (tag.equals("UPDATE_USER_PROFILE_TAG")) {
                Toast.makeText(UserProfilePageActivity.this, "Your profile info has been updated..", Toast.LENGTH_SHORT).show();
            } else if (tag.equals("UPDATE_PROFILE_CALL")) {
                onUpdateProfileSuccess();
            }else if(tag.equalsIgnoreCase("GET_USER_ACTIVITIES")){
                Feed feed=(Feed)response;
                if(feed!=null){
                    // Holds one entry per feed item. toArray fills this same array because it is
                    // already exactly large enough.
                    feedPicUrls = new String[feed.getFeed().size()];
                    List<String> urlsList = new ArrayList<String>();

                    for (int j = 0; j < feed.getFeed().size(); j++) {
                        urlsList.add("https://www.school.example/img/shared/userimages/userimage_1000001.jpg");
                    }

                    feedPicUrls = urlsList.toArray(feedPicUrls);
                    initializeMyAcitivitiesListView(feed, feedPicUrls);
                    // The suggestion request is chained here, so it is sent only after the
                    // activities reply has been handled.
                    loadFrndReqSentRecievedSuggesttion();
                }
            }else if(tag.equalsIgnoreCase("FRIENDS_REQUEST_RECEIVED_SUGGESTIONS")){
                FriendsData frndData = (FriendsData)response.getData();
                if(frndData!=null){
                    // The counter is updated only when at least one request exists, so a reply
                    // with none leaves the earlier text.
                    if(frndData.getFriendRequestReceived() != null && frndData.getFriendRequestReceived().size()>0){
                        frndReqCounter_tv.setText(String.valueOf(frndData.getFriendRequestReceived().size()));
                    }
                    // The section is drawn from FeedDashBoardUtils.mFrndSuggested, not from
                    // frndData. Both lists must be non-empty for it to be rebuilt.
                    if(frndData.getFriendSuggestions() != null && frndData.getFriendSuggestions().size()>0 &&  FeedDashBoardUtils.mFrndSuggested.size() > 0){
                        addPeopleYouMayKnow();
                    }
                }
            }else if(tag.equalsIgnoreCase("VERIFY_EMAIL")){
                // The success check depends on the status text of the parsed data, compared
                // case-insensitively.
                APIResponseData data = (APIResponseData)response.getData();
                if(data.getStatus().equalsIgnoreCase("success")){
                    // A successful request opens the code-entry dialog for email.
                    createVerificationDialogue("email", 23);
                }else {
                    Toast.makeText(this, "Sorry, something went wrong", Toast.LENGTH_LONG).show();

                }
            }else if(tag.equalsIgnoreCase("VERIFY_PHONE")){
                APIResponseData data = (APIResponseData)response.getData();
                if(data.getStatus().equalsIgnoreCase("success")){
                    createVerificationDialogue("phone", 29);
                }else {
                    Toast.makeText(this, "Sorry, something went wrong", Toast.LENGTH_LONG).show();
                }
            }

            // Checked outside the tag chain above, so it runs on its own whenever a reply with
            // this tag succeeds.
            if(tag.equalsIgnoreCase("POST_PROFILE_PIC_REQUEST_TAG")){
                mUserProfilePicImgv.setImageBitmap(newBitmap);
            }

        } else if (response != null && response.getData() != null && !response.isSucceeded()) {
            // On failure the data must be a String status, or the cast throws ClassCastException.
            // Only the status "failed" produces a toast.
            String status = (String)response.getData();
            if (status.equals("failed")) {
                Toast.makeText(UserProfilePageActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
                // For this one error code the email field, if one was edited, is reset to the
                // stored email.
                if(response.getErrorCode() == 140054){
                    if(emailEditText!=null){
                        emailEditText.setText(QuavodorApplication.getInstance().getNewProfileData().getEmail());
                    }
                }
            }

        } else {
            // Null responses, and failures without data, go to the common error handler.
            handleCommonErrors(response);
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        Toast.makeText(UserProfilePageActivity.this, errorMessage, Toast.LENGTH_LONG).show();
        hideProgressDialog();
        // Both spinners are null-checked before use.
        if(mFeedProgressBar != null)
            mFeedProgressBar.setVisibility(View.GONE);
        if(mFeedProgressBarLoadMore != null)
            mFeedProgressBarLoadMore.setVisibility(View.GONE);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // Shows the exception text to the user and hides both spinners, the same as the
        // server-error path.
        Toast.makeText(UserProfilePageActivity.this, e.toString(), Toast.LENGTH_LONG).show();
        hideProgressDialog();
        if(mFeedProgressBar != null)
            mFeedProgressBar.setVisibility(View.GONE);
        if(mFeedProgressBarLoadMore != null)
            mFeedProgressBarLoadMore.setVisibility(View.GONE);
    }

    public void onVerifyEmailOtp(String result) {
        // Only "success", in any case, counts as verified; any other result shows an invalid-code
        // toast and keeps the dialog open.
        if (result.equalsIgnoreCase("success")) {
            if (numberEmailVerificationDialog != null && numberEmailVerificationDialog.isShowing()) {
                numberEmailVerificationDialog.dismiss();
            }
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if(newProfileData != null){
                // Marks the email as verified in memory, then persists the profile through
                // AuthManager.updateUserProfile.
                newProfileData.setIsEmailVerified(1);
                AuthManager authManager = new AuthManager();
                authManager.updateUserProfile(newProfileData);
            }
            // Rebuilds the activity list from the stored feed.
            refrshActivitiesAdapter();
            Toast.makeText(UserProfilePageActivity.this, "Email successfully verified", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(UserProfilePageActivity.this, "OOPS! Invalid code", Toast.LENGTH_LONG).show();
        }
    }

    public void onVerifyPhoneOtp(String result) {
        if (result.equalsIgnoreCase("success")) {
            if (numberEmailVerificationDialog != null && numberEmailVerificationDialog.isShowing()) {
                numberEmailVerificationDialog.dismiss();
            }
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if(newProfileData != null){
                // Same steps as email verification, but sets the mobile flag.
                newProfileData.setIsMobileVerified(1);
                AuthManager authManager = new AuthManager();
                authManager.updateUserProfile(newProfileData);
            }
            Toast.makeText(UserProfilePageActivity.this, "Phone successfully verified", Toast.LENGTH_LONG).show();
            refrshActivitiesAdapter();
        } else {
            Toast.makeText(UserProfilePageActivity.this, "OOPS! Invalid code", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setProfilePic(Bitmap bitmap, String picturePath) {
        // Shows the cropped picture at once, before the upload completes.
        mUserProfilePicImgv.setImageBitmap(bitmap);
        uploadUserImage(picturePath);
    }

    private void uploadUserImage(String picturePath) {
        AuthManager authManager = new AuthManager(new AuthParser(), this);
        // The request is tagged UPLOAD_USER_PROFILE_PIC and sends the cropped file's path.
        authManager.updateProfilePicture("UPLOAD_USER_PROFILE_PIC", getAppUserId(), picturePath);
        sendGAEvents("Sign Up", "Upload", "User Image");

    }

    /**
     * Uses the user id from NewProfileData when that object exists. Otherwise it falls back to the
     * application's logged-in user id.
     */
    public int getAppUserId(){
        if(QuavodorApplication.getInstance()!= null &&
                QuavodorApplication.getInstance(). getNewProfileData()!= null){
            return QuavodorApplication.getInstance().getNewProfileData().getUserId();
        }
        return QuavodorApplication.getInstance().getLoggedInUserId();
    }
}

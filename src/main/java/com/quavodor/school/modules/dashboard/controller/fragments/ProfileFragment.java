/*
 * Runs the profile tab. It reads the signed-in user's name, board and grade, badge, point, friend
 * and rank counts, and subscription status from the application-wide profile data object and shows
 * them. One shared click listener turns each tap into navigation, sharing, rating, feedback,
 * logout, a support call or a subscription action. Network actions (logout, the push-notification
 * toggle and the upgrade lookup) show a progress dialog and pass this fragment to a manager as its
 * response listener. Replies come back to onAPIResponse or the two error callbacks, keyed by a
 * string tag. Phone-permission results return through the permission callbacks with request code 7
 * for the offline switch and 9 for the support call.
 */
package com.quavodor.school.modules.dashboard.controller.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.downloader.FileDownloadReceiver;
import com.quavodor.school.application.download.FileDownloaderService;
import com.quavodor.school.application.downloader.data.DownloadState;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.widgets.CircleImageView;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.content.model.parser.SolutionParser;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.activities.UpgradeCourseActivity;
import com.quavodor.school.modules.dashboard.controller.activities.ViewSubscriptionActivity;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.user.controller.BadgesPointsRankLeaderBoardPagerAcitvity;
import com.quavodor.school.modules.user.controller.EditProfileActivity;
import com.quavodor.school.modules.user.controller.FragmentFeedbackBottomSheet;
import com.quavodor.school.modules.user.controller.FriendsActivity;
import com.quavodor.school.modules.user.controller.ProfileDialogBuilder;
import com.quavodor.school.modules.user.controller.UserProfilePageActivity;
import com.quavodor.school.modules.user.model.data.ProductInfo;
import com.quavodor.school.modules.user.model.manager.PushNotificationManager;
import com.quavodor.school.modules.user.model.parser.PushNotificationParser;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;
import com.quavodor.school.widget.AutoFontFitTextView;
import com.webengage.sdk.android.WebEngage;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Of the callback interfaces implemented here, only the permission and API ones do anything; the
 * text-size and download callbacks have empty bodies.
 */
public class ProfileFragment extends Fragment implements AutoFontFitTextView.textSizeChangeListener, FileDownloadReceiver.FileDownloaderListener, BaseActivity.PermissionListener, OnAPIResponseListener {

    private LinearLayout llSeparator1,llSeparator2;
    private LinearLayout llEditSubscription;
    private TextView tvUpdate,tvViewSubscriptionDetails,tvEditSubscribedClass;
    private RelativeLayout rlOfflineMode;
    private SwitchCompat mChangeModeToggleBtn;
    private TextView mRateOnPlayStoreTv;
    private  TextView tvContactUs;
    private ImageView mBackButtonIv;
    private LinearLayout mPushNotificationLl;
    private CheckBox mNotificationsCb;
    private String TAG = "ProfileFragment";
    /**
     * Read only by setOfflineUserMode, which does nothing while this is null.
     */
    private OfflineModeListener offlineModeListener;

    /**
     * Callbacks for a host that switches between offline and online presentation; this fragment
     * itself invokes only setOfflineMode and setOnlineMode.
     */
    public interface OfflineModeListener{
        void  onClickSwitchMode(boolean isChecked);
        void  setOfflineMode();
        void  setOnlineMode();
    }

    /**
     * One instance serves every view wired in setClickListeners and dispatches on view id; any id
     * without a case falls to default and is ignored.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The image, user-name and board/class ids share one branch, so any of those views
            // given this listener opens the user profile page.
            switch (view.getId()) {
                case R.id.ivUserProfileImage:
                case R.id.tvUserName:
                case R.id.tvUserBoardAndClass:
                    openUserProfilePageActivity();
                    break;
                case R.id.llBadges:
                    Bundle bundle = new Bundle();
                    // parseInt throws NumberFormatException if the stored user id is null or not
                    // numeric, so this branch needs a numeric id to reach the badges screen.
                    bundle.putInt("userId", Integer.parseInt(ProfileUtils.getUserId()));
                    // mImageUri holds the original-size image URL cached in initializeUi, passed
                    // along so the badges screen can show the same picture.
                    bundle.putString("userImage",mImageUri);
                    ((BottomTabParentActivity)getActivity()).openActivity(BadgesPointsRankLeaderBoardPagerAcitvity.class, bundle);
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(),new GAEvent("Profile","Bagdes","Stats"),getActivity());
                    break;
                case R.id.llFriendsCount:
                    openFRndsNotoficationActivity();
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(),new GAEvent("Profile","Friends","Stats"),getActivity());
                    break;
                case R.id.tvUpgradeUser:
                    openGoProLink();
                    break;
                case R.id.tvEditProfile:
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(),new GAEvent("Profile","Edit Profile","Edit Profile"),getActivity());
                    ((BottomTabParentActivity) getActivity())
                            .openActivity(EditProfileActivity.class, null);
                    break;
                case R.id.tvInviteFrnds:
                    handleShareWithFrdnsClick();
                    break;
                case R.id.tvFeedback:
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(),new GAEvent("Profile","Feedback","Feedback"),getActivity());
                    FragmentFeedbackBottomSheet fragment = FragmentFeedbackBottomSheet.newInstance();
                    fragment.show(getActivity().getSupportFragmentManager(), "Dialog");
                    break;
                case R.id.llPushNotifications:
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(),new GAEvent("Profile","Push Notification","Push Notification"),getActivity());
                    handlePushNotificationClick();
                    break;
                case R.id.tvLogout:
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(),new GAEvent("Profile","Logout","Logout"),getActivity());
                    handleLogoutClick();
                    break;
                case R.id.tvRateOnPlayStore:
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(),new GAEvent("Profile","Rate Quavodor","Rate Quavodor"),getActivity());
                    handleRateQuavodorClick();
                    break;
                case R.id.ivBackButton:
                    // Back finishes the whole hosting activity rather than popping a fragment.
                    getActivity().finish();
                    break;
                case R.id.tvUpdate:
                    // Shares its flow with the Update button inside the edit-subscribed-class
                    // dialog.
                    UpdateSubscription();
                    break;
                case R.id.tvViewSubscriptionDetails:

                    Intent intent = new Intent(getActivity(), ViewSubscriptionActivity.class);
                    startActivity(intent);

                    break;
                case R.id.tvEditSubscribedClass:
                    editSubscribedClass();
                    break;
                case R.id.tvContactUs:
                    callQuavodorCustomerCare();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Calls support directly when CALL_PHONE is already granted. Otherwise it requests the
     * permission with code 9; grant then places the call, while denial or never-ask falls back to
     * the dialer in the permission callbacks below.
     */
    private void callQuavodorCustomerCare() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity.checkPermission(Manifest.permission.CALL_PHONE)) {
            makeCallOnCare(true);
        } else {
            baseActivity.requestPermission(this, Manifest.permission.CALL_PHONE, 9, "Allow app to access call ?\nGo to permission setting");
        }

    }

    /**
     * Chooses the support number from the subscription status and either calls at once
     * (isDirectCall true, needs CALL_PHONE) or only opens the dialer prefilled. In both cases it
     * records an Inbound event of type call and an internal BUTTON_CLICK event with button id 52
     * and type CALL_US.
     */
    private void makeCallOnCare(boolean isDirectCall) {
        String callString;
        int subscriptionStatus = QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus();

        // Status 1 is the paid status, matching initializeUi; any other value, including 0,
        // selects the second number.
        if (subscriptionStatus == 1) {
            callString = "+15555550100";
        } else {
            callString = "+15555550101";
        }

        if (isDirectCall) {
            // ACTION_CALL dials without confirmation and needs the CALL_PHONE permission, which is
            // why only the granted path passes true.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + callString));
            ((BaseActivity) getActivity()).openActivity(callIntent);
        }else{
            // ACTION_DIAL needs no permission and only fills in the number, so it is the fallback
            // when the permission was refused.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + callString));
            ((BaseActivity) getActivity()).openActivity(callIntent);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("Type", "call");

        Utils.trackWebEngageEvent("Inbound", params);
        InternalTrackingManager internalTrackingManager = InternalTrackingManager.getInstance();
        internalTrackingManager.sendInternalTracking(internalTrackingManager.getOTypeSpecificTrackingInstance("BUTTON_CLICK").setButtonId(52).setBtype("CALL_US"));
    }


    /**
     * Read only behind null checks in onActivityResult and getBoardGradeData, which forward board
     * or grade results to it.
     */
    private ProfileDialogBuilder profileDialogBuilder;
    private TextView mUserBoardAndClassTv;
    private String mBoardName;
    /**
     * Id of the single upgradable product, saved in UpdateSubscription and sent to
     * UpgradeCourseActivity once the linked product info arrives.
     */
    private int clickedProductId;
    private ClickListener mClickListener;
    private String mImageUri;
    private String mGradeName;
    private CircleImageView mUserProfileImageIv;
    private TextView mUserNameTv, mFrndsCountTv, mBadgesCountTv, mUserRankTv, mTotalPointsTv;
    private LinearLayout mFriendsCountLl, mBadgesLl, mUpgradeUserLl;
    private TextView mUpgradeAccountTv, mUserSubscriptionTv, mEditProfileTv, mInviteFrndsTv,
            mLogoutTv, mFeedbackTv;
    private final static String Tag = "ProfileFragment";
    /**
     * Point total from the profile, kept as a long so truncateNumber gets the full value.
     */
    private long badgesPoints;
    private AHBottomNavigation mBottomNavTabs;
    /**
     * Created anew in each onResume and dropped by unregisterReceivers in onStop or onDestroy.
     */
    private FileDownloadReceiver fileDownloadReceiver;

    private static final int DRAWABLE_STROKE_WIDTH = 2;

    /**
     * Clears the application's cached profile picture and profile data first. Later reads
     * therefore use whatever getNewProfileData returns after that reset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuavodorApplication.getInstance().setUserProfilePicBitmap(null);
        QuavodorApplication.getInstance().setNewProfileData(null);
        setTextSizeChangeListener();
        Tracker mTracker = QuavodorApplication.getInstance()
                .getTracker();
        mTracker.setScreenName("Profile_Screen");
        // Custom dimensions 1, 2 and 3 carry user type, board name and grade name; the user type
        // is joined with an empty string to send it as text.
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, QuavodorApplication.getInstance().getNewProfileData().getUserType() + "")
                .setCustomDimension(2, QuavodorApplication.getInstance().getNewProfileData().getBoardName()).setCustomDimension(3, QuavodorApplication.getInstance().getNewProfileData().getGradeName()).build());
        // This runs before onCreateView, so at this point setLayoutBoardGradeData only stores the
        // board and grade names and skips its view updates through their null checks.
        setLayoutBoardGradeData();
        setOfflineUserMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout params are not resolved against the
        // container.
        View contentView = inflater.inflate(R.layout.fragment_profile, null, false);
        ((BottomTabParentActivity) getActivity()).setStatusBarColor();
        // The listener and the views found by initializeUi must both exist before
        // setClickListeners runs, since it dereferences every one of them.
        mClickListener = new ClickListener();
        initializeUi(contentView);
        setClickListeners();
        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sends a system-wide broadcast with the action Change Theme Color each time the fragment
        // attaches to an Activity context.
        if (context instanceof Activity) {
            context.sendBroadcast(new Intent("Change Theme Color"));
        }
    }

    /**
     * Request code 1 returns a grade name and 2 a board name; for code 2 any exception while
     * reading the extra is caught and leaves mBoardName null. The label is rewritten with a hyphen
     * separator for every request code, using the current fields.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            mGradeName = intent.getExtras().getString("askanswer_chapter_intent");
        } else if (requestCode == 2) {
            mBoardName = null;
            try {
                mBoardName = intent.getExtras().getString("SelectedBoardName");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mUserBoardAndClassTv.setText(mBoardName + "-" + mGradeName);
        // Only board and grade results (codes 1 and 2) are forwarded, and only while a dialog
        // builder exists.
        if ((requestCode == 1 || requestCode == 2) && profileDialogBuilder != null) {
            profileDialogBuilder.getData(intent, requestCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Usually a no-op by now, because onStop has already unregistered and cleared the
        // receiver.
        unregisterReceivers();
    }

    /**
     * The null check plus resetting the field makes repeated calls harmless, so onStop followed by
     * onDestroy unregisters at most once.
     */
    private void unregisterReceivers() {
        FragmentActivity activity = getActivity();
        if (fileDownloadReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(fileDownloadReceiver);
            fileDownloadReceiver = null;
        }
    }

    private void setClickListeners() {
        mUserProfileImageIv.setOnClickListener(mClickListener);
        mBadgesLl.setOnClickListener(mClickListener);
        mFriendsCountLl.setOnClickListener(mClickListener);
        mUpgradeAccountTv.setOnClickListener(mClickListener);
        mEditProfileTv.setOnClickListener(mClickListener);
        mInviteFrndsTv.setOnClickListener(mClickListener);
        mFeedbackTv.setOnClickListener(mClickListener);
        mPushNotificationLl.setOnClickListener(mClickListener);
        mLogoutTv.setOnClickListener(mClickListener);
        mRateOnPlayStoreTv.setOnClickListener(mClickListener);
        mBackButtonIv.setOnClickListener(mClickListener);
        tvUpdate.setOnClickListener(mClickListener);
        tvViewSubscriptionDetails.setOnClickListener(mClickListener);
        tvEditSubscribedClass.setOnClickListener(mClickListener);
        tvContactUs.setOnClickListener(mClickListener);
        // Wired last, after the click listeners, so the offline row and toggle get their own
        // handlers.
        setSwitchListener();
    }

    /**
     * Does nothing when there are no upgradable products. With more than one, the user picks on
     * the subscription screen. With exactly one, it stores that product's id and order-detail id
     * and requests the upgraded product list under the tag get_upgraded_product_list, which
     * continues in onAPIResponse. For example, one product with id 12 sends the string 12.
     */
    private void UpdateSubscription() {

        AccountManager accountManager = new AccountManager();
        List<ProductInfo> upgradableProductList = accountManager.getProductList();
        if (upgradableProductList != null && upgradableProductList.size() > 0) {
            if (upgradableProductList.size() > 1) {
                Intent intent = new Intent(getActivity(), ViewSubscriptionActivity.class);
                startActivity(intent);
            } else {

                ((BaseActivity) getContext()).showProgressDialog(getContext());
                clickedProductId = upgradableProductList.get(0).getProductId();
                pbmId = upgradableProductList.get(0).getAssociated_order_detail_id();

                AccountManager manager = new AccountManager(new UserApiParser(), this);
                // The id is sent as text, built by concatenating it with an empty string.
                manager.getUpgradedProducts("get_upgraded_product_list", upgradableProductList.get(0).getProductId() + "");

            }
        }
    }

    /**
     * Order-detail id of the single upgradable product, sent to UpgradeCourseActivity together
     * with clickedProductId.
     */
    private int pbmId;

    /**
     * Builder.show() creates and displays an empty dialog first; the custom layout and the
     * full-width, wrap-height window size are then applied to that live window. Its Update button
     * runs UpdateSubscription and then dismisses the dialog.
     */
    private AlertDialog editSubscribedClass() {
        final AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(
                getContext())
                .show();
        dialog.setContentView(R.layout.edit_subscribed_class_aler_card);
        WindowManager.LayoutParams winParams2 = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the current attributes first means only width and height change, and the dialog
        // keeps its other window settings.
        winParams2.copyFrom(window.getAttributes());
        winParams2.width = WindowManager.LayoutParams.MATCH_PARENT;
        winParams2.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(winParams2);

        // This local hides the field of the same name: it is the button inside the dialog's
        // layout, not the fragment's Update view.
        TextView tvUpdate = dialog.findViewById(R.id.tvUpdate);

        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UpdateSubscription();
                dialog.dismiss();

            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Flips the stored push choice before the request is sent: 0 becomes 1, and any other value
     * becomes 0. The old value is saved so revertPushNotificationChoice can restore it if the
     * request fails. The checkbox is left alone here and only updated in onAPIResponse after
     * success. With no network, nothing changes and a toast is shown.
     */
    private void handlePushNotificationClick() {

        final FragmentActivity activity = getActivity();

        if(activity == null){
            return ;
        }
        int pushNotificationValue = QuavodorApplication.getInstance().getNewProfileData().getPushNotificationChoice();

        if (NetworkUtils.isConnected(activity)) {
            // Saved before the toggle so that failure callbacks can restore the exact earlier
            // value.
            previousPushNotificationChoice = pushNotificationValue;
            if(pushNotificationValue == 0) {
                QuavodorApplication.getInstance().getNewProfileData().setPushNotificationChoice(1);

            }else {

                QuavodorApplication.getInstance().getNewProfileData().setPushNotificationChoice(0);

            }

            ((BaseActivity) activity).showProgressDialog(activity);
            // The params carry the current Firebase token and the already-toggled choice, so the
            // server receives the new value.
            Map<String, String>  pushParams = new PushNotificationManager().getPushParams(activity, FirebaseInstanceId.getInstance().getToken(),QuavodorApplication.getInstance().getNewProfileData().getPushNotificationChoice(),true);
            PushNotificationManager pushNotificationManager = new PushNotificationManager(new PushNotificationParser(),this);
            // This tag must match the cases in onAPIResponse and revertPushNotificationChoice, or
            // neither the success update nor the rollback runs.
            pushNotificationManager.sendPushNotificationStatus("SEND_PUSH_NOTIFICATION_STATUS",pushParams);
        } else {

            Toast.makeText(activity, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Push choice as it was before the last toggle; only meaningful while a push-status request is
     * in flight.
     */
    private int previousPushNotificationChoice;

    /**
     * Called on every failure path with the request's tag. It acts only for the push-status tag,
     * so a failed logout or upgrade call leaves the stored choice unchanged.
     */
    private void revertPushNotificationChoice(String tag) {
        if ("SEND_PUSH_NOTIFICATION_STATUS".equals(tag)) {
            QuavodorApplication.getInstance().getNewProfileData().setPushNotificationChoice(previousPushNotificationChoice);
        }
    }

    /**
     * Tries the store app's market URI first and falls back to the web store page when no
     * installed activity handles it.
     */
    private void handleRateQuavodorClick() {
        final String appPackageName = "com.quavodor.homework";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }


    /**
     * Opens a chooser for a plain-text share carrying a fixed invitation message and a subject
     * from resources.
     */
    private void handleShareWithFrdnsClick() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Found this app awesome for quickly finishing homework. Check it out https://play.google.com/store/apps/details?id=com.quavodor.homework");
        shareIntent.putExtra(Intent.EXTRA_EMAIL, "");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    /**
     * Shows a non-cancelable confirmation. Yes with a network connection starts the logout request
     * tagged LOGOUT_USER and records a Logout event with the user id. Local sign-out cleanup only
     * happens later, in onAPIResponse, after the server confirms.
     */
    private void handleLogoutClick() {
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure you want to log out?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (NetworkUtils.isConnected(activity)) {

                            // Checked again because the fragment may have detached while the
                            // dialog was open.
                            if(getActivity() == null) return ;
                            ((BaseActivity) getActivity()).showProgressDialog(getActivity());
                            new AuthManager(new UserParser(), ProfileFragment.this).logoutApp(getActivity(), "LOGOUT_USER");

                            Map<String, Object> params = new HashMap<>();
                            params.put("UserId", QuavodorApplication.getInstance().getLoggedInUserId());

                            Utils.trackWebEngageEvent("Logout", params);
                        } else {
                            Toast.makeText(activity, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_LONG).show();
                            dialog.cancel();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setTitle("Log Out!").setIcon(R.drawable.ic_dialog_alert_holo_light);
        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * The saved mode is applied before the change listener is attached, so restoring the state
     * does not trigger onclickSwitch. A tap on the surrounding row toggles the switch, and that
     * does trigger it.
     */
    private void setSwitchListener() {

        rlOfflineMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChangeModeToggleBtn.toggle();
            }
        });
        mChangeModeToggleBtn.setChecked(SharedPrefUtils.getSwitchMode());
        mChangeModeToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onclickSwitch(isChecked);
            }
        });

    }

    /**
     * A user who is not a valid offline user cannot turn the switch on. Without CALL_PHONE, the
     * permission is requested with code 7 and handling continues in permissionGranted; with it,
     * the mode is saved as false, the premium-member dialog is shown and the switch is synced to
     * the saved value. A valid offline user gets the new mode saved and the tab host restarted.
     */
    private void onclickSwitch(boolean isChecked) {
        if(!OfflineUtils.isValidOfflineUser){
            if (!((BaseActivity) getActivity()).checkPermission(Manifest.permission.CALL_PHONE)) {
                ((BaseActivity) getActivity()).requestPermission(this, Manifest.permission.CALL_PHONE, 7, "Allow app to access call ?\nGo to permission setting");
            } else {
                SharedPrefUtils.setSwitchMode(false);
                mChangeModeToggleBtn.setChecked(false);
                CommonUtils.showPreemiumMemberDialog(getActivity());
                mChangeModeToggleBtn.setChecked(SharedPrefUtils.getSwitchMode());
            }
        }else{
            SharedPrefUtils.setSwitchMode(isChecked);
            // The toast appears only when the newly saved mode is offline.
            if(SharedPrefUtils.getSwitchMode()) ((BaseActivity)getActivity()).showLongToast("Switching to offline mode.");

            ((BaseActivity) getActivity()).openActivityClearTask(BottomTabParentActivity.class, null);
            getActivity().finish();
        }

    }

    /**
     * Opens the purchase page URL from CommonUtils in a browser intent, logging the URL first.
     */
    private void openGoProLink() {
        String url = CommonUtils.getPurchasePageUrl();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        MLog.e(Tag, "purchase url" + url);
        startActivity(browserIntent);
    }


    private void openFRndsNotoficationActivity() {
        Intent intent = new Intent(getActivity(), FriendsActivity.class);
        // showFriends set to true tells FriendsActivity which view to open with.
        intent.putExtra("showFriends", true);
        startActivity(intent);
    }

    /**
     * The listener is set through a static method, so it is cleared and set again to point at this
     * fragment each time; setTextSize here is empty.
     */
    private void setTextSizeChangeListener() {
        AutoFontFitTextView.setTextSizeChangeListener(null);
        AutoFontFitTextView.setTextSizeChangeListener(this);
    }

    /**
     * Refreshes every profile-derived view each time the screen comes back, so changes made on
     * other screens show up. The checkbox is set only for choices 0 and 1; any other value leaves
     * it unchanged.
     */
    @Override
    public void onResume() {
        setTextSizeChangeListener();
        int pushNotificationValue = QuavodorApplication.getInstance().getNewProfileData().getPushNotificationChoice();
        MLog.e("DEBUG123-ProfileFragment","pushnotification status"+pushNotificationValue);
        if(pushNotificationValue == 0) {
            mNotificationsCb.setChecked(false);
        }else if(pushNotificationValue == 1) {
            mNotificationsCb.setChecked(true);
        }
        try {
            // Errors while loading the picture are caught so that the rest of the resume work
            // still runs.
            ProfileUtils.setProfilePic(mUserProfileImageIv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setRankPointsBagesFRnds();
        setLayoutBoardGradeData();
        super.onResume();
        // A fresh receiver is created on every resume, replacing the one unregisterReceivers
        // dropped in onStop.
        this.fileDownloadReceiver = new FileDownloadReceiver(this);
        enableDisableSwitchButton();
        WebEngage.get().analytics().screenNavigated("Profile");
    }

    /**
     * Can be called before onCreateView; the null check skips the update until the image view
     * exists.
     */
    public void refreshProfilePic() {
        if (mUserProfileImageIv != null) {
            ProfileUtils.setProfilePic(mUserProfileImageIv);
        }
    }

    /**
     * Builds the label as board, a space, then grade; for example, board State and grade Class 8
     * give State Class 8. Every exception is caught, so a missing profile leaves the views
     * unchanged.
     */
    public void setLayoutBoardGradeData() {
        try {
            NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
            if (profileData != null) {
                mBoardName = profileData.getBoardName();
                mGradeName = profileData.getGradeName();
                if (null != mUserBoardAndClassTv) {
                    mUserBoardAndClassTv.setText(mBoardName + " " + mGradeName);
                }
            }

            if (null != mUserNameTv) {
                // getNameString starts each part with a space, so trimming removes the leading
                // one.
                mUserNameTv.setText(getNameString().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds every view, then shows or hides the subscription rows by status. Status 1 (paid)
     * always shows View Subscription Details and shows the edit-class row only when an upgradable
     * product exists and the subscription-alert flag is set. Any other status shows the free texts
     * and hides both subscription rows and both separators.
     */
    private void initializeUi(View contentView) {
        Context context = getActivity();
        ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.svUserProfileContainer);
        mBackButtonIv = (ImageView) contentView.findViewById(R.id.ivBackButton);
        mUserProfileImageIv = (CircleImageView) contentView.findViewById(R.id.ivUserProfileImage);
        mUserNameTv = (TextView) contentView.findViewById(R.id.tvUserName);
        mUserBoardAndClassTv = (TextView) contentView.findViewById(R.id.tvUserBoardAndClass);
        mBadgesLl = (LinearLayout) contentView.findViewById(R.id.llBadges);
        mBadgesCountTv = (TextView) contentView.findViewById(R.id.tvBadgesCount);
        mFriendsCountLl = (LinearLayout) contentView.findViewById(R.id.llFriendsCount);
        mFrndsCountTv = (TextView) contentView.findViewById(R.id.tvFrndsCount);
        mTotalPointsTv = (TextView) contentView.findViewById(R.id.tvTotalPoints);
        mUserRankTv = (TextView) contentView.findViewById(R.id.tvUserRank);
        rlOfflineMode = (RelativeLayout) contentView.findViewById(R.id.rlOfflineMode);

        mUpgradeUserLl = (LinearLayout) contentView.findViewById(R.id.llUpgradeUser);
        mUserSubscriptionTv = (TextView) contentView.findViewById(R.id.tvUserSubscription);
        mUpgradeAccountTv = (TextView) contentView.findViewById(R.id.tvUpgradeUser);
        mEditProfileTv = (TextView) contentView.findViewById(R.id.tvEditProfile);
        mInviteFrndsTv = (TextView) contentView.findViewById(R.id.tvInviteFrnds);
        mRateOnPlayStoreTv = (TextView) contentView.findViewById(R.id.tvRateOnPlayStore);
        mFeedbackTv = (TextView) contentView.findViewById(R.id.tvFeedback);
        mPushNotificationLl = (LinearLayout) contentView.findViewById(R.id.llPushNotifications);
        mNotificationsCb = (CheckBox) contentView.findViewById(R.id.cbPushNotifications);
        mLogoutTv = (TextView) contentView.findViewById(R.id.tvLogout);
        tvContactUs = (TextView)  contentView.findViewById(R.id.tvContactUs);

        mChangeModeToggleBtn = (SwitchCompat) contentView.findViewById(R.id.userModeTogglebtn);

        tvUpdate = (TextView) contentView.findViewById(R.id.tvUpdate);
        tvViewSubscriptionDetails = (TextView) contentView.findViewById(R.id.tvViewSubscriptionDetails);
        tvEditSubscribedClass = (TextView) contentView.findViewById(R.id.tvEditSubscribedClass);
        llEditSubscription = (LinearLayout) contentView.findViewById(R.id.llEditSubscription);
        llSeparator1 = (LinearLayout) contentView.findViewById(R.id.llSeparator1);
        llSeparator2 = (LinearLayout) contentView.findViewById(R.id.llSeparator2);
        int subscriptionStatus = QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus();
        MLog.e(TAG, "standardtextview:::::::subscriptionStatus" + subscriptionStatus);
        if (subscriptionStatus == 1) {
            mUserSubscriptionTv.setText(getActivity().getResources().getString(R.string.subscription_paid_msg));
            mUpgradeAccountTv.setText(getActivity().getResources().getString(R.string.upgrade_text));
            tvViewSubscriptionDetails.setVisibility(View.VISIBLE);

            // This SharedPrefUtils is the account module's class, named in full because a
            // different SharedPrefUtils is imported.
            if(new AccountManager().isUpgradableProductAvaialable() && com.quavodor.school.modules.account.utils.SharedPrefUtils.isShowSubscriptionAlert()){
                tvEditSubscribedClass.setVisibility(View.VISIBLE);
                llSeparator1.setVisibility(View.VISIBLE);
                llEditSubscription.setVisibility(View.VISIBLE);
            }else{
                tvEditSubscribedClass.setVisibility(View.GONE);
                llSeparator1.setVisibility(View.GONE);
                llEditSubscription.setVisibility(View.GONE);
            }

        } else {
            mUserSubscriptionTv.setText(getActivity().getResources().getString(R.string.subscription_free_msg));
            mUpgradeAccountTv.setText(getActivity().getResources().getString(R.string.go_pro_msg));
            tvViewSubscriptionDetails.setVisibility(View.GONE);
            tvEditSubscribedClass.setVisibility(View.GONE);
            llEditSubscription.setVisibility(View.GONE);
            llSeparator1.setVisibility(View.GONE);
            llSeparator2.setVisibility(View.GONE);
        }

        // Cached for the badges screen bundle built in the click listener.
        mImageUri = QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal();
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (profileData != null) {
            mBoardName = profileData.getBoardName();
            mGradeName = profileData.getGradeName();
            mUserBoardAndClassTv.setText(mBoardName + " " + mGradeName);
        }

        // Each count view gets a string tag naming what it shows.
        mFrndsCountTv.setTag("friends");
        mBadgesCountTv.setTag("badges");
        mUserRankTv.setTag("rank");
        mTotalPointsTv.setTag("points");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BottomTabParentActivity) getActivity()).setStatusBarColor();
    }

    /**
     * Fills the badge, point, friend and rank counts, each shortened by
     * ProfileUtils.truncateNumber for display, after refreshing the name and board/grade labels.
     */
    public void setRankPointsBagesFRnds() {
        setLayoutBoardGradeData();
        setTextSizeChangeListener();


        int badgeCount = QuavodorApplication.getInstance().getNewProfileData().getBadgeCount();
        mBadgesCountTv.setText(ProfileUtils.truncateNumber(badgeCount));
        badgesPoints = QuavodorApplication.getInstance().getNewProfileData().getPoints();
        mTotalPointsTv.setText(ProfileUtils.truncateNumber(badgesPoints));

        int friendCount = QuavodorApplication.getInstance().getNewProfileData().getFriendCount();
        mFrndsCountTv.setText(ProfileUtils.truncateNumber(friendCount));
        int rank = QuavodorApplication.getInstance().getNewProfileData().getRank();
        mUserRankTv.setText(ProfileUtils.truncateNumber(rank));

    }

    /**
     * Forwards board or grade picker results to the profile dialog builder when one exists;
     * otherwise it does nothing.
     */
    public void getBoardGradeData(Intent intent, int requestCode) {
        if (profileDialogBuilder != null)
            profileDialogBuilder.getData(intent, requestCode);
    }

    /**
     * Adds each name part with a leading space only when it is non-null, non-empty and not the
     * word null in any letter case. For example, first name X and last name NULL give " X". An
     * exception while reading a part simply leaves that part out.
     */
    private String getNameString() {
        StringBuilder name = new StringBuilder();
        try {
            if (QuavodorApplication.getInstance().getNewProfileData().getFirstName() != null && QuavodorApplication.getInstance().getNewProfileData().getFirstName().length() != 0 && !QuavodorApplication.getInstance().getNewProfileData().getFirstName().toLowerCase().equals("null")) {
                name.append(" " + QuavodorApplication.getInstance().getNewProfileData().getFirstName());
            }
        } catch (Exception e) {
            name.append("");
        }

        try {
            if (QuavodorApplication.getInstance().getNewProfileData().getLastName() != null && QuavodorApplication.getInstance().getNewProfileData().getLastName().length() != 0  && !QuavodorApplication.getInstance().getNewProfileData().getLastName().toLowerCase().equals("null")) {
                name.append(" " + QuavodorApplication.getInstance().getNewProfileData().getLastName());
            }
        } catch (Exception ex) {
            name.append("");
        }
        return name.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.e("DEBUG123-ProfileFragment","onresume called");
    }

    /**
     * Unlike refreshProfilePic there is no null check, so this must only be called after
     * onCreateView.
     */
    public void setUserProfileFragmentPic() {
        ProfileUtils.setProfilePic(mUserProfileImageIv);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters when the screen stops, so the receiver lives only between onResume and
        // onStop.
        unregisterReceivers();
    }

    /**
     * Uses a hyphen separator, as onActivityResult does, whereas setLayoutBoardGradeData uses a
     * space.
     */
    public void updateBoardGradeData(String boardName, String gradeName) {
        mUserBoardAndClassTv.setText(boardName + "-" + gradeName);
    }

    public void openUserProfilePageActivity() {
        ProfileUtils.launchActivity(getActivity(), UserProfilePageActivity.class);
    }

    /**
     * Hides the progress dialog first for every tag, then handles success cases by tag. On
     * failure, or when data is null, it rolls back the push choice if the tag is the push one,
     * then leaves error display to the activity's handleCommonErrors.
     */
    @Override
    public void onAPIResponse(AppData data, String tag) {

        if (getActivity() != null)
            ((BottomTabParentActivity) getActivity()).hideProgressDialog();
        if (data != null && data.isSucceeded()) {
            switch (tag) {
                case "get_upgraded_product_info":
                    // The parser for this tag is expected to return a list of ProductInfo; the
                    // cast is unchecked.
                    List<ProductInfo> allProductList = (List<ProductInfo>) data
                            .getData();
                    if (allProductList != null && allProductList.size() > 0) {

                        // Only a non-empty list opens the upgrade screen, carrying the product and
                        // order-detail ids stored by UpdateSubscription.
                        Intent intent = new Intent(getActivity(), UpgradeCourseActivity.class);
                        intent.putExtra("clickedProductId", clickedProductId);
                        intent.putExtra("pbmId", pbmId);
                        startActivity(intent);
                        ((BaseActivity) getContext()).hideProgressDialog();
                    }

                    break;

                case "LOGOUT_USER":
                    // Sign-out cleanup runs only after the server accepts the logout. It clears
                    // the analytics user, the offline and activation flags and the stored user,
                    // and resets the selected bottom tab to 0.
                    WebEngage.get().user().logout();

                    OfflineUtils.isValidOfflineUser = false;
                    SharedPrefUtils.setProductActivated(false);
                    SharedPrefUtils.setSimultaenousActivated(false);
                    QuavodorApplication.getInstance()
                            .deleteUser();
                    CommonUtils.setBottomTabSelectedPos(0);
                    Intent logouIntent = new Intent();
                    // The local logout broadcast lets other registered components react before the
                    // task is cleared and the splash screen starts.
                    logouIntent.setAction("com.meritnaton.ACTION_LOGOUT");
                    if (getActivity() != null) {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(logouIntent);
                        ((BaseActivity) getActivity()).openActivityClearTask(SplashActivity.class, null);
                        getActivity().finish();
                    }
                    break;

                case "SEND_PUSH_NOTIFICATION_STATUS":
                    // Reads the already-toggled choice, reflects it in the checkbox, and saves the
                    // profile through AuthManager so the change persists.
                    int pushNotificationValue = QuavodorApplication.getInstance().getNewProfileData().getPushNotificationChoice();
                    if(pushNotificationValue == 0) {
                        mNotificationsCb.setChecked(false);
                    }else {
                        mNotificationsCb.setChecked(true);
                    }
                    AuthManager updatePushNotificationCode = new AuthManager();
                    updatePushNotificationCode.updateUserProfile(QuavodorApplication.getInstance().getNewProfileData());
                    break;
                case "get_upgraded_product_list":
                    // A linked-product value of 0 means there is nothing to upgrade. Otherwise the
                    // linked ids are requested under get_upgraded_product_info, with a parser
                    // built from this product's id, and the flow continues in the first case
                    // above.
                    ProductInfo productInfo = (ProductInfo) data.getData();


                    /**
                     * Get info of linked product
                     */
                    if(!productInfo.getLinkedProductIds().equals("0")){
                        AccountManager accountManager = new AccountManager(new UserApiParser(productInfo.getProductId()), this);
                        accountManager.getUpgradedProductInfo("get_upgraded_product_info", productInfo.getLinkedProductIds());
                    }else{

                        ((BaseActivity) getContext()).hideProgressDialog();
                        ((BaseActivity) getContext()).showShortToast("No Products To Upgrade");

                    }



                    break;
                default:
                    break;

            }

        } else {
            // Runs for both an unsuccessful response and a null one, since either fails the check
            // above.
            revertPushNotificationChoice(tag);
            if (getActivity() != null)
                ((BaseActivity) getActivity()).handleCommonErrors(data);
        }

    }

    /**
     * The push choice is rolled back before the detach check, so it is restored even when no
     * activity is left to show the toast.
     */
    @Override
    public void onInternalServerError(String errMsg, String tag) {
        revertPushNotificationChoice(tag);
        if (getActivity() == null) return;
        ((BottomTabParentActivity) getActivity())
                .showShortToast(errMsg);
        ((BottomTabParentActivity) getActivity())
                .hideProgressDialog();
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // Same order as the server-error path: roll back first, then show the exception text and
        // hide the dialog only if still attached.
        revertPushNotificationChoice(tag);
        if (getActivity() == null) return;
        ((BottomTabParentActivity) getActivity())
                .showShortToast(e.toString());
        ((BottomTabParentActivity) getActivity())
                .hideProgressDialog();
    }

    @Override
    public void setTextSize() {

    }

    @Override
    public void onPreparingDownload(long totalBytes, long downloadedBytesSoFar) {

    }

    @Override
    public void onProgress(long totalBytes, long downloadedBytesSoFar, String fileName) {

    }

    @Override
    public void onDownloadCompleted(String filePath) {

    }

    @Override
    public void onError(String error) {


    }

    /**
     * Passes the profile's grade and board ids to OfflineUtils.putOfflineData together with fixed
     * values for the other fields.
     */
    private void putOfflineData(int solutionId) {

        NewProfileData profileData = QuavodorApplication.getInstance()
                .getNewProfileData();
        int grade = profileData.getGradeId();
        int board = profileData.getBoardId();

        OfflineUtils.putOfflineData(8,
                -1, -1, grade, board, "",
                -1,
                -1);
    }


    /**
     * Resolves the download URL for the given id and loads or creates its saved state. If some
     * bytes were already downloaded, that state is deleted so the download starts again from zero.
     * It then starts FileDownloaderService into the directory given by FileManager.
     */
    private void refresh(int url) throws IOException {
        String path;
        putOfflineData(url);
        path = FileManager.getInstance().getDirectoriesName();
        putOfflineData(url);
        SolutionParser solutionParser = new SolutionParser();
        DownloadState ds = getDownloadState(solutionParser.getDownloadURL(url));

        long downloaded = ds.getDownloadedBytesSoFar();
        long totalBytes = ds.getTotalBytes();


        if (downloaded > 0) {
            try {
                FileDownloaderService.deleteDownloadState(solutionParser.getDownloadURL(url));
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }


        FileDownloaderService.downloadFile(getActivity(), solutionParser.getDownloadURL(url), path, "Downloading Subject");
    }

    /**
     * Returns the first stored state whose downloadUrl column matches. When there is none, or the
     * query fails, it creates and saves a new state holding only the URL, so callers never receive
     * null. Database errors are printed, not thrown.
     */
    private DownloadState getDownloadState(String downloadUrl) {
        DownloadState ds = null;
        try {
            List<DownloadState> list = QuavodorApplication.getInstance().getHelper().getDownloadStatesDao().queryForEq("downloadUrl", downloadUrl);
            if (list != null && list.size() > 0)
                ds = list.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (ds == null) {
            ds = new DownloadState();
            ds.setDownloadUrl(downloadUrl);
            try {
                QuavodorApplication.getInstance().getHelper().getDownloadStatesDao().create(ds);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return ds;
    }

    /**
     * Applies the saved mode to the listener only for a valid offline user; otherwise, or with no
     * listener, it does nothing.
     */
    private void setOfflineUserMode() {
        if(OfflineUtils.isValidOfflineUser && offlineModeListener != null){
            if(SharedPrefUtils.getSwitchMode()){
                offlineModeListener.setOfflineMode();
            }else{
                offlineModeListener.setOnlineMode();
            }
        }
    }

    /**
     * Once setSwitchListener has run, setChecked fires onclickSwitch whenever the state actually
     * changes, so this call can start the mode-change flow.
     */
    public void setSwitchMode(boolean isChecked){
        SharedPrefUtils.setSwitchMode(isChecked);
        mChangeModeToggleBtn.setChecked(isChecked);
    }


    /**
     * The offline row is visible only to valid offline users, so other users cannot reach the
     * switch from the row.
     */
    private void enableDisableSwitchButton(){
        if(OfflineUtils.isValidOfflineUser) {
            rlOfflineMode.setVisibility(View.VISIBLE);
        }else{
            rlOfflineMode.setVisibility(View.GONE);
        }
    }
    /**
     * Code 7 repeats the refusal branch of onclickSwitch if the user is still not a valid offline
     * user; code 9 now places the support call directly.
     */
    @Override
    public void permissionGranted(int requestCode) {
        switch (requestCode) {
            case 7:
                if(!OfflineUtils.isValidOfflineUser) {
                    SharedPrefUtils.setSwitchMode(false);
                    mChangeModeToggleBtn.setChecked(false);
                    CommonUtils.showPreemiumMemberDialog(getActivity());
                    mChangeModeToggleBtn.setChecked(SharedPrefUtils.getSwitchMode());

                }

                break;

            case 9:
                makeCallOnCare(true);
                break;
        }
    }

    /**
     * Code 9 falls back to the dialer, which needs no permission, so the user can still reach
     * support.
     */
    @Override
    public void permissionDenied(int requestCode) {
        switch (requestCode) {
            case 7:
                break;
            case 9:
                makeCallOnCare(false);
                break;
        }
    }

    /**
     * With the system prompt blocked, code 7 can only point the user to settings through a toast,
     * while code 9 still opens the dialer.
     */
    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        switch (requestCode) {
            case 7:
                ((BaseActivity)getActivity()).showShortToast("Allow app to access call ?\nGo to permission setting");
                break;
            case 9:
                makeCallOnCare(false);
                break;
        }
    }

    private void disableSettingIcon() {
    }

    public void enableSettingIcon() {
    }
}

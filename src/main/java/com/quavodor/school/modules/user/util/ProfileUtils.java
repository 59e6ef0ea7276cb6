/*
 * Static helpers for the profile screens. They start activities with explicit intents and extras,
 * build themed dialogs, and read the signed-in user's id, name and picture from the
 * QuavodorApplication singleton. They also format counts and colors, append log text to external
 * storage, pass theme-change and logout broadcasts to the hosting activity, and stretch ListViews
 * to fit every row. Most dialog helpers follow one order: parse the theme color string from
 * SharedPrefUtils, build a ProfileDialogBuilder, set the title, call create(), hand the created
 * AlertDialog to a builder method that installs the layout, then show it. State outlives a call in
 * three places: the static profile_theme_color field, the FeedFragment.shareCountTextView field
 * written by setSharingDialog, and the profile bitmap cached on the application object by
 * setProfilePic.
 */
package com.quavodor.school.modules.user.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.controller.AggregateUserActivity;
import com.quavodor.school.dashboard.feed.model.Card;
import com.quavodor.school.modules.dashboard.controller.fragments.FeedFragment;
import com.quavodor.school.modules.user.controller.BadgesPointsRankLeaderBoardPagerAcitvity;
import com.quavodor.school.modules.user.controller.BoardDialogActivity;
import com.quavodor.school.modules.user.controller.CitiesDialogActivity;
import com.quavodor.school.modules.user.controller.CountryDialogActivity;
import com.quavodor.school.modules.user.controller.OtherUserProfilePageActivity;
import com.quavodor.school.modules.user.controller.OtherUserProfileTabActivity;
import com.quavodor.school.modules.user.controller.ProfileBaseActivity;
import com.quavodor.school.modules.user.controller.ProfileDialogBuilder;
import com.quavodor.school.modules.user.controller.StatesDialogActivity;
import com.quavodor.school.modules.user.model.listeners.ProfileTakePhotoListener;
import com.quavodor.school.modules.user.model.listeners.ProfileThemeUpdateCancelListener;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * Every member is static, so callers use it without an instance; the nested classes hold only
 * ListView height helpers.
 */
public class ProfileUtils {

    /**
     * Public string constants used as tags and keys by other classes; nothing in this class reads
     * them, so a change here matters only where they are compared or looked up.
     */
    public static final String REQUEST_SENT_TAG = "request_sent";
    public static final String OTHER_USER_PROFILE_STATUS_REQ_KEY = "key1";
    public static final String OTHER_USER_PROFILE_KEY = "key";
    public static final String ACCEPT_FRND_TAG = "accept_frnd";
    public static final String FRIENDS_TAG = "friends";
    public static final String ADD_FRND_TAG = "add_frnd";
    /**
     * Mutable static holding a color resource id, not an ARGB value; it starts as
     * R.color.color_primary, any class may overwrite it, and the new value is seen by every later
     * reader in the process.
     */
    public static int profile_theme_color = R.color.color_primary;
    /**
     * Nine color resource ids, not ARGB values, so a reader must resolve an entry through
     * Resources before painting with it.
     */
    public static final int[] mBgColor = {
        R.color.profile_theme_green,
        R.color.profile_theme_blue,
        R.color.profile_theme_magenta,
        R.color.profile_theme_yellow,
        R.color.profile_theme_red_light,
        R.color.profile_theme_grey,
        R.color.profile_theme_green_dark,
        R.color.profile_theme_pink,
        R.color.profile_theme_black,};
    public static final String[] popupMenuStringsArray = {
        "Change Photo",
        "Change Profile Theme",
        "Change Class",
        "Settings",
        "Share Profile",
        "Find Friends"
    };
    public static final String[] mBgColorName = {
        "Green",
        "Blue",
        "Magenta",
        "Yellow",
        "Red Light",
        "Grey",
        "Green Dark",
        "Pink",
    };
    public static final String RANK_IN_CLASS_TEXT = "Rank in class";
    public static final int FRIEND_LIST_LIMIT = 15;

    /**
     * Starts the activity with no flags or extras; Android requires FLAG_ACTIVITY_NEW_TASK when
     * startActivity is called from a context that is not an Activity, so pass an Activity here or
     * use launchActivityWithClearingStack.
     */
    public static void launchActivity(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        context.startActivity(intent);
    }

    /**
     * NEW_TASK together with CLEAR_TASK finishes every activity already in the target task before
     * the new one starts, so Back cannot return to the old screens; NEW_TASK also lets a
     * non-Activity context make the call.
     */
    public static void launchActivityWithClearingStack(Context context,
            Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Null extras are skipped, which makes this behave exactly like the two-argument overload.
     */
    public static void launchActivity(Context context,
            Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * The origin marker is added only when non-null, while the six location and id extras are
     * always put, so a null argument reaches the started activity as null from getStringExtra;
     * these key strings must match what that activity reads.
     */
    public static void launchActivity(Context context,
            Class<?> activityClass, String country, String state, String city,
            String countryId, String stateId, String cityId,
            String onBoardingSplashActivity) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("UserSelectedCountry", country);
        intent.putExtra("UserSelectedState", state);
        intent.putExtra("UserSelectedCity", city);
        if (onBoardingSplashActivity != null) {
            intent.putExtra("OnBoardingSplashActivity",
                    onBoardingSplashActivity);
        }
        intent.putExtra("UserSelectedCountryId", countryId);
        intent.putExtra("UserSelectedStateId", stateId);
        intent.putExtra("UserSelectedCityId", cityId);
        context.startActivity(intent);
    }

    /**
     * Underlines the whole text by spanning from 0 to its length with flags 0; an empty string
     * yields a zero-length span and no visible underline.
     */
    public static SpannableString makeSpannableString(String totalString) {
        SpannableString underlinedText = new SpannableString(totalString);
        underlinedText.setSpan(new UnderlineSpan(), 0, underlinedText.length(), 0);
        return underlinedText;
    }

    /**
     * The int travels under the extra key "aaa", so the started activity must read it with
     * getIntExtra and that same key.
     */
    public static void launchActivity(Context context1, Class<?> classes, int i) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context1, classes);
        intent.putExtra("aaa", i);
        context1.startActivity(intent);
    }

    /**
     * Uses the plain builder constructor and no theme color; the title is set before create(), and
     * the custom layout is installed on the created dialog before show(), the same order the other
     * dialog helpers keep.
     */
    public static void showFacebookDisconnectDialog(Context context) {
        ProfileDialogBuilder dialog = new ProfileDialogBuilder(context);
        dialog.setTitle("Disconnect Facebook?");
        AlertDialog alertDialog = dialog.create();
        dialog.setFacebookDisconnectDialog(
                R.layout.profile_dialog_view, context, alertDialog);
        alertDialog.show();

    }

    /**
     * Returns the shown dialog so the caller can dismiss it later. The context must implement
     * ProfileThemeUpdateCancelListener, or the cast throws ClassCastException. The stored color
     * string must be a form Color.parseColor accepts, such as "#RRGGBB", or it throws
     * IllegalArgumentException.
     */
    public static AlertDialog showProgressDialog(Context context) {
        int color = Color.parseColor(SharedPrefUtils
                .getUserProfileThemeColor(context));
        ProfileDialogBuilder dialog = new ProfileDialogBuilder(context, true);
        dialog.setTitle(color, "Updating Theme");
        AlertDialog alertDialog = dialog.create();
        dialog.showProgressUpdateThemeView(
                R.layout.profile_theme_updating_progress_dialog_view, context, alertDialog, color);
        alertDialog.show();
        dialog.setThemeUpdateCancelListener((ProfileThemeUpdateCancelListener) context);
        return alertDialog;

    }

    /**
     * The parsed theme color goes both to the title and to the custom view; nothing is returned,
     * so the caller keeps no handle on the dialog.
     */
    public static void showCreatePasswordDialog(Context context_) {
        int color = Color.parseColor(SharedPrefUtils
                .getUserProfileThemeColor(context_));
        ProfileDialogBuilder dialog = new ProfileDialogBuilder(context_);
        dialog.setTitle(color, "Create Password");
        AlertDialog alertDialog = dialog.create();
        dialog.setCreatePassword(R.layout.create_password_dialog_view,
                context_, alertDialog, color);
        alertDialog.show();

    }

    /**
     * Differs from the create-password helper only in its title text, layout and view method; the
     * same theme color is passed to title and view.
     */
    public static void showChangePasswordDialog(Context context_) {
        int color = Color.parseColor(SharedPrefUtils
                .getUserProfileThemeColor(context_));
        ProfileDialogBuilder dialog = new ProfileDialogBuilder(context_);
        dialog.setTitle(color, "Change Password");
        AlertDialog alertDialog = dialog.create();
        dialog.setChangePasswordCustomView(R.layout.change_password_dialog_view, context_, alertDialog, color);
        alertDialog.show();
    }

    /**
     * The context must implement ProfileTakePhotoListener, or the cast after show() throws
     * ClassCastException; the dialog is returned so the caller can dismiss it.
     */
    public static AlertDialog showSelectProfilePhotoDialog(Context context) {
        int color = Color.parseColor(SharedPrefUtils
                .getUserProfileThemeColor(context));
        ProfileDialogBuilder dialog = new ProfileDialogBuilder(context);
        dialog.setTitle(color, "Select Profile Photo");
        AlertDialog alertDialog = dialog.create();
        dialog.selectProfilePhotoView(
                R.layout.profile_select_photo_dialog_view, context,
                alertDialog);
        alertDialog.show();
        dialog.setProfilkeTakePhotoListener((ProfileTakePhotoListener) context);
        return alertDialog;

    }

    /**
     * Returns the builder rather than the dialog, so the caller can keep using the builder's own
     * methods after the dialog is visible.
     */
    public static ProfileDialogBuilder showClassChangeDialog(Context context) {
        int color = Color.parseColor(SharedPrefUtils
                .getUserProfileThemeColor(context));
        ProfileDialogBuilder profileDialogBuilder = new ProfileDialogBuilder(context);
        profileDialogBuilder.setTitle(color, "Change class");
        AlertDialog alertDialog = profileDialogBuilder.create();
        profileDialogBuilder
                .setChangeClassCustomView(R.layout.change_class_dialog_view,
                        context, alertDialog, color);
        alertDialog.show();
        return profileDialogBuilder;
    }

    /**
     * Uses context_ for the theme color, the builder and both context arguments of the
     * verification view; subTitle and type are forwarded unchanged to setVerifyNumberCustomView.
     */
    public static AlertDialog showVerificationDialog(Context context_,
            String subTitle, int type) {
        int color = Color.parseColor(SharedPrefUtils
                .getUserProfileThemeColor(context_));
        ProfileDialogBuilder profileDialogBuilder1 = new ProfileDialogBuilder(
                context_);
        profileDialogBuilder1.setTitle(color, "Verify your code");
        MLog.e("DEBUG123-", "show varification dialog");
        AlertDialog alertDialog1 = profileDialogBuilder1.create();
        profileDialogBuilder1.setVerifyNumberCustomView(
                R.layout.verify_number_dialog_view, context_, alertDialog1,
                subTitle, type, color, context_);
        alertDialog1.show();
        return alertDialog1;
    }

    /**
     * The theme color and builder come from dialogContext, while context_ is passed as the first
     * context of the verification view, so the dialog can be hosted by a different context than
     * the caller's.
     */
    public static AlertDialog showVerificationDialog(Context context_,
            String subTitle, int type, final Context dialogContext) {

        int color = Color.parseColor(SharedPrefUtils
                .getUserProfileThemeColor(dialogContext));
        ProfileDialogBuilder profileDialogBuilder1 = new ProfileDialogBuilder(
                dialogContext);
        profileDialogBuilder1.setTitle(color, "Verify your code");
        MLog.e("DEBUG123-", "show varification dialog email");
        AlertDialog alertDialog1 = profileDialogBuilder1.create();
        profileDialogBuilder1.setVerifyNumberCustomView(
                R.layout.verify_number_dialog_view, context_, alertDialog1,
                subTitle, type, color, dialogContext);
        // Toggles the soft keyboard with SHOW_FORCED before show() so the code can be typed at
        // once; the second argument holds the hide flags for the toggle.
        InputMethodManager inputMethodManager = (InputMethodManager) dialogContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        alertDialog1.show();
        return alertDialog1;
    }

    /**
     * Shows the gender picker with the same color, title, create, view and show order; nothing is
     * returned.
     */
    public static void setSelectGenderDialog(Context context) {
        int color = Color.parseColor(SharedPrefUtils
                .getUserProfileThemeColor(context));
        ProfileDialogBuilder dialog = new ProfileDialogBuilder(context);
        dialog.setTitle(color, "I am a");
        AlertDialog alertDialog1 = dialog.create();
        dialog.setSelectGenderCustomView(R.layout.select_gender,
                context, alertDialog1, color);
        alertDialog1.show();

    }

    /**
     * Writes shareCountTextView into FeedFragment's static field before building, and that field
     * keeps the view until another call replaces it. The context must be an Activity, since it is
     * cast to check isFinishing().
     */
    public static AlertDialog setSharingDialog(Context context, Card card, String msg, String title, TextView shareCountTextView) {

        FeedFragment.shareCountTextView = shareCountTextView;
        // The fullscreen translucent theme plus the transparent window background below leave only
        // the select_friends_share layout visible over the current screen.
        ProfileDialogBuilder dialog = new ProfileDialogBuilder(context, 0, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        AlertDialog alertDialog = dialog.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setShareDialog(R.layout.select_friends_share,
                context, alertDialog, card, msg, title, shareCountTextView);
        // A finishing Activity cannot reliably host a new dialog window, so the dialog is not
        // shown and null is returned; callers must check for null.
        if (!((Activity) context).isFinishing()) {
            alertDialog.show();
            return alertDialog;
        } else {
            return null;
        }
    }

    /**
     * Prefers the id in the loaded profile data and falls back to the logged-in user id; both are
     * turned into text with String.valueOf, so an id of 42 returns "42".
     */
    public static String getUserId() {
        if (QuavodorApplication.getInstance() != null && QuavodorApplication.getInstance().getNewProfileData() != null) {
            return String.valueOf(QuavodorApplication.getInstance().getNewProfileData().getUserId());
        } else {
            return String.valueOf(QuavodorApplication.getInstance().getLoggedInUserId());
        }
    }

    /**
     * Puts the close icon in the right-hand slot of the EditText at its intrinsic size and clears
     * the left, top and bottom drawables.
     */
    public static void setCrossIconToEditText(EditText searchEt, Context context) {
        searchEt.setCompoundDrawablesWithIntrinsicBounds(null, null, context
                .getResources().getDrawable(R.drawable.search_close_black),
                null);
    }

    /**
     * Toast.makeText needs a thread with a Looper, so call this from the main thread.
     */
    public static void showToast(final Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The loader dialog is not cancelable, so Back and outside taps leave it open; it is returned
     * unshown, and the caller must both show and dismiss it.
     */
    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_loader);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Uses the bitmap cached on the application object when present. Otherwise Picasso loads the
     * profile's original-size image URL into a Target, so the first successful load fills the
     * cache and later calls skip the network.
     */
    public static void setProfilePic(final ImageView profilePicImageView) {
        Bitmap bmp = QuavodorApplication.getInstance()
                .getUserProfilePicBitmap();
        if (bmp != null) {
            profilePicImageView.setImageBitmap(bmp);
        } else {

            Picasso.with(QuavodorApplication.getInstance().getApplicationContext())
                    .load(QuavodorApplication.getInstance()
                            .getNewProfileData().getUserImageUrlOriginal())
                    .into(new Target() {

                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap,
                                Picasso.LoadedFrom arg1) {
                            // Caches before display so any later setProfilePic or
                            // setUpdatedProfilePic call finds the bitmap.
                            QuavodorApplication.getInstance()
                                    .setUserProfilePicBitmap(bitmap);
                            profilePicImageView.setImageBitmap(bitmap);

                        }

                        // Nothing is shown while loading, so the view keeps whatever image it had.
                        @Override
                        public void onPrepareLoad(Drawable arg0) {

                        }

                        @Override
                        public void onBitmapFailed(Drawable arg0) {
                            // On a failed load the default image is shown and nothing is cached,
                            // so the next call tries the network again.
                            profilePicImageView
                                    .setImageResource(R.drawable.default_image);

                        }
                    });
        }

    }

    /**
     * Shows the cached profile bitmap if there is one, and otherwise reapplies the bitmap the view
     * already holds. In that case the view's drawable must be a non-null BitmapDrawable, or the
     * cast or getBitmap() call throws.
     */
    public static void setUpdatedProfilePic(ImageView profilePicImageView) {
        Bitmap bmp = QuavodorApplication.getInstance()
                .getUserProfilePicBitmap();
        if (bmp != null) {
            profilePicImageView.setImageBitmap(bmp);
        } else {
            bmp = ((BitmapDrawable) profilePicImageView.getDrawable()).getBitmap();
            profilePicImageView.setImageBitmap(bmp);
        }

    }

    /**
     * From AggregateUserActivity the page starts for result with request code 90, so that
     * activity's onActivityResult receives 90 when the profile page closes; other contexts start
     * it without waiting for a result.
     */
    public static void goToOtherUsersProfile(Context context, int userId) {
        Intent intent = new Intent(context,
                OtherUserProfilePageActivity.class);
        intent.putExtra("userId", userId);
        if (context instanceof AggregateUserActivity) {
            ((Activity) context).startActivityForResult(intent, 90);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Picks a suffix by strict greater-than thresholds and divides with integer division before
     * CommonUtils.round, so the remainder is dropped first. For example, 12345 passes 12 to round
     * and gets "K" appended, while 9999 and below come back unchanged as digits.
     */
    public static String truncateNumber(long count) {
        int intCount = (int) count;
        if (intCount > 1000000000) {
            return String.valueOf(CommonUtils.round(intCount / 1000000000)) + "B";
        } else if (intCount > 1000000) {
            return String.valueOf(CommonUtils.round(intCount / 1000000)) + "M";
        } else if (intCount > 9999) {
            return String.valueOf(CommonUtils.round(intCount / 1000)) + "K";
        } else {
            return String.valueOf(intCount);
        }
    }

    /**
     * Scales red, green and blue by factor and keeps alpha, and the int cast truncates, so red 101
     * with factor 0.8 gives 80. For example, ARGB (255, 100, 150, 200) with 0.5 becomes (255, 50,
     * 75, 100); the Math.max calls keep a negative product at 0.
     */
    public static int darker(int color, double factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only or absent volume returns false.
     */
    public static boolean isSdCardPresent() {

        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

    }

    /**
     * Returns the external storage root with a trailing slash, or null when that storage is not
     * mounted.
     */
    public static String findPath() {

        String path = null;

        if (isSdCardPresent()) {

            path = Environment.getExternalStorageDirectory().toString() + "/";

        }
        return path;
    }

    /**
     * Appends one entry to MN_LOG_FILE.txt under findPath(). The string is written with
     * writeObject, so each call adds a Java serialization stream header and a serialized String
     * record rather than plain characters. Any exception is caught and printed, so a failed write
     * loses that entry without reaching the caller.
     */
    public static void WriteLogToFile(String log) {

        String filepath = "";
        ObjectOutputStream output = null;

        filepath = findPath();

        try {
            File logFile = new File(filepath + "MN_LOG_FILE.txt");

            // Creates the file on first use; the FileOutputStream below opens it in append mode so
            // earlier entries stay.
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            FileOutputStream file = new FileOutputStream(logFile, true);
            output = new ObjectOutputStream(file);

            output.writeObject("\n" + log.toString());

            output.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Registers one receiver on the given context for a theme-change action and a logout action,
     * and returns it. The caller must keep the receiver and pass it to
     * unRegisterThemeColorChangeReceivers, because a receiver that is never removed leaks the
     * context.
     */
    public static BroadcastReceiver registerThemeColorChangeReceivers(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Change Theme Color");
        intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every broadcast, logout included, first calls onThemeColorChange on the
                // receiving activity, chosen by its type. A context of any other type is cast to
                // ProfileBaseActivity, so it must be one of these six activity types or the cast
                // throws.
                if (context instanceof CountryDialogActivity) {
                    ((CountryDialogActivity) context).onThemeColorChange();
                } else if (context instanceof StatesDialogActivity) {
                    ((StatesDialogActivity) context).onThemeColorChange();
                } else if (context instanceof CitiesDialogActivity) {
                    ((CitiesDialogActivity) context).onThemeColorChange();
                } else if (context instanceof OtherUserProfileTabActivity) {
                    ((OtherUserProfileTabActivity) context).onThemeColorChange();
                } else if (context instanceof BadgesPointsRankLeaderBoardPagerAcitvity) {
                    ((BadgesPointsRankLeaderBoardPagerAcitvity) context).onThemeColorChange();
                } else {
                    ((ProfileBaseActivity) context).onThemeColorChange();
                }
                // The concatenated string equals the second filter action. On logout the first
                // call finishes the activity whatever its type; each later cast that does not
                // match throws ClassCastException, which the empty catch swallows, so the
                // exception only ends the sequence.
                if (intent.getAction().equals("com.meritnaton." + "ACTION_LOGOUT")) {
                    try {
                        MLog.e("DEBUG123-", "logout from base activity");
                        ((Activity) context).finish();
                        ((StatesDialogActivity) context).finish();
                        ((CitiesDialogActivity) context).finish();
                        ((OtherUserProfileTabActivity) context).finish();
                        ((BadgesPointsRankLeaderBoardPagerAcitvity) context).finish();
                        ((ProfileBaseActivity) context).finish();
                        ((BoardDialogActivity) context).finish();
                        ((CountryDialogActivity) context).finish();
                    } catch (Exception e) {
                    }

                }
            }
        };
        context.registerReceiver(broadcastReceiver, intentFilter);
        return broadcastReceiver;
    }

    /**
     * Android throws IllegalArgumentException if this receiver is not currently registered on this
     * context, so call it once per registration.
     */
    public static void unRegisterThemeColorChangeReceivers(Context context, BroadcastReceiver broadcastReceiver) {
        context.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Builds a display name with a leading space. It uses the first name when that is non-null,
     * non-empty and not the text "null" in any case, and otherwise the last name under the same
     * test. For example, first "Ann" and last "Lee" give " Ann"; first "NULL" and last "Lee" give
     * " Lee"; neither gives "". An exception, such as missing profile data, is caught and moves on
     * to the next step.
     */
    public static String getNameStringInit() {
        StringBuilder nameBuilder = new StringBuilder();
        try {
            if (QuavodorApplication.getInstance().getNewProfileData().getFirstName() != null
                    && QuavodorApplication.getInstance().getNewProfileData().getFirstName().length() != 0
                    && QuavodorApplication.getInstance()
                            .getNewProfileData().getFirstName().toLowerCase().equals("null") == false) {
                nameBuilder = nameBuilder.append(" " + QuavodorApplication
                        .getInstance().getNewProfileData().getFirstName());
                return nameBuilder.toString();
            }
        } catch (Exception e) {
            nameBuilder.append("");
        }
        try {
            if (QuavodorApplication.getInstance().getNewProfileData().getLastName() != null
                    && QuavodorApplication.getInstance().getNewProfileData().getLastName().length() != 0
                    && QuavodorApplication.getInstance()
                            .getNewProfileData().getLastName().toLowerCase().equals("null") == false) {
                nameBuilder.append(" " + QuavodorApplication
                        .getInstance().getNewProfileData().getLastName());
            }
        } catch (Exception e) {
            nameBuilder.append("");
        }
        return nameBuilder.toString();
    }

    public static class Helper {

        /**
         * Sets the ListView's height so every row is laid out with no scrolling needed. getView
         * with a null convertView builds a fresh view per row, so cost grows with the adapter's
         * count. The ListView must already have layout params, since they are read and changed.
         */
        public static void getListViewSize(ListView listView) {
            ListAdapter myListAdapter = listView.getAdapter();
            if (myListAdapter == null) {
                return;
            }
            // sum the measured heights of all items
            int totalHeight = 0;
            for (int position = 0; position < myListAdapter.getCount(); position++) {
                View listItem = myListAdapter.getView(position, null, listView);
                // measure(0, 0) passes MeasureSpec UNSPECIFIED for both sides, so each row reports
                // its unconstrained height; rows whose height depends on width, such as wrapped
                // text, may measure shorter than they are drawn.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            // items plus dividers
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // For example, three rows of 48 px and a 2 px divider give 144 + 2 × 2 = 148 px.
            params.height = totalHeight
                    + (listView.getDividerHeight() * (myListAdapter.getCount() - 1));
            listView.setLayoutParams(params);

        }
    }

    public static class ActivitiessHelper {

        /**
         * Same measuring as Helper.getListViewSize, plus extra height from the blank_layout_height
         * dimension.
         */
        public static void getListViewSize(ListView listView, Context context_) {
            ListAdapter myListAdapter = listView.getAdapter();
            if (myListAdapter == null) {
                return;
            }
            // sum the measured heights of all items
            int totalHeight = 0;
            for (int position = 0; position < myListAdapter.getCount(); position++) {
                View listItem = myListAdapter.getView(position, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            // items plus blank space plus dividers
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // getDimension returns pixels for the current density as a float, which the int cast
            // truncates; three rows of 48 px, 2 px dividers and a 40 px blank give 144 + 40 + 4 =
            // 188.
            params.height = totalHeight + (int) context_.getResources().getDimension(R.dimen.blank_layout_height)
                    + (listView.getDividerHeight() * (myListAdapter.getCount() - 1));
            listView.setLayoutParams(params);

        }
    }

    public static class ActivitiessHelper1 {

        public static void getListViewSize(ListView listView, Context context_) {
            ListAdapter myListAdapter = listView.getAdapter();
            if (myListAdapter == null) {
                return;
            }
            // sum the measured heights of all items
            int totalHeight = 0;
            for (int position = 0; position < myListAdapter.getCount(); position++) {
                View listItem = myListAdapter.getView(position, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            // items plus half the blank space plus dividers
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The cast binds before the division, so the pixel value is truncated and then halved
            // with integer division: 75.6 px becomes 75 and then 37.
            params.height = totalHeight + (int) context_.getResources().getDimension(R.dimen.blank_layout_height) / 2
                    + (listView.getDividerHeight() * (myListAdapter.getCount() - 1));
            listView.setLayoutParams(params);

        }
    }

    /**
     * Same as ActivitiessHelper but with the blank_layout_heigh_in_size_0 dimension; the class is
     * package-private, so only code in this package can call it.
     */
    static class ActivitiessHelper2 {

        public static void getListViewSize(ListView listView, Context context_) {
            ListAdapter myListAdapter = listView.getAdapter();
            if (myListAdapter == null) {
                return;
            }
            // sum the measured heights of all items
            int totalHeight = 0;
            for (int position = 0; position < myListAdapter.getCount(); position++) {
                View listItem = myListAdapter.getView(position, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            // items plus blank space plus dividers
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (int) context_.getResources().getDimension(R.dimen.blank_layout_heigh_in_size_0)
                    + (listView.getDividerHeight() * (myListAdapter.getCount() - 1));
            listView.setLayoutParams(params);

        }
    }

    public static void removeActivityTitle(final Activity context) {
    }

}

/*
 * Handles taps on profile-completion and verification cards, either opening the matching edit
 * screen or starting a phone or email verification. A verification shows a progress dialog and
 * asks FriendsManager for a code; the reply comes back through the OnAPIResponseListener
 * callbacks, and a "success" status opens a code-entry dialog through ProfileUtils. onverify, when
 * called with an OTP tag, closes the dialogs, marks the cached profile as verified, saves it
 * through AuthManager and broadcasts a CARD_ACTIONS intent. editEmail and openEditProfileActivity
 * make an EditText editable and send the typed value as a profile update, which is handled by the
 * same callback.
 */
package com.quavodor.school.modules.feed.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.user.controller.AddYourSchoolActivity;
import com.quavodor.school.modules.user.controller.EditProfileActivity;
import com.quavodor.school.modules.user.controller.FindFrndsFromSocialMediaActivity;
import com.quavodor.school.modules.user.controller.UpdateUserAddressActivity;
import com.quavodor.school.modules.user.model.data.APIResponseData;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import org.json.JSONException;

/**
 * Acts as its own response listener, so every request it starts reports back to this instance,
 * whose fields hold the dialogs that the callbacks must close.
 */
public class SystemCardHandleNew implements OnAPIResponseListener {


    /**
     * The context passed to the constructor of this instance.
     */
    public Context context;
    /**
     * Progress dialog created anew by each verify call and closed by every callback.
     */
    private Dialog dialog;
    /**
     * Code-entry dialog from ProfileUtils.showVerificationDialog, kept so that later callbacks and
     * onverify can dismiss it.
     */
    private AlertDialog numberEmailVerificationDialog;

    /**
     * The context is used for starting activities, toasts, dialogs, keyboard calls and broadcasts.
     */
    public SystemCardHandleNew(Context context) {
        this.context = context;
        MLog.e("DEBUG123-", "verifycontext:::::::::::constructor" + context);
    }

    /**
     * Each card lists its container, message layout and label text, so a tap anywhere on a card
     * does the same thing; ids not listed are ignored.
     */
    public void OnClickUpdateProfileCard(View v) {
        switch (v.getId()) {
            case R.id.parent_detail_card_ll:
            case R.id.parent_detail_card_msg_ll:
            case R.id.parent_detail_card_msg_tv:
                // Only this card passes an extra, "parentIntent" set to "showParentDetailsFocus",
                // for EditProfileActivity to read.
                Intent intent = new Intent(context, EditProfileActivity.class);
                intent.putExtra("parentIntent", "showParentDetailsFocus");
                context.startActivity(intent);
                break;
            case R.id.add_address_card_ll:
            case R.id.add_address_card_msg_ll:
            case R.id.add_address_card_msg_tv:
                ProfileUtils.launchActivity(context, UpdateUserAddressActivity.class);
                break;
            case R.id.find_friends_card_ll:
            case R.id.find_friends_card_msg_ll:
            case R.id.find_friends_card_msg_tv:
                ProfileUtils.launchActivity(context, FindFrndsFromSocialMediaActivity.class);
                break;
            case R.id.add_school_card_ll:
            case R.id.add_school_card_msg_ll:
            case R.id.profile_add_school_msg_label_tv:
                ProfileUtils.launchActivity(context, AddYourSchoolActivity.class);
                break;
            case R.id.profile_verify_msg_label_tv:
            case R.id.verify_head_layout_inner_ll:
            case R.id.verify_head_layout_inner:
                // The log line casts context to BottomTabParentActivity, so this branch expects
                // the handler to be built with that activity or a subclass; any other context
                // throws ClassCastException here.
                MLog.e("DEBUG123-", "verifycontext:::::::::::verifying numberon " + ((BottomTabParentActivity) context).isFinishing());
                verifyPhoneNumber();
                break;
            case R.id.email_profile_verify_msg_label_tv:
            case R.id.email_verify_head_layout_inner_ll:
            case R.id.email_verify_head_layout_inner:
                verifyEmailId();
                break;
        }
    }

    private void verifyPhoneNumber() {
        MLog.e("DEBUG123-", "verifycontext:::::::::::verifying numberin " + context);
        // When offline only a toast is shown and no dialog is created, so no callback has anything
        // to dismiss.
        if (NetworkUtils.isConnected(context)) {
            dialog = ProfileUtils.createDialog(context);
            dialog.show();
            // "VERIFY_PHONE" is the tag onAPIResponse switches on for the reply. The user id
            // string is parsed to an int after the dialog is already showing, so a non-numeric id
            // throws NumberFormatException with the dialog left open.
            new FriendsManager(new FriendsParser(), this).getPhone_EmailVerify("VERIFY_PHONE", Integer.parseInt(ProfileUtils.getUserId()), "phone",
                    false, "");
        } else {
            Toast.makeText(context, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as verifyPhoneNumber, using the "VERIFY_EMAIL" tag and the "email" type.
     */
    private void verifyEmailId() {
        if (NetworkUtils.isConnected(context)) {
            dialog = ProfileUtils.createDialog(context);
            dialog.show();
            new FriendsManager(new FriendsParser(), this).getPhone_EmailVerify("VERIFY_EMAIL", Integer.parseInt(ProfileUtils.getUserId()), "email",
                    false, "");
        } else {
            Toast.makeText(context, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the returned dialog so that onverify and the callbacks can close it; value and
     * cardType are passed through unchanged.
     */
    private void createVerificationDialogue(String value, int cardType) {
        numberEmailVerificationDialog = ProfileUtils.showVerificationDialog(context, value, cardType, context);
    }

    /**
     * Sends the action "com.quavodor.school.CARD_ACTIONS" with systemCard true and the given
     * cardType to any receiver registered for that action.
     */
    public void OnSucessfullyVerified(int cardType) {

        Intent intent = new Intent("com.quavodor.school.CARD_ACTIONS");
        intent.putExtra("systemCard", true);
        intent.putExtra("cardType", cardType);
        context.sendBroadcast(intent);
    }

    /**
     * All three dialogs are closed first, whatever the tag; a tag other than the two OTP tags
     * closes them and does nothing more. Tags are compared case-insensitively.
     */
    public void onverify(String tag, AlertDialog alertDialog, Dialog verifyDialog) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (numberEmailVerificationDialog != null && numberEmailVerificationDialog.isShowing()) {
            numberEmailVerificationDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }


        NewProfileData newProfileData;
        // The verified flag is set and saved only if the application holds a cached profile, but
        // the broadcast with card type 2 is sent either way.
        if (tag.equalsIgnoreCase("VERIFY_PHONE_OTP")) {

            newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if (newProfileData != null) {
                newProfileData.setIsMobileVerified(1);
                new AuthManager().updateUserProfile(newProfileData);
            }
            OnSucessfullyVerified(2);

        }
        if (tag.equalsIgnoreCase("VERIFY_EMAIL_OTP")) {

            // mark the email as verified, then broadcast the card update
            newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if (newProfileData != null) {
                newProfileData.setIsEmailVerified(1);
                new AuthManager().updateUserProfile(newProfileData);
            }

            // As with the phone branch, card type 6 is broadcast even when no cached profile
            // exists.
            OnSucessfullyVerified(6);

        }

    }

    /**
     * Enables the field, focuses it, moves the cursor to the end and opens the keyboard, then
     * waits for Done or Enter to submit.
     */
    public void editEmail(final EditText emailEditText) {
        emailEditText.setEnabled(true);
        emailEditText.requestFocus();
        emailEditText.setCursorVisible(true);
        emailEditText.setSelection(emailEditText.getText().length());
        CommonUtils.showKeyBoard(emailEditText, context);
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft-keyboard actions can arrive with a null event, so the null check must come
                // before getKeyCode.
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    CommonUtils.hideKeyBoard(emailEditText, context);
                    emailEditText.setEnabled(false);
                    final String newString = v.getText().toString();
                    emailEditText.setCursorVisible(false);
                    // Empty text re-enables the field and keeps it focusable so the user can
                    // retype, and no request is sent; text made only of spaces is not empty and is
                    // submitted.
                    if (newString.equals("")) {
                        ProfileUtils.showToast(context, "Please fill some text in above field before updating your information..");
                        emailEditText.setEnabled(true);
                        emailEditText.requestFocus();
                        emailEditText.setFocusable(true);
                        emailEditText.setFocusableInTouchMode(true);
                        return false;
                    } else {
                        // The field name "data[profile][email]" goes to both the parser and the
                        // request, and the reply reaches onAPIResponse under
                        // "USER_UPDATE_PROFILE_TAG". Every branch returns false, so the editor
                        // action is not reported as consumed.
                        new UserManager(new UserParser("data[profile][email]", newString), SystemCardHandleNew.this).UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][email]", newString);
                        return false;
                    }
                }
                return false;
            }
        });


    }

    /**
     * Same flow as editEmail for the mobile number: the field is disabled and the keyboard hidden
     * before the value is checked.
     */
    public void openEditProfileActivity(final EditText phoneEditText) {
        phoneEditText.setEnabled(true);
        phoneEditText.requestFocus();
        phoneEditText.setSelection(phoneEditText.getText().length());
        phoneEditText.setCursorVisible(true);
        CommonUtils.showKeyBoard(phoneEditText, context);
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    phoneEditText.setEnabled(false);
                    phoneEditText.setCursorVisible(false);
                    final String newString = v.getText().toString();
                    CommonUtils.hideKeyBoard(phoneEditText, context);
                    if (newString.equals("")) {
                        ProfileUtils.showToast(context, "Please fill some text in above field before updating your information..");
                        phoneEditText.setEnabled(true);
                        phoneEditText.requestFocus();
                        phoneEditText.setFocusable(true);
                        phoneEditText.setFocusableInTouchMode(true);
                        return false;
                    } else {
                        // Sends the "data[profile][mobile]" field; the reply is handled like the
                        // email update.
                        new UserManager(new UserParser("data[profile][mobile]", newString), SystemCardHandleNew.this).UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][mobile]", newString);

                        return false;
                    }
                }
                return false;
            }
        });
    }


    /**
     * Closes the open dialogs before reading the result, so a reply of any kind leaves no dialog
     * open.
     */
    @Override
    public void onAPIResponse(AppData data, String tag) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (numberEmailVerificationDialog != null && numberEmailVerificationDialog.isShowing()) {
            numberEmailVerificationDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // The success path needs both a non-null payload and the succeeded flag; unknown tags fall
        // through the switch silently.
        if (data.getData() != null && data.isSucceeded()) {
            NewProfileData profile;
            switch (tag) {
                case "VERIFY_PHONE":
                    // The payload is cast to APIResponseData, and its status must equal "success"
                    // ignoring case; any other status shows a generic toast.
                    if ((((APIResponseData) data.getData()).getStatus()).equalsIgnoreCase("success")) {
                        // 29 here and 23 for email are passed as cardType to
                        // ProfileUtils.showVerificationDialog.
                        createVerificationDialogue("phone",
                                29);
                    } else {
                        Toast.makeText(context, "Sorry, something went wrong", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "VERIFY_EMAIL":
                    if ((((APIResponseData) data.getData()).getStatus()).equalsIgnoreCase("success")) {
                        createVerificationDialogue("email",
                                23);
                    } else {
                        Toast.makeText(context, "Sorry, something went wrong", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "USER_UPDATE_PROFILE_TAG":
                    // An update reply carries a NewProfileData, which is saved locally before the
                    // toast.
                    profile = (NewProfileData) data.getData();
                    new AuthManager().updateUserProfile(profile);
                    Toast.makeText(context, "Profile updated successfully", Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (data.getData() != null && !data.isSucceeded() && ((String) data.getData()).equals("failed")) {
            Toast.makeText(context, data.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes the dialogs and shows a generic error toast for any tag.
     */
    @Override
    public void onInternalServerError(String message, String tag) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (numberEmailVerificationDialog != null && numberEmailVerificationDialog.isShowing()) {
            numberEmailVerificationDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Toast.makeText(context, "Sorry, something went wrong", Toast.LENGTH_LONG).show();
    }

    /**
     * Only closes the dialogs; no message is shown for a parsing error.
     */
    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (numberEmailVerificationDialog != null && numberEmailVerificationDialog.isShowing()) {
            numberEmailVerificationDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}

/*
 * Handles taps on the feed's profile-completion cards and the verification and profile edits that
 * follow them. OnClickUpdateProfileCard stores the FeedDashBoardUtils that comes with the tap,
 * then either opens a profile screen or sends a phone or email verification request. That reply
 * comes back to onAPIResponse, which on a "success" status opens the verification dialog through
 * ProfileUtils. OnSucessfullyVerified later uses the stored FeedDashBoardUtils to remove the
 * verified card, so it has no effect until a card tap has happened. editEmail and
 * openEditProfileActivity make an EditText editable and send its text as a profile update when the
 * user presses done or enter.
 */
package com.quavodor.school.dashboard.feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.utils.FeedDashBoardUtils;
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
 * One instance acts as the listener for every request it starts, and the dialog and
 * numberEmailVerificationDialog fields are shared between the requests that open them and the
 * callbacks that close them.
 */
public class SystemCardHandle implements OnAPIResponseListener {


    /**
     * Each instance keeps the context it was constructed with.
     */
    public Context context;

    public SystemCardHandle(Context context ) {
        this.context = context;
        MLog.e("DEBUG123-","verifycontext:::::::::::constructor"+this.context);
    }
    private FeedDashBoardUtils feedDashboardUtils;
    /**
     * Each card has three view ids that lead to the same action. An id that matches no case does
     * nothing, but the utils argument is still stored first.
     */
    public void OnClickUpdateProfileCard(View view,FeedDashBoardUtils feedDashboardUtils) {

        this.feedDashboardUtils = feedDashboardUtils;
        switch (view.getId()) {

            case R.id.profile_verify_msg_label_tv:
            case R.id.verify_head_layout_inner:
            case R.id.verify_head_layout_inner_ll:

                // The cast means a tap on a phone-verify card needs the context to be a
                // BottomTabParentActivity; any other context throws ClassCastException here.
                MLog.e("DEBUG123-","verifycontext:::::::::::verifying numberon "+((BottomTabParentActivity)context).isFinishing());
                verifyPhoneNumber();
                break;

            case R.id.email_profile_verify_msg_label_tv:
            case R.id.email_verify_head_layout_inner:
            case R.id.email_verify_head_layout_inner_ll:
                verifyEmailId();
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

            case R.id.parent_detail_card_ll:
            case R.id.parent_detail_card_msg_ll:
            case R.id.parent_detail_card_msg_tv:
                // The parent-detail card alone builds its own intent, so that it can add the
                // "parentIntent" extra with the value "showParentDetailsFocus".
                Intent i = new Intent(context, EditProfileActivity.class);
                i.putExtra("parentIntent", "showParentDetailsFocus");
                context.startActivity(i);
                break;


            case R.id.add_address_card_ll:
            case R.id.add_address_card_msg_ll:
            case R.id.add_address_card_msg_tv:
                ProfileUtils.launchActivity(context, UpdateUserAddressActivity.class);
                break;
        }

    }


    /**
     * When online, this shows a loading dialog and sends a request tagged VERIFY_PHONE with type
     * "phone". When offline, it shows only a toast and no dialog. The user id must parse as an
     * int.
     */
    private void verifyPhoneNumber() {
        MLog.e("DEBUG123-","verifycontext:::::::::::verifying numberin "+context);

        if (NetworkUtils.isConnected(context)) {

            dialog = ProfileUtils.createDialog(context);
            dialog.show();

            FriendsManager obj = new FriendsManager(new FriendsParser(), this);
            obj.getPhone_EmailVerify("VERIFY_PHONE", Integer.parseInt(ProfileUtils.getUserId())
                    , "phone", false, "");

        } else {
            Toast.makeText(context, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Loading dialog from the latest verify request; each callback dismisses it if it is showing.
     */
    private android.app.Dialog dialog;


    /**
     * Same flow as verifyPhoneNumber, with the tag VERIFY_EMAIL and the type "email".
     */
    private void verifyEmailId() {

        if (NetworkUtils.isConnected(context)) {

            dialog = ProfileUtils.createDialog(context);
            dialog.show();

            FriendsManager obj = new FriendsManager(new FriendsParser(), this);
            obj.getPhone_EmailVerify("VERIFY_EMAIL", Integer.parseInt(ProfileUtils.getUserId())
                    , "email", false, "");

        } else {
            Toast.makeText(context, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dialog returned by ProfileUtils.showVerificationDialog; it is kept so that any later
     * callback can close it.
     */
    private AlertDialog numberEmailVerificationDialog;

    /**
     * The id and taskId are passed through as given: onAPIResponse sends "phone" with 29 and
     * "email" with 23.
     */
    private void createVerificationDialogue(String id, int taskId) {
        numberEmailVerificationDialog = ProfileUtils.showVerificationDialog(context, id, taskId,context);

    }
    /**
     * Returns at once unless OnClickUpdateProfileCard has stored feedDashboardUtils; otherwise it
     * passes verifyType to refreshAdapterToRemoveVerifiedCard.
     */
    public void   OnSucessfullyVerified(String verifyType){
        if(feedDashboardUtils==null  && context instanceof BottomTabParentActivity){

        }

        if(feedDashboardUtils == null ){
            return;
        }
        MLog.d("data",""+feedDashboardUtils );
        feedDashboardUtils.refreshAdapterToRemoveVerifiedCard(verifyType);

    }

    /**
     * Enables the field, moves the cursor to the end and shows the keyboard. The listener below
     * then acts on the IME done action or on a hardware enter key, since event is null for pure
     * IME actions.
     */
    public void editEmail(final EditText editEmail) {
        editEmail.setEnabled(true);
        editEmail.requestFocus();
        editEmail.setCursorVisible(true);
        editEmail.setSelection(editEmail.getText().length());
        CommonUtils.showKeyBoard(editEmail, context);
        editEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // hide virtual keyboard
                    CommonUtils.hideKeyBoard(editEmail, context);

                    editEmail.setEnabled(false);
                    String newText = v.getText().toString();
                    editEmail.setCursorVisible(false);
                    // Only fully empty text is refused; the field is made editable and focused
                    // again so the user can retry.
                    if (newText.equals("")) {
                        ProfileUtils.showToast(context, "Please fill some text in above field before updating your information..");
                        editEmail.setEnabled(true);
                        editEmail.requestFocus();
                        editEmail.setFocusable(true);
                        editEmail.setFocusableInTouchMode(true);

                        return false;
                    }
                    // The parser receives the same key and value as the request; the reply comes
                    // back to this object under USER_UPDATE_PROFILE_TAG.
                    UserManager obj = new UserManager(new UserParser("data[profile][email]", newText), SystemCardHandle.this);
                    obj.UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][email]", newText);


                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs, including after an update has been sent.
                return false;
            }
        });
    }

    /**
     * Edits the phone number inline in the given EditText, using the same flow as editEmail but
     * with the key data[profile][mobile]. Here the field is disabled before the keyboard is
     * hidden.
     */
    public void openEditProfileActivity(final EditText editPhone) {
        editPhone.setEnabled(true);
        editPhone.requestFocus();
        editPhone.setSelection(editPhone.getText().length());
        editPhone.setCursorVisible(true);
        CommonUtils.showKeyBoard(editPhone, context);

        editPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    editPhone.setEnabled(false);
                    editPhone.setCursorVisible(false);
                    String newText = v.getText().toString();
                    CommonUtils.hideKeyBoard(editPhone, context);
                    if (newText.equals("")) {
                        ProfileUtils.showToast(context, "Please fill some text in above field before updating your information..");
                        editPhone.setEnabled(true);
                        editPhone.requestFocus();
                        editPhone.setFocusable(true);
                        editPhone.setFocusableInTouchMode(true);

                        return false;
                    }
                    UserManager obj = new UserManager(new UserParser("data[profile][mobile]", newText), SystemCardHandle.this);
                    obj.UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][mobile]", newText);


                }
                return false;
            }

        });
    }

    @Override
    public void onAPIResponse(AppData appdata, String tag) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (numberEmailVerificationDialog != null && numberEmailVerificationDialog.isShowing())
            numberEmailVerificationDialog.dismiss();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (appdata.getData() != null && appdata.isSucceeded()) {
            switch (tag) {
                case "VERIFY_PHONE":
                    // The status is compared ignoring case, so "SUCCESS" opens the verification
                    // dialog just as "success" does; any other status shows a generic error toast.
                    if (((APIResponseData) appdata.getData()).getStatus().equalsIgnoreCase("success"))
                        createVerificationDialogue("phone", 29);
                    else
                        Toast.makeText(context, "Sorry, something went wrong", Toast.LENGTH_LONG).show();

                    break;
                case "VERIFY_EMAIL":
                    if (((APIResponseData) appdata.getData()).getStatus().equalsIgnoreCase("success"))
                        createVerificationDialogue("email", 23);
                    else
                        Toast.makeText(context, "Sorry, something went wrong", Toast.LENGTH_LONG).show();

                    break;
            }

        } else {
            // On the failure branch, a non-null data value is cast to String, and only the exact
            // text "failed" shows the server's error message.
            if (appdata.getData() != null && !appdata.isSucceeded() && ((String) appdata.getData()).equals("failed")) {
                Toast.makeText(context, appdata.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Errors close the dialogs; a server error also shows a message.
     */
    @Override
    public void onInternalServerError(String error, String tag) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (numberEmailVerificationDialog != null && numberEmailVerificationDialog.isShowing())
            numberEmailVerificationDialog.dismiss();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Toast.makeText(context, "Sorry, something went wrong", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAPIParsingException(JSONException error, String tag) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (numberEmailVerificationDialog != null && numberEmailVerificationDialog.isShowing())
            numberEmailVerificationDialog.dismiss();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }
}

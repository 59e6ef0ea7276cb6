/*
 * Builds the content of the profile dialogs on top of AlertDialog.Builder and receives the replies
 * to the requests those dialogs send. Each set...View method inflates a layout through install,
 * which also stores the dialog in alertDialog, and then wires its buttons. Validation and the
 * isOnline check run before any request is sent. Replies return to onAPIResponse, which switches
 * on the request tag to show a message, dismiss the dialog, save the new class or pass on a
 * verification status. The class change keeps board and grade in fields that getData updates and
 * saveClass writes to the stored profile.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.dashboard.feed.FeedShareWithMNFriendsActivity;
import com.quavodor.school.dashboard.feed.model.Card;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.feed.controller.SystemCardHandleNew;
import com.quavodor.school.modules.user.model.data.APIResponseData;
import com.quavodor.school.modules.user.model.data.UpdateProfileData;
import com.quavodor.school.modules.user.model.listeners.ProfileTakePhotoListener;
import com.quavodor.school.modules.user.model.listeners.ProfileThemeUpdateCancelListener;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.List;

import org.json.JSONException;

/**
 * Builds the profile dialogs: select photo, change class, change or create password, verify a
 * code, gender, share a card, disconnect Facebook and the theme-update progress. Create the dialog
 * first, then install its view with one of the set...View methods, then show it. The class change
 * picks board (request code 2) and grade (request code 1) in other screens; the host activity
 * passes their results to getData.
 */
public class ProfileDialogBuilder extends AlertDialog.Builder implements OnAPIResponseListener {

    /**
     * Request codes the class change uses to start the grade and board pickers; getData tells the
     * two results apart by them.
     */
    private static final int REQUEST_CODE_GRADE = 1;
    private static final int REQUEST_CODE_BOARD = 2;
    /**
     * A new password shorter than this is refused before any request; "abc12" has 5 characters and
     * is rejected.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private final Context context;
    /**
     * The dialog from the last install call. Every handler that closes a dialog dismisses this
     * one, so a view must be installed before any of those handlers can run.
     */
    private AlertDialog alertDialog;
    private ProfileTakePhotoListener takePhotoListener;
    private ProfileThemeUpdateCancelListener themeUpdateCancelListener;

    private TextView boardTextView;
    private TextView gradeTextView;
    /**
     * Index of the current board in the application's board list, passed to the grade picker.
     */
    private int boardPosition;
    private int boardId;
    private String boardName;
    private int gradeId;
    private String gradeName;

    /**
     * True when the verify dialog is for a phone; set in setVerifyNumberCustomView and read again
     * when the reply comes back.
     */
    private boolean verifyPhone;
    private TextView verifyErrorTextView;

    public ProfileDialogBuilder(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * A dialog that only the cancel button may close while work is in progress.
     */
    public ProfileDialogBuilder(Context context, boolean whileInProgress) {
        super(context);
        this.context = context;
        setCancelable(!whileInProgress);
    }

    public ProfileDialogBuilder(Context context, int unused, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * A title in white on the theme colour.
     */
    public void setTitle(int color, String title) {
        TextView titleView = new TextView(context);
        // 16 dp converted to pixels with the screen density: at density 2.0 the padding is 32 px
        // on every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setBackgroundColor(color);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setText(title);
        // Replaces the builder's own title with this view; it applies to dialogs created after
        // this call.
        setCustomTitle(titleView);
    }

    public void setProfilkeTakePhotoListener(ProfileTakePhotoListener listener) {
        this.takePhotoListener = listener;
    }

    public void setThemeUpdateCancelListener(ProfileThemeUpdateCancelListener listener) {
        this.themeUpdateCancelListener = listener;
    }

    private View install(int layoutId, AlertDialog dialog) {
        // Storing the dialog here lets the shared dismiss handlers and onAPIResponse close it. The
        // view is inflated without a parent and set as the dialog's whole content.
        this.alertDialog = dialog;
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setView(view);
        return view;
    }

    /* ---------------- select photo ---------------- */

    public void selectProfilePhotoView(int layoutId, Context context, AlertDialog dialog) {
        View view = install(layoutId, dialog);
        // The listener gets 1 for camera, 2 for gallery and 3 for back; with no listener set, the
        // rows do nothing.
        photoRow(view, R.id.tvPhotoCamera, 1);
        photoRow(view, R.id.tvPhotoGallery, 2);
        photoRow(view, R.id.tvPhotoBack, 3);
    }

    private void photoRow(View view, int id, final int item) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (takePhotoListener != null) {
                    takePhotoListener.ProfileTakePhotoClick(item);
                }
            }
        });
    }

    /* ---------------- theme update progress ---------------- */

    public void showProgressUpdateThemeView(int layoutId, Context context, AlertDialog dialog, int color) {
        View view = install(layoutId, dialog);
        ProgressBar progressBar = view.findViewById(R.id.pbThemeUpdating);
        // The spinner and the cancel text both take the passed colour; SRC_IN keeps the drawable's
        // shape and replaces its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        Button cancel = view.findViewById(R.id.btnThemeUpdateCancel);
        cancel.setTextColor(color);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (themeUpdateCancelListener != null) {
                    themeUpdateCancelListener.onclickCancel();
                }
                // The listener is told before the dialog closes, and the dialog closes even when
                // no listener is set.
                alertDialog.dismiss();
            }
        });
    }

    /* ---------------- disconnect Facebook ---------------- */

    public void setFacebookDisconnectDialog(int layoutId, Context context, AlertDialog dialog) {
        View view = install(layoutId, dialog);
        ((TextView) view.findViewById(R.id.tvDialogMessage))
                .setText("Your Facebook account will no longer be linked to your profile.");
        Button disconnect = view.findViewById(R.id.btnDialogPositive);
        disconnect.setText("Disconnect");
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOnline()) {
                    return;
                }
                // The same field name and value go to both the parser and the request. The reply
                // returns under FACEBOOK_DISCONNECT, which toasts and dismisses on success, so the
                // dialog stays open until then.
                new UserManager(new UserParser("data[profile][fb_id]", ""), ProfileDialogBuilder.this)
                        .UpadateProfile("FACEBOOK_DISCONNECT", "data[profile][fb_id]", "");
            }
        });
        Button cancel = view.findViewById(R.id.btnDialogNegative);
        cancel.setText("Cancel");
        cancel.setOnClickListener(dismissOnClick());
    }

    /* ---------------- passwords ---------------- */

    public void setChangePasswordCustomView(int layoutId, Context context, AlertDialog dialog, int color) {
        View view = install(layoutId, dialog);
        final EditText oldPassword = view.findViewById(R.id.etOldPassword);
        setPasswordButtons(view, color, oldPassword, "CHANGE_PASSWORD");
    }

    public void setCreatePassword(int layoutId, Context context, AlertDialog dialog, int color) {
        View view = install(layoutId, dialog);
        // No old-password field is passed, so the old-password check is skipped and an empty
        // string is sent in its place.
        setPasswordButtons(view, color, null, "CREATE_PASSWORD");
    }

    private void setPasswordButtons(View view, int color, final EditText oldPassword, final String tag) {
        final EditText newPassword = view.findViewById(R.id.etNewPassword);
        final EditText confirmPassword = view.findViewById(R.id.etConfirmPassword);
        Button save = view.findViewById(R.id.btnPasswordSave);
        save.setTextColor(color);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String old = oldPassword != null ? oldPassword.getText().toString() : "";
                String password = newPassword.getText().toString();
                String confirm = confirmPassword.getText().toString();
                // Checks run in order and stop at the first failure: missing fields, then length,
                // then match, then network. With "abc123" and "abc124" the length check passes and
                // the match check fails.
                if ((oldPassword != null && old.isEmpty()) || password.isEmpty() || confirm.isEmpty()) {
                    toast("Please fill in all the fields");
                } else if (password.length() < MIN_PASSWORD_LENGTH) {
                    toast("The password must have at least " + MIN_PASSWORD_LENGTH + " characters");
                } else if (!password.equals(confirm)) {
                    toast("The passwords do not match");
                } else if (isOnline()) {
                    // Both password tags share one success branch in onAPIResponse that toasts and
                    // dismisses; on failure a toast appears and the dialog stays open.
                    new UserManager(new UserParser(), ProfileDialogBuilder.this).changePassword(tag, old, password, confirm);
                }
            }
        });
        view.findViewById(R.id.btnPasswordCancel).setOnClickListener(dismissOnClick());
    }

    /* ---------------- change class ---------------- */

    public void setChangeClassCustomView(int layoutId, Context context, AlertDialog dialog, int color) {
        View view = install(layoutId, dialog);
        // Board and grade start from the stored profile, so saving without changes sends the
        // current class again.
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        boardId = profile.getBoardId();
        boardName = profile.getBoardName();
        gradeId = profile.getGradeId();
        gradeName = profile.getGradeName();
        List<Board> boards = QuavodorApplication.getInstance().getCurrentBoardList();
        // Finds the list index of the current board. If none matches, boardPosition keeps its
        // earlier value (0 on a new builder); a null list skips the search.
        for (int i = 0; boards != null && i < boards.size(); i++) {
            if (boards.get(i).getId() == boardId) {
                boardPosition = i;
            }
        }
        boardTextView = view.findViewById(R.id.tvChangeBoard);
        gradeTextView = view.findViewById(R.id.tvChangeGrade);
        boardTextView.setText(boardName);
        gradeTextView.setText(gradeName);
        // The context is cast to an Activity because the pickers are started for a result; the
        // host must pass those results on to getData.
        boardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) ProfileDialogBuilder.this.context).startActivityForResult(
                        new Intent(ProfileDialogBuilder.this.context, BoardDialogActivity.class), REQUEST_CODE_BOARD);
            }
        });
        gradeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileDialogBuilder.this.context, GradeDialogActivity.class);
                // The grade picker receives the board's list position under this extra name.
                intent.putExtra("UserSelectedBoardName", boardPosition);
                ((Activity) ProfileDialogBuilder.this.context).startActivityForResult(intent, REQUEST_CODE_GRADE);
            }
        });
        Button save = view.findViewById(R.id.btnChangeClassSave);
        save.setTextColor(color);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero id means nothing is chosen. getData sets gradeId to 0 when the board
                // changes, so saving is refused until a grade is picked for the new board.
                if (boardId == 0 || gradeId == 0) {
                    toast("Please select your board and class");
                } else if (isOnline()) {
                    // On success, onAPIResponse calls saveClass, which copies these fields into
                    // the stored profile.
                    new UserManager(new UserParser(), ProfileDialogBuilder.this).makeProfileUpdateCall(
                            ProfileDialogBuilder.this.context, "UPDATE_PROFILE_CALL", new UpdateProfileData(boardId, gradeId));
                }
            }
        });
        view.findViewById(R.id.btnChangeClassCancel).setOnClickListener(dismissOnClick());
    }

    /**
     * Takes the board (request code 2) or grade (request code 1) the user picked; a new board
     * needs a new grade.
     */
    public void getData(Intent data, int requestCode) {
        // Results with no data, or that arrive before a class dialog was installed, are ignored.
        if (data == null || boardTextView == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_BOARD && data.hasExtra("SelectedBoardName")) {
            // Missing extras keep the current values, so a result without a board id counts as the
            // same board.
            boardPosition = data.getIntExtra("askanswer_chapter_intent", boardPosition);
            int pickedBoard = data.getIntExtra("SelectedBoardId", boardId);
            // A different board clears the grade: picking board 5 over board 3 sets gradeId to 0
            // and shows "Select Class".
            if (pickedBoard != boardId) {
                gradeId = 0;
                gradeName = null;
                gradeTextView.setText("Select Class");
            }
            boardId = pickedBoard;
            boardName = data.getStringExtra("SelectedBoardName");
            boardTextView.setText(boardName);
        } else if (requestCode == REQUEST_CODE_GRADE && data.hasExtra("SelectedGradeId")) {
            String pickedGrade = data.getStringExtra("askanswer_chapter_intent");
            // The grade name comes under the same extra name the board result uses for its
            // position. The id arrives as a string and must parse as an int.
            if (pickedGrade != null) {
                gradeName = pickedGrade;
                gradeId = Integer.parseInt(data.getStringExtra("SelectedGradeId"));
                gradeTextView.setText(gradeName);
            }
        }
    }

    /* ---------------- verify code ---------------- */

    /**
     * subTitle names what was verified, "phone" or "email" (type 29 and 23 say the same).
     */
    public void setVerifyNumberCustomView(int layoutId, Context context, AlertDialog dialog, String subTitle,
                                          int type, int color, Context dialogContext) {
        View view = install(layoutId, dialog);
        // Either signal selects phone; anything else is treated as e-mail.
        verifyPhone = "phone".equalsIgnoreCase(subTitle) || type == 29;
        ((TextView) view.findViewById(R.id.tvVerifySubtitle)).setText(verifyPhone
                ? "Enter the code we sent to your mobile number" : "Enter the code we sent to your e-mail address");
        verifyErrorTextView = view.findViewById(R.id.tvVerifyError);
        final EditText code = view.findViewById(R.id.etVerifyCode);
        Button submit = view.findViewById(R.id.btnVerifySubmit);
        submit.setTextColor(color);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed; an empty code shows its message inside the
                // dialog rather than as a toast.
                String otp = code.getText().toString().trim();
                if (otp.isEmpty()) {
                    verifyErrorTextView.setText("Please enter the code");
                } else if (isOnline()) {
                    verifyErrorTextView.setText("");
                    // Submitting sends the *_OTP tag with true and the code, while resend below
                    // sends the plain tag with false and no code; onAPIResponse tells a result
                    // from a resend by the tag.
                    new FriendsManager(new FriendsParser(), ProfileDialogBuilder.this).getPhone_EmailVerify(
                            verifyPhone ? "VERIFY_PHONE_OTP" : "VERIFY_EMAIL_OTP", Integer.parseInt(ProfileUtils.getUserId()),
                            verifyPhone ? "phone" : "email", true, otp);
                }
            }
        });
        view.findViewById(R.id.btnVerifyResend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline()) {
                    new FriendsManager(new FriendsParser(), ProfileDialogBuilder.this).getPhone_EmailVerify(
                            verifyPhone ? "VERIFY_PHONE" : "VERIFY_EMAIL", Integer.parseInt(ProfileUtils.getUserId()),
                            verifyPhone ? "phone" : "email", false, "");
                }
            }
        });
    }

    private void onCodeVerified(String tag, String status) {
        // On the profile page the status goes to that screen for both outcomes. Elsewhere, success
        // is handed to SystemCardHandleNew with the dialog, and any other status shows the
        // invalid-code message inside the dialog.
        if (context instanceof UserProfilePageActivity) {
            if (verifyPhone) {
                ((UserProfilePageActivity) context).onVerifyPhoneOtp(status);
            } else {
                ((UserProfilePageActivity) context).onVerifyEmailOtp(status);
            }
        } else if ("success".equalsIgnoreCase(status)) {
            new SystemCardHandleNew(context).onverify(tag, alertDialog, null);
        } else {
            verifyErrorTextView.setText("OOPS! Invalid code");
        }
    }

    /* ---------------- gender ---------------- */

    public void setSelectGenderCustomView(int layoutId, Context context, AlertDialog dialog, int color) {
        View view = install(layoutId, dialog);
        genderRow(view, R.id.tvGenderBoy, "M", color);
        genderRow(view, R.id.tvGenderGirl, "F", color);
    }

    private void genderRow(View view, int id, final String gender, int color) {
        TextView row = view.findViewById(id);
        row.setTextColor(color);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the network check, so when offline the choice is
                // dropped after the toast.
                alertDialog.dismiss();
                if (!isOnline()) {
                    return;
                }
                OnAPIResponseListener listener = ProfileDialogBuilder.this;
                // From the edit screen, the gender is set on that screen at once and the screen
                // receives the reply. Elsewhere the reply comes back to this builder under
                // USER_UPDATE_PROFILE_TAG.
                if (context instanceof EditProfileActivity) {
                    ((EditProfileActivity) context).setGender(gender);
                    listener = (EditProfileActivity) context;
                }
                new UserManager(new UserParser("data[profile][gender]", gender), listener)
                        .UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][gender]", gender);
            }
        });
    }

    /* ---------------- share a card ---------------- */

    /**
     * Share with friends in the app, or as text through another app. cardJson is the card as
     * JSON, the form the friends screen takes.
     */
    public void setShareDialog(int layoutId, final Context context, AlertDialog dialog, Card card, final String message,
                               final String cardJson, TextView shareCountTextView) {
        View view = install(layoutId, dialog);
        view.findViewById(R.id.tvShareWithFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedShareWithMNFriendsActivity.class);
                // The card goes to the friends screen as its JSON string under "jsonString".
                intent.putExtra("jsonString", cardJson);
                context.startActivity(intent);
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.tvShareOtherApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                // A null or empty message is sent as empty text rather than null.
                send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(message) ? "" : message);
                context.startActivity(Intent.createChooser(send, "Share via"));
                // The broadcast is limited to this app's package. It is sent right after the
                // chooser opens, whether or not the user finishes sharing.
                context.sendBroadcast(new Intent("Share Count Up").setPackage(context.getPackageName()));
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.tvShareCancel).setOnClickListener(dismissOnClick());
    }

    /* ---------------- helpers ---------------- */

    private View.OnClickListener dismissOnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        };
    }

    /**
     * Shows the no-connection toast itself, so callers only need to return when this is false.
     */
    private boolean isOnline() {
        if (NetworkUtils.isConnected(context)) {
            return true;
        }
        toast("No Internet Access! Please check your network settings and try again.");
        return false;
    }

    private void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // A null reply is dropped without any message.
        if (appData == null) {
            return;
        }
        if (!appData.isSucceeded()) {
            // Failures of the verify requests appear inside the verify dialog when one was
            // installed; other failures become toasts. The dialog stays open either way.
            if (verifyErrorTextView != null && tag.startsWith("VERIFY")) {
                verifyErrorTextView.setText(appData.getErrorMessage());
            } else {
                toast(appData.getErrorMessage());
            }
            return;
        }
        switch (tag) {
            case "UPDATE_PROFILE_CALL":
                saveClass();
                break;
            case "CHANGE_PASSWORD":
            case "CREATE_PASSWORD":
                toast("Your password has been saved");
                alertDialog.dismiss();
                break;
            case "FACEBOOK_DISCONNECT":
                toast("Facebook disconnected");
                alertDialog.dismiss();
                break;
            case "VERIFY_PHONE_OTP":
            case "VERIFY_EMAIL_OTP":
                // For these two tags the data is expected to be an APIResponseData carrying the
                // status.
                onCodeVerified(tag, ((APIResponseData) appData.getData()).getStatus());
                break;
            case "VERIFY_PHONE":
            case "VERIFY_EMAIL":
                toast("We have sent you a new code");
                break;
            case "USER_UPDATE_PROFILE_TAG":
                toast("Profile updated successfully");
                break;
            default:
                break;
        }
    }

    /**
     * The new class goes into the stored profile and onto the screen that opened the dialog.
     */
    private void saveClass() {
        // Updates the shared profile object, then persists it through AuthManager before closing
        // the dialog.
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        profile.setBoardId(boardId);
        profile.setBoardName(boardName);
        profile.setGradeId(gradeId);
        profile.setGradeName(gradeName);
        new AuthManager().updateUserProfile(profile);
        alertDialog.dismiss();
        // The opening screen decides how the change is shown. The profile page gets board and
        // grade joined by "-" ("State" and "9" give "State-9"); the edit screen gets both names
        // and a toast; any other context gets only the toast.
        if (context instanceof UserProfilePageActivity) {
            ((UserProfilePageActivity) context).setBoardGradeCombination(boardName + "-" + gradeName);
            ((UserProfilePageActivity) context).onUpdateProfileSuccess();
        } else if (context instanceof EditProfileActivity) {
            ((EditProfileActivity) context).updateEditProfileActivityBoardGradeData(boardName, gradeName);
            toast("Profile updated successfully");
        } else {
            toast("Profile updated successfully");
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Server errors only show a toast; the dialog stays open, so the user can try again.
        toast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        toast("Sorry! Something went wrong. Please try again later.");
    }
}

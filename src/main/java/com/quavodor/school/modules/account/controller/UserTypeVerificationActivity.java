/*
 * Lets a new user choose between student and parent, sends the choice to the server as the
 * profile's user_type, and then moves on through AppNavigationManager. onClickView, given the
 * tapped view, shows a progress dialog and starts the UpadateProfile request tagged
 * "USER_UPDATE_PROFILE_TAG". Success, a server error and a parsing error all mark the stored
 * profile as verified and navigate on. A failed reply marks it too, then navigates except for a
 * fixed set of error codes, which go to handleCommonErrors instead.
 */
package com.quavodor.school.modules.account.controller;

import android.os.Bundle;
import android.view.View;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;

import org.json.JSONException;

public class UserTypeVerificationActivity extends BaseActivity implements OnAPIResponseListener {
    /**
     * These numbers are sent as user_type; this screen offers only STUDENT and PARENT.
     */
    public interface UserType {
        int STUDENT = 1;
        int PARENT = 2;
        int TEACHER_TUTOR = 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();

    }

    @Override
    protected void setupToolbar() {

    }

    @Override
    public void initUi() {
        setContentView(R.layout.activity_verify_user_type);
    }

    public void onClickView(View v) {

        // Any other view id does nothing.
        switch (v.getId()) {
            case R.id.llParent:
                updateUserType(UserType.PARENT);
                break;

            case R.id.llStudent:
                updateUserType(UserType.STUDENT);
                break;
        }

    }

    @Override
    public void onAPIResponse(AppData data, final String requestTag) {
        hideProgressDialog();

        // A null reply only closes the dialog and leaves the user on this screen.
        if (null == data) {
            return;
        }
        if (!data.isSucceeded()) {
            onApiError(data);
            return;
        }

        // Maps the string tag to an int for the second switch; an unknown tag stays -1 and is
        // ignored.
        int requestTagStrInt = -1;
        switch (requestTag) {
            case "USER_UPDATE_PROFILE_TAG":
                requestTagStrInt = 0;
                break;
        }

        switch (requestTagStrInt) {
            case 0:
                setData();
                break;
        }
    }

    /**
     * The profile is marked verified and saved before the error code is checked, so even the codes
     * sent to handleCommonErrors leave verification set to 1.
     */
    private void onApiError(AppData data) {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        newProfileData.setUserTypeVerification(1);
        AuthManager mAuthManager = new AuthManager();
        mAuthManager.updateUserProfile(newProfileData);
        if (data != null) {
            switch (data.getErrorCode()) {
                case 3:
                case 1475:
                case 1527:
                case 2007:
                case 10002:
                case 11055:
                case 140011:

                    handleCommonErrors(data);
                    break;
                default:
                    AppNavigationManager mAppNavigationManager = new AppNavigationManager();
                    mAppNavigationManager.navigate(this, newProfileData);
                    break;
            }
        }
    }

    /**
     * Marks the profile verified, saves it through AuthManager and calls initWebEngageUser before
     * navigating, so the navigation sees the updated profile.
     */
    private void setData() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        newProfileData.setUserTypeVerification(1);
        AuthManager mAuthManager = new AuthManager();
        mAuthManager.updateUserProfile(newProfileData);
        QuavodorApplication.getInstance().initWebEngageUser();

        AppNavigationManager mAppNavigationManager = new AppNavigationManager();
        mAppNavigationManager.navigate(this, newProfileData);

    }

    /**
     * A server error still proceeds as if the update succeeded, after a toast showing the error
     * message.
     */
    @Override
    public void onInternalServerError(String message, String requestTag) {
        showShortToast(message);
        hideProgressDialog();
        setData();

    }

    /**
     * Treated like a server error: the message is toasted and the flow still continues through
     * setData.
     */
    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        showShortToast(e.getMessage());
        hideProgressDialog();
        setData();
    }

    private void updateUserType(int userType) {

        // Form-style key nesting user_type under profile; choosing Parent sends
        // data[profile][user_type] with value "2".
        String paramKey = "data[profile][user_type]";

        // Whichever response callback runs hides this dialog again.
        showProgressDialog(this);

        UserParser userParser = new UserParser(paramKey, "" + userType);
        UserManager userManager = new UserManager(userParser, this);
        userManager.UpadateProfile("USER_UPDATE_PROFILE_TAG", paramKey, "" + userType);
    }

    @Override
    public void sendInternalPageView() {

    }
}

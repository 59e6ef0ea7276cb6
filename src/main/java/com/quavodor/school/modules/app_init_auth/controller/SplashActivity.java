/*
 * Launch screen that decides where the user goes next and records launch-time tracking. onCreate
 * opens the database and then, for a logged-in user, routes through AppNavigationManager with any
 * push payload or deep link from the intent. Otherwise it opens login or the intro screen for a
 * result, and onActivityResult routes on RESULT_OK or closes. Screen view and live-class sync run
 * on every launch, and the install referrer is fetched only while no referrer string is stored. A
 * loader animation plays between onResume and onPause.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.upgrade.controller.BaseLauncherActivity;
import com.quavodor.school.data.PushNotificationData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.user.model.manager.PushNotificationManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.PushNotificationParser;
import com.quavodor.school.utils.SharedPrefUtils;

import org.json.JSONException;

public class SplashActivity extends BaseLauncherActivity {

    private LottieAnimationView animationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Open the database early
        QuavodorApplication.getInstance().getHelper().getWritableDatabase();

        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/loader_anim.json");

        // Request codes 100 and 102 are the ones onActivityResult checks; a user who is not
        // onboarded sees the intro rather than login.
        if (new AuthManager().isUserLoggedIn()) {
            openDashboardOrHandleNotification();
        } else {
            if (SharedPrefUtils.isUserOnBoarded()) {
                openActivityForResult(NewLoginActivity.class, null, 100);
            } else {
                openActivityForResult(AppIntroActivity.class, null, 102);
            }
        }

        // These run after whichever branch above was taken, since opening another activity does
        // not stop onCreate.
        sendScreenView("SplashScreen");
        UserManager userManager = new UserManager();
        userManager.syncLiveClassControl();

        initInstallReferer();
    }


    /**
     * Pairs with onResume so the loader animation only runs while the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        animationView.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
    }

    /**
     * Handles launches from push notifications and deep links.
     */
    private void openDashboardOrHandleNotification() {
        // A push payload in the extras is checked first, so it wins over a deep link. A view
        // action with a data string comes next, and anything else takes the plain logged-in route.
        // In the first two cases the payload is wrapped in a bundle that AppNavigationManager
        // receives through setDashBoardBundle before navigate is called.
        String action = getIntent().getAction();
        String data = getIntent().getDataString();

        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("push_data") != null) {
            PushNotificationData pushNotificationData = (PushNotificationData) getIntent().getExtras().getSerializable("push_data");

            ///GA event tracking
            gaEventTracking(pushNotificationData, this);

            Bundle bundle = new Bundle();
            bundle.putSerializable("push_data", pushNotificationData);

            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            AppNavigationManager manager = new AppNavigationManager();
            manager.setDashBoardBundle(bundle);
            manager.navigate(this, newProfileData);
        } else if (Intent.ACTION_VIEW.equals(action) && data != null) {
            Bundle bundle = new Bundle();
            bundle.putString("deep_data", data);

            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            AppNavigationManager manager = new AppNavigationManager();
            manager.setDashBoardBundle(bundle);
            manager.navigate(this, newProfileData);
        }else{
            navigateForLoggedInUser();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK from login or intro closes the splash, so leaving those
        // screens without completing them ends the launch.
        if (requestCode == 100 || requestCode == 102) {
            if (resultCode == RESULT_OK) {
                navigateForLoggedInUser();
            } else finish();
        }
    }

    private void navigateForLoggedInUser() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        AppNavigationManager manager = new AppNavigationManager();
        manager.navigate(this, newProfileData);
    }


    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("New Splash"));
    }

    /**
     * Tracks in two separate try blocks so that a failure in the first, such as a null open-page
     * code, does not stop the second.
     */
    private void gaEventTracking(PushNotificationData pushNotificationData, Context context) {
        try {
            // For event 1 each known open-page code maps to one label, and an unrecognised code
            // sends nothing. Every other event value is labelled marketing.
            if (pushNotificationData.getEvent() == 1) {
                if (pushNotificationData.getOpenPage().equals("SM"))
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(" Push_Notification", "Received", "STUDY_MATERIAL"), context);
                else if (pushNotificationData.getOpenPage().equals("NC"))
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(" Push_Notification", "Received", "NCERT_SOLUTION"), context);
                else if (pushNotificationData.getOpenPage().equals("TS"))
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(" Push_Notification", "Received", "TEXTBOOK_SOLUTION"), context);
                else if (pushNotificationData.getOpenPage().equals("RN"))
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(" Push_Notification", "Received", "REVISION_NOTES"), context);
                else if (pushNotificationData.getOpenPage().equals("LT"))
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(" Push_Notification", "Received", "TEST"), context);
                else if (pushNotificationData.getOpenPage().equals("OQ"))
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(" Push_Notification", "Received", "ASK_ANS"), context);

            } else
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(" Push_Notification", "Received", "marketing"), context);

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // notify tracking
            if (!TextUtils.isEmpty(pushNotificationData.getMNotificationType())) {
                // The listener ignores every callback, so the tracking call's outcome never
                // reaches this screen. It is sent only when the notification type is non-empty.
                PushNotificationManager manager = new PushNotificationManager(new PushNotificationParser(), new OnAPIResponseListener() {
                    @Override
                    public void onAPIResponse(AppData appData, String requestTag) {

                    }

                    @Override
                    public void onInternalServerError(String errorMsg, String requestTag) {

                    }

                    @Override
                    public void onAPIParsingException(JSONException exception, String requestTag) {

                    }
                });
                manager.postNotificationTracking("track_notifications", pushNotificationData.getMNotificationType(), pushNotificationData.getMessageIdStr(), 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored referrer string acts as a done flag: once it is set, later launches skip the
     * client entirely. The connection is asynchronous, so its result arrives after onCreate has
     * returned.
     */
    private void initInstallReferer() {
        if (TextUtils.isEmpty(SharedPrefUtils.getReferrerString(SplashActivity.this))) {
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(SplashActivity.this).build();
            if (referrerClient != null) {
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        // Only an OK response reads and stores the referrer and then closes the
                        // connection; other codes are ignored.
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                // Connection established.
                                setInstallRefererData(referrerClient);
                                referrerClient.endConnection();
                                break;
                        }
                    }

                    // On disconnect the connection is ended rather than retried; because nothing
                    // was stored, the next launch asks again.
                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        if (referrerClient != null) {
                            referrerClient.endConnection();
                        }
                    }
                });
            }
        }
    }

    /**
     * getInstallReferrer can throw RemoteException, which is caught and logged; a null referrer
     * leaves nothing stored, so the next launch asks again.
     */
    private void setInstallRefererData(InstallReferrerClient referrerClient) {
        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            if (response != null) {
                String referralData = response.getInstallReferrer();
                if (referralData != null) {
                    SharedPrefUtils.setReferrerString(this, referralData);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

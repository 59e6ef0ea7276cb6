/*
 * Hooks into the WebEngage SDK's push callbacks to style incoming notifications, act on two
 * control flags in their custom data, and open a fun fact screen on click.
 * onPushNotificationReceived can suppress rendering, or reset the stored profile and clear app
 * content. onPushNotificationClicked handles only the funFact screen and reports other clicks as
 * unhandled. The shown and dismissed callbacks log the experiment id, and action button clicks are
 * logged and left unhandled.
 */
package com.quavodor.school.application.webengage;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.webengage.sdk.android.actions.render.PushNotificationData;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

public class PushNotificationCallbacksImpl implements PushNotificationCallbacks {

    private static final String TAG = "WebEngPushImpl";

    /*
        Configures the received notification before it is shown
     */
    @Override
    public PushNotificationData onPushNotificationReceived(Context context, PushNotificationData pushNotificationData) {
        // Sound, vibration, accent color and both icons are applied to every notification before
        // the custom data is read, and the same object is returned.
        pushNotificationData.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        pushNotificationData.setVibrateFlag(true);
        pushNotificationData.setAccentColor(context.getResources().getColor(R.color.color_primary_dark));
        pushNotificationData.setSmallIcon(getNotificationIcon());
        pushNotificationData.setLargerIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
        Bundle bundle = pushNotificationData.getCustomData();
        if (bundle != null) {
            String isHidden = bundle.getString("isHidden", null);
            // Rendering is turned off only when isHidden is exactly "1"; any other value, or none,
            // leaves the notification visible. syncData is compared the same way.
            if (!TextUtils.isEmpty(isHidden) && isHidden.equals("1")) {
                pushNotificationData.setShouldRender(false);
            }
            String syncData = bundle.getString("syncData", null);
            if (!TextUtils.isEmpty(syncData) && syncData.equals("1")) {
               /*   1. Update NewProfileData obj in SharedPrefs.
                    2. Remove App Content.*/
                NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                // Works on the profile held by the application instance: the fetched flag is
                // cleared and saved through AuthManager before content other than the account is
                // removed.
                newProfileData.setProfileDetailFetched(false);
                new AuthManager().updateUserProfile(newProfileData);
                QuavodorApplication.getInstance().removeAppContentExceptAccount();
            }
        }
        return pushNotificationData;
    }

    private int getNotificationIcon() {
        // Example: on API 21 or later the notification drawable is used as the small icon, and on
        // older versions the app icon is used.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification : R.drawable.app_icon;
    }

    @Override
    public void onPushNotificationShown(Context context, PushNotificationData pushNotificationData) {
        Log.d(TAG, "Experiment Id : " + pushNotificationData.getExperimentId());
    }

    /* Callback method on click of notification
     returning  - true if the click was handled here, false otherwise
     */
    @Override
    public boolean onPushNotificationClicked(Context context, PushNotificationData pushNotificationData) {
        Bundle bundle = pushNotificationData.getCustomData();
        if (bundle != null) {
            String screen = bundle.getString("screen", null);
            if (!TextUtils.isEmpty(screen)) {
                switch (screen) {
                    case "funFact":
                        // The fun-fact extras carry the splash deep-link flag, and the push key
                        // htmlString is renamed to the funFact extra that FunFactActivity reads.
                        Bundle funFactBundle = new Bundle();
                        funFactBundle.putBoolean(DeepLinkActivity.IS_DEEP_LINK_BUNDLE_SPLASH, true);
                        String imageUrl = bundle.getString("imageUrl", null);
                        String htmlString = bundle.getString("htmlString", null);

                        funFactBundle.putString("imageUrl", imageUrl);
                        funFactBundle.putString("funFact", htmlString);
                        Intent intent = new Intent(context, FunFactActivity.class);
                        intent.putExtras(funFactBundle);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the context passed here is not
                        // guaranteed to be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return true;
                    // Any other screen value returns false, as do a missing screen and missing
                    // custom data below.
                    default:
                        return false;
                }
            }

        }
        return false;
    }

    /*  Called when user presses Clear or dismiss notification
     */
    @Override
    public void onPushNotificationDismissed(Context context, PushNotificationData pushNotificationData) {
        Log.d(TAG, "Experiment Id : " + pushNotificationData.getExperimentId());
    }

    /* Callback method on action on the Button
     returning  - true if the click was handled here, false otherwise
     */
    @Override
    public boolean onPushNotificationActionClicked(Context context, PushNotificationData pushNotificationData, String buttonId) {
        // Button clicks are only logged and always reported as unhandled.
        Log.d(TAG, " , Experiment Id : " + pushNotificationData.getExperimentId() + " button Id : " + buttonId);
        return false;
    }
}

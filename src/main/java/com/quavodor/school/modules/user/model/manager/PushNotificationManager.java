/*
 * Registers this device's FCM token and push settings with the notification service and reports
 * notification tracking events through the inherited getData and postData.
 * sendFirebaseTokenToServer builds the device parameters with getPushParams and sends them through
 * a second PushNotificationManager whose listener is this instance, so the reply comes back to
 * onAPIResponse. The token held in deviceAccessToken is written to shared preferences only after a
 * successful reply.
 */
package com.quavodor.school.modules.user.model.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.user.model.parser.PushNotificationParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PushNotificationManager extends Manager implements OnAPIResponseListener {

    /**
     * Token sent in the latest registration, kept until onAPIResponse can save it after a success.
     */
    private String deviceAccessToken;

    public PushNotificationManager() {
    }

    public PushNotificationManager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        super(apiParser, onAPIResponseListener);
    }

    public PushNotificationManager(Dao dao) {
        super(dao);
    }

    public void sendPushNotificationStatus(String tag, Map<String, String> params) {
        String url = "https://www.learning-portal.example/notificationapi/" + "devices";
        postData(url, null, params, tag);
    }

    /**
     * filters fills a path segment and packageIdValue fills the package_id filter, and only the
     * status field is requested.
     */
    public void getPushNotificationStatus(String tag, String filters, String packageIdValue) {
        String url = "https://www.learning-portal.example/notificationapi/" + "devices"
            + "/" + filters
            + "?fields=status" + "&filters[package_id]=" + packageIdValue;
        getData(url, null, tag);
    }


    /**
     * The notificationApi argument serves as the request tag.
     */
    public void postTrackingEventsOnServer(String notificationApi,HashMap<String, String> map) {
        String url = "https://www.learning-portal.example/notificationapi/" + "track" + "?mode=1";
        postData(url, null, map, notificationApi);
    }

    public void postNotificationTracking(String tag, String notificationKey, String schedulerID, int actionValue) {
        // Both key and id must be non-null or no request is sent; a switch on a null String would
        // throw.
        if (notificationKey != null && schedulerID != null) {
            String statsID = "0", schedulerIDValue = "0";
            // Routes the id by notification type. For NB it becomes schedulerId with statsId 0,
            // and for NE it becomes statsId with schedulerId 0, so key NE with id 42 sends
            // statsId=42&schedulerId=0. Any other key sends 0 for both.
            switch (notificationKey) {
                case "NB":
                    schedulerIDValue = schedulerID;
                    break;
                case "NE":
                    statsID = schedulerID;
                    break;
            }

            String url = "https://www.learning-portal.example/notificationapi/" + "track"
                + "?mode=1" + "&statsId=" + statsID + "&action=" + actionValue + "&deviceId=" + Utils.getDeviceId(QuavodorApplication.getInstance().getApplicationContext()) + "&schedulerId=" + schedulerIDValue;
            getData(url, null, tag);
        }
    }

    /**
     * Reads the current token from FirebaseInstanceId and sends it only when it is non-empty.
     */
    public void sendFirebaseTokenToServer(final Context mContext) {
        if (!TextUtils.isEmpty(FirebaseInstanceId.getInstance().getToken())) {
            sendFirebaseTokenToServer(mContext, FirebaseInstanceId.getInstance().getToken());
        }
    }


    public void sendFirebaseTokenToServer(final Context mContext, String refreshedToken) {
        // Sends only when a user is logged in and SharedPrefUtils accepts the token.
        if (new AuthManager().isUserLoggedIn()) {
            if (SharedPrefUtils.isFCMTokenValid(refreshedToken)) {
                // Stored before the request so onAPIResponse has the token to save when the reply
                // arrives.
                deviceAccessToken = refreshedToken;
                Map<String, String> map = getPushParams(mContext, refreshedToken, 1, true);
                // The new manager reports to this instance, and its tag matches the case handled
                // in onAPIResponse.
                new PushNotificationManager(new PushNotificationParser(), this).sendPushNotificationStatus("SEND_PUSH_NOTIFICATION_STATUS", map);
            }

        }
    }

    /**
     * loggedIn chooses between logged_in=1 and isLogOut=1, and noOfDays is sent as status, so
     * noOfDays 1 gives status=1.
     */
    public Map<String, String> getPushParams(Context mContext, String refreshedToken, int noOfDays, boolean loggedIn) {
        Map<String, String> params = new HashMap<>();
        params.put("package_id", mContext.getPackageName());
        params.put("device_id", CommonUtils.getUniqueDeviceId(mContext));
        params.put("os_version", "Android " + Build.VERSION.RELEASE);
        params.put("app_version", CommonUtils.getVersion(mContext));

        if (loggedIn) {
            params.put("logged_in", "1");
        } else {
            params.put("isLogOut", "1");
        }
        params.put("status", noOfDays + "");

        params.put("access_token", refreshedToken);

        params.put("push_mode", "3"); //3 is for FCM.
        // CommonUtils.isTablet decides between Tab and Phone.
        if (CommonUtils.isTablet(mContext)) {
            params.put("device_type", "Tab");
        } else {
            params.put("device_type", "Phone");
        }
        return params;
    }

    @Override
    public void onInternalServerError(String requestTag, String message) {

    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Null or unsuccessful replies are ignored, so the saved token changes only after the
        // server accepts it.
        if (null != appData && appData.isSucceeded()) {
            switch (requestTag) {
                case "SEND_PUSH_NOTIFICATION_STATUS":
                    // Falls through to default, which only breaks.
                    if (!TextUtils.isEmpty(deviceAccessToken))
                        SharedPrefUtils.updateFCMAccessToken(deviceAccessToken);
                default:
                    break;
            }
        }

    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {

    }
}

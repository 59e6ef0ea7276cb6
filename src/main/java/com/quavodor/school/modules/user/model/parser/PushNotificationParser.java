/*
 * Turns a notification API reply into AppData. An error envelope gives an error code and message;
 * the status request gives a PushNotificationStatus; every other tag gives true.
 */
package com.quavodor.school.modules.user.model.parser;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.user.model.data.PushNotificationStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the notification API's replies: the device registration, the device's push status and
 * the notification tracking posts.
 */
public class PushNotificationParser implements ApiParser {

    private static final String DEFAULT_ERROR = "Sorry! Something went wrong. Please try again later.";

    @Override
    public AppData parseApiResponse(String jsonString, String tag) throws JSONException {
        JSONObject response = new JSONObject(jsonString);
        AppData appData = new AppData();
        // A reply with no status key counts as success; only a status that is present and not 1 is
        // an error.
        if (response.has("status") && response.optInt("status") != 1) {
            JSONObject error = response.optJSONObject("error");
            int code = error != null ? error.optInt("code", -1) : -1;
            // A code of 0 is replaced by -1, and so is a missing error object or code.
            appData.setErrorCode(code != 0 ? code : -1);
            appData.setErrorMessage(error != null ? error.optString("message", DEFAULT_ERROR) : DEFAULT_ERROR);
            return appData;
        }
        if ("GET_PUSH_NOTIFICATION_STATUS".equals(tag)) {
            // {"data": {"status": "1"}}: "1" when the device gets notifications.
            JSONObject data = response.getJSONObject("data");
            // A missing status reads as "0", so the device counts as not getting notifications.
            appData.setData(new PushNotificationStatus(data.optString("status", "0")));
        } else {
            appData.setData(true);
        }
        return appData;
    }
}

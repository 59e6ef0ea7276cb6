package com.quavodor.school.application.webengage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.webengage.sdk.android.actions.render.InAppNotificationData;
import com.webengage.sdk.android.callbacks.InAppNotificationCallbacks;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-app message callbacks from the WebEngage SDK. A tapped button whose link is an app link is
 * routed through DeepLinkActivity; anything else is left to the SDK.
 */
public class InAppNotificationCallbacksImpl implements InAppNotificationCallbacks {

    private static final String TAG = "WebEngInAppImpl";

    @Override
    public InAppNotificationData onInAppNotificationPrepared(Context context, InAppNotificationData inAppNotificationData) {
        return inAppNotificationData;
    }

    @Override
    public void onInAppNotificationShown(Context context, InAppNotificationData inAppNotificationData) {
        Log.d(TAG, "Variation Id : " + inAppNotificationData.getVariationId());
    }

    /**
     * The button is looked up by actionId in the message's "actions" list; its "actionLink" must
     * have a host (for example an https link of the site, or a dashboard link) to be routed.
     */
    @Override
    public boolean onInAppNotificationClicked(Context context, InAppNotificationData inAppNotificationData, String actionId) {
        String link = getActionLink(inAppNotificationData.getData(), actionId);
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        if (uri.getHost() == null) {
            return false;
        }
        Intent intent = new Intent(DeepLinkActivity.DEEP_LINK_ACTION, uri, context, DeepLinkActivity.class);
        // The context may not be an Activity, so the screen starts in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    private String getActionLink(JSONObject data, String actionId) {
        JSONArray actions = data == null ? null : data.optJSONArray("actions");
        if (actions == null || actionId == null) {
            return null;
        }
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            if (action != null && actionId.equals(action.optString("actionEId"))) {
                return action.optString("actionLink", null);
            }
        }
        return null;
    }

    @Override
    public void onInAppNotificationDismissed(Context context, InAppNotificationData inAppNotificationData) {
        Log.d(TAG, "Variation Id : " + inAppNotificationData.getVariationId());
    }
}

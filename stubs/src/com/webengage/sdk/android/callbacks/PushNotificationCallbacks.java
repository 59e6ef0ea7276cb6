// Stand-in for WebEngage's PushNotificationCallbacks (com.webengage.sdk.android.callbacks.PushNotificationCallbacks).
package com.webengage.sdk.android.callbacks;

import android.content.Context;

import com.webengage.sdk.android.actions.render.PushNotificationData;

public interface PushNotificationCallbacks {

    PushNotificationData onPushNotificationReceived(Context context, PushNotificationData pushNotificationData);

    void onPushNotificationShown(Context context, PushNotificationData pushNotificationData);

    boolean onPushNotificationClicked(Context context, PushNotificationData pushNotificationData);

    void onPushNotificationDismissed(Context context, PushNotificationData pushNotificationData);

    boolean onPushNotificationActionClicked(Context context, PushNotificationData pushNotificationData, String buttonId);
}

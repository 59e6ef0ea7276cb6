// Stand-in for the WebEngage SDK entry point (com.webengage.sdk.android.WebEngage): keeps user, events and callbacks, and shows pushes handed to receive(); no server.
package com.webengage.sdk.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.webengage.sdk.android.actions.render.InAppNotificationData;
import com.webengage.sdk.android.actions.render.PushNotificationData;
import com.webengage.sdk.android.callbacks.InAppNotificationCallbacks;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

import java.util.Map;

public class WebEngage {

    private static final String CHANNEL_ID = "webengage_push";
    private static final WebEngage INSTANCE = new WebEngage();

    // One callback of each kind: a later registration replaces the earlier one.
    private static volatile PushNotificationCallbacks pushNotificationCallbacks;
    private static volatile InAppNotificationCallbacks inAppNotificationCallbacks;

    private final Analytics analytics = new Analytics();
    private final User user = new User();
    private volatile String registrationId;
    private volatile Context context;
    private int startedActivities;

    private WebEngage() {
    }

    public static WebEngage get() {
        return INSTANCE;
    }

    public Analytics analytics() {
        return analytics;
    }

    public User user() {
        return user;
    }

    /**
     * Only stored; the SDK also passes the token to its server.
     */
    public void setRegistrationID(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationID() {
        return registrationId;
    }

    /**
     * This stub invokes only the received or prepared, shown and push-clicked callbacks; unlike
     * the SDK, it never reports dismissals, in-app clicks or action buttons.
     */
    public static void registerPushNotificationCallback(PushNotificationCallbacks callbacks) {
        pushNotificationCallbacks = callbacks;
    }

    public static void registerInAppNotificationCallback(InAppNotificationCallbacks callbacks) {
        inAppNotificationCallbacks = callbacks;
    }

    void setContext(Context context) {
        this.context = context;
    }

    synchronized void activityStarted() {
        startedActivities++;
    }

    synchronized void activityStopped() {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    public synchronized boolean isAppInForeground() {
        return startedActivities > 0;
    }

    /**
     * Takes a push data payload: the registered callback may change it, then it is shown unless the
     * callback turned rendering off. Returns the data as the callback left it.
     */
    public PushNotificationData receive(Map<String, String> payload) {
        PushNotificationData data = new PushNotificationData(payload);
        PushNotificationCallbacks callbacks = pushNotificationCallbacks;
        if (callbacks != null) {
            data = callbacks.onPushNotificationReceived(context, data);
        }
        if (data != null && data.getShouldRender()) {
            show(data);
            if (callbacks != null) {
                callbacks.onPushNotificationShown(context, data);
            }
        }
        return data;
    }

    /** A tap on a shown push; returns whether the registered callback handled it. */
    public boolean pushNotificationClicked(PushNotificationData data) {
        PushNotificationCallbacks callbacks = pushNotificationCallbacks;
        return callbacks != null && callbacks.onPushNotificationClicked(context, data);
    }

    /** An in-app message about to be shown; returns the data as the callback left it. */
    public InAppNotificationData showInAppNotification(InAppNotificationData data) {
        InAppNotificationCallbacks callbacks = inAppNotificationCallbacks;
        if (callbacks == null) {
            return data;
        }
        data = callbacks.onInAppNotificationPrepared(context, data);
        if (data != null && data.shouldRender()) {
            callbacks.onInAppNotificationShown(context, data);
        }
        return data;
    }

    /**
     * Builds a plain title-and-text notification; the SDK's own rendering also offers rich layouts
     * and action buttons, which this stub never builds.
     */
    private void show(PushNotificationData data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(data.getSmallIcon() != 0 ? data.getSmallIcon() : context.getApplicationInfo().icon)
                .setLargeIcon(data.getLargerIcon())
                .setContentTitle(data.getTitle())
                .setContentText(data.getContentText())
                .setColor(data.getAccentColor())
                .setSound(data.getSound())
                .setAutoCancel(true);
        if (data.getVibrateFlag()) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        String id = data.getExperimentId();
        manager.notify(id != null ? id.hashCode() : 0, builder.build());
    }
}

package com.quavodor.school.application.fcm_push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/** Receives Firebase's messaging event and hands each message's data to FCMNotificationHandling. */
public class FCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        new FCMNotificationHandling(this).sendPushNotifications(remoteMessage.getData());
    }
}

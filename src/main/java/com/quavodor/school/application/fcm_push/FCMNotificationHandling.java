/*
 * Turns an incoming push message's key/value map into a tray notification, or into a local state
 * change with no notification. sendPushNotifications validates the map, fills a
 * PushNotificationData, reports delivery through PushNotificationManager, and decodes the
 * "#"-separated "pm" ids. A five-part "pm" marks a challenge message, which is checked against
 * stored challenge notifications and may be saved, broadcast to the UI or dropped.
 * sendNotification then picks the tap target (store page, web URL or SplashActivity carrying the
 * data) and posts a single, big-text or grouped inbox notification.
 */
package com.quavodor.school.application.fcm_push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.data.PushNotificationData;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.constants.ChallengeConstants;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationDaoManager;
import com.quavodor.school.modules.user.model.manager.PushNotificationManager;
import com.quavodor.school.modules.user.model.parser.PushNotificationParser;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FCMNotificationHandling implements OnAPIResponseListener {
    private static final String TAG = "FcmNotificationHandling";
    /**
     * Context used for system services, the local broadcast and every PendingIntent; the
     * per-method context parameters are passed this same instance.
     */
    private Context mContext;
    private NotificationManager mNotificationManager;
    private String appName;
    private Uri alarmSound;

    public FCMNotificationHandling(Context context) {
        this.mContext = context;
    }

    public void sendPushNotifications(Map<String, String> responseMap) {

        // Any map carrying "CMD" is ignored here and produces no notification.
        if (responseMap.containsKey("CMD")) {
            return;
        }
        final PushNotificationData pushdata = new PushNotificationData();

        // "he" is the event code; without a non-blank value nothing is tracked or shown.
        if (!responseMap.containsKey("he")) {
            return;
        }

        String heValue = responseMap.get("he");
        if (heValue == null || heValue.trim().equalsIgnoreCase("")) {
            return;
        }
        String messageId = null;
        String notificationType = null;
        messageId = responseMap.get("messageId");
        notificationType = responseMap.get("nt");
        pushdata.setMNotificationType(notificationType);
        pushdata.setMessageIdStr(messageId);
        try {
            // A missing or non-numeric messageId is swallowed, leaving the numeric id unset while
            // the string form is kept.
            pushdata.setMessageId(Integer.parseInt(messageId));
        } catch (Exception e) {

        }
        // The event code must be an integer string; anything else throws NumberFormatException out
        // of this method before tracking is posted.
        int hasEvent = Integer.parseInt(heValue);
        pushdata.setHasEvent(hasEvent);
        if (notificationType != null) {
            // Delivery tracking is posted only when a notification type "nt" is present; this
            // object is the response listener.
            PushNotificationManager pushNotificationManager = new PushNotificationManager(new PushNotificationParser(), this);

            pushNotificationManager.postNotificationTracking("track_notifications", notificationType, messageId, 2);
        }
        // Event 3 carries a URL to open on tap; event 1 names an in-app page in "op"; event 2 may
        // carry a store package id in "androidURL".
        if (hasEvent == 3) {
            pushdata.setUrl(responseMap.get("androidURL"));
        } else if (hasEvent == 1) {

            String openPageData = responseMap.get("op");
            pushdata.setOpenPage(openPageData);

            // "DS" marks the cached profile as not fetched, saves it and clears app content except
            // the account, then returns without any notification.
            if ("DS".equals(openPageData)) {
                NewProfileData profiledata = QuavodorApplication.getInstance().getNewProfileData();
                profiledata.setProfileDetailFetched(false);
                AuthManager authManager = new AuthManager();
                authManager.updateUserProfile(profiledata);
                QuavodorApplication.getInstance().removeAppContentExceptAccount();
                return;
            }

        } else if (hasEvent == 2) {
            // Only a non-empty value is stored, so sendNotification can fall back to its default
            // package id.
            if (responseMap.get("androidURL") != null && !responseMap.get("androidURL").isEmpty()) {
                pushdata.setUrl(responseMap.get("androidURL"));
            }
        }

        pushdata.setMessage(responseMap.get("message"));

        /*
         * Set IDs IF present
         */
        String pmData = responseMap.get("pm");
        if (pmData != null && pmData.length() > 0) {
            // Parts are read positionally; for example "12#4#7#33" with page "LT" gives curriculum
            // 12, grade 4, subject 7 and test 33, while any other page takes 33 as the textbook
            // id.
            String[] arr = pmData.split("#");
            if (arr.length == 4) {
                //currid#gradeId#subjectId#textbookId
                pushdata.setCurrId(Integer.parseInt(arr[0]));
                pushdata.setGradeId(Integer.parseInt(arr[1]));
                pushdata.setSubjectId(Integer.parseInt(arr[2]));
                if ("LT".equals(pushdata.getOpenPage())) {
                    pushdata.setTestId(Integer.parseInt(arr[3]));
                } else {
                    pushdata.setTextBookId(Integer.parseInt(arr[3]));
                }
            } else if (arr.length == 3) {
                //currid#gradeId#subjectId
                pushdata.setCurrId(Integer.parseInt(arr[0]));
                pushdata.setGradeId(Integer.parseInt(arr[1]));
                //For the "LT" page the third param is the testId.
                if ("LT".equals(pushdata.getOpenPage())) {
                    // With three parts and page "LT", the third part is the test id and no subject
                    // is set.
                    pushdata.setTestId(Integer.parseInt(arr[2]));
                } else {
                    pushdata.setSubjectId(Integer.parseInt(arr[2]));
                }
            } else if (arr.length == 2) {
                //currid#gradeId
                pushdata.setCurrId(Integer.parseInt(arr[0]));
                pushdata.setGradeId(Integer.parseInt(arr[1]));
            } else if (arr.length == 1) {
                //currid
                pushdata.setCurrId(Integer.parseInt(arr[0]));
            } else if (arr.length == 5) {
                // A five-part "pm" is always a challenge message and is tagged with event code 5
                // before parsing.
                pushdata.setHasEvent(5);
                parsePushDataForChallengeNotification(pushdata, arr);
                ChallengeNotificationDaoManager challengeNotificationDaoManager = new ChallengeNotificationDaoManager();
                // Challenge messages are dropped when no profile is loaded or when the notified
                // test is already running.
                if (QuavodorApplication.getInstance().getNewProfileData() != null) {
                    if (ChallengeUtility.isNotifiedTestRunning(pushdata)) {
                        return;
                    }
                    
                    // An accepted challenge message is stored and the UI told, then falls through
                    // to sendNotification below.
                    if (challengeNotificationDaoManager.isToShowNotification(pushdata)) {
                        ChallengeNotificationDaoManager.savePushNotificationData(pushdata);
                        notifyToUpdateUI(mContext);
                    } else {
                        // Rejected messages are dropped, except a REMIND whose grade matches,
                        // which takes the update-or-insert path instead.
                        if (pushdata.getNotificationType() == ChallengeConstants.NOTIFICATION_TYPE.REMIND.ordinal()) {
                            if (ChallengeUtility.areGradesSame(pushdata.getTextBookId())) {
                                handleRemindChallengeNotification(mContext, challengeNotificationDaoManager, pushdata);
                            } 
                        }
                        return;
                    }
                } else {
                    return;
                }
            }
        }
        sendNotification(pushdata, mContext);
    }

    private void handleRemindChallengeNotification(Context mContext, ChallengeNotificationDaoManager challengeNotificationDaoManager, PushNotificationData pushdata) {
        // Reminders addressed to another user are ignored.
        if (QuavodorApplication.getInstance().getNewProfileData().getUserId() != pushdata.getReceiverId())
            return;
        // Looks up an existing stored notification with the same test mapping, receiver, sender
        // and type.
        NotificationData notificationData = challengeNotificationDaoManager.getNotificationData(pushdata.getTestStcMapId(), "" + pushdata.getReceiverId(), pushdata.getSenderUserId(), pushdata.getNotificationType());

        if (notificationData == null) {
            ChallengeNotificationDaoManager.savePushNotificationData(pushdata);
        } else {
            // Reusing the stored id updates that row rather than adding a duplicate, and makes the
            // tray notification posted with this id replace the earlier one.
            pushdata.setMessageId(notificationData.getNotificationId());
            challengeNotificationDaoManager.saveDataOrUpdate(ChallengeUtility.getNotificationDataFromPushData(pushdata));
        }
        notifyToUpdateUI(mContext);
        sendNotification(pushdata, mContext);
    }

    private void notifyToUpdateUI(Context mContext) {
        // Broadcast only inside the app process; receivers registered for
        // "challenge_app_notification" refresh their challenge lists.
        Intent intent = new Intent();
        intent.setAction("challenge_app_notification");
        intent.putExtra("message", "challenge_app_notification");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void parsePushDataForChallengeNotification(PushNotificationData pushdata, String[] arr) {
        try {
            // Challenge "pm" layout is receiverId#textbookId#sloId#testStcMapId#senderUserId; a
            // bad number in the first two parts is logged and the remaining fields are still
            // filled.
            pushdata.setReceiverId(Integer.parseInt(arr[0]));
            pushdata.setTextBookId(Integer.parseInt(arr[1]));
            // The grade id is set to the same value as the textbook id.
            pushdata.setGradeId(pushdata.getTextBookId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        pushdata.setSloId(arr[2]);
        pushdata.setTestStcMapId(arr[3]);
        pushdata.setSenderUserId(arr[4]);
        // The test mapping id is parsed outside the try, so a non-numeric fourth part throws out
        // of sendPushNotifications.
        pushdata.setTestId(Integer.parseInt(pushdata.getTestStcMapId()));
        pushdata.setNotificationReadStatus(ChallengeConstants.NOTIFICATION_READ_STATUS.UNREAD.ordinal());

        // A switch on a null String throws NullPointerException, so a five-part message needs
        // "op"; an unlisted page leaves the notification type as it was.
        switch (pushdata.getOpenPage()) {
            case "CHL":
                pushdata.setNotificationType(ChallengeConstants.NOTIFICATION_TYPE.LOSS.ordinal());
                break;
            case "CHR":
                pushdata.setNotificationType(ChallengeConstants.NOTIFICATION_TYPE.REMIND.ordinal());
                break;
            case "CHW":
                pushdata.setNotificationType(ChallengeConstants.NOTIFICATION_TYPE.WIN.ordinal());
                break;
            case "CHT":
                pushdata.setNotificationType(ChallengeConstants.NOTIFICATION_TYPE.TIE.ordinal());
                break;
            case "CHTI":
                pushdata.setNotificationType(ChallengeConstants.NOTIFICATION_TYPE.TOP_IN.ordinal());
                break;
            case "CHTO":
                pushdata.setNotificationType(ChallengeConstants.NOTIFICATION_TYPE.TOP_OUT.ordinal());
                break;
            case "CH":
                pushdata.setNotificationType(ChallengeConstants.NOTIFICATION_TYPE.PUBLISH.ordinal());
                break;
        }
    }


    private void sendNotification(PushNotificationData pushdata, Context context) {
        // Used to set Notification on the Statusbar
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        /** Create Alarm Sound to be played when Push comes */
        alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        /** Initializing Intent **/
        Intent notificationIntent = null;

        // Event 2 opens the store listing, preferring the market: scheme and falling back to the
        // web listing when no activity can handle it.
        if (pushdata.getEvent() == 2) {

            if (pushdata.getUrl() != null && !pushdata.getUrl().isEmpty()) {
                appName = pushdata.getUrl();
            } else {
                appName = "com.quavodor.homework";
            }

            try {
                notificationIntent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appName));
                // resolveActivity returning null is turned into the same exception so both "no
                // handler" cases share the fallback.
                if (notificationIntent.resolveActivity(mContext.getPackageManager()) == null) {
                    throw new ActivityNotFoundException();
                }

            } catch (ActivityNotFoundException anfe) {

                notificationIntent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appName));

            }

        } else if (pushdata.getEvent() == 3) {
            // Event 3 opens the pushed URL directly in a viewer.
            notificationIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(pushdata.getUrl()));
        } else {
            MLog.e("FcmNotificationHandling", "pushdata.getMessageId()" + pushdata.getMessageId());

            // Other events restart the app at SplashActivity in a fresh task, carrying the whole
            // data object as "push_data".
            notificationIntent = new Intent(mContext, SplashActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            /** Putting Push-Data in this Bundle **/
            Bundle bundle = new Bundle();
            bundle.putSerializable("push_data", pushdata);
            /** Putting bundle to Intent **/
            notificationIntent.putExtras(bundle);
        }

        // The request code is the message id, so notifications with different ids keep separate
        // pending intents; with FLAG_UPDATE_CURRENT a repeated id updates the extras of the
        // existing one.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, pushdata.getMessageId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        /** Building Notification **/
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                mContext);

        mBuilder.setContentTitle("Quavodor");

        mBuilder.setContentText(pushdata.getMessage());

        mBuilder.setSound(alarmSound);
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setContentIntent(contentIntent);
        // Also applies the accent colour on Lollipop and above.
        mBuilder.setSmallIcon(getNotificationIcon(mBuilder));

        // Challenge messages with event code 5 are shown according to the stored unread count:
        // none posts nothing, one posts a single big-text notification, more posts one grouped
        // summary.
        if (pushdata.getEvent() == 5 && isChallengeModuleNotification(pushdata)) {
            int notificationUnreadCount = ChallengeUtility.getUnreadNotificationsCount();
            if (notificationUnreadCount == 0) {
                return;
            } else if (notificationUnreadCount == 1) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(pushdata.getMessage());
                mBuilder.setStyle(bigTextStyle);
                // Clears any earlier tray entry for the same test's unread notification before
                // posting the new one.
                ChallengeUtility.clearNotificationFromTrayById(context, getUnreadNotificationId(pushdata));
                /** Built Notification and setting to the Tray **/
                mNotificationManager.notify(pushdata.getMessageId(), mBuilder.build());
            } else {
                // Replaces all challenge tray entries with one summary posted under the fixed id
                // 10, so each later summary overwrites it.
                setMultipleNotificationStyle(mBuilder);
                ChallengeUtility.clearChallengeNotificationTray(context);
                // Above five unread, the summary is re-posted silently, without sound or
                // vibration.
                if (notificationUnreadCount > 5) {
                    mBuilder.setSound(null);
                    mBuilder.setVibrate(null);
                }
                mNotificationManager.notify(10, mBuilder.build());
            }
        } else {
            mBuilder.setSmallIcon(getNotificationIcon(mBuilder));
            /** Setting Big Text Style **/
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(pushdata.getMessage());
            mBuilder.setStyle(bigTextStyle);
            /** Built Notification and setting to the Tray **/
            mNotificationManager.notify(pushdata.getMessageId(), mBuilder.build());
        }
        MLog.e("FcmNotificationHandling", "pushdata.getMessageId()" + pushdata.getMessageId());
        MLog.e("DEBUG123-FcmNotificationHandling", "message" + pushdata.getMessage());
    }

    /**
     * Returns 0 when no unread notification exists for the test.
     */
    private int getUnreadNotificationId(PushNotificationData pushdata) {
        NotificationData notificationData = new ChallengeNotificationDaoManager().getUnreadNotificationForTestId(pushdata);
        if (notificationData == null) {
            return 0;
        }
        return notificationData.getNotificationId();
    }

    private void setMultipleNotificationStyle(NotificationCompat.Builder mBuilder) {
        // Constructing the style with the builder attaches it to that builder, so the lines added
        // below show without a separate setStyle call.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(mBuilder);
        List<NotificationData> notifications = new ChallengeNotificationDaoManager().getUnreadNotifications();
        // With no list, the style stays attached but no group summary or lines are set.
        if (notifications == null) {
            return;
        }
        mBuilder.setGroupSummary(true);
        for (int i = 0; i < notifications.size(); i++) {
            inboxStyle.addLine(notifications.get(i).getNotificationText());
            // Stops after index 6, so at most seven lines appear; for example 10 unread
            // notifications give seven lines and the summary "10 new notifications".
            if (i == 6) {
                break;
            }
        }
        inboxStyle.setSummaryText(notifications.size() + " new notifications");
        inboxStyle.setBigContentTitle("Challenge");
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {

    }

    @Override
    public void onAPIParsingException(JSONException je, String requestTag) {
    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
    }

    private int getNotificationIcon(NotificationCompat.Builder mBuilder) {
        // Lollipop and above get a separate icon plus the accent colour set on the builder as a
        // side effect; older versions get only the other icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = 0xFF159F85;
            mBuilder.setColor(color);
            return R.drawable.app_icon_lollipop_above;
        }
        return R.drawable.app_icon_lollipop_below;
    }

    /**
     * True for the seven challenge types that parsePushDataForChallengeNotification can assign.
     */
    private boolean isChallengeModuleNotification(PushNotificationData pushdata) {
        int notificationType = pushdata.getNotificationType();

        return notificationType == ChallengeConstants.NOTIFICATION_TYPE.PUBLISH.ordinal()
                || notificationType == ChallengeConstants.NOTIFICATION_TYPE.LOSS.ordinal()
                || notificationType == ChallengeConstants.NOTIFICATION_TYPE.REMIND.ordinal()
                || notificationType == ChallengeConstants.NOTIFICATION_TYPE.WIN.ordinal()
                || notificationType == ChallengeConstants.NOTIFICATION_TYPE.TIE.ordinal()
                || notificationType == ChallengeConstants.NOTIFICATION_TYPE.TOP_IN.ordinal()
                || notificationType == ChallengeConstants.NOTIFICATION_TYPE.TOP_OUT.ordinal();


    }

}

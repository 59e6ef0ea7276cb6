/*
 * Pairs an OrmLite table mapping with a Parcelable, so one notification object can be stored as a
 * row and passed between screens. The no-argument constructor is there for OrmLite, which fills
 * the fields by reflection. The Parcel constructor and writeToParcel must handle the same fields
 * in the same order and with the same types, because a Parcel holds bare values without names. The
 * type and read status are plain int ordinals and the times are text; nothing here checks them.
 */
package com.quavodor.school.modules.challenge.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A challenge notification as the app keeps it: built from a push (ChallengeUtility) and stored
 * in the challenge_notifications table by ChallengeNotificationDaoManager. It travels between the
 * challenge screens as a Parcelable extra under its simple class name.
 */
@DatabaseTable(tableName = "challenge_notifications")
public class NotificationData implements Parcelable {

    /** The push's message id; also the id of its tray notification. */
    @DatabaseField(id = true)
    private int notificationId;

    /**
     * Identifies the challenge set; the DAO manager looks rows up and deletes them by this column.
     */
    @DatabaseField
    private String testStcMapId;

    @DatabaseField
    private int testId;

    /** Creation time in milliseconds, as text. */
    @DatabaseField
    private String created;

    /**
     * Time of the last change, as text; markAsRead stores the current milliseconds here.
     */
    @DatabaseField
    private String modified;

    /** A ChallengeConstants.NOTIFICATION_READ_STATUS ordinal. */
    @DatabaseField
    private int notificationReadStatus;

    @DatabaseField
    private String notificationText;

    /** A ChallengeConstants.NOTIFICATION_TYPE ordinal. */
    @DatabaseField
    private int notificationType;

    /** The push's own notification type ("nt"), used for tracking. */
    @DatabaseField
    private String mNotificationType;

    /**
     * The sender's id as text; the duplicate check in the DAO manager matches it against the
     * push's sender.
     */
    @DatabaseField
    private String notifiedByUserId;

    @DatabaseField
    private int notifiedByUserTextBookId;

    @DatabaseField
    private String notifiedByUserSloId;

    /** The user the notification was sent to. */
    @DatabaseField
    private String userId;

    @DatabaseField
    private String userAvatarUrl;

    public NotificationData() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; moving or adding a read
     * without the matching write shifts every later value.
     */
    protected NotificationData(Parcel in) {
        notificationId = in.readInt();
        testStcMapId = in.readString();
        testId = in.readInt();
        created = in.readString();
        modified = in.readString();
        notificationReadStatus = in.readInt();
        notificationText = in.readString();
        notificationType = in.readInt();
        mNotificationType = in.readString();
        notifiedByUserId = in.readString();
        notifiedByUserTextBookId = in.readInt();
        notifiedByUserSloId = in.readString();
        userId = in.readString();
        userAvatarUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null String is written so that it reads back as null, while the int fields carry no
        // null.
        dest.writeInt(notificationId);
        dest.writeString(testStcMapId);
        dest.writeInt(testId);
        dest.writeString(created);
        dest.writeString(modified);
        dest.writeInt(notificationReadStatus);
        dest.writeString(notificationText);
        dest.writeInt(notificationType);
        dest.writeString(mNotificationType);
        dest.writeString(notifiedByUserId);
        dest.writeInt(notifiedByUserTextBookId);
        dest.writeString(notifiedByUserSloId);
        dest.writeString(userId);
        dest.writeString(userAvatarUrl);
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this to rebuild instances from a Parcel, for example when the object comes
     * back as an intent extra.
     */
    public static final Creator<NotificationData> CREATOR = new Creator<NotificationData>() {
        @Override
        public NotificationData createFromParcel(Parcel in) {
            return new NotificationData(in);
        }

        @Override
        public NotificationData[] newArray(int size) {
            // The entries of the returned array are null; only the array is created.
            return new NotificationData[size];
        }
    };

    public int getNotificationId() {
        return notificationId;
    }

    /**
     * This is the table's primary key, so changing it after a save makes the next createOrUpdate
     * insert a new row.
     */
    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getTestStcMapId() {
        return testStcMapId;
    }

    public void setTestStcMapId(String testStcMapId) {
        this.testStcMapId = testStcMapId;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public int getNotificationReadStatus() {
        return notificationReadStatus;
    }

    /**
     * Takes an ordinal; the DAO manager counts unread rows by comparing this column with the
     * UNREAD ordinal.
     */
    public void setNotificationReadStatus(int notificationReadStatus) {
        this.notificationReadStatus = notificationReadStatus;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    /**
     * Returns the push's type text, not the ordinal that getNotificationType returns.
     */
    public String getMNotificationType() {
        return mNotificationType;
    }

    public void setMNotificationType(String mNotificationType) {
        this.mNotificationType = mNotificationType;
    }

    public String getNotifiedByUserId() {
        return notifiedByUserId;
    }

    public void setNotifiedByUserId(String notifiedByUserId) {
        this.notifiedByUserId = notifiedByUserId;
    }

    public int getNotifiedByUserTextBookId() {
        return notifiedByUserTextBookId;
    }

    public void setNotifiedByUserTextBookId(int notifiedByUserTextBookId) {
        this.notifiedByUserTextBookId = notifiedByUserTextBookId;
    }

    public String getNotifiedByUserSloId() {
        return notifiedByUserSloId;
    }

    public void setNotifiedByUserSloId(String notifiedByUserSloId) {
        this.notifiedByUserSloId = notifiedByUserSloId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The recipient; the duplicate check compares it with the push's receiver id turned into text.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }
}

/*
 * Wraps the notifications for the feed's notification list as serializable state; the list starts
 * empty, keeps the order it was set in, and is handed out live without a copy.
 */
package com.quavodor.school.modules.feed.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's feed notifications, newest first as the server sends them.
 */
public class FeedNotificationData implements Serializable {

    /**
     * Never null on a fresh instance, so a reply with no notifications still iterates without a
     * null check.
     */
    private List<Notification> notificationList = new ArrayList<>();

    public List<Notification> getNotificationList() {
        return notificationList;
    }

    public void setNotificationList(List<Notification> notificationList) {
        this.notificationList = notificationList;
    }

    /**
     * One notification: an id and text kept as strings, a profile image reference, a time in
     * seconds and a read flag held as an int rather than a boolean.
     */
    public static class Notification implements Serializable {
        private String id;
        private String text;
        private String userImage;
        /**
         * Seconds since the epoch.
         */
        private long timestamp;
        /**
         * 1 once read.
         */
        private int isRead;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUserImage() {
            return userImage;
        }

        public void setUserImage(String userImage) {
            this.userImage = userImage;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getIsRead() {
            return isRead;
        }

        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }
    }
}

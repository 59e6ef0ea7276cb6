/*
 * Holds the push status string just as the parser read it, without converting it to a number or
 * boolean.
 */
package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;

/**
 * Whether this device gets push notifications: "1" on, "0" off.
 */
public class PushNotificationStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pushNotificationStatus;

    public PushNotificationStatus(String pushNotificationStatus) {
        this.pushNotificationStatus = pushNotificationStatus;
    }

    public String getPushNotificationStatus() {
        return pushNotificationStatus;
    }
}

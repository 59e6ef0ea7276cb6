/*
 * Holds the fields of one push message in a serializable bean, which is what lets a whole instance
 * go into an Intent extra. The fields cover the message text and ids, the page and url to open,
 * several content ids, the sender and receiver, and the notification type and read status. Each
 * field has its own getter and setter, and no field is derived from another.
 */
package com.quavodor.school.data;

import java.io.Serializable;

/**
 * One push message as parsed from its data map; it travels to the screen it opens as the
 * "push_data" extra.
 */
public class PushNotificationData implements Serializable {

    /**
     * A fixed serialVersionUID keeps instances passed between screens compatible across compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * mNotificationType (a String) and notificationType (an int) are separate fields, and setting
     * one never changes the other. The same holds for messageIdStr and messageId below.
     */
    private String mNotificationType;
    private String messageIdStr;
    private int messageId;
    /**
     * This field is written only by setHasEvent, so look for that setter name when tracing where
     * event is set.
     */
    private int event;
    private String message;
    private String openPage;
    private String url;
    private int currId;
    private int gradeId;
    private int subjectId;
    private int textBookId;
    private int testId;
    private int receiverId;
    /**
     * The sender id is a String while receiverId is an int, so comparing the two needs a
     * conversion.
     */
    private String senderUserId;
    private String sloId;
    private String testStcMapId;
    private int notificationType;
    private int notificationReadStatus;

    public String getMNotificationType() {
        return mNotificationType;
    }

    public void setMNotificationType(String mNotificationType) {
        this.mNotificationType = mNotificationType;
    }

    public String getMessageIdStr() {
        return messageIdStr;
    }

    public void setMessageIdStr(String messageIdStr) {
        this.messageIdStr = messageIdStr;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getEvent() {
        return event;
    }

    public void setHasEvent(int event) {
        this.event = event;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOpenPage() {
        return openPage;
    }

    public void setOpenPage(String openPage) {
        this.openPage = openPage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCurrId() {
        return currId;
    }

    public void setCurrId(int currId) {
        this.currId = currId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getTextBookId() {
        return textBookId;
    }

    public void setTextBookId(int textBookId) {
        this.textBookId = textBookId;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getSloId() {
        return sloId;
    }

    public void setSloId(String sloId) {
        this.sloId = sloId;
    }

    public String getTestStcMapId() {
        return testStcMapId;
    }

    public void setTestStcMapId(String testStcMapId) {
        this.testStcMapId = testStcMapId;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public int getNotificationReadStatus() {
        return notificationReadStatus;
    }

    public void setNotificationReadStatus(int notificationReadStatus) {
        this.notificationReadStatus = notificationReadStatus;
    }
}

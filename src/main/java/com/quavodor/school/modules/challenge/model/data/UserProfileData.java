package com.quavodor.school.modules.challenge.model.data;

import android.widget.ImageView;

import com.quavodor.school.application.model.data.AppData;

/**
 * A user's picture as NotificationParser reads it, with the row and the image view that asked for
 * it. It is itself the AppData handed to the listener.
 */
public class UserProfileData extends AppData {

    private String userId;
    private String profileImageUrl;
    /** The index of the notification row the picture belongs to. */
    private int notifiedIndex;
    private transient ImageView imgView;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public int getNotifiedIndex() {
        return notifiedIndex;
    }

    public void setNotifiedIndex(int notifiedIndex) {
        this.notifiedIndex = notifiedIndex;
    }

    public ImageView getImgView() {
        return imgView;
    }

    public void setImgView(ImageView imgView) {
        this.imgView = imgView;
    }
}

/*
 * Holds one feedback row from the testimonials reply. LiveClassParser sets the user id, comment
 * and rating, and leaves the profile empty so it can be paired with the profile map that the basic
 * profile reply builds, keyed by the same user id.
 */
package com.quavodor.school.modules.live_class.freemium.model.data;

import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;

import java.io.Serializable;

/**
 * A student's feedback on a teacher's class. The student's profile is looked up separately and
 * attached by user id.
 */
public class TestimonialsData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int userId;
    private String feedbackComment;
    private float rating;
    /**
     * LiveClassParser never sets this, so it stays null until a caller sets it.
     */
    private NewProfileData userProfileData;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFeedbackComment() {
        return feedbackComment;
    }

    public void setFeedbackComment(String feedbackComment) {
        this.feedbackComment = feedbackComment;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public NewProfileData getUserProfileData() {
        return userProfileData;
    }

    public void setUserProfileData(NewProfileData userProfileData) {
        this.userProfileData = userProfileData;
    }
}

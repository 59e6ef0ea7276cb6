/*
 * Holds one school post's details as serializable state: its text, image references, like and
 * comment counts, and whether the current user liked it.
 */
package com.quavodor.school.modules.feed.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A school post (text, image or link) named by a post card, keyed by its item id.
 */
public class PostDetailData implements Serializable {

    private int itemId;
    private String story;
    /**
     * Starts empty, not null, so a text-only post still iterates cleanly; the getter returns the
     * live list.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * The counts are plain ints set from outside; nothing here keeps likesCount in step with
     * isLiked or commentsCount with any list.
     */
    private int likesCount;
    /**
     * 1 when the user likes the post, 0 otherwise.
     */
    private int isLiked;
    private int commentsCount;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }
}

package com.quavodor.school.dashboard.feed.model;

/**
 * A question or answer of the feed, with its like state. noOfLikes is -1 when the feed sends no
 * count, which hides the like view.
 */
public class BaseMessageModel extends BaseModel {

    private int liked;
    private int noOfLikes = -1;

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getNoOfLikes() {
        return noOfLikes;
    }

    public void setNoOfLikes(int noOfLikes) {
        this.noOfLikes = noOfLikes;
    }
}

package com.quavodor.school.dashboard.feed.model;

/**
 * An NCERT or textbook solution named by feed cards; the id is the JSON key it came under.
 */
public class NcertDetail extends BaseModel {

    private String noOfSolutions;
    private int like;
    private int noOfLikes;

    public String getNoOfSolutions() {
        return noOfSolutions;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getNoOfLikes() {
        return noOfLikes;
    }

    public void setNoOfLikes(int noOfLikes) {
        this.noOfLikes = noOfLikes;
    }
}

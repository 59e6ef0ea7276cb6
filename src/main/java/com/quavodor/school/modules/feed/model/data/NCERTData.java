package com.quavodor.school.modules.feed.model.data;

import java.io.Serializable;

/**
 * Details of an NCERT or textbook solution named by a feed card, keyed by its question id.
 */
public class NCERTData implements Serializable {

    private int id;
    private String noOfSolutions;
    private int noOfLikes;
    /**
     * 1 when the user likes it, 0 otherwise.
     */
    private int like;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNoOfSolutions() {
        return noOfSolutions;
    }

    public void setNoOfSolutions(String noOfSolutions) {
        this.noOfSolutions = noOfSolutions;
    }

    public int getNoOfLikes() {
        return noOfLikes;
    }

    public void setNoOfLikes(int noOfLikes) {
        this.noOfLikes = noOfLikes;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }
}

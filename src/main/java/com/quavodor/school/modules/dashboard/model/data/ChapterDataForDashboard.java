package com.quavodor.school.modules.dashboard.model.data;

/**
 * A chapter id with its cover image, used to give upcoming classes a thumbnail.
 */
public class ChapterDataForDashboard {

    private String chapterId;
    private String imgUrl;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}

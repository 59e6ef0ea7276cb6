package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;

/**
 * A chapter as seen from an SLO or a live class: its id, its cover image and the place (flow)
 * of the SLO within the chapter.
 */
public class ChapterDetails implements Serializable {

    private static final long serialVersionUID = 3380918764452097211L;

    private int chapterId;

    private String chapterCoverImgUrl;

    private int flow;

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterCoverImgUrl() {
        return chapterCoverImgUrl;
    }

    public void setChapterCoverImgUrl(String chapterCoverImgUrl) {
        this.chapterCoverImgUrl = chapterCoverImgUrl;
    }

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }
}

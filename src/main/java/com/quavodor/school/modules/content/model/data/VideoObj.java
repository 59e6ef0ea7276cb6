package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;

/**
 * The player markup of one video, ready to replace its [[VIDEO:id]] placeholder in content HTML.
 */
public class VideoObj implements Serializable {

    private static final long serialVersionUID = 8815224011687903356L;

    private String mVideoUrl;

    /**
     * "1" for swf, "2" for mp4.
     */
    private String mVideoType;

    public String getmVideoUrl() {
        return mVideoUrl;
    }

    public void setmVideoUrl(String mVideoUrl) {
        this.mVideoUrl = mVideoUrl;
    }

    public String getmVideoType() {
        return mVideoType;
    }

    public void setmVideoType(String mVideoType) {
        this.mVideoType = mVideoType;
    }
}

/*
 * A serializable data holder for one study video, with plain accessors and no logic beyond the two
 * dashboard methods at the end. Because it implements both dashboard item interfaces, the same
 * object can be placed straight into dashboard lists. Being Serializable, it can be passed whole
 * between screens, for example in an Intent or a Bundle.
 */
package com.quavodor.school.modules.content.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;
import com.quavodor.school.modules.dashboard.model.data.DashboardItem;
import com.quavodor.school.modules.dashboard.model.data.DashboardTopHeaderItem;

import java.io.Serializable;

/**
 * One study material video. The video and its thumbnail are found by appending their file
 * names to fullVideoPath. On the dashboard it is a popular video tile or a video of the day card.
 */
public class VideoDataStudyMaterial implements DashboardItem, DashboardTopHeaderItem, Serializable {

    /**
     * A fixed value keeps already serialized forms readable after the class changes. If it
     * changed, reading an old form would fail with InvalidClassException.
     */
    private static final long serialVersionUID = -5089340271556923081L;

    private String videoId;

    private String title;

    private String videoFileName;

    /**
     * Despite the name, this is appended to fullVideoPath in the same way as videoFileName.
     */
    private String thumbnailPath;

    /**
     * The part the file names are appended to. For example, a base of "media/v/" with "intro.mp4"
     * gives "media/v/intro.mp4", so the base must end with its separator.
     */
    private String fullVideoPath;

    private int width;

    private int height;

    /**
     * "1" for swf, "2" for mp4.
     */
    private String videoType;

    private String subjectId;

    private String subjectName;

    private String sloId;

    private String sloTitle;

    /**
     * Position among the popular video tiles of the dashboard.
     */
    private int index;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getFullVideoPath() {
        return fullVideoPath;
    }

    public void setFullVideoPath(String fullVideoPath) {
        this.fullVideoPath = fullVideoPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSloId() {
        return sloId;
    }

    public void setSloId(String sloId) {
        this.sloId = sloId;
    }

    public String getSloTitle() {
        return sloTitle;
    }

    public void setSloTitle(String sloTitle) {
        this.sloTitle = sloTitle;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Both methods return the popular-videos constant. Nothing in the object marks the
     * video-of-the-day use, so the code that builds that card has to decide it.
     */
    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS;
    }
}

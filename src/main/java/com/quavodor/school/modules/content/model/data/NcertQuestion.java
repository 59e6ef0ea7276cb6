/*
 * Holds one textbook question with its number, its question and solution HTML, its textbook and
 * chapter ids, and its video state, as a serializable bean. As a Group it returns false from
 * isSection, which marks it as a question row rather than a header when it is mixed with
 * SectionItem entries in one list.
 */
package com.quavodor.school.modules.content.model.data;

import com.quavodor.school.modules.content.model.listener.Group;

import java.io.Serializable;

/**
 * One NCERT or textbook question with its solution. The solution may hold [[VIDEO:id]]
 * placeholders for the ids in videoIds, which are filled in once the videos are fetched.
 */
public class NcertQuestion implements Group, Serializable {

    private static final long serialVersionUID = -3702914472915563006L;

    private int quesId;

    /**
     * Kept as text because numbers such as "3(ii)" hold more than digits; NcertQuestionGroup sorts
     * its questions by this value.
     */
    private String quesNo;

    private String quesHtml;

    private String solutionsHtml;

    private String textbookId;

    private String chapterId;

    private int hasVideo;

    /**
     * The ids as one string, each matching a [[VIDEO:id]] placeholder in solutionsHtml.
     */
    private String videoIds;

    /**
     * Defaults to false on every new object, so a question counts as not yet filled in until
     * setVideoFetched(true) is called.
     */
    private boolean videoFetched;

    public int getQuesId() {
        return quesId;
    }

    public void setQuesId(int quesId) {
        this.quesId = quesId;
    }

    public String getQuesNo() {
        return quesNo;
    }

    public void setQuesNo(String quesNo) {
        this.quesNo = quesNo;
    }

    public String getQuesHtml() {
        return quesHtml;
    }

    public void setQuesHtml(String quesHtml) {
        this.quesHtml = quesHtml;
    }

    public String getSolutionsHtml() {
        return solutionsHtml;
    }

    public void setSolutionsHtml(String solutionsHtml) {
        this.solutionsHtml = solutionsHtml;
    }

    public String getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(String textbookId) {
        this.textbookId = textbookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(int hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String getVideoIds() {
        return videoIds;
    }

    public void setVideoIds(String videoIds) {
        this.videoIds = videoIds;
    }

    public boolean isVideoFetched() {
        return videoFetched;
    }

    public void setVideoFetched(boolean videoFetched) {
        this.videoFetched = videoFetched;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}

/*
 * Collects the fields of one internal tracking event and flattens them into the string map that
 * InternalTrackingManager.sendInternalTracking posts after adding user, course, time and screen.
 * The otype is fixed at construction, and every other field starts unset until a chained setter
 * fills it. toParams reads all the fields each time it is called, so it reflects any setters
 * called before it.
 */
package com.quavodor.school.application.analytics.mnAnalytics.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One internal tracking event: its otype (see OType), the page for a page view, and the ids of
 * what was viewed. Setters return this instance so calls can be chained.
 */
public class TrackingData {

    private String oType;
    private String pageName;
    /**
     * Ids are ints whose default 0 means unset; toParams drops 0, so an id of 0 is never sent.
     */
    private int subjectId;
    private int textBookId;
    private int chapterId;
    private int sloId;
    private int videoId;
    private int testId;
    private int questionId;
    private String questionNumber;
    private String questionPageNumber;
    private String textName;
    private int buttonId;
    private String btype;

    public TrackingData(String oType) {
        this.oType = oType;
    }

    public String getOType() {
        return oType;
    }

    public String getPageName() {
        return pageName;
    }

    public TrackingData setPageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    public TrackingData setSubjectId(int subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    public TrackingData setTextBookId(int textBookId) {
        this.textBookId = textBookId;
        return this;
    }

    public TrackingData setChapterId(int chapterId) {
        this.chapterId = chapterId;
        return this;
    }

    public TrackingData setSloId(int sloId) {
        this.sloId = sloId;
        return this;
    }

    public TrackingData setVideoId(int videoId) {
        this.videoId = videoId;
        return this;
    }

    public TrackingData setTestId(int testId) {
        this.testId = testId;
        return this;
    }

    public TrackingData setQuestionId(int questionId) {
        this.questionId = questionId;
        return this;
    }

    public TrackingData setQuestionNumber(String questionNumber) {
        this.questionNumber = questionNumber;
        return this;
    }

    public TrackingData setQuestionPageNumber(String questionPageNumber) {
        this.questionPageNumber = questionPageNumber;
        return this;
    }

    public TrackingData setTextName(String textName) {
        this.textName = textName;
        return this;
    }

    public TrackingData setButtonId(int buttonId) {
        this.buttonId = buttonId;
        return this;
    }

    public TrackingData setBtype(String btype) {
        this.btype = btype;
        return this;
    }

    /**
     * The request parameters of this event; ids that were never set (0) and empty texts are left
     * out.
     */
    public Map<String, String> toParams() {
        // Example: new TrackingData("x").setVideoId(12).setTextName("") gives the map {otype=x,
        // videoId=12}.
        Map<String, String> params = new HashMap<>();
        // otype is put even when it is null, so it is the one key every map contains.
        params.put("otype", oType);
        putText(params, "pageName", pageName);
        putId(params, "subjectId", subjectId);
        // The map uses the server's key names, not the field names: textBookId is sent as
        // textbookId and textName as text.
        putId(params, "textbookId", textBookId);
        putId(params, "chapterId", chapterId);
        putId(params, "sloId", sloId);
        putId(params, "videoId", videoId);
        putId(params, "testId", testId);
        putId(params, "questionId", questionId);
        putText(params, "questionNumber", questionNumber);
        putText(params, "questionPageNumber", questionPageNumber);
        putText(params, "text", textName);
        putId(params, "buttonId", buttonId);
        putText(params, "btype", btype);
        return params;
    }

    private static void putId(Map<String, String> params, String key, int id) {
        // Only exactly 0 is skipped; a negative id is sent as its decimal text.
        if (id != 0)
            params.put(key, String.valueOf(id));
    }

    private static void putText(Map<String, String> params, String key, String value) {
        // Null and empty strings are skipped, but whitespace-only text such as a single space is
        // kept.
        if (value != null && !value.isEmpty())
            params.put(key, value);
    }
}

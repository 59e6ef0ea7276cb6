/*
 * Fetches one chapter's summary for the deep-link flow by building a content API query and passing
 * it to the inherited getData.
 */
package com.quavodor.school.application.webengage;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;

public class DeeplinkManager extends Manager {
    public DeeplinkManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    public DeeplinkManager() {
    }

    public DeeplinkManager(Dao dao) {
        super(dao);
    }

    /**
     * The two ids filter the query and the projection limits the fields; the tag is passed through
     * so the listener from the two-argument constructor can match the response.
     */
    public void getChapterData(String tag ,String textbookID, String chapterID) {
        String url = "https://www.schoolapp.example/contentapi/v1/chapters?filters[textbookId]=" + textbookID +
                "&filters[id]=" + chapterID + "&mn=1&projection=id," +
                "hasAccess,hasLp,noOfMCQTest,noOfWrittenTest,hasRevisionNotes,name," +
                "fullImgUrl,textbookDetails.hasOnlineTuition,hasPuzzle";
        getData(url, null, tag);
    }
}

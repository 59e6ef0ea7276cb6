package com.quavodor.school.modules.content.model.manager;

import android.content.Context;

import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;

/**
 * Requests the NCERT and textbook solutions of a chapter. The reply is parsed by SolutionParser
 * into pages of exercises of questions.
 */
public class SolutionManager extends Manager {

    public SolutionManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    public SolutionManager() {
        super();
    }

    /**
     * The chapter id comes second and the textbook id third among the query values: offline,
     * OfflineManager reads them from those places to find the stored solutions. The featureId is
     * the request tag, "ncert_solutions_content_request" or "textbook_solutions_content_request".
     */
    public void fetchSolutionModuleDataFromNw(Context context, int textbookId, int chapterId, String featureId) {
        String url = "https://www.learning-portal.example/contentapi/v1/study_material?entity=solutions"
                + "&filters[chapterId]=" + chapterId
                + "&filters[textbookId]=" + textbookId
                + "&mn=1";
        getData(url, null, featureId);
    }
}

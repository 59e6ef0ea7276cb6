/*
 * A Manager subclass for ask-and-answer requests. Its constructors pass a parser and listener, a
 * DAO, or nothing on to Manager. askQuestion turns a question and its filter ids into string form
 * fields and hands them, with the images, to the inherited uploadFiles.
 */
package com.quavodor.school.modules.ana.model.manager;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AnAManager extends Manager {

    public AnAManager(ApiParser apiParser, OnAPIResponseListener callback) {
        super(apiParser, callback);
    }

    public AnAManager() {

    }

    public AnAManager(Dao dao) {
        super(dao);
    }




    public void askQuestion(String source,
                            String contentString,
                            HashMap<String, File> images,
                            int curriculumId,
                            int gradeId,
                            int subjectId,
                            int textBookId,
                            int chapterId,
                            String referer) {

        // Every value becomes a string through concatenation; for example, a gradeId of 7 is sent
        // as "7".
        Map<String,String > params = new HashMap<>();
        params.put("html",contentString);
        params.put("curriculumId", curriculumId+"");
        params.put("gradeId", gradeId+"");
        params.put("subjectId", subjectId+"");
        params.put("textbookId", textBookId+"");
        params.put("chapterId",chapterId+"");
        params.put("referer",referer);
        // The user id and subscription status are read from the application instance when the call
        // is made, not passed in by the caller.
        params.put("userId",QuavodorApplication.getInstance().getLoggedInUserId()+"");
        params.put("isPaidUser",QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus()+"");
        String url = "https://www.learning-portal.example/mn_ask_answer/api/putQuestion";
        // The source value is passed on to uploadFiles as given.
        uploadFiles(url, null, params, images, source);

    }
}

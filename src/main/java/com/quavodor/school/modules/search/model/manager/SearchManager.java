/*
 * Builds search and subject requests and hands each one to the inherited getData or postData with
 * a tag chosen by the caller, so the reply goes to whatever parser and listener, or DAO, the base
 * Manager was built with. Three of the four requests carry an excludeTextbookid value chosen by
 * checkFoundation. The value is "2" when the curriculum and grade match an entry in the
 * application-wide foundation-user curriculum list, and "1" otherwise. Only the search keyword is
 * URL-encoded; the id values are inserted into the query as given.
 */
package com.quavodor.school.modules.search.model.manager;

import android.content.pm.PackageInfo;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.search.model.data.Curriculum;
import com.quavodor.school.modules.search.model.data.Grade;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchManager extends Manager {

    public SearchManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    public SearchManager(Dao theobject) {
        super(theobject);
    }

    /**
     * GET request for trending topics. It passes no parameter map (null) and has no keyword, so
     * unlike the search methods it has no encoding step that can fail.
     */
    public void getTrendingSearchResult(String tag,String curriculumId,String gradeId,String subjectId, String textbookId){
        String URL = "https://www.learning-portal.example/" + "search/getTraddingTopic?curriculumId=" + curriculumId + "&gradeId=" + gradeId + "&subjectId=" + subjectId + "&textbookId=" + textbookId+"&excludeTextbookid="+( checkFoundation(curriculumId,gradeId)?"2":"1");
        getData(URL, null, tag);
    }

    public void getViewAllSearchResult(String tag, String keyword, String curriculumId, String gradeId, String subjectId, String chapterId, int pageRank,String categoryId) {


        // Example: if curriculumId and gradeId equal, ignoring case, a foundation curriculum's
        // name and one of its grade names, this is "2". An empty list, a missing list or no match
        // gives "1".
        String excludeTextbookid = ( checkFoundation(curriculumId,gradeId)?"2":"1");
        try {
            // Each page holds 15 results, and pageRank selects which page.
            String URL = "https://www.learning-portal.example/" + "search/getSearch/?term=" + URLEncoder.encode(keyword, "UTF-8") + "&limit=15&curriculumId=" + curriculumId + "&gradeId=" + gradeId + "&subjectId=" + subjectId + "&chapterId=" + chapterId + "&pageRank=" + pageRank + "&excludeTextbookid="+excludeTextbookid+"&categoryId="+categoryId;
            getData(URL, null, tag);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void getSearchResult(String tag, String keyword, String curriculumId, String gradeId, String subjectId, String chapterId) {

        String excludeTextbookid = ( checkFoundation(curriculumId,gradeId)?"2":"1");

        // Logs the chosen flag at error level under the tag Foundation_user.
        MLog.e("Foundation_user",excludeTextbookid);
        try {
            // Preview variant of getViewAllSearchResult. It always asks for 5 results from page 1
            // and sends no categoryId.
            String URL = "https://www.learning-portal.example/" + "search/getSearch/?term=" + URLEncoder.encode(keyword, "UTF-8") + "&limit=5&curriculumId=" + curriculumId + "&gradeId=" + gradeId + "&subjectId=" + subjectId + "&chapterId=" + chapterId + "&pageRank=" + 1 + "&excludeTextbookid="+excludeTextbookid;
            getData(URL, null, tag);


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true only when the list exists and is non-empty, some curriculum's name equals
     * curriculumName ignoring case, and that curriculum's grade list holds a grade whose name
     * equals gradeName ignoring case. Callers pass their curriculumId and gradeId here, so those
     * values are compared against names. Both arguments must be non-null whenever the list has
     * entries, because equalsIgnoreCase is called on them.
     */
    private boolean checkFoundation(String curriculumName,String gradeName){
        List<Curriculum> foundation_user_curriculumList = QuavodorApplication.getInstance().getFoundation_user_curriculumList();
        if (foundation_user_curriculumList != null && foundation_user_curriculumList.size() > 0) {
            for (int j = 0; j < foundation_user_curriculumList.size(); j++) {
                if (curriculumName.equalsIgnoreCase(foundation_user_curriculumList.get(j).getCurriculumName())) {
                    List<Grade> gradeList1 = foundation_user_curriculumList.get(j).getGradeList();
                    for (int k = 0; k < gradeList1.size(); k++) {
                        if (gradeName.equalsIgnoreCase(gradeList1.get(k).getGradeName())) {
                            return true;
                        }
                    }
                }
            }
        }
return false;
    }

    /**
     * POST with an empty header map and form fields for curriculum, grade, the installed app's
     * versionName and a fixed app id. packageInfo must be non-null.
     */
    public void getSubjects(String tag, String curriculumId, String gradeId,PackageInfo packageInfo) {
        String URL = "https://www.learning-portal.example/mnapi/json/get_subject_data_for_app";
        Map<String, String> params = new HashMap<>();
        params.put("curriculumId",curriculumId);
        params.put("gradeId",gradeId);

        params.put("appVersion", packageInfo.versionName);
        params.put("appId", "com.quavodor.homework");
        postData(URL,new HashMap<>(), params, tag);
    }
}

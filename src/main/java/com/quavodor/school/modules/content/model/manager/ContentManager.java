/*
 * Builds request URLs and form parameters for content features (chapter unlocks, bookmarks,
 * bookmark lookups and live-class details) and hands them to the inherited getData and postData
 * together with a caller-supplied tag. The user id and course id are read from the
 * QuavodorApplication singleton on each call rather than kept in fields. The bookmark write and
 * read methods share one rule: a subject, textbook or chapter value of "", "0" or "-1" counts as
 * absent and is left out of the request.
 */
package com.quavodor.school.modules.content.model.manager;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;

import java.util.HashMap;
import java.util.Map;

public class ContentManager extends Manager{
    private static final String TAG = "ContentManager";

    /**
     * Used when responses are expected; the parser and listener are handed to Manager as given.
     */
    public ContentManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    /**
     * Relies on Manager's no-argument constructor, so no parser or listener is supplied by this
     * constructor.
     */
    public ContentManager() {
    
    }

    /**
     * Asks for the current user's unlock count for the current course, passing the tag through to
     * getData.
     */
    public void getChapterUnlockCount(String tag) {
        NewProfileData mNewProfileData = QuavodorApplication.getInstance().getNewProfileData();
        try {
            getData("https://www.learning-portal.example/mobileapi/unlock_content/" + mNewProfileData.getUserId() + "?entity=mobile&course_id="+ QuavodorApplication.getInstance().getCourseId(), null, tag);
        } catch (Exception e) {
        }
    }
    
    /**
     * Posts the chapter's full location to the same unlock endpoint that getChapterUnlockCount
     * reads. Here course_id goes in the body rather than the query string, and contentType is used
     * as the request tag.
     */
    public void unlockChapter(String contentType,String subjectId, String textbookId, String chapterId ) {
        NewProfileData mNewProfileData = QuavodorApplication.getInstance().getNewProfileData();
        try {
            String url = "https://www.learning-portal.example/mobileapi/unlock_content/" + mNewProfileData.getUserId() + "?entity=mobile";
            Map<String, String> map = new HashMap<String, String>();
    
            map.put("course_id", QuavodorApplication.getInstance().getCourseId());
            // Board and grade come from the stored profile, while subject, textbook and chapter
            // come from the caller.
            map.put("board_id", String.valueOf(mNewProfileData.getBoardId()));
            map.put("grade_id", String.valueOf(mNewProfileData.getGradeId()));
            map.put("subject_id", subjectId);
            map.put("textbook_id", textbookId);
            map.put("chapter_id", chapterId);
            postData(url, null, map, contentType);
        } catch (Exception e) {
        }
    }

    public void bookmarkContent(String tag, int bookmarkFeatureId, int contentId, String subjectId,
            String textbookId, String chapterId, String sloMap, boolean isUnbookmark) {
        Map<String, String> mPostParams = new HashMap<String, String>();
        // bm and ubm are always opposite: 1 and -1 to add a bookmark, -1 and 1 to remove one.
        if (isUnbookmark) {
            mPostParams.put("bm", "-1");
            mPostParams.put("ubm", "1");
        } else {
            mPostParams.put("bm", "1");
            mPostParams.put("ubm", "-1");
        }
        mPostParams.put("activity", "bookmark_content");
        mPostParams.put("contentId", "" + contentId);
        // The contentType key is filled from bookmarkFeatureId, not from contentId.
        mPostParams.put("contentType", "" + bookmarkFeatureId);
        mPostParams.put("userId", ""
                + QuavodorApplication.getInstance().getNewProfileData().getUserId());
        mPostParams.put("courseId", QuavodorApplication.getInstance().getCourseId());
    
        // "", "0" and "-1" all mean no value, so the key is omitted. For example, chapterId "-1"
        // sends no chapterId, while "15" sends chapterId=15.
        if (!subjectId.equals("") && !subjectId.equals("0") && !subjectId.equals("-1")) {
            mPostParams.put("subjectId", subjectId);
        }

        if (!textbookId.equals("") && !textbookId.equals("0") && !textbookId.equals("-1")) {
            mPostParams.put("textbookId", textbookId);
        }

        if (!chapterId.equals("") && !chapterId.equals("0") && !chapterId.equals("-1")) {
            mPostParams.put("chapterId", chapterId);
        }

        if (!sloMap.equals("") && !sloMap.equals("0") && !sloMap.equals("-1")) {
            mPostParams.put("sloMap", sloMap);
        }

        // Bookmark writes and reads share the rate_content endpoint; the reads below narrow it
        // with otype=bookmark_content.
        String url = "https://www.learning-portal.example/trackingapi/v1/rate_content";

        postData(url, null, mPostParams, tag);
    
    }

    /**
     * con_class_id is appended as given, with the current course id as a second filter.
     */
    public void getLiveClassData(String con_class_id, String tag) {
        getData("https://www.learning-portal.example/etutorapi/v1/classes/?projection=details&filter[course_id]="
                + QuavodorApplication.getInstance().getCourseId() + "&filter[con_class_id]=" + con_class_id, null, tag);
    }

    public void getLiveClassTeacherProfile(String professorId, String tag) {
        getData("https://www.learning-portal.example/etutorapi/v1/professors/" + professorId, null, tag);
    }

    /**
     * Queries bookmarks back by the same fields that bookmarkContent posts: user, course, content
     * type and, where present, location.
     */
    public void getBookMarkedContent(String tag, int contentType, String subjectId, String textbookId,
            String chapterId, String sloId) {
        try {
            String url = "https://www.learning-portal.example/trackingapi/v1/rate_content?filters[otype]=bookmark_content&filters[user_id]="
                    + QuavodorApplication.getInstance().getNewProfileData().getUserId() + "&filters[courseId]="
                    + QuavodorApplication.getInstance().getCourseId() + "&filters[contentType]=" + contentType;
            if (!subjectId.equals("") && !subjectId.equals("0") && !subjectId.equals("-1")) {
                url = url + "&filters[subjectId]=" + subjectId;
            }
            if (!textbookId.equals("") && !textbookId.equals("0") && !textbookId.equals("-1")) {
                url = url + "&filters[textbookId]=" + textbookId;
            }
            if (!chapterId.equals("") && !chapterId.equals("0") && !chapterId.equals("-1")) {
                url = url + "&filters[chapterId]=" + chapterId;
            }
            // sloId is checked only for being empty, so "0" or "-1" are still sent as filters,
            // unlike the three ids above.
            if (!sloId.equals("")) {
                url = url + "&filters[sloId]=" + sloId;
            }
            getData(url, null, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Same base query as getBookMarkedContent, narrowed by subject and a single id, with no
     * textbook or chapter filter.
     */
    public void getBookMarkedQuestionsStatus(String tag, int contentType, String subjectId, String id) {
        try {
            String url = "https://www.learning-portal.example/trackingapi/v1/rate_content?filters[otype]=bookmark_content&filters[user_id]="
                    + QuavodorApplication.getInstance().getNewProfileData().getUserId() + "&filters[courseId]="
                    + QuavodorApplication.getInstance().getCourseId() + "&filters[contentType]=" + contentType;
            if (!subjectId.equals("") && !subjectId.equals("0") && !subjectId.equals("-1")) {
                url = url + "&filters[subjectId]=" + subjectId;
            }
            if (!id.equals("")) {
                url = url + "&filters[id]=" + id;
            }
            getData(url, null, tag);
        } catch (Exception ex) {
        }
    }

}

/*
 * Builds the requests behind the dashboard and sends them through the inherited postData and
 * getData calls, each under a caller-chosen tag except the like request, which uses a fixed tag.
 * The parser and listener given to the constructor are only handed to Manager. Most methods read
 * the board, grade or user id from the application's profile data at call time, so each request
 * reflects the profile as it stands when it is sent. Question lists and likes are sent as form
 * parameters, while videos, classes, server time and chapters are requested with filters built
 * into the query string.
 */
package com.quavodor.school.modules.dashboard.model.manager;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;

import java.util.HashMap;
import java.util.Map;

public class DashboardManager extends Manager{
    /**
     * Evaluates to 2,592,000 and is added to the caller's start time to form the upper bound of
     * the upcoming-classes window.
     */
    private final static long TIME_30_DAYS_IN_MILLIS = 30 * 24 * 60 * 60;

    public DashboardManager(ApiParser apiParser , OnAPIResponseListener responseListener){
        super(apiParser , responseListener);
    }

    /**
     * Posts the question-list request with string parameters. For example, limit 10 and offset 20
     * are sent as "10" and "20".
     */
    public void fetchRecommemdedQues(String subjectId, String chapterId, int limit, int offset, String tag){
        String board1 = Integer.toString( QuavodorApplication.getInstance().getNewProfileData().getBoardId() );
        String grade1 = Integer.toString( QuavodorApplication.getInstance().getNewProfileData().getGradeId() );
        String userIdd = Integer.toString( QuavodorApplication.getInstance().getNewProfileData().getUserId() );
        Map < String, String > requestParams = new HashMap <>();
        requestParams.put ( "userDetailFlag" , "1" );
        requestParams.put ( "gradeId" , grade1 );
        requestParams.put ( "subjectId" , subjectId );
        requestParams.put ( "chapterId" , chapterId );
        // This flag is the only parameter that differs from fetchPopularQues. Both methods post to
        // the same endpoint.
        requestParams.put ( "recommendedQuestionList" , "1" );
        requestParams.put ( "userId" , userIdd );
        requestParams.put ( "offset" , offset + "" );
        requestParams.put ( "limit" , limit + "" );
        postData ( "https://www.study-portal.example/askanswerapi/v1/getQuestionList/",null,requestParams,tag);
    }

    /**
     * Identical to fetchRecommemdedQues except that it sets popularQuestionList instead of
     * recommendedQuestionList.
     */
    public void fetchPopularQues(String subjectId, String chapterId, int limit, int offset, String tag){
        String board1 = Integer.toString( QuavodorApplication.getInstance().getNewProfileData().getBoardId() );
        String grade1 = Integer.toString( QuavodorApplication.getInstance().getNewProfileData().getGradeId() );
        String userIdd = Integer.toString( QuavodorApplication.getInstance().getNewProfileData().getUserId() );
        Map < String, String > requestParams = new HashMap <>();
        requestParams.put ( "userDetailFlag" , "1" );
        requestParams.put ( "gradeId" , grade1 );
        requestParams.put ( "subjectId" , subjectId );
        requestParams.put ( "chapterId" , chapterId );
        requestParams.put ( "popularQuestionList" , "1" );
        requestParams.put ( "userId" , userIdd );
        requestParams.put ( "offset" , offset + "" );
        requestParams.put ( "limit" , limit + "" );
        postData ( "https://www.study-portal.example/askanswerapi/v1/getQuestionList/",null,requestParams,tag);
    }

    public void fetchPopularVideosFromNw(String tag){
        String board1 = Integer.toString( QuavodorApplication.getInstance().getNewProfileData().getBoardId() );
        String grade1 = Integer.toString( QuavodorApplication.getInstance().getNewProfileData().getGradeId() );

        // The board id fills curriculum_id and the grade id fills grade_id. The other three
        // filters are fixed.
        String url = "https://www.study-portal.example/contentapi/v1/study_material?entity=fat_video" + "&filters[video_type]=2" +
                "&filters[top_video]=1" +
                "&filters[is_active]=1"+
                "&filters[curriculum_id]=" + board1+
                "&filters[grade_id]=" +grade1  ;
        getData ( url,null,tag);
    }

    /**
     * The user id comes from AnAUtils rather than the profile. The tag is fixed as
     * "thumbs_up_req_tag", so the listener must match that string to recognise this response.
     */
    public void getLikedUnlikedApiResponse(int rating, String messageId) {
        Map < String, String > requestParams = new HashMap <> ();
        requestParams.put ( CommonConstants.USER_ID , AnAUtils.getUserId () );
        requestParams.put ( "messageId" , messageId );
        requestParams.put ( "rating" , rating + "" );
        requestParams.put ( "isQuestion" , "1" );
        postData ( "https://www.study-portal.example/askanswerapi/v1/putMessageLike",null,requestParams,"thumbs_up_req_tag" );
    }

    /**
     * The window is [startTime, startTime + 2,592,000] with at most 3 results. For example,
     * startTime 1,000,000 gives end_time 3,592,000.
     */
    public void fetchUpcomingClassesData(String courseId,long startTime,String subjectId,String tag) {
        getData ( "https://www.study-portal.example/etutorapi/v1/classes?projection=details" + "&filter[course_id]=" + courseId +
                "&filter[end_time]=" + ( startTime + TIME_30_DAYS_IN_MILLIS ) +
                "&filter[start_time]=" + startTime + "&limit=3&filter[subject_id]=" + subjectId,null,tag);
    }

    public void getCurrentTimeFromServer(String tag) {
        getData ( "https://www.study-portal.example/corephp/uf/get_server_time",null,tag);
    }
    public void fetchChaptersData(String tag, String chapterId) {
        String url = "https://www.study-portal.example/contentapi/v1/chapters?filters[id]=" + chapterId;
        // The projection limits the returned chapter fields to id and fullImgUrl.
        getData ( url + "&projection=id,fullImgUrl",null,tag);
    }
}

/*
 * Shared values for the dashboard: request paths, request tags, action names, status messages and
 * tab positions. Several URL constants end with an open filter parameter, so callers append an id
 * to complete the request.
 */
package com.quavodor.school.modules.dashboard.model.constants;

public class DashboardConstants {

    /**
     * Callers append the user id after the trailing "filters[userId]=" parameter.
     */
    public static final String RECENTLY_STUDIED_ITEMS_URL =
            "/trackingapi/v1/activity?otype=userwise&filters[userId]=";
    public static final String POPULAR_VIDEOS_API =
            "/contentapi/v1/study_material?entity=fat_video&filters[video_type]=2";
    /**
     * Same video query as POPULAR_VIDEOS_API plus top-video and active-only filters.
     */
    public static final String POPULAR_VIDEO_API_URL =
            "/contentapi/v1/study_material?entity=fat_video&filters[video_type]=2&filters[top_video]=1&filters[is_active]=1";
    public static final String POPULAR_QUES_API = "/askanswerapi/v1/getQuestionList/";
    /**
     * Callers append the id that goes into the trailing slo_id filter.
     */
    public static final String CHAPTER_VIDEOS_URL =
            "/contentapi/v1/study_material?entity=fat_video&filters[slo_id]=";
    public static final String FAILURE_MSG = "FAILURE";
    public static final String SUCCESS_MSG = "Success";
    public static final String STUDY = "STUDY_LESSON";
    public static final String NCERT_SOL = "VIEW_NCERT_SOLUTION";
    public static final String TEST = "TAKE_TEST";
    public static final String TEXTBOOK_SOL = "TEXTBOOK_SOLUTION";
    public static final String REVISION_NOTES = "VIEW_REVISION_NOTE";
    public static final String DEFAULT_IMAGE = "DefaultImage";
    /**
     * Callers append the chapter id to the trailing id filter.
     */
    public static final String GET_CHAPTERS_DATA_URL =
            "/contentapi/v1/chapters?filters[id]=";
    /**
     * Unlike the other URLs this is an absolute address, so it is used without a host prefix;
     * callers append the course id.
     */
    public static final String UPCOMING_CLASSES_URL =
            "https://www.school-app.example/etutorapi/v1/classes?projection=details&filter[course_id]=";
    public static final String GET_SERVER_TIME_URL = "/corephp/uf/get_server_time";

    /**
     * Integer form of a like or dislike state: 1 when set, 0 when not set.
     */
    public static final int LIKE_DISLIKE_FLAG_TRUE = 1;
    public static final int LIKE_DISLIKE_FLAG_FALSE = 0;
    /**
     * Request tags name each kind of network call, presumably so a caller can tell responses apart
     * or cancel them by tag.
     */
    public static final String POPULAR_QUES_REQ_TAG = "popular_questions";
    public static final String POPULAR_VIDEOS_REQUEST_TAG = "popular_videos";
    public static final String CHAPTERS_DATA_FOR_UPCOMING_SESS_REQ_TAG = "chapters_data_for_upcoming_sess";
    public static final String GET_SERVER_TIME_REQ_TAG = "get_server_time";
    public static final String UPCOMING_CLASS_REQ_TAG = "upcoming_class";
    public static final String THUMBS_UP_CLICK_REQ_TAG = "thumbs_up_req_tag";
    public static final int ASK_N_ANS_TAB = 0;
    /**
     * Tab positions build on ASK_N_ANS_TAB, giving 0, 1 and 2, so moving the base shifts all
     * three.
     */
    public static final int SCHOOL_TALK_TAB = ASK_N_ANS_TAB + 1;
    public static final int PROFILE_TAB = ASK_N_ANS_TAB + 2;
    /**
     * Resolves to 3, one place after PROFILE_TAB.
     */
    public static final int PROFILE_TAB_POS_WHEN_NO_CHALLENGE_TAB = PROFILE_TAB + 1;
    public static final String TAB_TO_OPEN = "tab_to_open";
    public static final String OPEN_ONLINE_TUTION_TAB_KEY = "FragmentOnlineTution";
    /**
     * Holds the same string as OPEN_ONLINE_TUTION_TAB_KEY.
     */
    public static final String FRAGMENT_ONLINE_TUITION = "FragmentOnlineTution";
    public static final int    SWITCH_TO_ONLINE_TAB = 0;
    public static final int MAX_TABS = 5;
}

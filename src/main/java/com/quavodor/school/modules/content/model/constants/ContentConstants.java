/*
 * Shared constants for the content module: endpoint URLs, string tags that label requests, other
 * string keys, request-type codes, a bookmark content type and the TEST_ACTION enum. Most
 * endpoints are built at class initialisation by adding a path and query to CONTENT_API_URL. Many
 * end with an open filter such as "=" or with "&", so callers concatenate an id or more
 * parameters. The class holds constants only, with no behaviour.
 */
package com.quavodor.school.modules.content.model.constants;

public class ContentConstants {

    /**
     * Base for most endpoints below. Changing it moves every URL built from it, but not those
     * written out in full.
     */
    public static final String CONTENT_API_URL = "https://www.studyhub.example/contentapi/v1";

	//content requests tags
	public static final String REQUEST_FETCH_SLOS_TAG = "fetch_slos";
	public static final String REQUEST_FETCH_SLOS_IDS_TAG = "fetch_slos_ids";
	public static final String REQUEST_REV_NOTES_DATA_TAG = "fetch_rev_notes_data";
	public static final String REQUEST_FETCH_SLOS_PUZZLES_TAG = "fetch_slos_puzzles";
	public static final String NCERT_SOLUTIONS_CONTENT_REQ_TAG = "ncert_solutions_content_request";
	public static final String TEXTBOOK_SOLUTIONS_CONTENT_REQ_TAG = "textbook_solutions_content_request";
	public static final String STUDY_MATERIAL_HTML_CONTENT_REQ_TAG = "study_material_content_request";
    public static final String TOPIC_TEST_REQ_TAG = "topic_test";
    /**
     * Ends with an open video_id filter, so the caller appends the id; for example, appending 42
     * ends the URL with filters[video_id]=42. The square brackets stay unencoded in the string.
     */
    public static final String VIDEO_API_URL = CONTENT_API_URL + "/study_material?entity=fat_video&filters[video_id]=";
    public static final String REVISION_NOTES_API_URL = CONTENT_API_URL + "/study_material?entity=revision_notes&filters[chapter_id]=";
    /**
     * Fixes featureId to 1 and leaves sloId open for the caller to append.
     */
    public static final String TOPIC_TEST_API_URL = CONTENT_API_URL + "/question?filters[featureId]=1&filters[sloId]=";
    public static final String REQUEST_TAG_BOOKMARK_CONTENT = "request_tag_bookmark_content";
    public static final String STUDY_MATERIAL_URL_FOR_HTML = CONTENT_API_URL + "/study_material?entity=learning_piece&filters[slo_id]=";
    /**
     * The bookmark rating endpoints sit on a separate tracking path and are written out in full
     * rather than built from CONTENT_API_URL.
     */
    public static final String BOOKMARK_CONTENT_API_URL = "https://www.studyhub.example/trackingapi/v1/rate_content";
    /**
     * Ends with '&', so further query parameters go straight after the otype filter.
     */
    public static final String GET_BOOKMARKED_COTENT_API_URL = "https://www.studyhub.example/trackingapi/v1/rate_content?filters[otype]=bookmark_content&";
    public static final String TRACK_SLO_API_URL = CONTENT_API_URL + "/content_consumption?entity=study_material";
    /**
     * Holds the same URL as TRACK_SLO_API_URL; both names resolve to the content_consumption
     * study_material endpoint.
     */
    public static final String SEND_LP_API_URL = CONTENT_API_URL + "/content_consumption?entity=study_material";
    
    /* Constants for Tags in Test Api Classes */
    public static final String GET_TEST_LIST_TAG = "get_test_list_tag";
    public static final String GET_TEST_SYLLABUS_TAG = "get_test_syllabus_tag";
    public static final String GET_TEST_PAPER_LIST_TAG = "get_test_paper_list_tag";
    public static final String GET_TEST_PROCEED_TAG = "get_test_proceed_tag";
    public static final String GET_TEST_INSTRUCTIONS_TAG = "get_test_instructions_tag";
    public static final String GET_TEST_STATS_TAG = "get_test_stats_tag";
    public static final String GET_TEST_STATS_CONTENT_TAG = "get_test_stats_content_tag";
    public static final String GET_TEST_STATS_FOR_REPORT_TAG = "get_test_stats_for_report_tag";
    public static final String GET_TEST_STATS_OF_ATTEMPT_TAG = "get_test_stats_of_attempt_tag";
    public static final String GET_TEST_QUESTION_SUMMARY_TAG = "get_test_question_summary_tag";
    public static final String GET_TEST_QUESTIONS_TAG = "get_test_questions_tag";
    public static final String SAVE_TEST_TAG = "save_test_tag";
    public static final String FINISH_TEST_TAG = "finish_descriptive_test_tag";
    public static final String GET_LP_PROGRESS_TAG = "get_lp_progress_tag";
    public static final String GET_TG_TEST_QUESTIONS_TAG = "get_tg_test_questions_tag";
    public static final String GET_TG_TEST_REPORT_TAG = "get_tg_test_report_tag";
    public static final String GET_TG_INSTRUCTIONS_TAG = "get_tg_instructions_tag";
    public static final String GET_TG_CHAPTER_LIST_TAG = "get_tg_chapter_list_tag";
	public static final String PROFILE_UPDATE_TAG = "profile_update_tag";
	public static final String GET_SLO_ID_TAG = "get_slo_id_tag";
	public static final String GET_VIDEOS_REQ_TAG = "get_videos";
    public static final String GET_TOPPER_SCORE_TAG = "get_topper_score_tag";
    public static final String GET_BOARD_PAPER_DATA = "board_paper_data";
    
    //Live class constants
    public static final String API_GET_LIVE_CLASS = "https://www.studyhub.example/etutorapi/v1/classes/?projection=details";
    public static final String REQ_TAG_GET_LIVE_CLASS = "req_tag_get_live_class";
    
    //Get Teacher profile
    public static final String API_GET_LIVE_CLASS_TEACHER_PROFILE = "https://www.studyhub.example/etutorapi/v1/professors/";
    public static final String REQ_TAG_GET_LIVE_CLASS_TEACHER_PROFILE = "req_tag_get_live_class_teacher_profile";
    
    //Get bookmarked content
    public static final String REQ_TAG_GET_BOOKMARK_CONTENT = "req_tag_get_bookmark_content";
    /**
     * Request method codes: 1 for GET and 2 for POST, told apart only by value.
     */
    public static final int REQUEST_TYPE_GET = 1;
    public static final int REQUEST_TYPE_POST = 2;
    
    /**
     * Ends with the chapterId filter left open for the chapter id.
     */
    public static final String MN_FETCH_SLO_IDS = CONTENT_API_URL + "/slos?filters[chapterId]=";
    public static final String PARENT_CARD_REMOVED = "parent_card_removed";
    public static final String QUESTION_POSTED = "question_posted";
    public static final String DATA_ARRAY_EMPTY_MSG = "Data array is empty";
    
    public static final String CURRENT_TAB_INDEX = "current_tab_index";
    
    
    public static final String GET_TEST_QUESTION_SUMMARY_NEW = CONTENT_API_URL+"/questions?qstats=true&filters[stc_map_id]=";
    /**
     * MN_TEST_STATS_NEW leaves user_id open at its end. MN_TEST_STATS already carries its query,
     * so anything added to it must start with '&', as STATS_PROJECTION does.
     */
    public static final String MN_TEST_STATS_NEW = CONTENT_API_URL + "/tests?stats=true&user_id=";
    public static final String MN_TEST_STATS = CONTENT_API_URL + "/tests?stats=true";
    public static final String GET_SYLLABUS = CONTENT_API_URL + "/tests?types=syllabus&filters[testStcMapId]=";

    /**
     * Requests compiled stats and leaves test_stc_map_id open for the caller.
     */
    public static final String GET_TOPPER_SCORE = CONTENT_API_URL + "/tests?stats=true&entity=compiled&filters[test_stc_map_id]=";
    
    //Save
    public static final String MN_TEST_SAVE_NEW = CONTENT_API_URL + "/tests?"
                    + "stats=true&entity=question_response";

    //Finish
    public static final String MN_TEST_FINISH_NEW = CONTENT_API_URL + "/tests?"
                    + "stats=true&entity=finish_mcq_test_response";

    //Finish
    public static final String MN_TEST_FINISH_DESCRIPTIVE_TEST_NEW = CONTENT_API_URL + "/tests?"
                    + "stats=true&entity=finish_d_test_response";
    
    public static final String MN_TEST_QUESTIONS_DETAILS_NEW = CONTENT_API_URL + "/questions?filters[testStcMapId]=";
    /**
     * Like the save and finish URLs above, this adds stats=true plus an entity value. The two
     * literals are joined at compile time into one constant.
     */
    public static final String MN_TEST_PROCEED_NEW = CONTENT_API_URL + "/tests?"
                    + "stats=true&entity=start_test";
    /**
     * Ends with '?', so the caller supplies the whole query.
     */
    public static final String MN_TEST_LISTING_NEW = CONTENT_API_URL + "/tests?";
    public static final String MN_TEST_INSTRUCTIONS_NEW = CONTENT_API_URL + "/tests?filters[testStcMapId]=";
	public static final String MN_TEST_FINISH_TG_NEW = CONTENT_API_URL + "/tests?"
					+ "stats=true&entity=finish_test_gen_question";
	/**
	 * The test-generator URLs fix hasTg=true and leave test_user_id open at the end for the
	 * caller.
	 */
	public static final String MN_TG_QUESTIONS_DETAILS_NEW = CONTENT_API_URL + "/questions?filters[hasTg]=true"+"&filters[test_user_id]=";
	public static final String MN_TG_TEST_REPORT_NEW = CONTENT_API_URL
			+ "/tests?stats=true&filters[hasTg]=true"+"&filters[test_user_id]=";
	public static final String MN_TG_TEST_SAVE_NEW = CONTENT_API_URL + "/tests?"
					+ "stats=true&entity=save_test_gen_question";

	//Test generator Instructions
	public static final String MN_TG_INSRUCTIONS_NEW = CONTENT_API_URL + "/tests?entity=create_tg";
    
	/**
	 * Written out in full under a different API path. It ends with '/', so the caller appends a
	 * path segment.
	 */
	public static final String MN_TEST_INSTRUCTIONS = "https://www.studyhub.example/mnapi/json/test_instructions/";
	public static final String MN_TEST_REPORT_QUESTION_SUMMARY = "https://www.studyhub.example/mnapi/json/test_question_summary_data/";
	
	//This interface has bookmarked content types
	public interface BOOKMARK_CONTENT_TYPE {
	    /**
	     * Interface fields are implicitly static and final, so TEST is read as
	     * BOOKMARK_CONTENT_TYPE.TEST without an instance.
	     */
	    public static final int TEST = 3; 
	}
	
	//This enum has possible actions for a given test
    public static enum TEST_ACTION { START, RESUME, RETAKE };
    
    /**
     * Key strings: code that reads a stored value must use the same string, so changing one value
     * affects every place it is matched.
     */
    public static final String PARAM_TEST_MAP = "param_test_map";

    public static final String CURRENT_ATTEMPT = "current_attempt";

    public static final String TEST_EXPIRATION_ID = "test_expiration_id";

    public static final String PAUSE_TEST = "pause_test";
    
    public static final String PARAM_SLO_ID_LIST = "param_slo_id_list";
    
    public static final String PARAM_SLO_LIST = "param_slo_list";
    
    public static final String IS_RESUME = "is_resume";
    
    public static final String MAX_ATTEMPT = "max_attempt";
    
    /**
     * Starts with '&', so it must be appended to a URL that already has a query, such as
     * MN_TEST_STATS. It lists the test_stats and attempt_history fields to return, including the
     * question_history and testUserId fields that TestUtility's report method reads from each
     * attempt.
     */
    public static final String STATS_PROJECTION = "&projection=test_stats.test_id,test_stats.testStcMapId,test_stats.test_name,test_stats.max_marks,"
                                                + "test_stats.subject_id,test_stats.feature,test_stats.total_questions,test_stats.max_time,test_stats.maxAttempt,"
                                                + "test_stats.is_attempted,test_stats.percentile,test_stats.attempt_history.id,test_stats.attempt_history.testUserId,"
                                                + "test_stats.attempt_history.marks_secured,test_stats.attempt_history.status,test_stats.attempt_history.attempt,"
                                                + "test_stats.attempt_history.current_question,test_stats.attempt_history.TotalQuesAttempt,test_stats.attempt_history.incorrect_ques,"
                                                + "test_stats.attempt_history.skipped_ques,test_stats.attempt_history.time_left,test_stats.attempt_history.modified_date,"
                                                + "test_stats.attempt_history.question_history,test_stats.attempt_history.mn_encrypted_id,"
                                                + "test_stats.attempt_history.testTotalUsers,test_stats.attempt_history.testMaxMarks";
	
    
    
}

/*
 * Holds shared constants for the test module. These include request tags that pair an API call
 * with its response callback, endpoint addresses, intent extra keys and question type codes, plus
 * groups of feature, category, type, caption, pack name and exam codes. The attempt history screen
 * reads CONST_TEST_CATEGORY as an intent key, compares REQUEST_TAG_GET_ATTEMPT_HISTORY in its
 * response handler, and branches on TEST_CATEGORY.CONST_TEST_GENERATOR.
 */
package com.quavodor.school.modules.olympiad;

public class TestConstants {
    /**
     * Intent extra key that carries a TEST_CATEGORY value; the attempt history screen reads it
     * with a default of -1.
     */
    public static final String CONST_TEST_CATEGORY = "test_category";
    public static final String TOPIC_WISE_REPORT_TAG = "TOPIC_WISE_REPORT_TAG";
    public static final String VIDEO_API_URL = "https://www.study-portal.example/contentapi/v1/study_material?entity=fat_video&filters[video_id]=";
    public static final String GET_VIDEOS_REQ_TAG = "get_videos_req_tag";
    public static final String REQUEST_TAG_SAVE_O_TEST_QUESTIONS = "request_tag_save_o_test_questions";

    public static final String GET_O_TEST_STATS_TAG = "get_o_test_stats_tag";

    /**
     * Endpoints that end in "=" or "?" end in an open query parameter and are not complete
     * requests on their own.
     */
    public static final String GET_QUESTIONS_BY_QUESID = "https://www.study-portal.example/contentapi/v1/questions?filters[id]=";
    public static final String GET_QUESTIONS_BY_SLOID = "https://www.study-portal.example/contentapi/v1/questions?filters[sloId]=";
    public static final String MN_TEST_LISTING_NEW = "https://www.study-portal.example/contentapi/v1/tests?";
    public static final String START_O_TEST = "https://www.study-portal.example/contentapi/v1/tests?stats=true&entity=start_test";
    public static final String REQUEST_TAG_GET_O_TEST_INSTRUCTIONS = "request_tag_get_o_test_instructions";
    public static final String REQUEST_TAG_GET_O_TEST_QUESTIONS = "request_tag_get_o_test_questions";
    public static final String REQUEST_TAG_GET_SINGLE_O_TEST_STATS = "request_tag_get_single_o_test_stats";
    public static final String REQUEST_TAG_START_O_TEST = "request_tag_start_o_test";
    public static final String REQUEST_TAG_GET_QUESTIONS = "request_tag_get_questions";

    public static final String REQUEST_TAG_FINISH_O_MCQ_TEST = "request_tag_finish_o_mcq_test";
    public static final String SAVE_O_QUESTION_RESPONSE = "https://www.study-portal.example/contentapi/v1/tests?stats=true&entity=question_response";
    public static final String FINISH_MCQ_O_TEST_REQUEST = "https://www.study-portal.example/contentapi/v1/tests?stats=true&entity=finish_mcq_test_response";
    public static final String FINISH_UPLOAD = "https://www.study-portal.example/contentapi/v1/tests?stats=true&entity=finish_upload";
    public static final String FINISH_DESCRIPTIVE_TEST_REQUEST = "https://www.study-portal.example/contentapi/v1/tests?stats=true&entity=finish_descriptive_test_response";
    /**
     * Question type codes run from 1 to 5.
     */
    public static final int Q_TYPE_SINGLE_CHOICE = 1;
    public static final int Q_TYPE_MULTIPLE_CHOICE = 2;
    public static final int Q_TYPE_0_9_CHOICE = 3;
    public static final int Q_TYPE_MATRIX_MATCH = 4;
    public static final int Q_TYPE_DESCRIPTIVE = 5;

    public static final String GET_O_TEST_LIST_TAG = "get_o_test_list_tag";
    /**
     * These are names of intent extras, not their values.
     */
    public static final String PASSED_TEST = "testData";
    public static final String PASSED_COURSE_NAME = "courseName";
    public static final String PASSED_TEST_FEATURE = "testFeature";
    public static final String PASSED_IS_AITS_TAB = "passed_is_aits_tab";

    public static final String GET_O_TEST_INSTRUCTIONS = "https://www.study-portal.example/contentapi/v1/tests/?projection=instructions,duration,noOfQuestions&filters[testStcMapId]=";
    public static final String GET_O_TEST_QUESTIONS = "https://www.study-portal.example/contentapi/v1/questions?filters[testStcMapId]=";
    public static final String GET_TEST_STATS = "https://www.study-portal.example/contentapi/v1/tests/?stats=true&filters[testStcMapId]=";
    public static final String MN_TEST_STATS = "https://www.study-portal.example/contentapi/v1/tests?stats=true";
    public static final String REQUEST_TAG_GET_TIMEREPORT = "REQUEST_TAG_GET_TIMEREPORT";
    /**
     * Compared with equals in AttemptHistoryActivity.onAPIResponse, so a request must be sent with
     * this exact string for its reply to be handled there.
     */
    public static final String REQUEST_TAG_GET_ATTEMPT_HISTORY = "get_attempt_history";
    public static final String API_TIME_TAKEN_REPORT = "https://www.study-portal.example/online_test/OnlineTest/time_wise_report/";
    public static final String GET_TOPIC_REPORT = "https://www.study-portal.example/online_test/OnlineTest/topic_wise_report/";
    /**
     * Feature codes are strings. MODEL_TEST joins the SOLVED_PAPERS and SAMPLE_PAPERS codes with a
     * comma, so it covers both.
     */
    public interface TestFeature {
        String CHAPTER_TEST = "1";
        String LIVE_TEST = "2";
        String SOLVED_PAPERS = "3";
        String MODEL_TEST = "3,5";
        String SAMPLE_PAPERS = "5";
        String BOARD_PAPER_TEST = "4";
        String PRE_BOARD = "10";
        String AITS = "17";

    }

    /**
     * Integer codes from 0 to 9 with no gaps. CONST_TEST_GENERATOR selects a different request in
     * the activity and the stats total as the question count in the fragment.
     */
    public interface TEST_CATEGORY {
        int CONST_BOARD_PAPER_SOLUTION = 0;
        int CONST_CHAPTER_TEST = 1;
        int CONST_MODEL_TEST = 2;
        int CONST_LIVE_TEST_SERIES = 3;
        int CONST_TEST_GENERATOR = 4;
        int CONST_TEST_ONLINE_TUITION = 5;
        int TEST_PREP_TESTS = 6;
        int OLYMPIAD_TESTS = 7;
        int DAILY_DOSE_TESTS = 8;
        int PRE_BOARD_TESTS = 9;
    }

    /**
     * Unlike TEST_CATEGORY, these codes are strings.
     */
    public interface TEST_TYPE {
        String MCQ = "1";
        String WRITTEN = "2";
        String BOTH = "3";
    }

    /**
     * Button captions shown for a test's state.
     */
    public interface TestViewCaptions {
        String TAKE_TEST = "Take Test";
        String RESUME = "Resume";
        String VIEW_SOLUTIONS = "View Solutions";
        String VIEW_REPORT = "View Report";
    }

    public interface TestPackNames {
        String SOLVED_PAPERS = "SOLVED PAPERS";
        String SAMPLE_PAPERS = "SAMPLE PAPERS";
        /**
         * The newline splits this name over two lines.
         */
        String AITS = "ALL INDIA\nTEST SERIES";
    }

    /**
     * The ids are not contiguous: the values jump from 4 to 9.
     */
    public interface ExamNameIds {
        int JEE = 1;
        int AIPMT = 2;
        int AIEEE = 3;
        int AIIMS = 4;
        int BOARD_PAPER = 9;
    }
}

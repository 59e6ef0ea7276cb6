package com.quavodor.school.application.constants;

/**
 * Constants shared across modules: API URLs and parameter names, and the static state flags that
 * the ask-and-answer lists and the search parser share.
 */
public class CommonConstants {

    /* Ask and answer: request parameter names */
    public static final String USER_ID = "userId";
    public static final String ANSWER_ID = "answerId";
    public static final String KEYWORD = "keyword";
    public static final String TOTAL_QUESTIONS = "totalQuestions";
    public static final String ANSWERABLE_QUESTION_LIST = "answerableQuestionList";

    /* Ask and answer: URLs */
    public static final String MN_ASKANDANSWER_SEARCH_LIST = "https://www.school-app.example/askanswerapi/v1/getSearchResult";
    public static final String FEED_FOLLOW_API = "https://www.school-app.example/askanswerapi/v1/putFollowUp";
    public static final String MN_ASKANDANSWER_FLAG_MARKED = "https://www.school-app.example/askanswerapi/v1/putFlagMarked";
    public static final String MN_ASKANDANSWER_EXPERT_RATING_DOWN = "https://www.school-app.example/askanswerapi/v1/putExpertRatingDownReason";

    /* Feed URLs */
    public static final String MN_FEED_DELETE_API = "https://www.learning-portal.example/corephp/uf/delete_card.json";
    public static final String DELETE_POST_CARD = "https://www.learning-portal.example/corephp/uf/delete_post.json";

    /* User profile URLs; the school URL already ends in a query string, so callers append "&..." */
    public static final String API_USER_COUNTRIES_INFO = "https://www.learning-portal.example/userapi/countries";
    public static final String API_USER_STATES_INFO = "https://www.learning-portal.example/userapi/states";
    public static final String API_USER_CITIES_INFO = "https://www.learning-portal.example/userapi/cities";
    public static final String API_USER_SCHOOL_INFO = "https://www.learning-portal.example/schoolapi/schools?op_code=search";
    public static final String API_FIND_FRNDS_FROM_SOCIAL_MEDIA = "https://www.learning-portal.example/userapi/users/search_by_email";
    public static final String API_USER_PROFILE_INFO_APPEND_TYPE = "?type=";
    public static final String API_MUTUAL_FRNDS_COUNT_FRND_TAG = "mutual_friend_count";
    public static final String API_IS_FRND_TAG = "is_friend";

    /* Ask and answer tab ids, in tab order (see AnAUtils.setViewVisibility) */
    public static final int ID_OPEN_QUESTIONS = 0;
    public static final int ID_MY_QA = 2;
    public static final int ID_EXPERT_ANSWERS = 3;

    public static final String NO_ANSWERS = "No Answers";

    /** Strips [[VIDEO:id]] placeholders whose video the server did not return. */
    public static final boolean MNOFFLINE_HIDE_UNAVAILABLE_VIDEOS = true;

    /* Shared list state */
    public static boolean IS_EXPERT_FIRST_CALL = true;
    public static boolean IS_RECOMMENDED_FIRST_CALL = true;
    public static boolean IS_OPEN_Q_FIRST_CALL = true;
    public static boolean IS_MY_QA_FIRST_CALL = true;
    public static boolean IS_FILTER_FIRST_CALL = true;
    public static boolean isSearch = false;
    public static boolean isInstantSearch = false;
    public static boolean isUrlClick = false;

    /* Grouping state of the search result parser */
    public static int counter = 0;
    public static int size = 0;
    public static int questionsToCloseGroup = 0;
    public static boolean isFirst = false;
    public static boolean start = false;

    public static String getFeedApi(String userId) {
        return "https://www.learning-portal.example/corephp/uf/feed.json?uid=" + userId
                + "&resource=2&time=" + System.currentTimeMillis() + "&version=1";
    }

    /**
     * Result of a content call; the codes are the server's error codes.
     */
    public enum API_CALL_RESULT {
        SUCCESS(0),
        FAILED(1001),
        DISCONNECTED(-1),
        SESSION_FAILURE(3),
        SESSION_OUT(10002),
        NOT_PAID_MEMBER(11055),
        LOGIN_FROM_ANOTHER_DEVICE(140011),
        USER_NOT_LOGGED_IN(1475);

        private final int code;

        API_CALL_RESULT(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** Unknown codes read as FAILED. */
        public static API_CALL_RESULT getValue(int code) {
            for (API_CALL_RESULT result : values()) {
                if (result.code == code) {
                    return result;
                }
            }
            return FAILED;
        }
    }

    /**
     * Kind of content shown; shares its codes with CURRENT_PAGE_CATEGORY, since both are stored
     * under one preference.
     */
    public enum CONTENT_TYPE {
        STUDY_MATERIAL(1),
        NCERT_SOLUTIONS(2),
        REVISION_NOTES(3),
        QUESTION__DETAIL_PAGE(4);

        private final int code;

        CONTENT_TYPE(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Page being consumed; its name is the analytics category.
     */
    public enum CURRENT_PAGE_CATEGORY {
        Study_Consumption_Page(1),
        NCERT_Consumption_Page(2);

        private final int code;

        CURRENT_PAGE_CATEGORY(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** Unknown codes read as the study page. */
        public static CURRENT_PAGE_CATEGORY getValue(int code) {
            for (CURRENT_PAGE_CATEGORY category : values()) {
                if (category.code == code) {
                    return category;
                }
            }
            return Study_Consumption_Page;
        }
    }

    /**
     * NCERT question group: a numbered exercise, or the in-text questions (exercise id 0 or less).
     */
    public enum NCERT_QUES_TYPE {
        EXERCISE_QUESTION,
        INTEXT_QUESTION;

        public static NCERT_QUES_TYPE getValue(int exerciseId) {
            return exerciseId > 0 ? EXERCISE_QUESTION : INTEXT_QUESTION;
        }
    }
}

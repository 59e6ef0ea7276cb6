/*
 * Holds fixed values for the feed screen: user-facing labels, action names in the
 * com.quavodor.school namespace, short lower-case key strings, integer task and type codes, and
 * arrays that group related type codes. The group arrays are built from the OTYPE codes when the
 * class initialises. INCREMENT is the only non-final field, so it is the one value here that can
 * change at runtime.
 */
package com.quavodor.school.dashboard.feed.utils;

public class Constants {

    public static final String FEED_TAG = "Feed";
    /**
     * Equals the sum of the first and second counters below (2 + 6).
     */
    public static final int CARDS_INCREMENT_COUNTER = 8;
    public static final int CARDS_FIRST_INCREMENT_COUNTER = 2;
    public static final int CARDS_SECOND_INCREMENT_COUNTER = 6;

    public static final String ANSWER = "Answer";
    public static final String ANSWERS = "Answers";
    public static final String QUESTION = "Question";
    public static final String QUESTIONS = "Questions";
    public static final String NCERT_SOLUTIONS = "NCERT Solutions";
    public static final String QUESTION_NO = "Q.No.";
    public static final String VIEW_SOLUTIONS = "View Solutions";
    public static final String PAGE_NO = "Page";
    /**
     * The spaces are part of these values, so callers can join them between names and counts
     * without adding separators. OTHERS and OTHER hold the same text.
     */
    public static final String AND = " & ";
    public static final String OTHERS = " more ";
    public static final String FOLLOW = "Follow";
    public static final String FOLLOWING = "Following";
    public static final String HAS_EARNED = " has earned ";
    public static final String BADGES = " badges ";
    public static final String OTHER = " more ";
    public static final String COMMA = ",";
    /**
     * Shares the com.quavodor.school prefix with CARD_POSTED, CARD_ACTIONS and the B_ loader names
     * further down.
     */
    public static final String FRIEND_REQUEST_SENT = "com.quavodor.school.FRIEND_REQUEST_SENT";

    //Broadcast messages
    public static final String CARD_POSTED = "com.quavodor.school.CARD_POSTED";

    //Intent
    public static final String CARD_ACTIONS = "com.quavodor.school.CARD_ACTIONS";

    public static final int DELETE_TASK_ID = 1;

    //Post card action types
    public static final int POST_CARD_ACTIVITY_POST = 1;// action post
    public static final int POST_CARD_ACTIVITY_LIKE = 2;// action like
    public static final int POST_CARD_ACTIVITY_COMMENT = 3;// action comment

    // Card Types
    public static final int CARD_TYPE_NCERT = 0;

    /**
     * Task ids repeat across unrelated names. 1 is DELETE_TASK_ID, TASK_ID_NCERT_SOLUTION and
     * TASK_ID_ADD_FRIEND, and 2 is TASK_ID_TEXTBOOK_SOLUTIONS and TASK_ID_ACCEPT_FRIEND_REQUEST. A
     * receiver must therefore know which request it made before it reads the id.
     */
    public static final int TASK_ID_ASK_ANSWER = 0;
    public static final int TASK_ID_NCERT_SOLUTION = 1;
    public static final int TASK_ID_TEXTBOOK_SOLUTIONS = 2;
    public static final int TASK_ID_ADD_FRIEND = 1;
    public static final int TASK_ID_ACCEPT_FRIEND_REQUEST = 2;
    public static final int TAG_MORE_PAGE = 1;
    public static final int VIDEO_CARD = 309;

    public static final String TAG_FEED_DATA = "feeddata";
    public static final String TAG_CARD = "card";
    public static final String SYSTEM_CARD = "systemcard";
    public static final String PAGE = "page";

    //POST CONSTANTS
    public static final String ADD_FRIEND = "Add as Friend";
    /**
     * FeedDashBoardUtils.setCallBack shows this text as a long toast after a suggested person is
     * invited.
     */
    public static final String SENT_FRIENT_REQUEST = "Friend Request Sent";
    public static final String ACCEPT_FRIEND_REQUEST = "Accept Friend Request";
    public static final String FRIEND = "Friend";
    public static final int CONTENT_AGGREGATION = 1;
    public static final int MAX_PAGES = 5;

    public static final int USER_AGGREGATION = 2;
    public static final String CARD_ANSWER_TYPE = "type";
    public static final String LIKE = "like";
    public static final String FOLLOW_HAS_FOLLOW_UP = "hasFollowUp";
    public static final String FOLLOW_QUESTION_ID = "questionId";
    public static final String FEED_CARD = "feedcard";

    public static final String QNO = "qno";
    public static final String ITEM_ID = "itemId";
    /**
     * This field is not final, and FeedDashBoardUtils.findScrollInitials reads it on each call, so
     * a new value changes the next batch size. With 10 cards and a value of 4, the batches are 4,
     * 4 and 2.
     */
    public static int INCREMENT = 4;

    // OTYPE
    public static final int otype = 203;

    public static final int OTYPE_STUDY_LESSON = 1;
    public static final int OTYPE_TAKE_TEST = 2;
    public static final int OTYPE_NCERT_SOLUTION = 3;
    public static final int OTYPE_VIEW_REVISION_NOTE = 4;
    public static final int OTYPE_ASK_QUESTION = 5;
    public static final int OTYPE_ANSWER_QUESTION = 6;
    public static final int OTYPE_TEXTBOOK_SOLUTION = 7;
    public static final int OTYPE_VIEW_SYNOPSYS = 8;
    public static final int OTYPE_VIEW_ACTIVITY = 9;
    public static final int OTYPE_VIEW_TEASER = 10;
    public static final int OTYPE_PLAY_GAME = 11;
    public static final int OTYPE_PQ_START = 14;
    public static final int OTYPE_PQ_ATTEMPT = 15;
    public static final int OTYPE_PQ_RESULT = 16;
    public static final int OTYPE_TEST_GENERATOR = 17;
    public static final int OTYPE_PRACTICE_SET = 18;
    public static final int OTYPE_USER_LOGIN = 101;
    public static final int OTYPE_PROFILE_CARD = 201;
    public static final int OTYPE_SCHOOL_CARD = 202;
    public static final int OTYPE_IMAGE_POST = 33;
    public static final int OTYPE_TEXT_POST = 32;
    public static final int OTYPE_LINK_POST = 34;
    public static final int OTYPE_LIKE_Q = 25;
    public static final int OTYPE_LIKE_A = 26;
    public static final int OTYPE_SHARE_CARD = 27;
    public static final int OTYPE_FOLLOW_Q = 28;
    public static final int OTYPE_LIKE_NCERT = 29;
    public static final int OTYPE_LIKE_TEXTBOOK = 30;
    public static final int OTYPE_BADGE = 31;
    public static final int OTYPE_BANNER = 301;
    /**
     * The arrays are boxed Integer[], so Arrays.asList gives a List<Integer> and contains() works
     * with an Integer code. OTYPE_GROUP_ANA below is exactly the union of the question group {5,
     * 25, 28} and the answer group {6, 26}.
     */
    public static final Integer[] OTYPE_GROUP_QUESTION = {OTYPE_ASK_QUESTION, OTYPE_LIKE_Q, OTYPE_FOLLOW_Q};
    public static final Integer[] OTYPE_GROUP_ANSWER = {OTYPE_ANSWER_QUESTION, OTYPE_LIKE_A};
    public static final Integer[] OTYPE_GROUP_ANA = {OTYPE_ASK_QUESTION, OTYPE_ANSWER_QUESTION, OTYPE_LIKE_Q, OTYPE_LIKE_A,
            OTYPE_FOLLOW_Q};
    /**
     * Pairs each solution code (3, 7) with its matching like code (29, 30).
     */
    public static final Integer[] OTYPE_GROUP_NCERT = {OTYPE_NCERT_SOLUTION, OTYPE_TEXTBOOK_SOLUTION, OTYPE_LIKE_NCERT,
            OTYPE_LIKE_TEXTBOOK};
    public static final Integer[] OTYPE_GROUP_POST = {OTYPE_TEXT_POST, OTYPE_IMAGE_POST, OTYPE_LINK_POST};


    public static final String SUCCESS = "success";
    public static final String B_SHOW_POST_LOADER = "com.quavodor.school.SHOW_POST_LOADER";
    public static final String B_HIDE_POST_LOADER = "com.quavodor.school.HIDE_POST_LOADER";
    /**
     * Both are passed to Utils.getCustomProgressView. The smaller 65 is for the footer appended
     * under each batch of cards, and 70 is for the centred spinner added on a first load with no
     * cache.
     */
    public static final int PROGRESS_VIEW_LOADER_MORE_SIZE = 65;
    public static final int PROGRESS_VIEW_LOADER_SIZE = 70;

    /**
     * Integer flags for places that store a boolean as a number.
     */
    public static final int IS_FALSE = 0;
    public static final int IS_TRUE = 1;
}

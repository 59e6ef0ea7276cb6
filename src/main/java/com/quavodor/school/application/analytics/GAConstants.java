/*
 * Holds the fixed texts of the Google Analytics events the screens report, grouped as categories,
 * actions and labels, plus a separate profile-page set. Nothing here reads them. A caller picks
 * one of each role and passes them to the GAEvent constructor, and GAAnalytics.sendEvent copies
 * them unchanged into the hit's category, action and label. The string value, not the constant
 * name, is what gets sent, so editing a value changes the reported name while renaming a constant
 * does not.
 */
package com.quavodor.school.application.analytics;

/**
 * Category, action and label names of the Google Analytics events.
 */
public class GAConstants {

    /**
     * Ask-and-answer categories all start with "AnA" and name a screen, list or header; in a
     * GAEvent they fill the category slot, the first constructor argument.
     */
    public static final String CATEGORY_ANA_ASk_QUESTION = "AnA Ask Question";
    public static final String CATEGORY_ANA_EXPERT_ANSWERS = "AnA Expert Answers";
    public static final String CATEGORY_ANA_MY_ANSWERS = "AnA My Answers";
    public static final String CATEGORY_ANA_MY_QNA = "AnA My QnA";
    public static final String CATEGORY_ANA_MY_QUESTIONS = "AnA My Questions";
    public static final String CATEGORY_ANA_OPEN_QUESTIONS = "AnA Open Questions";
    public static final String CATEGORY_ANA_QUESTION_SCREEN = "AnA Question Screen";
    public static final String CATEGORY_ANA_SEARCH = "AnA Search";
    public static final String CATEGORY_ANA_SECONDARY_HEADER = "AnA Secondary Header";
    public static final String CATEGORY_ANA_TOP_HEADER = "AnA Top Header";
    /**
     * CATEGORY_FEED has the same text as ACTION_ANA_FEED, so the two are told apart in a hit only
     * by the slot they fill.
     */
    public static final String CATEGORY_FEED = "Feed";

    /**
     * Ask-and-answer actions, passed as the second GAEvent argument. ACTION_ANA_FILTER and
     * ACTION_ANA_SEARCH have the same text as LABEL_ANA_FILTER and LABEL_FEED_SEARCH, so the slot
     * a value goes into decides how it is read.
     */
    public static final String ACTION_ANA_ASk_QUESTION = "Ask Question";
    public static final String ACTION_ANA_FEED = "Feed";
    public static final String ACTION_ANA_FILTER = "Filter";
    public static final String ACTION_ANA_QUESTION_CATEGORY = "Question Category";
    public static final String ACTION_ANA_SEARCH = "Search";
    public static final String ACTION_ANA_SEARCH_RESULTS = "Search Results";
    public static final String ACTION_ANA_SECONDARY_HEADER = "Secondary Header";
    public static final String ACTION_ANA_SIMILAR_QUESTION_FOUND = "Similar Question Found";
    public static final String ACTION_ANA_TOP_HEADER = "Top Header";
    public static final String ACTION_ANA_VIEW_CHANGER = "View Changer";
    /**
     * ACTION_FEED_ANSWER_CARD and ACTION_FEED_QUESTION_CARD have the same text as
     * LABEL_FEED_ANSWER_CARD and LABEL_FEED_QUESTION_CARD.
     */
    public static final String ACTION_FEED_ANSWER_CARD = "Answer Card";
    public static final String ACTION_FEED_MN_SHARE_CARD = "MN Share Card";
    public static final String ACTION_FEED_NCERT_TEXTBOOK_CARD = "NCERT Textbook Card";
    public static final String ACTION_FEED_QUESTION_CARD = "Question Card";
    public static final String ACTION_FEED_SYSTEM_CARD = "System Card";

    /**
     * Ask-and-answer labels, the third GAEvent argument. Pairs such as LABEL_ANA_EXPERT_ANSWER and
     * LABEL_ANA_EXPERT_ANSWERS, or LABEL_ANA_MY_ANSWER and LABEL_ANA_MY_ANSWERS, differ only by
     * the final s and are sent as separate labels.
     */
    public static final String LABEL_ANA_ADD_ANSWER = "Add Answer";
    public static final String LABEL_ANA_ASK_ANYWAY = "Ask Anyway";
    public static final String LABEL_ANA_BACK = "Back";
    public static final String LABEL_ANA_CLICK = "Click";
    public static final String LABEL_ANA_DONE = "Done";
    public static final String LABEL_ANA_EXECUTE = "Execute";
    public static final String LABEL_ANA_EXPERT_ANSWER = "Expert Answer";
    public static final String LABEL_ANA_EXPERT_ANSWERS = "Expert Answers";
    public static final String LABEL_ANA_FILTER = "Filter";
    public static final String LABEL_ANA_FLAG = "Flag";
    public static final String LABEL_ANA_LIKE = "Like";
    public static final String LABEL_ANA_MY_ANSWER = "My Answer";
    public static final String LABEL_ANA_MY_ANSWERS = "My Answers";
    public static final String LABEL_ANA_MY_FOLLOWUP = "My Follow Up";
    public static final String LABEL_ANA_MY_QNA = "My QnA";
    public static final String LABEL_ANA_MY_QUESTIONS = "My Questions";
    public static final String LABEL_ANA_OPEN_QUESTIONS = "Open Questions";
    public static final String LABEL_ANA_QUESTION = "Question";
    public static final String LABEL_ANA_REASK = "Re-ask";
    public static final String LABEL_ANA_RECOMMEDED_QUESTIONS = "Recommended Questions";
    public static final String LABEL_ANA_SEARCH_FIELD = "Search Field";
    public static final String LABEL_ANA_THUMBSUP = "Thumbs Up";
    public static final String LABEL_ANA_UNLIKE = "Unlike";
    public static final String LABEL_FEED_AGGREGATION_SWIPE = "Aggregation Swipe";
    public static final String LABEL_FEED_ANSWER_BUTTON = "Answer Button";
    public static final String LABEL_FEED_ANSWER_CARD = "Answer Card";
    public static final String LABEL_FEED_CARD = "Card";
    /**
     * LABEL_FEED_LIKE has exactly the text of LABEL_ANA_LIKE, so the label alone does not tell the
     * two likes apart; only the category and action do.
     */
    public static final String LABEL_FEED_LIKE = "Like";
    public static final String LABEL_FEED_LIKE_ANSWER = "Like Answer";
    public static final String LABEL_FEED_LIKE_QUESTION = "Like Question";
    public static final String LABEL_FEED_OPEN = "Open";
    public static final String LABEL_FEED_PROFILE_NAMES = "Profile Names";
    public static final String LABEL_FEED_QUESTION_CARD = "Question Card";
    public static final String LABEL_FEED_SEARCH = "Search";
    public static final String LABEL_FEED_SHARE = "Share";
    public static final String LABEL_FEED_SHARE_WITH_ALL = "Share With All";
    public static final String LABEL_FEED_SHARE_WITH_SELECTED = "Share With Selected";
    public static final String LABEL_FEED_SYSTEM_CARD_ADD_ADDRESS = "System Card Add Address";
    public static final String LABEL_FEED_SYSTEM_CARD_ADD_PARENT_DETAILS = "System Card Add Parent Details";
    public static final String LABEL_FEED_SYSTEM_CARD_ADD_SCHOOL = "System Card Add School";
    public static final String LABEL_FEED_SYSTEM_CARD_VERIFY_EMAIL = "System Card Verify Email";
    public static final String LABEL_FEED_SYSTEM_CARD_VERIFY_MOBILE = "System Card Verify Mobile";
    public static final String LABEL_FEED_USER_AGGREGATION = "User Aggregation";
    public static final String LABEL_FEED_VIEW = "View";

    /**
     * Profile-page constants put the PP prefix before the role. PP_CATEGORY is the only category
     * in this group, the two PP_ACTION values split the user's own profile from other profiles,
     * and each PP_LABEL begins with the profile it belongs to.
     */
    public static final String PP_ACTION_MY_PROFILE = "My Profile";
    public static final String PP_ACTION_OTHER_PROFILE = "Other Profile";
    public static final String PP_CATEGORY = "Profile Page";
    public static final String PP_LABEL_MY_PROFILE_FRIENDS = "My Profile Friends";
    public static final String PP_LABEL_MY_PROFILE_TOP_THREE_DOTS = "My Profile Top Three Dots";
    public static final String PP_LABEL_OTHER_PROFILE_ADD_FRIEND = "Other Profile Add Friend";
    public static final String PP_LABEL_OTHER_PROFILE_CANCEL_REQUEST = "Other Profile Cancel Request";
    public static final String PP_LABEL_OTHER_PROFILE_TOP_THREE_DOTS = "Other Profile Top Three Dots";
}

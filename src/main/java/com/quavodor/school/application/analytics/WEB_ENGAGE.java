/*
 * Gathers a flat set of string constants, plus a nested PackagesInfo group of package-name
 * strings, in an interface with no methods. Every field is implicitly public static final and set
 * from a literal, so by Java's constant rules each use in another class holds its own copy of the
 * text, and a changed value reaches that class only once it is recompiled. Values mix spaces,
 * hyphens, underscores, camel case and an _Int suffix, and only the exact text counts, so a value
 * can't be rebuilt from its constant's name.
 */
package com.quavodor.school.application.analytics;

public interface WEB_ENGAGE {
    /**
     * The value joins its words with a hyphen, so it is a different string from a space-separated
     * form such as Sign up.
     */
    public static final String SIGN_UP = "Sign-up";
    public static final String SIGNUP_DATE = "SignUpDate";
    public static final String ASK_FAB = "Ask Fab";
    public static final String FILTER_FAB = "Filter Fab";
    public static final String LOCATION = "Location";
    public static final String DURATION = "Duration";
    public static final String INBOUND = "Inbound";
    /**
     * The value is only Type; the INBOUND_ prefix exists in the Java name alone, not in the text
     * this key carries.
     */
    public static final String INBOUND_TYPE = "Type";
    public static final String REFERRAL = "Referral";
    public static final String TITLE = "Title";
    /**
     * URL stays in capitals here and in ImageURL, while Id is mixed case in UserId and SchoolId
     * and spaced in Answer ID.
     */
    public static final String GUESTURL = "GuestURL";
    public static final String SEARCH_ASK_ANYWAY = "Search Ask Anyway";
    public static final String FILLED_SCHOOL = "Filled School";
    public static final String CLASS = "Class";
    public static final String USER_ID = "UserId";
    public static final String LOGIN = "Login";
    public static final String LOGOUT = "Logout";
    public static final String MOBILE_NUMBER_VERIFIED = "Mobile Number Verified";
    public static final String VOICE_SEARCH = "Voice Search";
    public static final String SEARCH_TEXT = "Search Text";
    public static final String TEXT_SEARCH_RESULTS = "Text Search Results";
    public static final String ANSWERED_QUESTION = "Answered Question";
    public static final String PLAYED_A_VIDEO = "Played a video";
    /**
     * Unlike the other ID values, this one joins its words with an underscore: Grade_Id.
     */
    public static final String GRADE_ID = "Grade_Id";
    public static final String QUESTION_TEXT = "Question Text";
    public static final String ANSWER_ID = "Answer ID";
    public static final String IMAGE_URL = "ImageURL";
    public static final String VIEWED_QUESTION = "Viewed Question";
    public static final String IMAGE_SEARCH_MODE = "Image Search Mode";
    /**
     * This value and the next five are all lowercase with spaces, so they won't equal title-case
     * strings such as Method Type.
     */
    public static final String METHOD_TYPE = "method type";
    public static final String POST_PARAMS = "post params";
    public static final String REQUEST_TAG = "request tag";
    public static final String HTTP_RESPONSE_CODE = "response code";
    public static final String HTTP_ERROR_MESSAGE = "error message";
    /**
     * Title case, unlike the lowercase error message and error url values around it, so
     * case-sensitive lookups must use Internal Server Error as written.
     */
    public static final String INTERNAL_SERVER_ERROR = "Internal Server Error";
    public static final String ERROR_URL = "error url";
    public static final String IMAGE_POSTED_FOR_SEARCH = "Image posted for search";
    public static final String QUESTION_FOUND = "Question Found";
    public static final String QUESTION_DETAILS_CARD = "Question Details Card";
    public static final String QUESTION_DETAILS_SIMILAR_QUES = "Question Details Similar Ques Card";
    public static final String TEXTBOOK = "Textbook";
    public static final String VIEW_TEXTBOOK_NCERT_SOLUTION = "View Textbook/NCERT Solution";
    public static final String VIEW_REVISION_NOTES = "View Revision Notes";
    public static final String QUESTION_DETAILS_BOTTOM_BAR = "Question Details Bottom Bar";
    public static final String NO_RESULT_POST_QUESTION = "No Result Post Question";
    public static final String OPEN_SEARCH = "Open Search";
    public static final String IMAGE_SEARCH = "Image Search";
    public static final String LIST_CAMERA = "List Camera";
    public static final String VOICE_SEARCH_TEXT = "Voice Search Text";
    public static final String VOICE_SEARCH_RESULTS = "Voice Search Results";
    public static final String DASHBOARD_TEXT_AREA = "Dashboard Text Area";
    public static final String DASHBOARD_SEARCH_MIC = "Dashboard Search Mic";
    public static final String CAMERA = "Camera";
    public static final String LIST_TEXT_AREA = "List Text Area";
    public static final String IMAGE_SEARCH_RESULTS = "Image Search Results";
    public static final String GALLERY = "Gallery";
    public static final String NO_ANSWER_CARD = "No Answer Card";
    public static final String ANSWER_TEXT = "Answer Text";
    /**
     * Same text as SUBJECT_ID; Java's equals compares strings by content, so the two constants
     * give equal keys, but changing one value leaves the other as it was.
     */
    public static final String SUBJECTID = "SubjectId";
    public static final String SLO_ID = "Slo ID";
    public static final String LIST_QUESTION_CARD = "List Question Card";
    public static final String SUBJECT_ID = "SubjectId";
    public static final String CHAPTER = "Chapter";
    /**
     * The Java name keeps its mixed case as declared; the value has a space and a plural: Chapter
     * IDs.
     */
    public static final String Chapter_IDs = "Chapter IDs";
    public static final String ANSWER_NOW = "Answer Now";
    public static final String BOARD = "Board";
    public static final String CITY = "City";
    public static final String STATE = "State";
    public static final String COUNTRY = "Country";
    public static final String SCHOOL = "School";
    public static final String CREATED_INACTIVE_ORDER = "Created Inactive Order";
    public static final String ADD_TO_CART = "Add to Cart";
    public static final String SHARE_QUESTION = "Share Question";
    /**
     * This value and the seven below are camelCase with no spaces, for example isEmailVerified or
     * fatherPhone.
     */
    public static final String IS_EMAIL_VERIFIED = "isEmailVerified";
    public static final String IS_MOBILE_VERIFIED = "isMobileVerified";
    public static final String FATHER_NAME = "fatherName";
    public static final String FATHER_PHONE = "fatherPhone";
    public static final String FATHER_EMAIL = "fatherEmail";
    public static final String MOTHER_NAME = "motherName";
    public static final String MOTHER_PHONE = "motherPhone";
    public static final String MOTHER_EMAIL = "motherEmail";
    public static final String ADD_PARENT_DETAILS = "Add Parent Details";
    public static final String PAYMENT_SUCCESSFUL = "Payment Successful";
    /**
     * The _Int suffix is part of each value here and in MENTOR_ID, USERTYPE and PINCODE, so a
     * reader must use IsPaid_Int, not IsPaid.
     */
    public static final String IS_PAID = "IsPaid_Int";
    public static final String MENTOR_ID = "MentorId_Int";
    public static final String USERTYPE = "UserType_Int";
    public static final String SCHOOL_ID = "SchoolId";
    public static final String STARTED_TEST = "Started Test";
    public static final String FINISHED_TEST = "Finished Test";
    public static final String PAUSED_TEST = "Paused Test";
    public static final String QUESTION_ID = "Question ID";
    /**
     * The name ends in _VOTE but the value is just Rated Up; likewise Rated Down below.
     */
    public static final String RATED_UP_VOTE = "Rated Up";
    public static final String RATED_DOWN_VOTE = "Rated Down";
    public static final String ANSWERER_USER_ID = "AnswererUserId";
    /**
     * Holds SubjectName, the same text as SUBJECTNAME further down, so either constant yields an
     * equal string.
     */
    public static final String SUBJCT_NAME = "SubjectName";
    public static final String CHAPTER_NAME = "Chapter Name";
    public static final String RATED_ANSWER = "Rated Answer";
    public static final String BATCH_NAME = "BatchName";
    public static final String BATCH_ID = "BatchId";
    public static final String CATEGORY = "Category";
    public static final String SUBJECTNAME = "SubjectName";
    public static final String PRODUCT_NAME = "ProductName";
    public static final String PLATFORM = "Platform";
    public static final String INSTALL_REFERRER = "Install Referrer";
    public static final String TEACHER = "Teacher";
    public static final String ATTEND_LIVE_CLASS = "Attend Live Class";
    public static final String CREATE_TEST = "Create Test";
    public static final String TEST_ID = "Test ID";
    public static final String TEST_TYPE = "Test Type";
    public static final String RATING = "Rating";
    public static final String ASKER_USER_ID = "AskerUserId";
    /**
     * The value ends with a space, so it equals only a string that keeps that trailing space;
     * trimming it gives a different key.
     */
    public static final String ASKED_QUESTION = "Asked Question ";
    public static final String SEARCHED_QUESTION = "Searched Question";
    public static final String FOLLOWED_QUESTION = "Followed Question";
    public static final String PURCHASE_PAGE = "purchase_page";

    /**
     * As a member of an interface, PackagesInfo is implicitly public and static and its fields
     * public static final; callers reach them through WEB_ENGAGE.PackagesInfo, since the outer
     * interface does not re-export them. Each value is a dotted package name, not display text.
     */
    interface PackagesInfo {
        public static final String PAYTM = "net.one97.paytm";
        public static final String MOBIWICK = "com.mobikwik_new";
        public static final String ICICI = "com.csam.icici.bank.imobile";
        public static final String HDFC = "com.snapwork.hdfc";
        public static final String AXIS = "com.axis.mobile";
        public static final String AMERICAN_EXPRESS = "com.americanexpress.android.acctsvcs.in";
        /**
         * Unlike the other entries, this value starts with the same com.quavodor prefix as the
         * package name in AppConstants.
         */
        public static final String MN_PARENT = "com.quavodor.parent";
        public static final String BRAINLY = "co.brainly";
        public static final String TOPPERS = "haygot.togyah.app";
        public static final String BYJUS = "com.byjus.thelearningapp";

    }
    public static final String SUBSCRIBED = "Subscribed";
    /**
     * Ten lowercase snake_case keys follow, matching the ten PackagesInfo entries in count and
     * order; nothing here links a key to its package string, so keeping the two lists aligned is
     * done by hand.
     */
    public static final String IS_PAYTM = "is_paytm";
    public static final String IS_MOBIKWIK = "is_mobikwik";
    public static final String IS_ICICI = "is_icici";
    public static final String IS_HDFC = "is_hdfc";
    public static final String IS_AXIS = "is_axis";
    public static final String IS_AMERICAN_EXPRESS = "is_american_express";
    public static final String IS_MN_PARENT = "is_mn_parent";
    public static final String IS_BRAINLY = "is_brainly";
    public static final String IS_TOPPERS = "is_toppers";
    public static final String IS_BYJUS = "is_byjus";
    public static final String UPGRADE_TO_NEXT_GRADE = "Upgrade to next grade";
    public static final String CHANGE_CLASS = "Change Class";
    public static final String COURSE_NAME = "Course_Name";
    public static final String COURSE_ID = "CourseId";
    public static final String CHAT = "chat";
    public static final String CALL = "call";
    /**
     * This value and the other Freemium_ keys use capitalised words joined by underscores, a style
     * shared with Products_Purchased but not with most values above.
     */
    public static final String FREEMIUM_ENTER_CLASS = "Freemium_Enter_Class";

    public static final String FREEMIUM_INTERESTED = "Freemium_Interested";

    public static final String FREEMIUM_SHARE = "Freemium_Share";

    public static final String FREEMIUM_VIEW_ALL = "Freemium_View_All";

    public static final String FREEMIUM_WATCH_RECORDING = "Freemium_Watch_Recording";
    public static final String LIVE_CLASS_NAME = "LiveClassName";
    public static final String LIVE_CLASS_ID = "LiveClassId";
    public static final String PRODUCT_ID = "ProductID";
    public static final String PINCODE = "PinCode_Int";
    public static final String PRODUCTS_PURCHASED = "Products_Purchased";
    public static final String TEACHER_NAME = "TeacherName";
    public static final String TEACHER_ID = "TeacherId";
    public static final String WATCH_RECORDING = "Watch Recording";

    public static final String FREEMIUM_BOARD_DOWNLOAD = "Freemium_Board_Download";

    /**
     * Only the first word is capitalised here and in End_date, unlike StartTime and ClassStartTime
     * further on, so these are all separate keys.
     */
    public static final String START_DATE = "Start_date";
    public static final String END_DATE = "End_date";
    public static final String ENTERED_FROM = "EnteredFrom";
    public static final String CLASS_START_TIME = "ClassStartTime";
    public static final String CLASS_ENTERED_TIME = "ClassEnteredTime";
    public static final String CLASS_DURATION = "ClassDuration";

    /**
     * Four INTEREST_SHOWN_FROM_ constants follow this one; three hold single capitalised words,
     * while the view-all one holds lowercase snake_case, view_all_class_page.
     */
    public static final String INTERESTSHOWNFROM = "InterestShownFrom";
    public static final String INTEREST_SHOWN_FROM_DASHBOARD = "Dashboard";
    public static final String INTEREST_SHOWN_FROM_SUBJECTPAGE = "SubjectPage";
    public static final String INTEREST_SHOWN_FROM_VIEW_ALL = "view_all_class_page";
    public static final String INTEREST_SHOWN_FROM_DETAILPAGE = "DetailPage";
    /**
     * Class ID, with a space, and ClassId on the next line are different strings despite their
     * similar names; pick the one whose exact text is needed.
     */
    public static final String CLASS_ID = "Class ID";
    public static final String CLASSID = "ClassId";
    /**
     * StartTime and EndTime are camel case with no underscore, so they differ from Start_date and
     * End_date above.
     */
    public static final String START_TIME = "StartTime";
    public static final String END_TIME = "EndTime";
    public static final String START_CLASS = "Start Class";

}

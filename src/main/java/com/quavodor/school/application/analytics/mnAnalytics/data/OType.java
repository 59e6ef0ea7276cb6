/*
 * Gathers event-type strings as interface fields, which Java makes public static final, so code
 * names them directly; the interface holds no state or methods.
 */
package com.quavodor.school.application.analytics.mnAnalytics.data;

public interface OType {

    String USER_REGISTER ="USER_REGISTER";
    String USER_LOGIN ="USER_LOGIN";
    String LOGOUT ="LOGOUT";
    String VIEW_NCERT_SOLUTION ="VIEW_NCERT_SOLUTION";
    String VIEW_VIDEO ="VIEW_VIDEO";
    String TEXTBOOK_SOLUTION ="TEXTBOOK_SOLUTION";
    String CARD_SHOWN ="CARD_SHOWN";
    String CARD_LIKE ="CARD_LIKE";
    String CARD_SHARE ="CARD_SHARE";
    String CARD_COMMENT ="CARD_COMMENT";
    String CARD_CLICK ="CARD_CLICK";

    String VIEW_LESSON = "VIEW_LESSON";
    String TEST_GENERATOR = "TEST_GENERATOR";
    String LIVE_CLASS = "LIVE_CLASS";
    String REC_LIVE_CLASS = "REC_LIVE_CLASS";
    String CHANGE_CLASS = "CHANGE_CLASS";
    String BUTTON_CLICK = "BUTTON_CLICK";
    String INVALID = "INVALID";
    /**
     * Only member whose value differs from its name: the value PAGEVIEW drops the underscore.
     */
    String PAGE_VIEW = "PAGEVIEW";
}

/*
 * Integer codes that tell dashboard list entries apart by kind, with headers and content entries
 * as separate codes; popular-question items report POPULAR_QUESTION from both of their type
 * getters.
 */
package com.quavodor.school.modules.dashboard.model.constants;

public interface DASHBOARD_ITEM_TYPE {

    int RECENTLY_STUDIED_HEADER = 0;
    int RECENTLY_STUDIED = 1;
    int SUBJECT_HEADER = 2;
    int SUBJECT = 3;
    int ENTRANCE_EXAMS = 5;
    int POPULAR_VIDEOS_HEADER = 6;
    int POPULAR_VIDEOS = 7;
    int POPULAR_QUESTION_HEADER = 8;
    int POPULAR_QUESTION = 9;
    int UPDATE_SUBSCRIPTION_ALERT = 10;
    int NUU_OFFER_CARD = 11;
    int TOP_HEADER_CARDS = 12;
    int TOP_HEADER_CARDS_FREEMIUM_LIVE_CLASS = 13;
}

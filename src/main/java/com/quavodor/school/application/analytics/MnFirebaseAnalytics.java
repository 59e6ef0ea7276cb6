/*
 * Groups string constants in nested interfaces, whose fields are implicitly public static final;
 * EVENTS holds two event names.
 */
package com.quavodor.school.application.analytics;

public class MnFirebaseAnalytics {

    public interface EVENTS {
        String INTEREST_FREE_LIVE_CLASS = "Interest_Free_Live_Class";
        String ATTENDED_FREE_LIVE_CLASS = "Attended_Free_Live_Class";
    }

    public interface PARAMS {

    }
}

/*
 * Posts the app's own usage events over HTTP, using a new request object for each send and only
 * logging the reply. Screens get a TrackingData from the two factory methods, fill it in, and hand
 * it to sendInternalTracking. That method adds the user id, the course id, the send time in
 * milliseconds and the screen currently in front, which the activity lifecycle callbacks set and
 * clear. The two online tuition methods take the caller's attribute map instead: one posts a new
 * activity record, the other updates a student map entry.
 */
package com.quavodor.school.application.analytics.mnAnalytics;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.data.OType;
import com.quavodor.school.application.analytics.mnAnalytics.data.TrackingData;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's own usage events (page views, lessons, videos, solutions, button taps, online
 * tuition activity) to the tracking server. Each send uses its own request, and the reply is only
 * logged.
 */
public class InternalTrackingManager {

    private static final String TAG = InternalTrackingManager.class.getSimpleName();
    public static final String ACTIVITY_TRACKING_URL = "https://www.learning-portal.example/trackingapi/v1/activity";
    public static final String ONLINE_TUITION_ACTIVITY_URL = "https://www.learning-portal.example/etutorapi/v1/user_activities";
    public static final String ONLINE_TUITION_STUDENT_MAP_URL = "https://www.learning-portal.example/etutorapi/v1/student_maps/";
    /**
     * Tags passed with each request; the listener's log lines begin with them, and that is the
     * only place they are read here.
     */
    private static final String SEND_ACTIVITY_TRACKING = "SEND_ACTIVITY_TRACKING";
    private static final String SEND_ONLINE_TUITION_TRACKING = "SEND_ONLINE_TUITION_TRACKING";
    private static final String SEND_ONLINE_TUITION_ATTENDANCE = "SEND_ONLINE_TUITION_ATTENDANCE";

    /**
     * Created lazily on the first getInstance call; because that method is synchronized, two
     * threads cannot create two managers, each with its own screen.
     */
    private static InternalTrackingManager instance;
    /**
     * Name of the screen in front, or null after that screen paused; it is read when an event is
     * sent, not when it is built.
     */
    private String currentScreen;

    private InternalTrackingManager() {
    }

    public static synchronized InternalTrackingManager getInstance() {
        if (instance == null)
            instance = new InternalTrackingManager();
        return instance;
    }

    void setCurrentScreen(String screen) {
        currentScreen = screen;
    }

    /** Forgets the screen only if it is still the one in front. */
    void clearCurrentScreen(String screen) {
        // The screen argument must not be null. Example: if B resumed and set "B" before A's pause
        // arrives with "A", the names differ and "B" is kept.
        if (screen.equals(currentScreen))
            currentScreen = null;
    }

    public TrackingData getPageViewTrackingInstance(String pageName) {
        return new TrackingData(OType.PAGE_VIEW).setPageName(pageName);
    }

    /**
     * The otype string is used as given, with no check against OType.
     */
    public TrackingData getOTypeSpecificTrackingInstance(String oType) {
        return new TrackingData(oType);
    }

    public void sendInternalTracking(TrackingData trackingData) {
        // The user and course lookups below need the application instance, so without it the event
        // is dropped.
        if (trackingData == null || QuavodorApplication.getInstance() == null)
            return;
        Map<String, String> params = trackingData.toParams();
        // These keys are added after toParams, whose keys never include userId, courseId, time or
        // screen, so nothing from the event is overwritten.
        putUserAndCourse(params);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        if (currentScreen != null)
            params.put("screen", currentScreen);
        newRequest().postData(ACTIVITY_TRACKING_URL, null, params, SEND_ACTIVITY_TRACKING);
    }

    /**
     * Records an activity (ua_activity_type, ua_time_spent, ...) of the user in a live class.
     */
    public void sendOnlineTuitionTracking(int classId, HashMap<String, String> eventAttribute) {
        if (QuavodorApplication.getInstance() == null)
            return;
        // The caller's map is copied, so it is left unchanged; it must not be null, and the ids
        // put next replace any keys of the same name it held.
        Map<String, String> params = new HashMap<>(eventAttribute);
        params.put("ua_class_id", String.valueOf(classId));
        params.put("ua_user_id", String.valueOf(QuavodorApplication.getInstance().getLoggedInUserId()));
        newRequest().postData(ONLINE_TUITION_ACTIVITY_URL, null, params, SEND_ONLINE_TUITION_TRACKING);
    }

    /**
     * Updates the user's student map of the class (smap_is_attended, smap_start_time, ...).
     */
    public void sendOnlineTuitionAttendance(int classId, int smapId, HashMap<String, String> eventAttribute) {
        if (QuavodorApplication.getInstance() == null)
            return;
        Map<String, String> params = new HashMap<>(eventAttribute);
        params.put("smap_class_id", String.valueOf(classId));
        params.put("smap_student_id", String.valueOf(QuavodorApplication.getInstance().getLoggedInUserId()));
        // smapId is appended to the base path, so smapId 42 updates entry 42 with an HTTP PUT.
        newRequest().putData(ONLINE_TUITION_STUDENT_MAP_URL + smapId, null, params, SEND_ONLINE_TUITION_ATTENDANCE);
    }

    private void putUserAndCourse(Map<String, String> params) {
        int userId = QuavodorApplication.getInstance().getLoggedInUserId();
        // A user id of 0 or less, or a null or empty course id, is left out rather than sent.
        if (userId > 0)
            params.put("userId", String.valueOf(userId));
        String courseId = QuavodorApplication.getInstance().getCourseId();
        if (courseId != null && !courseId.isEmpty())
            params.put("courseId", courseId);
    }

    private static TrackingRequest newRequest() {
        return new TrackingRequest();
    }

    /** A manager whose replies are parsed for success and logged. */
    private static class TrackingRequest extends Manager {

        TrackingRequest() {
            super(new TrackingParser(), new TrackingListener());
        }
    }

    private static class TrackingParser implements ApiParser {

        @Override
        public AppData parseApiResponse(String response, String requestTag) {
            AppData appData = new AppData();
            try {
                // A reply with an "error" object sets the error code and message; otherwise the
                // "status" text, or "" if it is absent, becomes the data. A reply that is not JSON
                // sets only the message.
                JSONObject responseObj = new JSONObject(response);
                JSONObject error = responseObj.optJSONObject("error");
                if (error != null) {
                    appData.setErrorCode(error.optInt("code"));
                    appData.setErrorMessage(error.optString("message"));
                } else {
                    appData.setData(responseObj.optString("status"));
                }
            } catch (JSONException e) {
                appData.setErrorMessage(e.getMessage());
            }
            return appData;
        }
    }

    private static class TrackingListener implements OnAPIResponseListener {

        @Override
        public void onAPIResponse(AppData appData, String requestTag) {
            // Replies and failures are only logged; nothing is retried or passed back to the
            // caller.
            MLog.d(TAG, requestTag + " sent: " + (appData != null ? appData.getData() : null));
        }

        @Override
        public void onInternalServerError(String errorMessage, String requestTag) {
            MLog.d(TAG, requestTag + " failed: " + errorMessage);
        }

        @Override
        public void onAPIParsingException(JSONException e, String requestTag) {
            MLog.d(TAG, requestTag + " unreadable reply: " + e.getMessage());
        }
    }
}

/*
 * Builds request addresses for the challenge notification flow and hands each one to the inherited
 * getData with a null map and the caller's tag. Query parameters are concatenated in bracketed
 * form such as filter[userId]=9. The tag travels with the request; when NotificationParser handles
 * the reply, the tag must be one of the strings it switches on, or the parsed result is null.
 * Three of the five request methods check their input, so the others send whatever values they are
 * given, including null, which becomes the text "null".
 */
package com.quavodor.school.modules.challenge.model.manager;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.challenge.model.data.NotificationData;

public class ChallengeNotificationManager extends Manager {

    String TAG = ChallengeNotificationManager.class.getSimpleName();

    public ChallengeNotificationManager(ApiParser apiParser, OnAPIResponseListener listener) {
        super(apiParser, listener);
    }

    /**
     * Calls the no-argument Manager constructor, so this instance gets no parser or listener from
     * here.
     */
    public ChallengeNotificationManager(Dao dao) {
        super();
    }

    /**
     * Sends no request when userId is null or empty, so no response arrives for that tag.
     */
    public void getProfileImageUrlForUserId(String userId, String tag) {
        if (userId != null && !userId.equals("")) {
            String uri = "https://www.learning-portal.example/" + "userapi/users/" + userId + "?type=profile";
            MLog.e(TAG, "User Profile URL" + uri);
            getData(uri, null, tag);
        }
    }

    /**
     * Sends nothing when notificationData is null or the tag is null or blank. Otherwise it looks
     * up the score of the user who sent the notification; for example, testStcMapId 55 and
     * notifier 9 give filter[testStcMapId]=55&filter[userId]=9.
     */
    public void getChallengerScore(NotificationData notificationData, String tag) {
        if (notificationData != null && tag != null && !tag.trim().equals("")) {
            String uri = "https://www.learning-portal.example/" + "challengeapi/v1/userchallenge?" +
                    "filter" + "[" + "testStcMapId" + "]=" + notificationData.getTestStcMapId() + "&" +
                    "filter" + "[" + "userId" + "]=" + notificationData.getNotifiedByUserId();
            getData(uri, null, tag);
        }
    }

    //Publishes the challenger's test score; the receiver gets the notification
    public void publishScore(String notifiedToUserId, String testStcMapId, String tag) {
        // Uses the plural "filters" key and the publish_challenge event type, unlike the challenge
        // API queries above that use "filter".
        String uri = "https://www.learning-portal.example/" + "notificationapi/event/?" +
                "filters" + "[" + "type" + "]=" + "publish_challenge"
                + "&" + "filters" + "[" + "testStcMapId" + "]=" + testStcMapId
                + "&" + "filters" + "[" + "userId" + "]=" + notifiedToUserId;
        getData(uri, null, tag);
    }

    /**
     * Builds the same query as getChallengerScore, but the caller supplies the user id as an int
     * and the map id directly.
     */
    public void getChallengeeScore(int userId, String testStcMapId, String tag) {
        String url = "https://www.learning-portal.example/" + "challengeapi/v1/userchallenge?" +
                "filter" + "[" + "testStcMapId" + "]=" + testStcMapId + "&" +
                "filter" + "[" + "userId" + "]=" + userId;
        getData(url, null, tag);
    }

    /**
     * notificationData must be non-null, because it is dereferenced without a check. The fields
     * parameter limits the profile reply to the name.
     */
    public void fetchChallengerName(NotificationData notificationData, String tag) {
        String uri = "https://www.learning-portal.example/" + "userapi/users/" + notificationData.getNotifiedByUserId() +
                "?type=profile&fields=profile.name";
        getData(uri, null, tag);
    }
}

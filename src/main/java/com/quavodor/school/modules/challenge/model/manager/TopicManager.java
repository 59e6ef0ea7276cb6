package com.quavodor.school.modules.challenge.model.manager;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the requests for the challenge topics and sets, the user's stats on the sets, a set's
 * questions, the score of a played set and sharing that score with a challenger. The tag given to
 * each request is the one TopicParser switches on.
 */
public class TopicManager extends Manager {

    private static final String CHALLENGE_API = "https://www.learning-portal.example/" + "challengeapi/v1/";

    public TopicManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    //The SLOs of the textbook with their sets
    public void getTopics(int textbookId, String tag) {
        String uri = CHALLENGE_API + "topics?" +
                "filter" + "[" + "textbookId" + "]=" + textbookId;
        getData(uri, new HashMap<String, String>(), tag);
    }

    //The signed-in user's stats for the comma separated sets
    public void getTestStatsForSets(String testStcMapIds, String tag) {
        String uri = CHALLENGE_API + "teststats?" +
                "filter" + "[" + "testStcMapId" + "]=" + testStcMapIds + "&" +
                "filter" + "[" + "userId" + "]=" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
        getData(uri, new HashMap<String, String>(), tag);
    }

    public void getQuestions(String testStcMapId, int userId, String tag) {
        String uri = CHALLENGE_API + "questions?" +
                "filter" + "[" + "testStcMapId" + "]=" + testStcMapId + "&" +
                "filter" + "[" + "userId" + "]=" + userId;
        getData(uri, new HashMap<String, String>(), tag);
    }

    /**
     * Saves the user's score (the seconds left) on the set. challengerId names the friend whose
     * challenge was played, or is null when the user played on his own.
     */
    public void submitScore(String testStcMapId, int userId, int timeLeft, String challengerId, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("testStcMapId", testStcMapId);
        params.put("userId", "" + userId);
        params.put("timeLeft", "" + timeLeft);
        if (challengerId != null) {
            params.put("challengerId", challengerId);
        }
        postData(CHALLENGE_API + "userchallenge", new HashMap<String, String>(), params, tag);
    }

    /**
     * Sends the user's score on the set to the challenger: the challenger goes into filters[userId]
     * and the user into filters[challengerId], as for a reminder.
     */
    public void shareChallengePlayedScore(String testStcMapId, String challengerUserId, String userId, String tag) {
        String uri = "https://www.learning-portal.example/" + "notificationapi/event/?" +
                "filters" + "[" + "type" + "]=" + "share_challenge_score"
                + "&" + "filters" + "[" + "testStcMapId" + "]=" + testStcMapId
                + "&" + "filters" + "[" + "userId" + "]=" + challengerUserId
                + "&" + "filters" + "[" + "challengerId" + "]=" + userId;
        getData(uri, new HashMap<String, String>(), tag);
    }
}

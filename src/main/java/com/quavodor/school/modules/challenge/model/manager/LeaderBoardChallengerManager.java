/*
 * Builds request addresses for the leaderboard, per-topic user challenges, friend search and
 * challenge reminders, each sent through the inherited getData with an empty map and the caller's
 * tab tag. The grade passed to the three-argument constructor selects the textbook id that every
 * leaderboard query filters on. With the two-argument constructor mTextbookId stays null, and
 * leaderboard queries then carry the text "null" as the textbook filter. Leaderboard queries are
 * paged by the caller's offset and the fixed limit DATA_LIMIT_VALUE.
 */
package com.quavodor.school.modules.challenge.model.manager;

import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;

import java.util.HashMap;

public class LeaderBoardChallengerManager extends Manager {

    /**
     * Set only by generateTextbookIdAccToGrade and read only by the three leaderboard queries.
     */
    private String mTextbookId;
    private int mGradeId;
    /**
     * Page size sent as limit on every leaderboard query; the friend search sends no limit.
     */
    private static final int DATA_LIMIT_VALUE = 20;

    public LeaderBoardChallengerManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    public LeaderBoardChallengerManager(ApiParser parser, OnAPIResponseListener listener, int gradeId) {
        super(parser, listener);
        mGradeId = gradeId;
        // Must run after mGradeId is assigned, since the textbook choice reads it.
        generateTextbookIdAccToGrade();
    }

    // Grades 6 to 8 use textbook 2007, all other grades use textbook 2005
    private void generateTextbookIdAccToGrade() {
        // Both bounds are inclusive, so grade 8 gives 2007 and grade 9 gives 2005. Zero or
        // negative grades also fall to 2005.
        if (mGradeId >= 6 && mGradeId <= 8) {
            mTextbookId = "2007";

        } else {
            mTextbookId = "2005";
        }
    }

    //For SchoolTab
    public void fetchLeaderBoardDataForSchool(String schoolId, int offset, String tabTag) {
        // For example, grade 7, schoolId "12" and offset 20 give
        // filter[textbookId]=2007&filter[schoolId]=12&offset=20&limit=20. The city and country
        // queries differ only in the filter key.
        String uri = "https://www.learning-portal.example/" + "challengeapi/v1/leaderboard?" +
                "filter" + "[" + "textbookId" + "]=" + mTextbookId + "&" +
                "filter" + "[" + "schoolId" + "]=" + schoolId + "&" +
                "offset" + "=" + offset + "&" +
                "limit" + "=" + DATA_LIMIT_VALUE;
        getData(uri, new HashMap<String, String>(), tabTag);
    }

    //For CityTab
    public void fetchLeaderBoardDataForCity(String cityId, int offset, String tabTag) {
        String uri = "https://www.learning-portal.example/" + "challengeapi/v1/leaderboard?" +
                "filter" + "[" + "textbookId" + "]=" + mTextbookId + "&" +
                "filter" + "[" + "cityId" + "]=" + cityId + "&" +
                "offset" + "=" + offset + "&" +
                "limit" + "=" + DATA_LIMIT_VALUE;
        getData(uri, new HashMap<String, String>(), tabTag);
    }

    //For CountryTab
    public void fetchLeaderBoardDataForCountry(String countryId, int offset, String tabTag) {
        String uri = "https://www.learning-portal.example/" + "challengeapi/v1/leaderboard?" +
                "filter" + "[" + "textbookId" + "]=" + mTextbookId + "&" +
                "filter" + "[" + "countryId" + "]=" + countryId + "&" +
                "offset" + "=" + offset + "&" +
                "limit" + "=" + DATA_LIMIT_VALUE;
        getData(uri, new HashMap<String, String>(), tabTag);
    }

    //This method is for user list items [who are tested for each topic]
    public void getUserChallengesDataFromNw(String stcMapId, int userId, String tabTag) {
        // Not filtered by textbook and not paged.
        String uri = "https://www.learning-portal.example/" + "challengeapi/v1/userchallenge?" +
                "filter" + "[" + "testStcMapId" + "]=" + stcMapId + "&" +
                "filter" + "[" + "userId" + "]=" + userId;
        getData(uri, new HashMap<String, String>(), tabTag);
    }

    //For Search API
    public void fetchSearchFriendsData(String testStcMapId, int userId, int offset, String tabTag) {
        // Sends stats=true and an offset but no limit parameter.
        String url = "https://www.learning-portal.example/" + "challengeapi/v1/friendchallenge?" +
                "stats" + "=" + "true&" +
                "filter" + "[" + "testStcMapId" + "]" + "=" + testStcMapId + "&" +
                "filter" + "[" + "userId" + "]" + "=" + userId + "&" +
                "offset" + "=" + offset;
        getData(url, new HashMap<String, String>(), tabTag);
    }

    /**
     * The receiver's id goes into filters[userId] and the sender's into filters[challengerId],
     * using the same event endpoint shape as publishScore.
     */
    public void sendRemindMeReq(String testStcMapId, String receiverChallengeId, int senderChallengerId, String tabTag) {
        String uri = "https://www.learning-portal.example/" + "notificationapi/event/?" +
                "filters" + "[" + "type" + "]=" + "remind_challenge"
                + "&" + "filters" + "[" + "testStcMapId" + "]=" + testStcMapId
                + "&" + "filters" + "[" + "userId" + "]=" + receiverChallengeId
                + "&" + "filters" + "[" + "challengerId" + "]=" + senderChallengerId;

        getData(uri, new HashMap<String, String>(), tabTag);
    }
}

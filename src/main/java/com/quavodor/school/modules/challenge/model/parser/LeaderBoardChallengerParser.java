/*
 * Turns JSON replies for the leaderboard screens into AppData. parseApiResponse first maps the
 * request tag to an index, then dispatches to one of four routines; the school, city and country
 * tabs share the leaderboard routine. Each routine reads "status": the string "1" means success
 * and results come from the "data" object, while any other value copies message and code from the
 * "error" object into the AppData. A null or empty reply yields an error AppData with code 0, and
 * an unrecognised tag yields null. Missing keys raise JSONException, which is passed on to the
 * caller.
 */
package com.quavodor.school.modules.challenge.model.parser;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.challenge.model.data.ChallengeSearchModel;
import com.quavodor.school.modules.challenge.model.data.LeaderBoardDataModel;
import com.quavodor.school.modules.challenge.model.data.LeaderBoardUserDataModel;
import com.quavodor.school.modules.challenge.model.data.SearchFriendsDataModel;
import com.quavodor.school.modules.challenge.model.data.UserChallengesData;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardChallengerParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        // The tag must be non-null, because switching on a null String throws
        // NullPointerException. That check happens only after the response passes this test.
        if (response != null && !response.equals("")) {
            // Stays -1 for an unrecognised tag, so neither switch matches and the method reaches
            // the final return null.
            int flagTag = -1;
            switch (tag) {
                case "school_tab_tag":
                    flagTag = 0;
                    break;

                case "city_tab_tag":
                    flagTag = 1;
                    break;

                case "country_tab_tag":
                    flagTag = 2;
                    break;

                case "user_challenge_topic_data_tag":
                    flagTag = 3;
                    break;

                case "search_data_tag":
                    flagTag = 4;
                    break;

                case "remind_challenge_tag":
                    flagTag = 5;
                    break;
            }
            // Cases 0 to 2 fall through to the same routine, because the three tabs share one
            // response format.
            switch (flagTag) {
                case 0:
                case 1:
                case 2:
                    return parseLeaderBoardResponse(response);

                case 3:
                    return parseUserChallengeResponse(response);

                case 4:
                    return parseSearchFriendsData(response);

                case 5:
                    return parseRemindChallengeData(response);
            }
        } else {
            return getErrorData();
        }
        // Reached only for a non-empty response whose tag matched none of the six cases.
        return null;
    }

    private AppData parseRemindChallengeData(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject object = new JSONObject(response);
        String statusCode = object.getString("status");
        if (statusCode.equals("1")) {
            // get throws when "data" is absent. When "data" is present but not an object, the
            // AppData comes back with neither data nor an error set.
            if(object.get("data") instanceof JSONObject) {
                JSONObject dataObj = object.getJSONObject("data");
                appData.setData(dataObj.getString("message"));
            }
        } else {
            appData = parseErrorResponse(appData, object);
        }
        return appData;
    }

    /**
     * Builds a ChallengeSearchModel from data.friend_challenges, keeping the array order of the
     * friends.
     */
    private AppData parseSearchFriendsData(String response) throws JSONException {
        AppData appData = new AppData();
        ChallengeSearchModel searchModel = new ChallengeSearchModel();
        JSONObject object = new JSONObject(response);
        ArrayList<SearchFriendsDataModel> fModelList = new ArrayList<>();
        String statusCode = object.getString("status");
        if (statusCode.equals("1")) {
            if(object.get("data") instanceof JSONObject) {
                JSONObject dataObj = object.getJSONObject("data");
                JSONArray friendArray = dataObj.getJSONArray("friend_challenges");
                for (int i = 0; i < friendArray.length(); i++) {
                    SearchFriendsDataModel fModel = new SearchFriendsDataModel();
                    fModel.setUserId(friendArray.getJSONObject(i).getString("uid"));

                    // time_left is read as the score only when is_attempt is non-zero. For a
                    // friend with is_attempt 0 the score keeps the model's default, and time_left
                    // may be absent without causing an error.
                    int isAttempted = friendArray.getJSONObject(i).getInt("is_attempt");
                    if (isAttempted != 0) {
                        fModel.setUserScore(friendArray.getJSONObject(i).getInt("time_left"));
                    }
                    fModel.setTestAttempted(friendArray.getJSONObject(i).getInt("is_attempt"));
                    fModel.setName(friendArray.getJSONObject(i).getString("name"));
                    fModel.setUserImageUrl(friendArray.getJSONObject(i).getString("picture"));
                    fModelList.add(fModel);
                }
                // The count comes from the reply's total_count rather than the array length, so it
                // can be larger than the page just parsed.
                searchModel.setTotalCount(dataObj.getInt("total_count"));
                searchModel.setSearchFriendsDataModelList(fModelList);
                appData.setData(searchModel);
            }
        } else {
            appData = parseErrorResponse(appData, object);
        }
        return appData;
    }

    /**
     * Each key of the data object is a testStcMapId whose value holds that topic's totals. For
     * example, {"55":{"total_win":3,"total_loss":1,"total_tie":0,"time_left":40}} yields one entry
     * with id "55", 3 wins and score 40. The list follows the order of keys().
     */
    private AppData parseUserChallengeResponse(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject object = new JSONObject(response);
        ArrayList<UserChallengesData> userChallengesDataList = new ArrayList<>();
        String statusCode = object.getString("status");
        if (statusCode.equals("1")) {
            if(object.get("data") instanceof JSONObject) {
                JSONObject dataObj = object.getJSONObject("data");
                Iterator<String> iterator = dataObj.keys();
                while (iterator.hasNext()) {
                    UserChallengesData userChallengesData = new UserChallengesData();
                    String key = iterator.next();
                    JSONObject values = dataObj.getJSONObject(key);
                    userChallengesData.setTestStcMapId(key);
                    userChallengesData.setTotalWin(values.getInt("total_win"));
                    userChallengesData.setTotalLoss(values.getInt("total_loss"));
                    userChallengesData.setmTotalTie(values.getInt("total_tie"));
                    userChallengesData.setScore(values.getInt("time_left"));
                    userChallengesDataList.add(userChallengesData);
                }
                appData.setData(userChallengesDataList);
            }
        } else {
            appData = parseErrorResponse(appData, object);
        }
        return appData;
    }

    /**
     * Reads uid, name, total_win and picture for each leaderboard entry, plus the overall
     * total_count.
     */
    private AppData parseLeaderBoardResponse(String response) throws JSONException {
        AppData appData = new AppData();
        LeaderBoardDataModel leaderBoardDataModel = new LeaderBoardDataModel();
        JSONObject object = new JSONObject(response);
        String statusCode = object.getString("status");
        if (statusCode.equals("1")) {
            if(object.get("data") instanceof JSONObject) {
                JSONObject dataObject = object.getJSONObject("data");
                JSONArray leaderboardArray = dataObject.getJSONArray("leaderboard");
                // This local holds only the length of this page's array; the model's total comes
                // from total_count below.
                int totalCount = leaderboardArray.length();
                ArrayList<LeaderBoardUserDataModel> userDataModelList = new ArrayList();
                // An empty leaderboard array leaves the AppData with no data and no error, and
                // total_count is then not read.
                if (totalCount != 0) {
                    LeaderBoardUserDataModel userDataModel = null;
                    for (int i = 0; i < totalCount; i++) {
                        userDataModel = new LeaderBoardUserDataModel();
                        JSONObject dataObj = leaderboardArray.getJSONObject(i);
                        userDataModel.setUserId(dataObj.getString("uid"));
                        userDataModel.setUserName(dataObj.getString("name"));
                        userDataModel.setTotalWin(dataObj.getInt("total_win"));
                        userDataModel.setUserImageUrl(dataObj.getString("picture"));
                        userDataModelList.add(userDataModel);
                    }
                    leaderBoardDataModel.setTotalCount(dataObject.getInt("total_count"));
                    leaderBoardDataModel.setUserDataModelList(userDataModelList);
                    appData.setData(leaderBoardDataModel);
                }
            }
        } else {
            appData = parseErrorResponse(appData, object);
        }
        return appData;
    }

    /**
     * Builds the fixed error returned for a null or empty response, with error code 0.
     */
    private AppData getErrorData() {
        AppData appData = new AppData();
        MLog.d("LBC_PARSER", "Response is null");
        appData.setErrorMessage("Response is null");
        appData.setErrorCode(0);
        return appData;
    }

    /**
     * Fills in and returns the AppData it is given. The reply must contain an "error" object with
     * "message" and "code", or JSONException is thrown.
     */
    private AppData parseErrorResponse(AppData appData, JSONObject object) throws JSONException {
        JSONObject errorObget = object.getJSONObject("error");
        appData.setErrorMessage(errorObget.getString("message"));
        appData.setErrorCode(errorObget.getInt("code"));
        return appData;
    }
}

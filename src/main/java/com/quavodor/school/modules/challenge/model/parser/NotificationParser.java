/*
 * Parses challenge notification replies into AppData according to the request tag. Five tags map
 * to four routines, and the challenger and challengee score tags share getScores. The status and
 * publish-status routines read "status" as an int and treat only 0 as an error, delegating it to
 * ChallengeUtility.getErrorData. getChallengerName checks no status and reads data.profile
 * directly. A blank reply or an unknown tag gives null. The instance also holds a notification
 * index and an ImageView set through its setters; getUserData copies them into each profile
 * result, so they must be set before that reply is parsed.
 */
package com.quavodor.school.modules.challenge.model.parser;

import android.widget.ImageView;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.data.ChallengerProfileData;
import com.quavodor.school.modules.challenge.model.data.UserChallengesData;
import com.quavodor.school.modules.challenge.model.data.UserProfileData;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser implements ApiParser {

    /**
     * Copied into each UserProfileData built by getUserData.
     */
    private int notifiedIndex;

    private ImageView userProfileImageView;

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        // Whitespace-only replies count as empty here and give null rather than an error AppData.
        if (response == null || response.trim().equals("")) {
            return null;
        }

        int type = -1;
        // The tag must be non-null, because switching on a null String throws
        // NullPointerException.
        switch (tag) {
            case "get_user_profile_tag":
                type = 0; // for user profile
                break;
            case "get_challenger_score_tag":
                type = 1; //for challenger score
                break;
            case "publish_score_tag":
                type = 2; //for user score publish status
                break;
            case "challenge_score_tag":
                type = 3; //for get challengee data
                break;
            case "get_challenger_name":
                type = 4; //for get challenger name
                break;
        }
        switch (type) {
            case 0:
                return getUserData(response);
            case 1:
                return getScores(response);
            case 2:
                return getScorePublishStatus(response);
            // Challengee scores share the challenger score format, so both tags use getScores.
            case 3:
                return getScores(response);
            case 4:
                return getChallengerName(response);
        }
        return null;
    }

    /**
     * Checks no status field. A reply without data.profile, or a profile without uid or name,
     * throws JSONException.
     */
    private AppData getChallengerName(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject responseObj = new JSONObject(response);
        JSONObject profileObject = responseObj.getJSONObject("data").getJSONObject("profile");
        ChallengerProfileData challengerProfileData = new ChallengerProfileData();
        challengerProfileData.setUserId(profileObject.getString("uid"));
        challengerProfileData.setChallengerName(profileObject.getString("name"));
        appData.setData(challengerProfileData);
        return appData;
    }

    private AppData getScorePublishStatus(String response) throws JSONException {
        JSONObject responseObj = new JSONObject(response);
        int statusCode = ParseUtil.getIntFromJsonObjectAtKey(responseObj, "status");
        // Any status other than 0 is treated as success.
        if (statusCode == 0) {
            return ChallengeUtility.getErrorData(responseObj);
        }
        AppData appData = new AppData();
        JSONObject dataObj = ParseUtil.getJsonObjectFromJsonObjectAtKey(responseObj, "data");
        appData.setData(ParseUtil.getStringFromJsonObjectAtKey(dataObj, "message"));
        return appData;
    }

    private AppData getScores(String response) throws JSONException {
        JSONObject responseObj = new JSONObject(response);
        int statusCode = ParseUtil.getIntFromJsonObjectAtKey(responseObj, "status");
        if (statusCode == 0) {
            return ChallengeUtility.getErrorData(responseObj);
        }
        JSONObject dataObj = ParseUtil.getJsonObjectFromJsonObjectAtKey(responseObj, "data");
        // A missing data object gives null, not an error AppData, so the caller must handle both
        // outcomes.
        if (dataObj == null) {
            return null;
        }

        // Each key of the data object is a testStcMapId, turned into one UserChallengesData in
        // keys() order, with time_left stored as the score.
        Iterator<String> iterator = dataObj.keys();
        ArrayList<UserChallengesData> userChallengesDataList = new ArrayList<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject values = ParseUtil.getJsonObjectFromJsonObjectAtKey(dataObj, key);
            UserChallengesData userChallengesData = new UserChallengesData();
            userChallengesData.setTestStcMapId(key);
            userChallengesData.setTotalWin(ParseUtil.getIntFromJsonObjectAtKey(values, "total_win"));
            userChallengesData.setTotalLoss(ParseUtil.getIntFromJsonObjectAtKey(values, "total_loss"));
            userChallengesData.setmTotalTie(ParseUtil.getIntFromJsonObjectAtKey(values, "total_tie"));
            userChallengesData.setScore(ParseUtil.getIntFromJsonObjectAtKey(values, "time_left"));
            userChallengesDataList.add(userChallengesData);
        }
        AppData appData = new AppData();
        appData.setData(userChallengesDataList);
        return appData;
    }

    /**
     * The result is a UserProfileData returned as AppData, carrying the small picture url, the
     * user id and the caller-set index and image view.
     */
    private AppData getUserData(String response) throws JSONException {
        JSONObject responseObj = new JSONObject(response);
        JSONObject profileObj = ParseUtil.getJsonObjectFromJsonObjectAtKey(
                ParseUtil.getJsonObjectFromJsonObjectAtKey(responseObj, "data"), "profile");
        // A reply without data.profile is turned into an error AppData built from the whole reply.
        if (profileObj == null) {
            return ChallengeUtility.getErrorData(responseObj);
        }
        if (profileObj == null) {
            return null;
        }
        UserProfileData data = new UserProfileData();
        data.setProfileImageUrl(ParseUtil.getStringFromJsonObjectAtKey(profileObj, "sm_picture"));
        // Uses the values current when the reply is parsed, not when the request was sent. If one
        // instance serves several profile requests, each result carries the most recently set
        // index and view.
        data.setNotifiedIndex(notifiedIndex);
        data.setImgView(userProfileImageView);
        data.setUserId(ParseUtil.getStringFromJsonObjectAtKey(profileObj, "uid"));
        return data;

    }


    /**
     * Call before the matching profile reply is parsed, so getUserData copies this index into its
     * result.
     */
    public void setNotifiedIndex(int notifiedIndex) {
        this.notifiedIndex = notifiedIndex;
    }

    /**
     * Call before the matching profile reply is parsed, so getUserData attaches this view to its
     * result.
     */
    public void setUserProfileImageView(ImageView userProfileImageView) {
        this.userProfileImageView = userProfileImageView;
    }

    private AppData getChallengeeScore(String response) {
        return null;
    }
}

package com.quavodor.school.modules.user.model.parser;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.user.model.data.APIResponseData;
import com.quavodor.school.modules.user.model.data.FriendsData;
import com.quavodor.school.modules.user.model.data.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the replies of FriendsManager's requests, in the envelope {"status": 1, "data": ...} or
 * {"status": 0, "error": {"code": .., "message": ..}}. Most callers read the reply's data text
 * themselves; the request and suggestion lists and the verification status are parsed here.
 */
public class FriendsParser implements ApiParser {

    private static final String DEFAULT_ERROR = "Sorry! Something went wrong. Please try again later.";

    @Override
    public AppData parseApiResponse(String jsonString, String tag) throws JSONException {
        JSONObject response = new JSONObject(jsonString);
        AppData appData = new AppData();
        if (response.has("status") && response.optInt("status") != 1) {
            JSONObject error = response.optJSONObject("error");
            int code = error != null ? error.optInt("code", -1) : -1;
            appData.setErrorCode(code != 0 ? code : -1);
            appData.setErrorMessage(error != null ? error.optString("message", DEFAULT_ERROR) : DEFAULT_ERROR);
            appData.setData("failed");
            return appData;
        }
        Object data = response.has("data") ? response.get("data") : response;
        switch (tag) {
            case "FRIENDS_REQUEST_RECEIVED_SUGGESTIONS":
                JSONObject lists = (JSONObject) data;
                appData.setData(new FriendsData(parseUsers(lists.optJSONArray("received"), false),
                        parseUsers(lists.optJSONArray("suggestion"), false)));
                return appData;
            case "VERIFY_EMAIL":
            case "VERIFY_PHONE":
            case "VERIFY_EMAIL_OTP":
            case "VERIFY_PHONE_OTP":
                appData.setData(new APIResponseData(((JSONObject) data).optString("status")));
                return appData;
            default:
                // Friends lists, mutual friend ids, friend actions ({"<id>": "accepted"}) and
                // shares are read by the callers from the data text.
                appData.setData(data.toString());
                return appData;
        }
    }

    /**
     * Users as [{"uid", "name", "curriculum_name", "grade_name", "picture",
     * "mutual_friends_count", "school_name"}, ...].
     */
    private List<User> parseUsers(JSONArray array, boolean isFriend) throws JSONException {
        List<User> users = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            users.add(new User(item.getInt("uid"), item.optString("name"), item.optString("curriculum_name"),
                    item.optString("grade_name"), item.optString("picture"), item.optString("mutual_friends_count", "0"),
                    item.optString("school_name"), isFriend));
        }
        return users;
    }
}

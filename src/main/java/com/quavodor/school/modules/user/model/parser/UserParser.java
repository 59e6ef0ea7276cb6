/*
 * Turns the JSON text of a user-module reply into an AppData, choosing the decoder by the request
 * tag passed with it. A status other than 1 goes to parseError before the tag is looked at.
 * Otherwise the "data" member, or the whole reply when it has none, goes to one helper per tag.
 * Most helpers only build objects, but the profile-update, profile-picture, live-class and
 * online-tuition branches also write to the app's stored profile or preferences. The fields given
 * to a constructor stay in updatedFields for the parser's life and are read only when a
 * profile-update tag arrives.
 */
package com.quavodor.school.modules.user.model.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.onlinetution.model.data.LiveClassControl;
import com.quavodor.school.modules.user.model.data.ActivityFeed;
import com.quavodor.school.modules.user.model.data.Feed;
import com.quavodor.school.modules.user.model.data.OnlineTutionData;
import com.quavodor.school.modules.user.model.data.RewardsAndBadges;
import com.quavodor.school.modules.user.model.data.Schools;
import com.quavodor.school.modules.user.model.data.Theme;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.data.UserSchool;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.utils.SharedPrefUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the replies of UserManager's requests: {"status": 1, "data": ...} on success, or
 * {"status": 0, "error": {"code": .., "message": ..}}, whose AppData carries the code, the message
 * and the data "failed". A profile update built with the field names and values it sent writes
 * them into the signed-in user's stored profile once the server accepts them.
 */
public class UserParser implements ApiParser {

    /**
     * Shown when the reply has no "error" object, or when that object has no "message".
     */
    private static final String DEFAULT_ERROR = "Sorry! Something went wrong. Please try again later.";

    /**
     * Maps each sent field name to its sent value, in the order the constructor received them. A
     * name passed twice keeps its first position and its last value. The map is empty for the
     * no-argument constructor, so a profile update then only refreshes the verification flags and
     * stores the profile.
     */
    private final Map<String, String> updatedFields = new LinkedHashMap<>();

    /**
     * For requests that send no profile fields; every tag still decodes, and updateProfile simply
     * has nothing to copy.
     */
    public UserParser() {
    }

    /**
     * One profile field, e.g. ("data[profile][email]", "a@b.c").
     */
    public UserParser(String key, String value) {
        updatedFields.put(key, value);
    }

    /**
     * One profile field; label only names where the update came from.
     */
    public UserParser(String label, String key, String value) {
        // The label is not kept, so two parsers with different labels and the same field behave
        // alike.
        updatedFields.put(key, value);
    }

    /**
     * Four profile fields sent together, as field name and value pairs.
     */
    public UserParser(Context context, String key1, String value1, String key2, String value2,
                      String key3, String value3, String key4, String value4) {
        // The context is not kept, and the pairs go in this order, so a repeated key ends with the
        // later value.
        updatedFields.put(key1, value1);
        updatedFields.put(key2, value2);
        updatedFields.put(key3, value3);
        updatedFields.put(key4, value4);
    }

    @Override
    public AppData parseApiResponse(String jsonString, String tag) throws JSONException {
        // Text that is not valid JSON throws JSONException to the caller instead of producing an
        // error AppData.
        JSONObject response = new JSONObject(jsonString);
        // A reply without "status" counts as success. Any value other than 1 becomes an error,
        // including a non-numeric one, which optInt reads as 0.
        if (response.has("status") && response.optInt("status") != 1) {
            return parseError(response);
        }
        // Falls back to the whole reply so endpoints that put their payload at the top level still
        // decode. For example, {"status":1,"user_image":"x.jpg"} hands that same object to
        // saveProfilePicture.
        Object data = response.has("data") ? response.get("data") : response;
        AppData appData = new AppData();
        switch (tag) {
            case "USER_UPDATE_PROFILE_TAG":
            case "UPDATE_USER_PROFILE_TAG":
                // Both update tags share one path; the data is the stored profile, or null when
                // nobody is signed in.
                appData.setData(updateProfile(data));
                return appData;
            case "GET_OTHER_USER_PROFILE_DATA":
                // The built profile is itself the returned AppData, so no separate wrapper is made
                // here.
                return parseOtherUserProfile((JSONObject) data);
            case "GET_USER_ACTIVITIES":
                return parseActivities(data);
            case "REWARD_AND_BADAGES":
                return parseRewards((JSONObject) data);
            case "GET_COUNTRIES":
            case "GET_STATES":
            case "GET_CITIES":
                appData.setData(parsePlaces((JSONArray) data));
                return appData;
            case "GET_THEME_COLORLIST":
                appData.setData(parseThemes((JSONArray) data));
                return appData;
            case "GET_USER_SCHOOL":
                appData.setData(parseSchools((JSONArray) data));
                return appData;
            case "ADD_SCHOOL_MANUALLY":
                appData.setData(parseSchool((JSONObject) data));
                return appData;
            case "FIND_FRIENDS_BY_EMAIL":
                appData.setData(parseUsersFound((JSONObject) data));
                return appData;
            case "ONLINE_TUTION_TAG":
                appData.setData(parseOnlineTution((JSONArray) data));
                return appData;
            case "GET_LIVE_CLASS_CONTROL":
                // Gson maps the data's fields onto LiveClassControl. It is saved to preferences
                // before it is returned, so other code can read it without a new request.
                LiveClassControl liveClassControl = new Gson().fromJson(data.toString(), LiveClassControl.class);
                SharedPrefUtils.putLiveClassControl(liveClassControl);
                appData.setData(liveClassControl);
                return appData;
            case "POST_PROFILE_PIC_REQUEST_TAG":
                // The data is true even when the reply had no picture and nothing was stored.
                saveProfilePicture(data);
                appData.setData(true);
                return appData;
            case "GET_OTHER_USER_RELATION":
            case "GET_USER_DETAILS_BULK":
            case "GET_QUESTION_DETAILS":
            case "INVITE_FRIENDS":
                // These callers read the reply's data themselves.
                appData.setData(data.toString());
                return appData;
            default:
                // Theme, password, school and feedback posts reply with a status only.
                appData.setData(true);
                return appData;
        }
    }

    /**
     * The failure result carries the error code, the message and the marker data "failed". A code
     * of 0, a missing code and a missing error object all become -1, so callers never see 0 as an
     * error code. For example, {"status":0,"error":{"code":0,"message":"x"}} gives -1 and "x".
     */
    private AppData parseError(JSONObject response) {
        AppData appData = new AppData();
        JSONObject error = response.optJSONObject("error");
        int code = error != null ? error.optInt("code", -1) : -1;
        appData.setErrorCode(code != 0 ? code : -1);
        appData.setErrorMessage(error != null ? error.optString("message", DEFAULT_ERROR) : DEFAULT_ERROR);
        appData.setData("failed");
        return appData;
    }

    /**
     * Writes the sent fields into the signed-in user's profile, with the verification flags the
     * reply's "profile" holds (a new mobile number or e-mail has to be verified again), and
     * stores it.
     */
    private NewProfileData updateProfile(Object data) {
        // The in-memory profile of the signed-in user. Without one, nothing is changed or stored
        // and the caller gets null data.
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        if (profile == null) {
            return null;
        }
        // Copies the values that were sent rather than re-reading them, because only the
        // verification flags are read from the reply.
        for (Map.Entry<String, String> field : updatedFields.entrySet()) {
            applyField(profile, field.getKey(), field.getValue());
        }
        JSONObject replyProfile = data instanceof JSONObject ? ((JSONObject) data).optJSONObject("profile") : null;
        if (replyProfile != null) {
            // Each flag keeps its current value when the reply's profile leaves it out.
            profile.setIsMobileVerified(replyProfile.optInt("is_mobile_verified", profile.getIsMobileVerified()));
            profile.setIsEmailVerified(replyProfile.optInt("is_email_verified", profile.getIsEmailVerified()));
        }
        profile.setUpdateStatus("succcess");
        // Persists through AuthManager so the change outlives this in-memory object.
        new AuthManager().updateUserProfile(profile);
        return profile;
    }

    /**
     * Maps one sent field onto the profile. A null key is skipped, and names outside the switch
     * change nothing.
     */
    private void applyField(NewProfileData p, String key, String value) {
        if (key == null) {
            return;
        }
        // Strips the form wrapper, so "data[profile][city_id]" becomes "city_id". A bare "city_id"
        // passes through unchanged, because neither pattern occurs in it.
        String name = key.replace("data[profile][", "").replace("]", "");
        switch (name) {
            case "username": p.setUsername(value); break;
            case "first_name": p.setFirstName(value); break;
            case "last_name": p.setLastName(value); break;
            case "email": p.setEmail(value); break;
            case "alternate_email": p.setAlternateEmail(value); break;
            case "mobile": p.setMobileNumber(value); break;
            case "gender": p.setGender(value); break;
            // A date that cannot be read keeps the profile's current date of birth.
            case "dob": p.setDateOfBirth(parseDob(value, p.getDateOfBirth())); break;
            case "address": p.setAddress(value); break;
            case "city_name": p.setCityName(value); break;
            case "state_name": p.setStateName(value); break;
            case "country_name": p.setCountryName(value); break;
            case "city_id": p.setMnCityId(Utils.parseInt(value, p.getMnCityId())); break;
            case "state_id": p.setMnStateId(Utils.parseInt(value, p.getMnStateId())); break;
            case "country_id": p.setMnCountryId(Utils.parseInt(value, p.getMnCountryId())); break;
            case "school_id": p.setSchoolId(Utils.parseInt(value, p.getSchoolId())); break;
            case "section": p.setSection(value); break;
            case "user_type": p.setUserType(Utils.parseInt(value, p.getUserType())); break;
            // The sent curriculum name is stored as the profile's board name.
            case "curriculum_name": p.setBoardName(value); break;
            case "grade_name": p.setGradeName(value); break;
            default: break;
        }
    }

    /**
     * "2010-3-5" as milliseconds; fallback when the text is not such a date. The profile's "dob" has this form too.
     */
    public static long parseDob(String value, long fallback) {
        // DateFormat.parse reads from the start and ignores trailing text, so "2010-3-5 10:00"
        // also gives midnight of that day, in the device's time zone. The format is lenient, so
        // month 13 rolls into the next year instead of failing. A null value lands in the
        // NullPointerException branch and gives the fallback.
        try {
            return new SimpleDateFormat("yyyy-M-d", Locale.US).parse(value).getTime();
        } catch (ParseException | NullPointerException e) {
            return fallback;
        }
    }

    /**
     * Another user's profile, in the sections of the profile reply: "profile", "school",
     * "rewards" and "friend_count". It is not stored.
     */
    private AppData parseOtherUserProfile(JSONObject data) throws JSONException {
        // A fresh object, not the stored profile, so viewing someone else changes nothing that is
        // saved.
        NewProfileData p = new NewProfileData();
        // The "profile" section and its user_id are required and throw JSONException when absent.
        // The "school" and "rewards" sections are optional and leave their fields at defaults when
        // missing.
        JSONObject o = data.getJSONObject("profile");
        p.setUserId(o.getInt("user_id"));
        p.setFirstName(str(o, "first_name"));
        p.setLastName(str(o, "last_name"));
        p.setUserImageUrlOriginal(str(o, "user_image"));
        p.setBoardId(o.optInt("curriculum_id"));
        p.setBoardName(str(o, "curriculum_name"));
        p.setGradeId(o.optInt("grade_id"));
        p.setGradeName(str(o, "grade_name"));
        p.setCreated(str(o, "created"));
        o = data.optJSONObject("school");
        if (o != null) {
            p.setSchoolId(o.optInt("school_id"));
            p.setSchoolName(str(o, "name"));
            p.setSchoolAddress(str(o, "address"));
        }
        o = data.optJSONObject("rewards");
        if (o != null) {
            p.setPoints(o.optInt("points"));
            p.setRank(o.optInt("rank"));
            p.setBadgeCount(o.optInt("badge_count"));
            p.setGoldCount(o.optInt("gold"));
            p.setSilverCount(o.optInt("silver"));
            p.setBronzeCount(o.optInt("bronze"));
        }
        p.setFriendCount(data.optInt("friend_count"));
        return p;
    }

    /**
     * isNull catches a JSON null, which optString would otherwise turn into the text "null". A
     * missing key also gives null.
     */
    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key, null);
    }

    /**
     * Activities as [{"title": "<a href=\"/ask-answer/question/x/12\">..</a>", "description":
     * "asked ~~"}, ...], or an object holding them under "feed".
     */
    private Feed parseActivities(Object data) throws JSONException {
        // A bare array is used as it is; an object without "feed" throws JSONException.
        JSONArray array = data instanceof JSONArray ? (JSONArray) data : ((JSONObject) data).getJSONArray("feed");
        List<ActivityFeed> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // optString gives "" for a missing title or description, so no entry holds null.
            list.add(new ActivityFeed(item.optString("title"), item.optString("description")));
        }
        return new Feed(list);
    }

    /**
     * {"rewards": {"gold": 1, "silver": 0, "bronze": 2, "badges": [{"name": "Dedicated", "level":
     * "gold"}, ...]}}; badges missing from the list are not earned.
     */
    private RewardsAndBadges parseRewards(JSONObject data) {
        // Accepts the counts either wrapped in "rewards" or at the top of the data.
        JSONObject rewards = data.optJSONObject("rewards");
        if (rewards == null) {
            rewards = data;
        }
        // One slot per name in BADGE_NAMES, at the same index. Every slot starts as not earned, so
        // badges absent from the reply stay that way.
        int[] levels = new int[RewardsAndBadges.BADGE_NAMES.length];
        Arrays.fill(levels, RewardsAndBadges.DetailedBadges.NOT_EARNED);
        JSONArray badges = rewards.optJSONArray("badges");
        // A missing "badges" array ends the loop at once, and entries that are not objects are
        // skipped.
        for (int i = 0; badges != null && i < badges.length(); i++) {
            JSONObject badge = badges.optJSONObject(i);
            if (badge == null) {
                continue;
            }
            for (int j = 0; j < levels.length; j++) {
                // Names match without regard to case. If the same badge appears twice, the later
                // entry's level wins.
                if (RewardsAndBadges.BADGE_NAMES[j].equalsIgnoreCase(badge.optString("name"))) {
                    levels[j] = level(badge.optString("level"));
                }
            }
        }
        // Missing medal counts read as 0.
        return new RewardsAndBadges(new RewardsAndBadges.DetailedBadges(rewards.optInt("gold"),
                rewards.optInt("silver"), rewards.optInt("bronze"), levels));
    }

    /**
     * Accepts the medal word in any case. An empty string from a missing level, or any other word,
     * gives NOT_EARNED.
     */
    private static int level(String level) {
        switch (level.toLowerCase(Locale.US)) {
            case "gold": return 0;
            case "silver": return 1;
            case "bronze": return 2;
            default: return RewardsAndBadges.DetailedBadges.NOT_EARNED;
        }
    }

    /**
     * Countries, states or cities as [{"id": 1, "name": "India"}, ...], keyed by id.
     */
    private TreeMap<String, String> parsePlaces(JSONArray array) throws JSONException {
        // TreeMap orders keys as strings, so id "10" sorts before "2", and a repeated id keeps the
        // last name. Numeric ids are read with getString, which turns 1 into "1".
        TreeMap<String, String> places = new TreeMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            places.put(item.getString("id"), item.getString("name"));
        }
        return places;
    }

    /**
     * Colours as [{"name": "Green", "rgb": "#00AE78"}, ...], keyed by position from 0.
     */
    private HashMap<Integer, Theme> parseThemes(JSONArray array) throws JSONException {
        HashMap<Integer, Theme> themes = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Keys are array positions, so the map follows the server's order, with the first
            // colour at key 0.
            themes.put(i, new Theme(item.getString("name"), item.getString("rgb")));
        }
        return themes;
    }

    /**
     * Schools as [{"id", "name", "address", "image", "cityId", "stateId", "usersCount"}, ...].
     */
    private Schools parseSchools(JSONArray array) throws JSONException {
        List<UserSchool> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element must be an object with an integer id, or the whole list fails.
            list.add(parseSchool(array.getJSONObject(i)));
        }
        return new Schools(list);
    }

    private UserSchool parseSchool(JSONObject item) throws JSONException {
        // Only id is required; other missing fields become "" or 0.
        return new UserSchool(item.getInt("id"), item.optString("name"), item.optString("address"),
                item.optString("image"), item.optString("cityId"), item.optString("stateId"), item.optInt("usersCount"));
    }

    /**
     * Users found by e-mail, keyed by user id: {"12": {"profile": {"uid", "name",
     * "curriculum_name", "grade_name", "picture", "school_name"}, "mutual_friend_count": "1",
     * "is_friend": 0}, ...}.
     */
    private ArrayList<User> parseUsersFound(JSONObject data) throws JSONException {
        ArrayList<User> users = new ArrayList<>();
        // Each key of the data leads to one user's entry. The key itself is not stored; the uid
        // inside the profile is used instead.
        Iterator<String> ids = data.keys();
        while (ids.hasNext()) {
            JSONObject entry = data.getJSONObject(ids.next());
            JSONObject profile = entry.getJSONObject("profile");
            // mutual_friend_count stays a string, "0" when missing, and only an is_friend value of
            // 1 marks a friend.
            users.add(new User(profile.getInt("uid"), profile.optString("name"), profile.optString("curriculum_name"),
                    profile.optString("grade_name"), profile.optString("picture"), entry.optString("mutual_friend_count", "0"),
                    profile.optString("school_name"), entry.optInt("is_friend") == 1));
        }
        return users;
    }

    /**
     * Live-class courses as [{"course_id": 21, "subject_id": 3}, ...]; they replace the stored
     * ones.
     */
    private List<OnlineTutionData> parseOnlineTution(JSONArray array) throws JSONException {
        List<OnlineTutionData> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(new OnlineTutionData(item.getInt("course_id"), item.getInt("subject_id")));
        }
        // Stored classes are cleared only after every element has parsed, so a malformed reply
        // throws before it touches them.
        UserManager userManager = new UserManager();
        userManager.clearTutionClass();
        userManager.persistOnlineTutionClass(list);
        return list;
    }

    /**
     * Stores the new picture URL only when the reply object carries user_image and someone is
     * signed in. Otherwise the stored profile is left as it was.
     */
    private void saveProfilePicture(Object data) {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        if (data instanceof JSONObject && profile != null && ((JSONObject) data).has("user_image")) {
            profile.setUserImageUrlOriginal(((JSONObject) data).optString("user_image"));
            new AuthManager().updateUserProfile(profile);
        }
    }
}

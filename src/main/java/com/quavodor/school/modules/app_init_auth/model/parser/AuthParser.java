/*
 * Turns user API reply text into AppData results. parseApiResponse chooses the parse by tag, and
 * it also stores profiles, boards and grades through AuthManager. Sign-in and profile replies both
 * go through fillProfile, which merges each section present onto an existing profile so absent
 * keys keep stored values. Grade parsing links grades only to known boards, taken from the
 * constructor's list or from the stored boards. So boards must be passed in, or saved by a board
 * reply, before a grade reply is parsed. Failed replies go to Utils.handleFailure instead of being
 * parsed.
 */
package com.quavodor.school.modules.app_init_auth.model.parser;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.app_init_auth.model.data.BoardData;
import com.quavodor.school.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.school.modules.app_init_auth.model.data.GradeData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.user.model.parser.UserParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the user API replies of sign-in, sign-up and profile updates, the board and grade
 * lists, and the geocoding reply that locates a pin code. Every reply has {"status": 1, "data": ...} on success, or {"status": 0, "error":
 * {"code": .., "message": ..}}. Profiles, boards and grades are stored locally while parsing.
 */
public class AuthParser implements ApiParser {

    /**
     * Boards whose grades a YOUR_GRADE reply lists; when empty, the stored boards.
     */
    private ArrayList<BoardData> boardList;

    /**
     * With this constructor, boardList stays null, so grade replies are matched against the stored
     * boards.
     */
    public AuthParser() {
    }

    /**
     * The list is kept by reference and read later by parseGrades.
     */
    public AuthParser(ArrayList<BoardData> boardList) {
        this.boardList = boardList;
    }

    /**
     * Any JSONException from malformed text or a missing required key goes back to the caller. No
     * partial result is returned.
     */
    @Override
    public AppData parseApiResponse(String jsonString, String tag) throws JSONException {
        JSONObject response = new JSONObject(jsonString);
        AppData appData = new AppData();
        // The geocoding reply carries a text status "OK" rather than a numeric status. optInt
        // would read it as 0 and treat it as a failure, so it is handled first.
        if ("nearby_school_list_by_pin_code".equals(tag)) {
            appData.setData(parseGeocode(response));
            return appData;
        }
        // optInt gives 0 for a missing or non-numeric status. Such replies are therefore handled
        // as failures.
        if (response.optInt("status") != 1) {
            Utils.handleFailure(response, appData);
            return appData;
        }
        switch (tag) {
            case "LOGIN":
            case "REGISTER":
                // Returns the profile itself as the AppData, since NewProfileData extends AppData.
                // getJSONObject throws when "data" is missing.
                return parseLogin(response.getJSONObject("data"));
            case "NEW_USER_PROFILE_TAG":
                return parseProfileDetails(response.getJSONObject("data"));
            case "YOUR_BOARD":
                appData.setData(parseBoards(response.getJSONArray("data")));
                return appData;
            case "YOUR_GRADE":
                appData.setData(parseGrades(response.getJSONArray("data")));
                return appData;
            case "UPLOAD_USER_PROFILE_PIC":
                // A missing "data" object is not an error here, and the result still reports true.
                parseProfilePicture(response.optJSONObject("data"));
                appData.setData(true);
                return appData;
            case "forgot_password_tag":
                // The message is read from the top level of the reply. It is "" when absent.
                appData.setData(response.optString("message", ""));
                return appData;
            default:
                // Profile updates, parent details, e-mail and logout reply with a status only.
                appData.setData(true);
                return appData;
        }
    }

    /**
     * A geocoding reply {"status": "OK", "results": [{"geometry": {"location": {"lat": ..,
     * "lng": ..}}}]} as {lat, lng}; null when the place was not found.
     */
    private double[] parseGeocode(JSONObject response) {
        // Example: results[0].geometry.location {"lat": 12.9, "lng": 77.6} gives {12.9, 77.6}. A
        // missing "lat" or "lng" comes back as NaN from optDouble.
        JSONArray results = response.optJSONArray("results");
        if (!"OK".equals(response.optString("status")) || results == null || results.length() == 0) {
            return null;
        }
        JSONObject geometry = results.optJSONObject(0).optJSONObject("geometry");
        JSONObject location = geometry != null ? geometry.optJSONObject("location") : null;
        return location != null ? new double[]{location.optDouble("lat"), location.optDouble("lng")} : null;
    }

    /**
     * Stores the signed-in user as the only logged-in profile and makes it the app's profile. Its
     * details are fetched again after sign-in, so it is marked as not fetched.
     */
    private AppData parseLogin(JSONObject data) throws JSONException {
        AuthManager authManager = new AuthManager();
        JSONObject profileJson = data.getJSONObject("profile");
        int userId = profileJson.getInt("user_id");
        // Looks up the stored row first, so fields missing from this reply keep their saved values
        // through fillProfile's fallbacks.
        NewProfileData stored = authManager.getUserProfile(userId);
        NewProfileData profile = stored != null ? stored : new NewProfileData();
        fillProfile(data, profile);
        profile.setUserLoggedIn(true);
        profile.setProfileDetailFetched(false);
        // Updates an existing row, or saves a new one. The choice follows the lookup made before
        // fillProfile.
        if (stored != null) {
            authManager.updateUserProfile(profile);
        } else {
            authManager.saveUserProfile(profile);
        }
        // Runs after the save, so the row for userId exists when the logged-in flag is written.
        authManager.updateLoggedInUserInUserProfileTable(userId);
        return profile;
    }

    /**
     * Merges the full profile into the logged-in user's stored profile and marks it fetched.
     */
    private AppData parseProfileDetails(JSONObject data) throws JSONException {
        AuthManager authManager = new AuthManager();
        // Merges into the profile the application holds in memory. If there is none, a new profile
        // is started, flagged as logged in.
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        if (profile == null) {
            profile = new NewProfileData();
            profile.setUserLoggedIn(true);
        }
        fillProfile(data, profile);
        profile.setProfileDetailFetched(true);
        // Looks the row up by the userId fillProfile just set. If the reply has no profile
        // section, the id stays what the in-memory profile had, or 0 for a new one.
        if (authManager.getUserProfile(profile.getUserId()) != null) {
            authManager.updateUserProfile(profile);
        } else {
            authManager.saveUserProfile(profile);
        }
        return profile;
    }

    private void parseProfilePicture(JSONObject data) {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        // Only a reply that carries "user_image" changes and saves the profile. Otherwise nothing
        // is written, though the result is still true.
        if (data != null && profile != null && data.has("user_image")) {
            profile.setUserImageUrlOriginal(data.optString("user_image"));
            new AuthManager().updateUserProfile(profile);
        }
    }

    /**
     * Copies each section present in data ("profile", "school", "rewards", "friend_count",
     * "parent", "subscription") into the profile; fields a section lacks keep their values.
     */
    private void fillProfile(JSONObject data, NewProfileData p) throws JSONException {
        // Every optInt and str call takes the current value as its fallback, so a missing key
        // leaves that field as it was. Only "user_id" is required: getInt throws when it is
        // absent, and the whole parse fails.
        JSONObject o = data.optJSONObject("profile");
        if (o != null) {
            p.setUserId(o.getInt("user_id"));
            p.setUsername(str(o, "username", p.getUsername()));
            p.setFirstName(str(o, "first_name", p.getFirstName()));
            p.setLastName(str(o, "last_name", p.getLastName()));
            p.setEmail(str(o, "email", p.getEmail()));
            p.setAlternateEmail(str(o, "alternate_email", p.getAlternateEmail()));
            p.setMobileNumber(str(o, "mobile", p.getMobileNumber()));
            p.setIsdCode(str(o, "isd_code", p.getIsdCode()));
            p.setIsMobileVerified(o.optInt("is_mobile_verified", p.getIsMobileVerified()));
            p.setIsEmailVerified(o.optInt("is_email_verified", p.getIsEmailVerified()));
            p.setGender(str(o, "gender", p.getGender()));
            // Passes the stored date as the fallback, so parseDob decides what a missing or
            // unreadable "dob" yields.
            p.setDateOfBirth(UserParser.parseDob(o.optString("dob", null), p.getDateOfBirth()));
            p.setUserType(o.optInt("user_type", p.getUserType()));
            p.setUserTypeVerification(o.optInt("user_type_verification", p.getUserTypeVerification()));
            p.setBoardId(o.optInt("curriculum_id", p.getBoardId()));
            p.setBoardName(str(o, "curriculum_name", p.getBoardName()));
            p.setGradeId(o.optInt("grade_id", p.getGradeId()));
            p.setGradeName(str(o, "grade_name", p.getGradeName()));
            p.setMnCountryId(o.optInt("country_id", p.getMnCountryId()));
            p.setCountryName(str(o, "country_name", p.getCountryName()));
            p.setMnStateId(o.optInt("state_id", p.getMnStateId()));
            p.setStateName(str(o, "state_name", p.getStateName()));
            p.setMnCityId(o.optInt("city_id", p.getMnCityId()));
            p.setCityName(str(o, "city_name", p.getCityName()));
            p.setAddress(str(o, "address", p.getAddress()));
            p.setPinCode(str(o, "pincode", p.getPinCode()));
            p.setSection(str(o, "section", p.getSection()));
            p.setUserImageUrlOriginal(str(o, "user_image", p.getUserImageUrlOriginal()));
            p.setCreated(str(o, "created", p.getCreated()));
            p.setPushNotificationChoice(o.optInt("push_notification", p.getPushNotificationChoice()));
            p.setNuuOfferStatus(o.optInt("nuu_offer_status", p.getNuuOfferStatus()));
            p.setNumberOfTimeLiveClassOnBoarded(o.optInt("live_class_onboarded", p.getNumberOfTimeLiveClassOnBoarded()));
        }
        // The school section reuses keys such as "city_id" and "state_id", but writes them to the
        // school fields.
        o = data.optJSONObject("school");
        if (o != null) {
            p.setSchoolId(o.optInt("school_id", p.getSchoolId()));
            p.setSchoolName(str(o, "name", p.getSchoolName()));
            p.setSchoolAddress(str(o, "address", p.getSchoolAddress()));
            p.setSchoolCityId(o.optInt("city_id", p.getSchoolCityId()));
            p.setSchoolCityName(str(o, "city_name", p.getSchoolCityName()));
            p.setSchoolStateId(o.optInt("state_id", p.getSchoolStateId()));
            p.setSchoolStateName(str(o, "state_name", p.getSchoolStateName()));
            p.setSchoolCountryId(o.optInt("country_id", p.getSchoolCountryId()));
            p.setSchoolCountryName(str(o, "country_name", p.getSchoolCountryName()));
        }
        o = data.optJSONObject("rewards");
        if (o != null) {
            p.setPoints(o.optInt("points", p.getPoints()));
            p.setRank(o.optInt("rank", p.getRank()));
            p.setBadgeCount(o.optInt("badge_count", p.getBadgeCount()));
            p.setGoldCount(o.optInt("gold", p.getGoldCount()));
            p.setSilverCount(o.optInt("silver", p.getSilverCount()));
            p.setBronzeCount(o.optInt("bronze", p.getBronzeCount()));
        }
        // friend_count sits directly in data, beside the sections, and is not wrapped in an
        // object.
        p.setFriendCount(data.optInt("friend_count", p.getFriendCount()));
        o = data.optJSONObject("parent");
        if (o != null) {
            p.setFatherName(str(o, "father_name", p.getFatherName()));
            p.setFatherMobileNumber(str(o, "father_mobile", p.getFatherMobileNumber()));
            p.setFatherEmail(str(o, "father_email", p.getFatherEmail()));
            p.setMotherName(str(o, "mother_name", p.getMotherName()));
            p.setMotherMobileNumber(str(o, "mother_mobile", p.getMotherMobileNumber()));
            p.setMotherEmail(str(o, "mother_email", p.getMotherEmail()));
            p.setGuardianName(str(o, "guardian_name", p.getGuardianName()));
            p.setGuardianMobileNumber(str(o, "guardian_mobile", p.getGuardianMobileNumber()));
            p.setGuardianEmail(str(o, "guardian_email", p.getGuardianEmail()));
        }
        o = data.optJSONObject("subscription");
        if (o != null) {
            // This "status" is the subscription's own. It is separate from the reply's top-level
            // status.
            p.setSubscriptionStatus(o.optInt("status", p.getSubscriptionStatus()));
        }
    }

    /**
     * The value of key, or fallback when the key is missing or JSON null.
     */
    private static String str(JSONObject o, String key, String fallback) {
        // A JSON null keeps the fallback instead of being read as text. Any other value is
        // returned as text, so a number 560001 becomes "560001".
        if (!o.has(key) || o.isNull(key)) {
            return fallback;
        }
        return o.optString(key);
    }

    /**
     * Boards as [{"id": 1, "name": "CBSE"}, ...]; they replace the stored boards.
     */
    private ArrayList<BoardData> parseBoards(JSONArray array) throws JSONException {
        // getInt("id") throws on an item without an id. Because saving comes after the loop, one
        // bad item means no boards are saved.
        ArrayList<BoardData> boards = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            BoardData board = new BoardData();
            board.setBoardId(item.getInt("id"));
            board.setBoardName(item.optString("name"));
            boards.add(board);
        }
        new AuthManager().saveBoardList(boards);
        return boards;
    }

    /**
     * Grades as [{"id": 9, "name": "Class 9", "curriculumId": 1}, ...], one item per board that
     * offers the grade. The grades and board-grade pairs are added to the stored ones; the
     * returned list holds each grade once, in reply order.
     */
    private ArrayList<GradeData> parseGrades(JSONArray array) throws JSONException {
        AuthManager authManager = new AuthManager();
        // A non-empty constructor list wins. Otherwise the boards come from AuthManager, so they
        // must have been saved earlier.
        List<BoardData> boards = boardList != null && !boardList.isEmpty() ? boardList : authManager.getBoardList();
        Map<Integer, GradeData> grades = new LinkedHashMap<>();
        ArrayList<BoardGradeMappingData> mappings = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            GradeData grade = new GradeData();
            grade.setGradeId(item.getInt("id"));
            grade.setGradeName(item.optString("name"));
            // The first item for a grade id is kept. Later items with the same id add board pairs
            // but do not change the name.
            if (!grades.containsKey(grade.getGradeId())) {
                grades.put(grade.getGradeId(), grade);
            }
            // Without "curriculumId", a single known board is assumed. With several boards the
            // default is 0, which matches only a board whose id is 0. Example: boards [1, 2] and
            // item {"id": 9} gives no pair, while {"id": 9, "curriculumId": 2} gives the pair (2,
            // 9).
            int curriculumId = item.optInt("curriculumId", boards.size() == 1 ? boards.get(0).getBoardId() : 0);
            // A pair is added only when curriculumId is one of the known boards. Items naming any
            // other board give a grade with no pair.
            for (BoardData board : boards) {
                if (board.getBoardId() == curriculumId) {
                    mappings.add(new BoardGradeMappingData(curriculumId, grade.getGradeId()));
                }
            }
        }
        // The LinkedHashMap keeps first-seen reply order, so result lists each grade once, in that
        // order.
        ArrayList<GradeData> result = new ArrayList<>(grades.values());

        ArrayList<GradeData> allGrades = new ArrayList<>(result);
        // Stored grades missing from this reply are appended so the save keeps them. Example:
        // stored {8, 9, 10} and reply {9, 11} saves {9, 11, 8, 10} but returns only {9, 11}.
        for (GradeData stored : authManager.getGradeList()) {
            if (!grades.containsKey(stored.getGradeId())) {
                allGrades.add(stored);
            }
        }
        authManager.saveGradeList(allGrades);

        // Pairs of the boards in this reply are replaced; those of other boards stay.
        authManager.saveBoardGradeMapping(mergeOtherBoards(authManager, boards, mappings));
        return result;
    }

    /**
     * Java evaluates this as the argument before saveBoardGradeMapping runs, so the stored pairs
     * it reads are still the old ones. It adds pairs only for stored boards whose ids are absent
     * from boards.
     */
    private ArrayList<BoardGradeMappingData> mergeOtherBoards(AuthManager authManager, List<BoardData> boards,
                                                              ArrayList<BoardGradeMappingData> mappings) {
        List<Integer> replyBoardIds = new ArrayList<>();
        for (BoardData board : boards) {
            replyBoardIds.add(board.getBoardId());
        }
        for (BoardData board : authManager.getBoardList()) {
            if (replyBoardIds.contains(board.getBoardId())) {
                continue;
            }
            // Rebuilds each such board's pairs from its currently stored grades. A null list is
            // treated as empty.
            for (GradeData grade : nonNull(authManager.getAllGradesOfABoard(board.getBoardId()))) {
                mappings.add(new BoardGradeMappingData(board.getBoardId(), grade.getGradeId()));
            }
        }
        return mappings;
    }

    /**
     * Turns null into an empty list, so the loop that calls it runs zero times.
     */
    private static List<GradeData> nonNull(List<GradeData> list) {
        return list != null ? list : new ArrayList<GradeData>();
    }
}

/*
 * Routes a raw API response string, by its request tag, to one of several private parsers. Each
 * parser returns an AppData, or a subclass of it, that carries either error fields or a data
 * payload. Both chapter-unlock parsers also write the remaining unlock count to SharedPrefUtils as
 * a side effect. Live-class parsing fills in the OnlineTutionData given to the second constructor
 * and returns that same object, so that constructor must be used for the live-class tag.
 */
package com.quavodor.school.modules.content.model.parser;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.onlinetution.model.data.SessionData;
import com.quavodor.school.modules.onlinetution.model.parser.TutionParser;
import com.quavodor.school.modules.user.model.data.OnlineTutionData;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentParser implements ApiParser {

    private final static String TAG = "ContentParser";

    /**
     * Set only by the one-argument constructor. parseLiveClassResponse updates its session data
     * and returns it as the payload; it stays null with the no-argument constructor.
     */
    private OnlineTutionData onlineTutionData;

    public ContentParser() {
    }

    public ContentParser(OnlineTutionData onlineTutionData) {
        this.onlineTutionData = onlineTutionData;
    }

    @Override
    public AppData parseApiResponse(String responseString, String requestTag) throws JSONException {
        AppData appData = null;
        // A switch on a String throws NullPointerException for a null tag. Any tag not listed
        // leaves appData null, so the caller gets null rather than an empty AppData.
        switch (requestTag) {
            case "UNLOCK_CHAPTER_TAG":
                appData = parseChapterUnclockResponse(responseString);
                break;
            case "UNLOCK_CHAPTER_COUNT_TAG":
                appData = parseChapterUnclockCountResponse(responseString);
                break;
            case "req_tag_get_live_class_teacher_profile":
                appData = parseTeacherProfileResponse(responseString);
                break;
            case "req_tag_get_live_class":
                appData = parseLiveClassResponse(responseString);
                break;
            case "request_tag_bookmark_content":
                // The bookmark-save response is not parsed; the raw response string itself becomes
                // the data.
                appData = new AppData();
                appData.setData(responseString);
                break;
            case "req_tag_get_bookmark_content":
                appData = parseGetBookmarkContent(responseString);
                break;
            default:
                break;
        }
        return appData;
    }

    /**
     * Errors from malformed JSON are caught here and reported as error code 2 with a generic
     * message. An "error" key gives error code 0 with its text. Otherwise
     * data is a list of ids, which is empty unless status is 1.
     */
    private AppData parseGetBookmarkContent(String responseString) {
        AppData appData = new AppData();
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.has("error")) {
                appData.setErrorCode(0);
                appData.setErrorMessage(responseObj.optString("error",""));
            } else {
                List<Integer> array = new ArrayList<>();
                if (responseObj.has("data") && responseObj.has("status") && responseObj.optInt("status") == 1) {

                    JSONArray dataArray = responseObj.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject data = dataArray.getJSONObject(i);
                        // Only entries with ctype 3 and isActive 1 add their id. For example,
                        // [{ctype:3,isActive:1,id:7},{ctype:2,isActive:1,id:8}] gives [7]. An
                        // entry that passes but has no "id" throws, and the catch below turns that
                        // into error code 2.
                        if (data.has("ctype") && data.getInt("ctype") == 3 && data.has("isActive") && data.getInt("isActive") == 1)
                            array.add(data.getInt("id"));
                    }

                }
                appData.setData(array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            appData.setErrorCode(2);
            appData.setErrorMessage("Sorry! Something went wrong. Please try again later.");
        }
        return appData;
    }

    /**
     * Unlike the bookmark parser, this one lets JSONException reach the caller. The result is
     * always a ChapterData: error code 0 with the error text, or, when status is 1, data holding
     * the granted chapters. When status is not 1, data is never set.
     */
    private AppData parseChapterUnclockResponse(String responseString) throws JSONException {
        AppData appData;
        ChapterData chapterData = new ChapterData();
        JSONObject responseObj = new JSONObject(responseString);
        if (responseObj.has("error")) {
            appData = chapterData;
            appData.setErrorCode(0);
            appData.setErrorMessage(responseObj.optString("error",""));
        }else {
            List<ChapterData> chapterList = new ArrayList<>();

            if (responseObj.has("data") && responseObj.has("status") && responseObj.optInt("status") == 1) {
                JSONObject dataObj = responseObj.getJSONObject("data");
                // optInt gives 0 when the key is absent, so a missing verification value counts as
                // unverified and yields an empty list.
                int verification = dataObj.optInt("verification");

                //	verification = 2 means user is verified now check that user has access or not
                if (verification == 2) {
                    JSONArray accessJsonArray = dataObj.getJSONArray("access");

                    for (int i = 0; i < accessJsonArray.length(); i++) {
                        JSONObject access = accessJsonArray.getJSONObject(i);

                        //      check that errorCode exists or not if not exists then got data successfully
                        if (!access.has("errorCode")) {
                            // optBoolean defaults to false, so an entry without is_granted adds no
                            // chapter, but its remaining count is still stored below.
                            boolean is_granted = access.optBoolean("is_granted");
                            int remaining = access.optInt("remaining");
                            if (is_granted) {
                                int course_id = access.optInt("course_id");
                                int subjectId = access.optInt("subjectId");
                                int textbook_id = access.optInt("textbook_id");
                                int chapter_id = access.optInt("chapter_id");

                                ChapterData chapterData1 = new ChapterData();
                                chapterData1.setChapterId(chapter_id);
                                chapterData1.setChapterTextbookId(textbook_id);
                                chapterData1.setHasAccess(1);
                                chapterList.add(chapterData1);
                            }
                            // This runs once for each access entry that has no errorCode, so the
                            // last such entry's remaining value (0 if absent) is what ends up
                            // stored.
                            SharedPrefUtils.setChapterUnlockCount(remaining);

                        }
                    }
                    chapterData.setData(chapterList);
                } else {
                    chapterData.setData(chapterList);
                }
            }
            appData = chapterData;
        }

        return appData;
    }
    /**
     * "error" may be an object, in which case its code and message are copied and each must exist
     * or getInt/getString throws, or any other value, which gives generic code 2. On success the
     * only effect is storing "remaining" (0 if absent); the returned AppData carries no data.
     */
    private AppData parseChapterUnclockCountResponse(String responseString) throws JSONException {
        AppData appData = new AppData();
        JSONObject dataObj;
        JSONObject chapterUnclockCountObj;
        JSONObject responseObj = new JSONObject(responseString);
        if (responseObj.has("error")) {
            JSONObject errorObject = responseObj.optJSONObject("error");
            if (errorObject != null) {
                appData.setErrorCode(errorObject.getInt("code"));
                appData.setErrorMessage(errorObject.getString("message"));
            } else {
                appData.setErrorCode(2);
                appData.setErrorMessage("Sorry! Something went wrong. Please try again later.");
            }
        } else if (responseObj.has("data") && responseObj.has("status") && responseObj.optInt("status") == 1) {
            dataObj = responseObj.getJSONObject("data");

            chapterUnclockCountObj = dataObj;
            int count = chapterUnclockCountObj.optInt("remaining");
            SharedPrefUtils.setChapterUnlockCount(count);
        }
        return appData;
    }

    /**
     * Delegates to TutionParser and keeps only the first session, or clears the session to null
     * when the list is null or empty. With no OnlineTutionData the result's data is null. The cast
     * assumes the delegate's data is a List of SessionData.
     */
    private AppData parseLiveClassResponse(String responseString) throws JSONException {
        AppData appData = new AppData();
        if(onlineTutionData != null) {
            TutionParser tutionParser = new TutionParser();
            AppData liveClassData = tutionParser.parseSessionDataByCourseId(responseString);
            List<SessionData> sessionDataList = (List<SessionData>) liveClassData.getData();
            if(sessionDataList != null && sessionDataList.size() > 0) {
                SessionData sessionData = sessionDataList.get(0);
                onlineTutionData.setSessionData(sessionData);
            } else {
                onlineTutionData.setSessionData(null);
            }
        }
        appData.setData(onlineTutionData);
        return appData;
    }

    private AppData parseTeacherProfileResponse(String responseString) throws JSONException {
        AppData appData = new AppData();
        JSONObject trackObj = new JSONObject(responseString);

        if (trackObj.has("error")) {
            appData.setErrorCode(0);
            appData.setErrorMessage(trackObj.optString("error",""));
        } else {
            // Here status is compared as the text "success", ignoring case, not as the number 1.
            // Only the first array element is read; an empty array returns an AppData with neither
            // data nor error. optString gives an empty string for absent profile fields.
            if (trackObj.has("data") && trackObj.has("status") && trackObj.optString("status").equalsIgnoreCase("success")) {
                JSONArray arr = trackObj.optJSONArray("data");
                if( arr != null && arr.length() > 0)  {
                    JSONObject obj = arr.getJSONObject(0);

                    OnlineTutionData chapterLiveClassDetail = new OnlineTutionData();
                    chapterLiveClassDetail.setTeacherName(obj.optString("prof_name"));
                    chapterLiveClassDetail.setTeacherQualification(obj.optString("prof_qualification"));
                    chapterLiveClassDetail.setTeacherProfileImage(obj.optString("prof_image"));
                    appData.setData(chapterLiveClassDetail);
                }
            }
        }
        return appData;
    }
}

/*
 * Turns a chapters reply into the ChapterData of the one chapter named at construction.
 * parseApiResponse scans the reply's data list in order, and the first entry whose id matches is
 * mapped field by field in parseChapter. If nothing matches, an AppData that Utils.handleFailure
 * fills from the same reply object is returned, so callers get back one of two result kinds.
 */
package com.quavodor.school.application.webengage;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.ChapterData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the chapter that a chapter deep link names from the chapters reply
 * ({"data":[{"id":..,"name":..,...}]}).
 */
public class DeeplinkParser implements ApiParser {

    private final String chapterId;

    public DeeplinkParser(String chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * A reply without a data list, or whose list lacks the chapter, is reported as a failure.
     */
    @Override
    public AppData parseApiResponse(String response, String requestTag) throws JSONException {
        JSONObject responseObj = new JSONObject(response);
        JSONArray dataArr = responseObj.optJSONArray("data");
        if (dataArr == null) {
            AppData appData = new AppData();
            Utils.handleFailure(responseObj, appData);
            return appData;
        }
        for (int i = 0; i < dataArr.length(); i++) {
            JSONObject chapterObj = dataArr.getJSONObject(i);
            // Ids are compared as text, so a numeric id 57 in the reply matches a chapterId of
            // "57"; if ids repeat, the first entry wins.
            if (chapterObj.optString("id").equals(chapterId)) {
                return parseChapter(chapterObj);
            }
        }
        AppData appData = new AppData();
        Utils.handleFailure(responseObj, appData);
        return appData;
    }

    /**
     * The chapter counts as having tests when it has any MCQ or written test.
     */
    private ChapterData parseChapter(JSONObject chapterObj) {
        ChapterData chapterData = new ChapterData();
        chapterData.setChapterId(chapterObj.optInt("id"));
        chapterData.setChapterName(chapterObj.optString("name"));
        chapterData.setHasAccess(chapterObj.optInt("hasAccess"));
        chapterData.setHasLp(chapterObj.optInt("hasLp"));
        chapterData.setNoOfMCQTest(chapterObj.optInt("noOfMCQTest"));
        chapterData.setNoOfWrittenTest(chapterObj.optInt("noOfWrittenTest"));
        // Derived from the two counts rather than read from the reply: 2 MCQ and 0 written tests
        // give 2 > 0, so 1; 0 and 0 give 0.
        chapterData.setHasChapterTest(chapterObj.optInt("noOfMCQTest") + chapterObj.optInt("noOfWrittenTest") > 0 ? 1 : 0);
        chapterData.setHasRevisionNotes(chapterObj.optInt("hasRevisionNotes"));
        chapterData.setHasPuzzle(chapterObj.optInt("hasPuzzle"));
        String imageUrl = chapterObj.optString("fullImgUrl");
        // An image URL that reads "null", in any letter case, is stored as an empty string.
        chapterData.setImageUrl("null".equalsIgnoreCase(imageUrl) ? "" : imageUrl);
        JSONObject textbookDetails = chapterObj.optJSONObject("textbookDetails");
        // Online tuition is read from a nested textbookDetails object and is 0 when that object is
        // absent.
        chapterData.setHasOnlineTuition(textbookDetails != null ? textbookDetails.optInt("hasOnlineTuition") : 0);
        return chapterData;
    }
}

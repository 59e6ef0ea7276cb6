/*
 * Turns the text of a reply into AppData for the request tag. Blank text and unknown tags give
 * null. A status other than 1 is passed whole to ChallengeUtility.getErrorData. Otherwise the
 * "data" object goes to the list parser for the tag, or its "message" string is taken for the
 * three score tags. Only the status is read through ParseUtil; every other read uses org.json's
 * get methods, so a missing key or a wrong type throws JSONException to the caller instead of
 * giving a default.
 */
package com.quavodor.school.modules.challenge.model.parser;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.data.QuestionModel;
import com.quavodor.school.modules.challenge.model.data.SLOModel;
import com.quavodor.school.modules.challenge.model.data.SetsModel;
import com.quavodor.school.modules.challenge.model.data.TestStatsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the replies of TopicManager's requests, chosen by tag. Replies come as
 * {"status": 1, "data": {...}} or {"status": 0, "error": {"message": .., "code": ..}}.
 */
public class TopicParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        // Whitespace-only text counts as empty too; new JSONObject would throw on it.
        if (response == null || response.trim().equals("")) {
            return null;
        }
        JSONObject responseObj = new JSONObject(response);
        // A reply without a status reads as 0 here, so it takes the error path.
        if (ParseUtil.getIntFromJsonObjectAtKey(responseObj, "status") != 1) {
            return ChallengeUtility.getErrorData(responseObj);
        }
        // getJSONObject throws if "data" is missing, even for the tags that only need its message.
        JSONObject dataObj = responseObj.getJSONObject("data");
        AppData appData = new AppData();
        // A null tag makes the String switch throw NullPointerException, so callers must always
        // pass a tag.
        switch (tag) {
            case "get_challenge_topics_tag":
                appData.setData(parseTopics(dataObj));
                break;
            case "get_topics_test_stats_tag":
                appData.setData(parseTestStats(dataObj));
                break;
            case "get_test_questions_tag":
                appData.setData(parseQuestions(dataObj));
                break;
            // These three tags share one path: their reply's data holds only a message string.
            case "submit_challenge_score_tag":
            case "forfeit_challenge_score_tag":
            case "share_challenge_played_score_tag":
                appData.setData(dataObj.getString("message"));
                break;
            default:
                // An unknown tag returns null, the same as a blank reply, not an empty AppData.
                return null;
        }
        return appData;
    }

    // {"topics": [{"slo_id", "slo_name", "sets": [{"testStcMapId", "name"}]}]}
    private ArrayList<SLOModel> parseTopics(JSONObject dataObj) throws JSONException {
        ArrayList<SLOModel> sloModels = new ArrayList<>();
        // An empty topics array gives an empty list; a topic without a sets array throws.
        JSONArray topicArray = dataObj.getJSONArray("topics");
        for (int i = 0; i < topicArray.length(); i++) {
            JSONObject topicObj = topicArray.getJSONObject(i);
            SLOModel sloModel = new SLOModel();
            sloModel.setSloId(topicObj.getString("slo_id"));
            sloModel.setSloName(topicObj.getString("slo_name"));
            ArrayList<SetsModel> sets = new ArrayList<>();
            JSONArray setArray = topicObj.getJSONArray("sets");
            for (int j = 0; j < setArray.length(); j++) {
                SetsModel set = new SetsModel();
                set.setTestStcMapId(setArray.getJSONObject(j).getString("testStcMapId"));
                set.setName(setArray.getJSONObject(j).getString("name"));
                sets.add(set);
            }
            sloModel.setSets(sets);
            sloModels.add(sloModel);
        }
        return sloModels;
    }

    // {"test_stats": [{"testStcMapId", "slo_id", "is_attempted"}]}
    private ArrayList<TestStatsModel> parseTestStats(JSONObject dataObj) throws JSONException {
        ArrayList<TestStatsModel> statsList = new ArrayList<>();
        JSONArray statsArray = dataObj.getJSONArray("test_stats");
        for (int i = 0; i < statsArray.length(); i++) {
            JSONObject statsObj = statsArray.getJSONObject(i);
            TestStatsModel model = new TestStatsModel();
            model.setTestStcMapId(statsObj.getString("testStcMapId"));
            model.setSloId(statsObj.getString("slo_id"));
            model.setIsAttempted(statsObj.getInt("is_attempted"));
            statsList.add(model);
        }
        return statsList;
    }

    // {"questions": [{"id", "testQuestionFlow", "question", "option1".."optionN", "answer"}]}; the
    // options run from option1 to the first one missing or empty.
    private ArrayList<QuestionModel> parseQuestions(JSONObject dataObj) throws JSONException {
        ArrayList<QuestionModel> questions = new ArrayList<>();
        JSONArray questionArray = dataObj.getJSONArray("questions");
        for (int i = 0; i < questionArray.length(); i++) {
            JSONObject questionObj = questionArray.getJSONObject(i);
            QuestionModel question = new QuestionModel();
            question.setQuestionId(questionObj.getString("id"));
            question.setTestQuestionFlow(questionObj.getString("testQuestionFlow"));
            question.setQuestion(questionObj.getString("question"));
            ArrayList<String> options = new ArrayList<>();
            // optString gives "" for a missing key, so the loop stops at the first missing or
            // empty option. Example: option1 "A", option2 "B" and no option3 gives [A, B]; option1
            // "A", option2 "" and option3 "C" gives only [A].
            for (int option = 1; !questionObj.optString("option" + option).equals(""); option++) {
                options.add(questionObj.getString("option" + option));
            }
            question.setOptions(options);
            question.setAnswer(questionObj.getInt("answer"));
            questions.add(question);
        }
        return questions;
    }
}

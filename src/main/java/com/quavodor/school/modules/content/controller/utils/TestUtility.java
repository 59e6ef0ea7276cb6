/*
 * Static helpers that connect parsed test JSON with the test screens. Per-question stats from a
 * JSON array are written onto the QuestionPartData objects nested as details, then sections, then
 * question objects, then groups, then parts. For reports, one entry is first picked from an
 * attempt_history array. Other helpers flatten the same nesting into one list of parts, convert it
 * into QuestionGroup and QuestionPart models, decide from a start date whether a test may begin,
 * join SLO ids, map action strings to TEST_ACTION and launch TestInstructionActivity. The class
 * keeps no state, so converted parts carry the user's answers only if the stats update ran first.
 */
package com.quavodor.school.modules.content.controller.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.data.QuestionGroupData;
import com.quavodor.school.data.QuestionPartData;
import com.quavodor.school.data.TestQuestionsDetailsData;
import com.quavodor.school.data.TestQuestionsObjectData;
import com.quavodor.school.data.TestSections;
import com.quavodor.school.modules.content.model.constants.ContentConstants;
import com.quavodor.school.modules.content.model.data.QuestionGroup;
import com.quavodor.school.modules.content.model.data.QuestionPart;
import com.quavodor.school.modules.content.model.data.SloDataModel;
import com.quavodor.school.modules.olympiad.Controller.TestInstructionActivity;
import com.quavodor.school.modules.olympiad.model.TestListingData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestUtility {

    /**
     * Copies per-question stats from testStats onto every part in the nested details list,
     * matching on testQuestionId. It returns without touching any part when either input is null
     * or empty. A part whose id has no stats entry is reset to defaults, so a second call with a
     * different array replaces earlier values instead of merging with them.
     */
    public static void updateQuestionDataWithTestStats(JSONArray testStats,
            List<TestQuestionsDetailsData> questionDetailsList) {
        if(testStats == null || testStats.length() == 0 ||
                questionDetailsList == null || questionDetailsList.size() == 0) {
            return;
        }
        
        // Each stat gets its own map, keyed by testQuestionId. A later entry with the same id
        // overwrites an earlier one. An entry without that key is stored under the empty string,
        // because optString returns "" for a missing key.
        Map<String, String> skippedMap = new HashMap<String, String>();
        Map<String, String> reviewMap = new HashMap<String, String>();
        Map<String, String> choosenOptionMap = new HashMap<String, String>();
        Map<String, String> timeTakenMap = new HashMap<String, String>();
        
        for(int i = 0; i < testStats.length(); i++) {
            // An element that is not a JSON object comes back as null and is skipped.
            JSONObject obj = testStats.optJSONObject(i);
            
            if(obj != null) {
                skippedMap.put(obj.optString("testQuestionId"), obj.optString("isSkipped"));
                choosenOptionMap.put(obj.optString("testQuestionId"), obj.optString("choosenOption"));
                timeTakenMap.put(obj.optString("testQuestionId"), obj.optString("timeTaken"));
                reviewMap.put(obj.optString("testQuestionId"), obj.optString("review"));
            }
        }
        
        for(int m = 0; m < questionDetailsList.size(); m++) {
            TestQuestionsDetailsData questionDetailsData = questionDetailsList.get(m);
            // Sections, question objects, group lists and part lists are read without null checks,
            // so every level must be non-null once the top-level list is non-empty.
            List<TestSections> sectionsList = questionDetailsData.getSections();
            
            for(int n = 0; n < sectionsList.size(); n++) {
                List<TestQuestionsObjectData> questionObjList = sectionsList.get(n).getQuestionobj();

                for(int i = 0; i < questionObjList.size(); i++) {
                    while(i < questionObjList.size()) {
                        List<QuestionGroupData> groupDataList = questionObjList.get(i).getGroupdata();
                        for(int j = 0; j < groupDataList.size(); j++) {
                            List<QuestionPartData> questionPartList = groupDataList.get(j).getPartdata();
                            for(int k = 0; k < questionPartList.size(); k++) {
                                QuestionPartData questionPartData = questionPartList.get(k);
                                
                                String testQuestionId = questionPartData.getTestQuestionId();
                                
                                // Defaults when there is no stat: review "0", skipped "", chosen
                                // option "" and time taken "0". The empty chosen option keeps
                                // isAnswerCorrect from reading null later.
                                if(reviewMap.containsKey(testQuestionId)) {
                                    questionPartData.setIsreview(reviewMap.get(testQuestionId));
                                } else {
                                    questionPartData.setIsreview("0");
                                }
                                
                                if(skippedMap.containsKey(testQuestionId)) {
                                    questionPartData.setSkipped(skippedMap.get(testQuestionId));
                                } else {
                                    questionPartData.setSkipped("");
                                }
                                
                                if(choosenOptionMap.containsKey(testQuestionId)) {
                                    questionPartData.setChoosen_option(choosenOptionMap.get(testQuestionId));
                                } else {
                                    questionPartData.setChoosen_option("");
                                }
                                
                                if(timeTakenMap.containsKey(testQuestionId)) {
                                    questionPartData.setTimetaken(timeTakenMap.get(testQuestionId));
                                } else {
                                    questionPartData.setTimetaken("0");
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Flattens every part of every group, section and detail into one list, in nesting order; for
     * example, two groups holding 3 and 2 parts give 5 entries. Only null part lists are skipped.
     * The list holds the same part objects, so changes to them show in the source tree.
     */
    public static List<QuestionPartData> getTestQuestionList(final List<TestQuestionsDetailsData> testQuestionsDetails) {
        List<QuestionPartData> questionPartList = new ArrayList<QuestionPartData>();
        for (int i = 0; i < testQuestionsDetails.size(); i++) {
            List<TestSections> sectionList = testQuestionsDetails.get(i).getSections();
            for (int j = 0; j < sectionList.size(); j++) {
                List<TestQuestionsObjectData> questionObjectList = sectionList.get(j).getQuestionobj();
    
                for (int j2 = 0; j2 < questionObjectList.size(); j2++) {
                    List<QuestionGroupData> questionGroupList = questionObjectList.get(j2).getGroupdata();
                    for (int j3 = 0; j3 < questionGroupList.size(); j3++) {
                        List<QuestionPartData> currQuestionPartList = questionGroupList.get(j3).getPartdata();
                        if (currQuestionPartList != null) {
                            questionPartList.addAll(currQuestionPartList);
                        }
                    }
                }
            }
        }
        return questionPartList;
    }
    
    /**
     * Builds one QuestionGroup per group in the question object, each carrying its converted
     * parts. It returns null rather than an empty list when the object has no group list, and a
     * group whose part list is null gets a null part list.
     */
    private static List<QuestionGroup> getQuestionGroupList(final TestQuestionsObjectData questionObject) {
        List<QuestionGroup> questionGroupList = null;
        List<QuestionGroupData> questionGroupDataList = questionObject.getGroupdata();
        if (questionGroupDataList == null) {
            return null;
        }
        questionGroupList = new ArrayList<QuestionGroup>();
        for (QuestionGroupData questionGroupData: questionGroupDataList) {
            QuestionGroup questionGroup = new QuestionGroup();
            questionGroup.setqPartList(getQuestPartList(questionGroupData));
            questionGroupList.add(questionGroup);
        }
        return questionGroupList;
    }

    /**
     * Maps each QuestionPartData to a QuestionPart. It copies the id, text, type, solution, answer
     * and stats fields, and derives the correctness flag and option list. It returns null when the
     * group has no part list.
     */
    private static List<QuestionPart> getQuestPartList(final QuestionGroupData questionGroupData) {
        List<QuestionPart> questionPartList = null;
        List<QuestionPartData> questionPartDataList = questionGroupData.getPartdata();
        if (questionPartDataList == null) {
            return null;
        }
        questionPartList = new ArrayList<QuestionPart>();
        for (QuestionPartData questionPartData: questionPartDataList) {
            QuestionPart questionPart = new QuestionPart();
            questionPart.setQuestionId(questionPartData.getTestQuestionId());
            questionPart.setQuestionText(questionPartData.getTestQuestion());
            questionPart.setQuestionType(questionPartData.getTestQuestionType());
            questionPart.setQuestionSolution(questionPartData.getSolution());
            questionPart.setCurrectAnswer(questionPartData.getAnswer());
            questionPart.setQuestionTimeTaken(questionPartData.getTimetaken());
            questionPart.setQuestionIsSkipped(questionPartData.getSkipped());
            questionPart.setQuestionReviewed(questionPartData.getIsreview());
            // Correctness is recomputed here from the chosen option and the answer, not read from
            // the data, so it reflects whatever the stats update last set.
            questionPart.setIsAnswerCurrect(isAnswerCorrect(questionPartData));
            questionPart.setChoosenAnswer(questionPartData.getChoosen_option());
            questionPart.setOptions(getOptions(questionPartData));
            questionPartList.add(questionPart);
        }
        return questionPartList;
    }

    /**
     * Keeps options 1 to 5 in order and drops blank ones; for example, options "A", "", "C", " ",
     * "" give [A, C]. Because later options shift down, a list index does not always match the
     * option number. Each option must be non-null.
     */
    private static List<String> getOptions(final QuestionPartData questionPartData) {
        List<String> options = new ArrayList<String>();
        String option1 = questionPartData.getQuestion_option1();
        String option2 = questionPartData.getQuestion_option2();
        String option3 = questionPartData.getQuestion_option3();
        String option4 = questionPartData.getQuestion_option4();
        String option5 = questionPartData.getQuestion_option5();
        if (isTextValid(option1)) {
            options.add(option1);
        }
        if (isTextValid(option2)) {
            options.add(option2);
        }
        if (isTextValid(option3)) {
            options.add(option3);
        }
        if (isTextValid(option4)) {
            options.add(option4);
        }
        if (isTextValid(option5)) {
            options.add(option5);
        }
        return options;
    }
    
    /**
     * Text counts as blank when only spaces and line breaks remain; for example, "\n " is blank
     * and "\nB" is not. The argument must be non-null.
     */
    private static boolean isTextValid(String text) {
        text = text.contains("\n") ? text.replace("\n", " ") : text;
        return !text.trim().equals("");
    }
    
    /**
     * Returns "1" when the chosen option equals the answer ignoring case, else "0"; for example,
     * chosen "b" and answer "B" give "1". The chosen option must be non-null, and a null answer
     * gives "0".
     */
    private static String isAnswerCorrect(QuestionPartData data){
        if(data.getChoosen_option().equalsIgnoreCase(data.getAnswer())){
            return "1";
        }
        return "0";
    }

    
    /**
     * True for null, for the literal text "null" and for the empty string.
     */
    private static boolean isEmpty(String str) {
        return str == null || str.equals("null") || str.equals("");
    }
    
    /**
     * Reads only the first element of data and that element's attempt_history array. It then
     * applies one attempt's question_history through updateQuestionDataWithTestStats, and returns
     * silently if any of those levels is missing.
     */
    public static void updateQuestionDataWithTestStatsForReport(boolean getLatestAttempt, String testUserId,
            JSONArray data, List<TestQuestionsDetailsData> testQuestionsDetails) {
        if(data == null) {
            return;
        } 

        JSONObject obj = data.optJSONObject(0);
        if(obj == null) {
            return;
        }

        JSONArray attemptHistoryArray = obj.optJSONArray("attempt_history");
        if(attemptHistoryArray == null) {
            return;
        }

        for(int i = 0; i < attemptHistoryArray.length(); i++) {
            JSONObject attemptHistoryObj = attemptHistoryArray.optJSONObject(i);
            
            if(attemptHistoryObj == null) {
                continue;
            }
            
            // With getLatestAttempt set, the first non-null attempt entry is used whatever its
            // testUserId. A missing question_history is passed on as null, and the stats update
            // then returns without changes.
            if(getLatestAttempt) {
                JSONArray questionHistoryArray = attemptHistoryObj.optJSONArray("question_history");
                updateQuestionDataWithTestStats(questionHistoryArray, testQuestionsDetails);
                break;
                
            } else {
                // Otherwise the first attempt whose testUserId equals the given id, ignoring case,
                // is applied and the search ends. If no attempt matches, no part is changed.
                String returnedTestUserId = attemptHistoryObj.optString("testUserId");
                
                if(returnedTestUserId.equalsIgnoreCase(testUserId)) {
                    JSONArray questionHistoryArray = attemptHistoryObj.optJSONArray("question_history");
                    
                    if(questionHistoryArray == null) {
                        return;
                    }
                    
                    updateQuestionDataWithTestStats(questionHistoryArray, testQuestionsDetails);
                    return;
                }
            }
        }
    }

    /**
     * Returns "1" when the date part of startDate is today or earlier by the device clock, else
     * "0". An absent, empty or "null" start date gives "0".
     */
    public static String getTestCanStartFlag(JSONObject obj) {
        String startDate = obj.optString("startDate");
        
        if(startDate == null || startDate.equalsIgnoreCase("null") || 
                startDate.trim().equals("")) {
            return "0";
        }
        
        // Expects startDate to begin with year, month and day joined by '-', optionally followed
        // by a space and a time, which is ignored. A malformed date throws NumberFormatException
        // or ArrayIndexOutOfBoundsException.
        String startDateArray[] = startDate.split(" ")[0].split("-");
        int startYear = Integer.valueOf(startDateArray[0]);
        int startMonth = Integer.valueOf(startDateArray[1]);
        int startDay = Integer.valueOf(startDateArray[2]);
        
        Calendar cal = Calendar.getInstance();
        int currYear = cal.get(Calendar.YEAR);
        // Calendar months count from 0, so one is added to match the 1-based month in the string.
        int currMonth = cal.get(Calendar.MONTH) + 1;
        int currDay = cal.get(Calendar.DAY_OF_MONTH);
        
        // The checks go by year, then month, then day. Same year and month with a start day up to
        // today, same year with an earlier month, or an earlier year all count as started; a start
        // later in the same year gives "0".
        if(startYear == currYear && startMonth == currMonth &&  startDay <= currDay) {
            return "1";
        }
        
        if(startYear == currYear && startMonth < currMonth) {
            return "1";
        }
        
        if(startYear < currYear) {
            return "1";
        }
        
        return "0";
    }

    /**
     * Joins the SLO ids with commas and no trailing comma; for example, ids 4, 7 and 9 give
     * "4,7,9". One id gives just that id, and a null or empty list gives "".
     */
    public static String getCommaSeparatedSloIds(ArrayList<SloDataModel> sloObjList) {
        String commaSeparatedSloIds = "";
        if (sloObjList == null || sloObjList.size() == 0) {
            return commaSeparatedSloIds;
        }
        
        for (int i = 0; i < sloObjList.size(); i++) {
            // The last element is appended without a separator, which is how the trailing comma is
            // avoided.
            if (i == sloObjList.size() - 1) {
                commaSeparatedSloIds += sloObjList.get(i).getSloId();
                continue;
            }
            commaSeparatedSloIds += sloObjList.get(i).getSloId() + ",";            
        }
        
        return commaSeparatedSloIds;
    }

    /**
     * Opens TestInstructionActivity for the listed test after an access check. hasAccess must trim
     * to "1", otherwise a short toast is shown and nothing starts. subId must be a decimal integer
     * string, since Integer.valueOf throws on anything else.
     */
    public static void startTest(Activity activity, TestListingData testListData, int testCatId, ContentConstants.TEST_ACTION testAction,
            int addToBookmarks, final String subId) {
        if(!testListData.getHasAccess().trim().equals("1")) {
            Toast.makeText(activity, "No access to test", Toast.LENGTH_SHORT).show();
            return;
        }
        
        switch (testAction) {
        case RESUME:
            break;
        case RETAKE:
        case START:
        default:
            break;
        }
        
        testListData.getTestmaxAttempts();
        
        final Intent testInstructIntent = new Intent(activity, TestInstructionActivity.class);
        String attempts = "";
        // check testStatus of the latest attempt
        if (testListData.getAttemptsList() != null && testListData.getAttemptsList().size() > 0) {
            // Only the status of the first entry in the attempts list is checked. When it is not
            // "2", that attempt goes into the extras under "attemptHistory". The object must
            // therefore be Serializable, or the cast throws ClassCastException.
            String currentAttemptTestStatus = String.valueOf(testListData.getAttemptsList().get(0).getStatus());
            if (currentAttemptTestStatus.equals("2")) {
                // when testStatus == 2  then attempt no. should be equal to size of attempts history array plus one
                attempts = (testListData.getAttemptsList().size() + 1) + "";
            } else {
                attempts = testListData.getAttemptsList().size() + "";
                Bundle b = new Bundle();
                b.putSerializable("attemptHistory",
                        (Serializable) testListData.getAttemptsList().get(0));
                testInstructIntent.putExtras(b);
            }
        }
        // The extras carry the test type, test id, subject id as an int and the category id passed
        // in.
        testInstructIntent.putExtra("testType", testListData.getType());
        testInstructIntent.putExtra("testId", testListData.getTestid());
        testInstructIntent.putExtra("subjectId", Integer.valueOf(subId));
        testInstructIntent.putExtra("test_category", testCatId);
        
        // testExpirationId is sent as an int parsed through Utils.parseInt, with 0 given as the
        // fallback argument.
        testInstructIntent.putExtra("testExpirationId", Utils.parseInt(testListData.getTestExpirationId(), 0));
        testInstructIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(testInstructIntent);
        
    }

    /**
     * Maps the exact upper-case names START, RESUME and RETAKE to TEST_ACTION. Any other text,
     * including lower case, falls back to START, and a null action throws NullPointerException
     * from the string switch.
     */
    public static ContentConstants.TEST_ACTION getTestActionFromString(String action) {
        switch (action) {
        case "START":
            return ContentConstants.TEST_ACTION.START;
        case "RESUME":
            return ContentConstants.TEST_ACTION.RESUME;
        case "RETAKE":
            return ContentConstants.TEST_ACTION.RETAKE;
        default:
            return ContentConstants.TEST_ACTION.START;
        }
    }

}

/*
 * Parses chapter solution responses into a ChapterNcertSolution. The response is a flat array of
 * question records; they are grouped first into pages by pageNo, then within each page into
 * exercise groups by exerciseId, and each group holds its questions. For offline users, image
 * references inside the question and solution HTML are rewritten to local file URLs. For other
 * users, a successful result is stored in the cache keyed by the context and ids from the
 * constructor.
 */
package com.quavodor.school.modules.content.model.parser;

import android.content.Context;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.CUtils;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.controller.utils.ContentUtils;
import com.quavodor.school.modules.content.model.data.ChapterNcertSolution;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.content.model.data.NcertQuestion;
import com.quavodor.school.modules.content.model.data.NcertQuestionGroup;
import com.quavodor.school.modules.content.model.data.NcertQuestionPage;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolutionParser implements ApiParser {

    private static final String TAG = "SolutionParser";

    /**
     * Working value reused for each image inside replaceImageUrls; it keeps the last resolved path
     * between calls.
     */
    private String UrlImage;

    private Context mContext;

    /**
     * Used only as the cache key in parseApiResponse; all zero with the no-argument constructor.
     */
    private int mSubjectId, mTextbookId, mChapterId;

    public SolutionParser() {}

    public SolutionParser(Context context, int subjectId, int textbookId, int chapterId) {
        mContext = context;
        mSubjectId = subjectId;
        mTextbookId = textbookId;
        mChapterId = chapterId;
    }

    @Override
    public AppData parseApiResponse(String responseStr, String requestTag) throws JSONException {
        AppData appData;

        switch (requestTag) {
            case "ncert_solutions_content_request":
            case "textbook_solutions_content_request":
                appData = parsedNcertTextbookSolData(responseStr);

                // Storing in cache if not (offline valid user)
                if (!OfflineUtils.isValidOfflineUser) {
                    QuavodorContent quavodorContent = (QuavodorContent) appData;
                    if (quavodorContent != null && quavodorContent.isSucceeded()) {
                        QuavodorApplication.getInstance().getCacheManager().addToNcertCache(mContext, responseStr, mSubjectId, mTextbookId, mChapterId);
                    }
                }
                break;

            default:
                // Unknown tags give an empty AppData rather than null.
                appData = new AppData();
        }
        return appData;
    }

    public QuavodorContent parsedNcertTextbookSolData(String responseString) throws JSONException {
        QuavodorContent quavodorContent;
        ChapterNcertSolution chapterNcertSolution = new ChapterNcertSolution();
        List<NcertQuestionPage> chapterSolutionList;
        JSONArray dataArray;

        chapterSolutionList = new ArrayList<>();
        JSONObject responseObj = new JSONObject(responseString);
        // Condition to check if Success then and then parse further
        if ((responseObj.getString("status").equals("1")) && (responseObj.getString("response_code").equals("200")) && (responseObj.getString("message").equals("Success"))) {

            dataArray = responseObj.getJSONArray("data");

            for (int i = 0; i < dataArray.length(); i++) {

                JSONObject mouleContentDataArrayIndex;
                mouleContentDataArrayIndex = dataArray.getJSONObject(i);
                // The first record always opens a new page. Later records look up an existing page
                // by pageNo and then an existing group by exerciseId, creating whichever is
                // missing.
                if (i == 0) {
                    setQuesPageData(chapterSolutionList, mouleContentDataArrayIndex);
                } else {
                    int lastIndex;
                    String pageNo = mouleContentDataArrayIndex.getString("pageNo");
                    lastIndex = getPageNoIndex(pageNo, chapterSolutionList);
                    List<NcertQuestionGroup> ncertQuestionGroupList;
                    int exerciseId = mouleContentDataArrayIndex.getInt("exerciseId");
                    NcertQuestionPage ncertQuestionPage;
                    // Example: records (page 5, ex 1, q1), (page 5, ex 1, q2), (page 5, ex 2, q3),
                    // (page 6, ex 1, q4) give page 5 with groups ex1 [q1, q2] and ex2 [q3], plus
                    // page 6 with ex1 [q4].
                    if (lastIndex != -1) {
                        ncertQuestionPage = chapterSolutionList.get(lastIndex);
                        ncertQuestionGroupList = ncertQuestionPage.getNcertQuestionGroups();
                        int lastIndexExerciseId = getPageExerciseIndex(exerciseId, ncertQuestionGroupList);
                        if (lastIndexExerciseId != -1) {
                            NcertQuestionGroup ncertQuesGrouplastIndexExerciseId = ncertQuestionGroupList.get(lastIndexExerciseId);
                            List<NcertQuestion> ncertQuestionsFromlastIndexWithExerciseId = ncertQuesGrouplastIndexExerciseId.getNcertQuestions();
                            // The question is appended to the group's existing list in response
                            // order; sortByQuestionNumber runs only in setNcertQuesGrpObj, when
                            // the group is created.
                            ncertQuestionsFromlastIndexWithExerciseId = setQuesObjInList(mouleContentDataArrayIndex, ncertQuestionsFromlastIndexWithExerciseId);
                            ncertQuesGrouplastIndexExerciseId.setNcertQuestions(ncertQuestionsFromlastIndexWithExerciseId);
                        } else {
                            NcertQuestionGroup setQuesGrpObj = setNcertQuesGrpObj(mouleContentDataArrayIndex);
                            ncertQuestionGroupList.add(setQuesGrpObj);
                        }
                    } else {
                        setQuesPageData(chapterSolutionList, mouleContentDataArrayIndex);
                    }
                }
            }

            // An empty data array ends as FAILED with "No data found" and code 0. Otherwise the
            // pages are ordered by sortByPages.
            if (chapterSolutionList.size() > 0) {
                chapterNcertSolution.setContentCallResult(CommonConstants.API_CALL_RESULT.SUCCESS);
                chapterNcertSolution.setQuestionPageList(chapterSolutionList);
                chapterNcertSolution.sortByPages();
            } else {
                chapterNcertSolution.setContentCallResult(CommonConstants.API_CALL_RESULT.FAILED);
                chapterNcertSolution.setErrorMessage("No data found");
                chapterNcertSolution.setErrorCode(0);
            }
        } else if (responseObj.has("error")) {
            handleFailure(responseObj, chapterNcertSolution);
        }
        quavodorContent = chapterNcertSolution;
        return quavodorContent;
    }
    private NcertQuestionGroup setNcertQuesGrpObj(JSONObject mouleContentDataArrayIndex) throws JSONException {
        NcertQuestionGroup ncertQuestionGroup = new NcertQuestionGroup();
        // exerciseId is used twice: mapped to a question type through NCERT_QUES_TYPE.getValue,
        // and stored unchanged for the page-grouping lookups.
        CommonConstants.NCERT_QUES_TYPE ncert_ques_type = CommonConstants.NCERT_QUES_TYPE.getValue((mouleContentDataArrayIndex.getInt("exerciseId")));
        String exerciseName = mouleContentDataArrayIndex.getString("exerciseName");
        ncertQuestionGroup.setNcertQuestionType(ncert_ques_type);
        ncertQuestionGroup.setExerciseId(mouleContentDataArrayIndex.getInt("exerciseId"));
        ncertQuestionGroup.setExerciseName(exerciseName);
        ncertQuestionGroup.setNcertQuestions(parseQuestions(mouleContentDataArrayIndex));
        ncertQuestionGroup.sortByQuestionNumber();
        return ncertQuestionGroup;
    }

    /**
     * Creates a page whose single group holds this record's one question, and appends it to the
     * list.
     */
    private void setQuesPageData(List<NcertQuestionPage> chapterSolutionList, JSONObject dataObj) throws JSONException {
        NcertQuestionPage ncertQuestionPage = new NcertQuestionPage();
        ncertQuestionPage.setPageNo(dataObj.getString("pageNo"));
        ncertQuestionPage.setNcertQuestionGroups(ncertQuesGrp(dataObj));
        chapterSolutionList.add(ncertQuestionPage);
    }

    private int getPageExerciseIndex(int exerciseId, List<NcertQuestionGroup> ncertQuesGrp) {
        for (int i = 0; i < ncertQuesGrp.size(); i++) {
            if (ncertQuesGrp.get(i).getExerciseId() == exerciseId) {
                return i;
            }
        }
        return -1;
    }

    private int getPageNoIndex(String pageNo, List<NcertQuestionPage> chapterSolutionList) {
        for (int i = 0; i < chapterSolutionList.size(); i++) {
            if ((chapterSolutionList.get(i).getPageNo()).equals(pageNo))
                return i;
        }
        return -1;
    }

    private List<NcertQuestionGroup> ncertQuesGrp(JSONObject mouleContentDataArrayIndex) throws JSONException {
        List<NcertQuestionGroup> ncertQuestionGroupList = new ArrayList<>();
        ncertQuestionGroupList.add(setNcertQuesGrpObj(mouleContentDataArrayIndex));
        return ncertQuestionGroupList;
    }

    private List<NcertQuestion> parseQuestions(JSONObject dataObj) throws JSONException {

        List<NcertQuestion> ncertQuestionList = new ArrayList<>();
        ncertQuestionList = setQuesObjInList(dataObj, ncertQuestionList);

        return ncertQuestionList;
    }

    /**
     * Adds one question built from this record to the given list and returns that same list. Every
     * key read with getString or getInt is required; only videoId defaults to an empty string.
     */
    private List<NcertQuestion> setQuesObjInList(JSONObject dataObj, List<NcertQuestion> ncertQuestionList) throws JSONException {
        NcertQuestion ncertQuestionObj = new NcertQuestion();
        ncertQuestionObj.setTextbookId(dataObj.getString("textbookId"));
        ncertQuestionObj.setChapterId(dataObj.getString("chapterId"));
        // The textbook and chapter ids are read first because the offline image lookup needs them.
        if (OfflineUtils.isValidOfflineUser) {
            ncertQuestionObj.setQuesHtml(replaceImageUrls(dataObj.getString("questionHtml"), ncertQuestionObj.getTextbookId(), ncertQuestionObj.getChapterId()));
            ncertQuestionObj.setSolutionsHtml(replaceImageUrls(dataObj.getString("solutionHtml"), ncertQuestionObj.getTextbookId(), ncertQuestionObj.getChapterId()));
        } else {
            ncertQuestionObj.setQuesHtml(dataObj.getString("questionHtml"));
            ncertQuestionObj.setSolutionsHtml(dataObj.getString("solutionHtml"));
        }
        ncertQuestionObj.setQuesId(dataObj.getInt("id"));
        ncertQuestionObj.setQuesNo(dataObj.getString("questionNo"));
        ncertQuestionObj.setHasVideo(dataObj.getInt("hasVideo"));
        ncertQuestionObj.setVideoIds(dataObj.optString("videoId", ""));
        ncertQuestionList.add(ncertQuestionObj);
        return ncertQuestionList;
    }

    private void handleFailure(JSONObject responseObj, ChapterNcertSolution chapterNcertSolution)
            throws JSONException {
        // "error" must be an object holding an integer code and a string message, or
        // getJSONObject/getInt/getString throws.
        JSONObject errorObject = responseObj.getJSONObject("error");
        int code = errorObject.getInt("code");
        String message = errorObject.getString("message");

        chapterNcertSolution.setErrorMessage(message);
        chapterNcertSolution.setErrorCode(code);
    }

    private String replaceImageUrls(String question, String textbookID, String chapterId) {

        ArrayList<String> imageList = new ArrayList<String>();
        ArrayList<String> replacedUrlTag = new ArrayList<String>();

        imageList.addAll(ContentUtils.parseImageTag(question));

        for (int i = 0; i < imageList.size(); i++) {

            if (replacedUrlTag.contains(imageList.get(i))) {
                continue;
            }

            UrlImage = FileManager.getInstance().getImagePath(imageList.get(i) + FileManager.FileType.MNPOC, textbookID, chapterId);
            UrlImage = CUtils.getInstance().dMf(UrlImage, imageList.get(i));

            if (UrlImage == null) {
                continue;
            }
            UrlImage = "file://" + UrlImage;
            MLog.e(TAG, "got " + imageList.get(i) + UrlImage);
            question = question.replace(imageList.get(i), UrlImage);
            replacedUrlTag.add(imageList.get(i));
        }

        return question;
    }

    /**
     * Builds a query string from the current profile's board, grade and user ids, plus the given
     * subject id and a fixed product id of 1; values are joined without URL encoding. For example,
     * subjectId 12 adds "filters[subjectId]=12".
     */
    public String getDownloadURL(int subjectId) {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        final String baseUrl = "https://content.example/pocketapi/v1/umbrella?";
        final String subId = "" + subjectId;
        final String productId = "1";
        String paramUrl = "filters[curriculumId]=" + profileData.getBoardId() + "&"
                + "filters[gradeId]=" + profileData.getGradeId() + "&"
                + "filters[subjectId]=" + subId + "&"
                + "filters[userId]=" + profileData.getUserId() + "&"
                + "filters[productId]=" + productId;
        return baseUrl + paramUrl;
    }

}

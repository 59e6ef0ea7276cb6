/*
 * Turns caller arguments, Bundle entries, filter selections and the current user's profile into
 * string parameter maps for question lists, search, questions, answers, likes, follows, flags and
 * school talk comments. Each map goes to one of the inherited getData, postData or uploadFiles
 * calls along with the caller's tag, which the response listener given to Manager can use to tell
 * replies apart. The class keeps no state of its own. Most methods send exactly one request;
 * instantSearchAskAnswer sends none if encoding fails.
 */
package com.quavodor.school.modules.askandanswer.model.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.ana.model.data.AnAFilterData;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameter maps for ask-and-answer and school talk requests and hands them to getData,
 * postData or uploadFiles with the caller's request tag; the endpoint is set here.
 */
public class AskAnswerManager extends Manager {
    /**
     * Hands the parser and response listener to Manager, which performs the requests built below.
     */
    public AskAnswerManager(ApiParser apiParser, OnAPIResponseListener apiResponseListener) {
        super(apiParser, apiResponseListener);
    }

    /**
     * Relies on Manager's no-argument constructor; no parser or listener is passed on from this
     * class.
     */
    public AskAnswerManager() {

    }

    /**
     * Subject and chapter ids are sent only when a filter is applied and the id is non-zero, so 0
     * means "not selected". For example, subject 12 with chapter 0 sends subjectId=12 and no
     * chapterId. The bundle must be non-null, and a missing key puts a null value in the map.
     */
    public void AskandAnswerQuestionList(String tag, Bundle bundle, AnAFilterData model) {
        Map<String, String> arguments = new HashMap<String, String>();
        if (null != model && model.isFilterApplied()) {
            if (model.getSelectedSubjectId() != 0) {
                arguments.put("subjectId", String.valueOf(model.getSelectedSubjectId()));
            }
            if (model.getSelectedChapterId() != 0) {
                arguments.put("chapterId", String.valueOf(model.getSelectedChapterId()));
            }
        }
        arguments.put("curriculumId", bundle.getString("curriculumId"));
        arguments.put("gradeId", bundle.getString("gradeId"));
        // The three list flags and pagingFlag are sent as the string "1".
        arguments.put("expertQuestionList", String.valueOf(1));
        arguments.put("userDetailFlag", String.valueOf(1));
        arguments.put("expertAnswerQuestionList", String.valueOf(1));
        arguments.put("pagingFlag", String.valueOf(1));
        arguments.put("offset", bundle.getString("offset"));
        arguments.put("limit", bundle.getString("limit"));
        String questionUrl = "https://www.school-app.example/askanswerapi/v1/getQuestionList";
        postData(questionUrl, null, arguments, tag);
    }

    /**
     * Uses the same filter handling as AskandAnswerQuestionList, but asks for recommended
     * questions for the current user.
     */
    public void AsknAnswerRecommendedList(String tag, Bundle bundle, AnAFilterData model) {
        Map<String, String> arguments = new HashMap<String, String>();
        if (null != model && model.isFilterApplied()) {
            if (model.getSelectedSubjectId() != 0) {
                arguments.put("subjectId", String.valueOf(model.getSelectedSubjectId()));
            }
            if (model.getSelectedChapterId() != 0) {
                arguments.put("chapterId", String.valueOf(model.getSelectedChapterId()));
            }
        }
        // curriculumId is always sent as "0" here, whatever the bundle holds.
        arguments.put("curriculumId", "0");
        arguments.put("gradeId", bundle.getString("gradeId"));
        arguments.put("recommendedQuestionList", String.valueOf(1));
        arguments.put("userDetailFlag", String.valueOf(1));
        arguments.put("pagingFlag", String.valueOf(1));
        arguments.put("offset", bundle.getString("offset"));
        arguments.put("limit", bundle.getString("limit"));
        arguments.put(CommonConstants.USER_ID, AnAUtils.getUserId());
        String questionUrl = "https://www.school-app.example/askanswerapi/v1/getQuestionList";
        postData(questionUrl, null, arguments, tag);
    }

    /**
     * Builds the request as a GET path rather than form parameters, so curriculumId and gradeId
     * are inserted unencoded and must not contain slashes. The path always ends in "/1".
     */
    public void getSubjects(String tag,String curriculumId,String gradeId){
        String finalUrl = "https://www.school-app.example/mnapi/json/get_subject_textbook_chapter_details/"+curriculumId+"/"+gradeId+"/1";
        getData(finalUrl, null, tag);
    }

    /**
     * The bundle must hold an int array under "ParamArrayList" with at least four entries, in the
     * order curriculum, grade, subject, chapter. A shorter array throws
     * ArrayIndexOutOfBoundsException; a missing array or status throws NullPointerException.
     */
    public void postFilterList(String tag, Bundle bundle) {
        int[] paramArray = bundle.getIntArray("ParamArrayList");
        String moduleStatus = bundle.getString("moduleStatus");
        Map<String, String> arguments = new HashMap<String, String>();
        String postUrl = "https://www.school-app.example/askanswerapi/v1/getQuestionList";
        arguments.put("curriculumId", String.valueOf(paramArray[0]));
        arguments.put("gradeId", String.valueOf(paramArray[1]));
        arguments.put("subjectId", String.valueOf(paramArray[2]));
        arguments.put("chapterId", String.valueOf(paramArray[3]));
        arguments.put("userDetailFlag", String.valueOf(1));
        arguments.put(CommonConstants.TOTAL_QUESTIONS, String.valueOf(1));
        arguments.put("pagingFlag", String.valueOf(1));
        // String.valueOf on a missing limit yields the text "null". By contrast, offset is read
        // from "offSet" and goes in as a null value when absent.
        arguments.put("limit", String.valueOf(bundle.getString("limit")));
        arguments.put("offset", bundle.getString("offSet"));
        // Keeps the search branch from posting a second time after it has already sent its
        // request.
        boolean isApiCall = false;
        // The status comparisons ignore case. A status that matches no branch still posts the base
        // list parameters to the question list URL.
        if (moduleStatus.equalsIgnoreCase("expertAnawers")) {
            arguments.put("expertQuestionList", String.valueOf(1));
            arguments.put("expertAnswerQuestionList", String.valueOf(1));
        } else if (moduleStatus.equalsIgnoreCase("openQuestions")) {
            arguments.put(CommonConstants.ANSWERABLE_QUESTION_LIST, String.valueOf(1));
        } else if (moduleStatus.equalsIgnoreCase("recommendedQuestions")) {
            arguments.put("recommendedQuestionList", String.valueOf(1));
            arguments.put(CommonConstants.USER_ID, AnAUtils.getUserId());
        } else if (moduleStatus.equalsIgnoreCase("filter_search")) {
            // The search branch swaps the URL but keeps every list parameter already in the map,
            // adding the keyword on top.
            postUrl = CommonConstants.MN_ASKANDANSWER_SEARCH_LIST;
            arguments.put(CommonConstants.KEYWORD, String.valueOf(bundle.getString("keyWord")));
            postData(postUrl, null, arguments, tag);
            isApiCall = true;
        }
        if (!isApiCall) {
            postData(postUrl, null, arguments, tag);
        }
    }

    /**
     * Applies the same filter rule as the other list methods: ids are sent only when a filter is
     * applied and the id is non-zero. It also requests answerable and expert questions together.
     */
    public void postOpenQuestionList(String tag, Bundle bundle, AnAFilterData model) {
        Map<String, String> arguments = new HashMap<String, String>();
        if (null != model && model.isFilterApplied()) {
            if (model.getSelectedSubjectId() != 0) {
                arguments.put("subjectId", String.valueOf(model.getSelectedSubjectId()));
            }
            if (model.getSelectedChapterId() != 0) {
                arguments.put("chapterId", String.valueOf(model.getSelectedChapterId()));
            }
        }
        arguments.put("curriculumId", bundle.getString("curriculumId"));
        arguments.put("gradeId", bundle.getString("gradeId"));
        arguments.put("userDetailFlag", String.valueOf(1));
        arguments.put(CommonConstants.TOTAL_QUESTIONS, String.valueOf(1));
        arguments.put("pagingFlag", String.valueOf(1));
        arguments.put("offset", bundle.getString("offset"));
        arguments.put("limit", bundle.getString("limit"));
        arguments.put(CommonConstants.ANSWERABLE_QUESTION_LIST, String.valueOf(1));
        arguments.put("expertQuestionList", String.valueOf(1));
        String posturl = "https://www.school-app.example/askanswerapi/v1/getQuestionList";
        postData(posturl, null, arguments, tag);
    }

    /**
     * A null keyword is sent as the text "null" because of String.valueOf.
     */
    public void searchAskAnswer(String tag, int offset, int limit, String keyword, HashMap<String, File> fileList, String source) {
        Map<String, String> arguments = new HashMap<String, String>();
        arguments.put("userDetailFlag", String.valueOf(1));
        arguments.put("offset", String.valueOf(offset));
        arguments.put("limit", String.valueOf(limit));
        arguments.put(CommonConstants.KEYWORD, String.valueOf(keyword));
        arguments.put("source", source);
        String postUrl = CommonConstants.MN_ASKANDANSWER_SEARCH_LIST;
        // A null or empty file map falls back to a plain post. Otherwise the same parameters go
        // out as a multipart upload with the files.
        if (fileList != null && fileList.size() > 0)
            uploadFiles(postUrl, null, arguments, fileList, tag);
        else
            postData(postUrl, null, arguments, tag);
    }

    /**
     * The text is URL-encoded as UTF-8 for the query string. If encoding fails, only a stack trace
     * is printed and no request is made.
     */
    public void instantSearchAskAnswer(String tag, int offset, int limit, String text) {
        MLog.d("ApiParser", "callSearchApiResponse");
        try {
            // truncationLength is fixed at 45 in the query.
            String getUrl = "https://www.school-app.example/askanswerapi/v1/getSearchResultForInstantSearch/?searchterm=" + URLEncoder.encode(text, "UTF-8") + "&truncationLength=45";
            getData(getUrl, null, tag);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always goes through uploadFiles, even when the caller passes no files. questionId is turned
     * into a string by concatenation.
     */
    public void addUserAnswer(String tag, int questionId, String html, HashMap<String, File> fileList) {
        Map<String, String> arguments = new HashMap<String, String>();
        arguments.put("questionId", "" + questionId);
        arguments.put("html", html);
        arguments.put("userId", AnAUtils.getUserId());
        String postUrl = "https://www.school-app.example/askanswerapi/v1/putAnswer";
        uploadFiles(postUrl, null, arguments, fileList, tag);
    }

    /**
     * The last flag selects between two request shapes sent to the same putQuestion URL. When it
     * is false, the full question with its content ids, referer, html and paid status is uploaded
     * with the files. When it is true, only the user id and, in edit mode, the question id are
     * posted, and the files are ignored.
     */
    public void askQuestion(String tag, int curriculum, int grade, int textbookId, int questionId, int subject, int chapter, String html, boolean isEditMode, String referer, HashMap<String, File> fileList, boolean statusStausPrivate) {
        Map<String, String> arguments = new HashMap<String, String>();
        if (!statusStausPrivate) {
            arguments.put("curriculumId", "" + curriculum);
            arguments.put("gradeId", "" + grade);
            arguments.put("subjectId", "" + subject);
            arguments.put("textbookId", "" + textbookId);
            arguments.put("chapterId", "" + chapter);
            // questionId is included only when editing; a new question is sent without it.
            if (isEditMode) {
                arguments.put("questionId", "" + questionId);
            }
            arguments.put("referer", referer);
            arguments.put("html", html);
            // The profile from QuavodorApplication must be available, as it is read here and for
            // isPaidUser.
            arguments.put("userId", "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
            MLog.d("REASK-QUES  ", "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
            arguments.put("isPaidUser", "" + QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus());
            String postUrl = "https://www.school-app.example/mn_ask_answer/api/putQuestion";
            uploadFiles(postUrl, null, arguments, fileList, tag);
        } else {
            if (isEditMode) {
                arguments.put("questionId", "" + questionId);
            }
            arguments.put("userId", "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());

            String postUrl = "https://www.school-app.example/mn_ask_answer/api/putQuestion";
            postData(postUrl, null, arguments, tag);
        }
    }

    /**
     * Fetches the answers for one question, with user details and question like state included.
     */
    public void getQuestionThread(String tag, String questionId, String source) {
        Map<String, String> arguments = new HashMap<String, String>();
        arguments.put("userDetailFlag", String.valueOf(1));
        arguments.put("isQuesitonLike", String.valueOf(1));
        arguments.put("questionId", questionId);
        // Any non-empty source sends the literal "SEARCH". For example, source "feed" still
        // results in source=SEARCH.
        if(!TextUtils.isEmpty(source))
            arguments.put("source", "SEARCH");
        String postUrl = "https://www.school-app.example/askanswerapi/v1/getAnswersForQuestion";
        postData(postUrl, null, arguments, tag);
    }

    /**
     * Same request as likeAnswer. Whether the target is a question is decided only by the status
     * string the caller passes.
     */
    public void likeQuestion(String tag, int questionId, int rating, String status) {
        likeQuestionAnswer(tag, questionId, rating, status);
    }

    public void likeAnswer(String tag, int questionId, int rating, String status) {
        likeQuestionAnswer(tag, questionId, rating, status);
    }

    /**
     * The id is sent as messageId, so it can name either a question or an answer, depending on
     * isQuestion.
     */
    public void likeQuestionAnswer(String tag, int questionId, int rating, String status) {
        Map<String, String> arguments = new HashMap<String, String>();
        arguments.put(CommonConstants.USER_ID, AnAUtils.getUserId());
        arguments.put("messageId", String.valueOf(questionId));
        arguments.put("rating", String.valueOf(rating));
        arguments.put("isQuestion", status);
        String postUrl = "https://www.school-app.example/askanswerapi/v1/putMessageLike";
        postData(postUrl, null, arguments, tag);
    }

    public void followQuestion(String tag, int questionId, String isFollow) {
        Map<String, String> arguments = new HashMap<String, String>();
        arguments.put(CommonConstants.USER_ID, AnAUtils.getUserId());
        arguments.put("questionId", String.valueOf(questionId));
        // isFollow is passed through as given; a null value becomes the text "null".
        arguments.put("hasFollowUp", String.valueOf(isFollow));
        String postUrl = CommonConstants.FEED_FOLLOW_API;
        postData(postUrl, null, arguments, tag);
    }

    public void flagQuestionAnswer(String tag, String questionId, int inappropriateId, String text, String questionStatus) {
        Map<String, String> arguments = new HashMap<String, String>();
        arguments.put("questionId", questionId);
        arguments.put(CommonConstants.USER_ID, AnAUtils.getUserId());
        arguments.put("isQuestion", questionStatus);
        arguments.put("inappropriateId", String.valueOf(inappropriateId));
        // otherSpecifyText is added only for reason id 3 and is left out for every other reason.
        if (inappropriateId == 3) {
            arguments.put("otherSpecifyText", String.valueOf(text));
        }
        String postUrl = CommonConstants.MN_ASKANDANSWER_FLAG_MARKED;
        postData(postUrl, null, arguments, tag);
    }

    public void expertRatingDownReason(String tag, String answerId, int inappropriateId, String remarks) {
        Map<String, String> arguments = new HashMap<String, String>();
        arguments.put(CommonConstants.ANSWER_ID, answerId);
        arguments.put(CommonConstants.USER_ID, AnAUtils.getUserId());
        arguments.put("inappropriateId", String.valueOf(inappropriateId));
        // Reason id 9 sends the remarks. Any other id sends an empty otherSpecifyText, so the key
        // is always present.
        if (inappropriateId == 9) {
            arguments.put("otherSpecifyText", String.valueOf(remarks));
        } else {
            arguments.put("otherSpecifyText", "");
        }
        String postUrl = CommonConstants.MN_ASKANDANSWER_EXPERT_RATING_DOWN;
        postData(postUrl, null, arguments, tag);
    }

    /**
     * Sends the bundle's questionStatus value as a parameter name set to "1". For example,
     * "expertQuestionList" becomes expertQuestionList=1, which selects which of the user's lists
     * is returned.
     */
    public void muQuestionAnswerData(String tag, Bundle bundle) {
        Map<String, String> arguments = new HashMap<>();
        arguments.put("userDetailFlag", String.valueOf(1));
        arguments.put(CommonConstants.TOTAL_QUESTIONS, String.valueOf(1));
        arguments.put("pagingFlag", String.valueOf(1));
        arguments.put("offset", bundle.getString("offset"));
        arguments.put("limit", bundle.getString("limit"));
        String questionStatus = bundle.getString("questionStatus");
        arguments.put(questionStatus, String.valueOf(1));
        arguments.put(CommonConstants.USER_ID, AnAUtils.getUserId());
        String questionUrl = "https://www.school-app.example/askanswerapi/v1/getQuestionList";
        postData(questionUrl, null, arguments, tag);
    }
    
    /**
     * Asks the content map for subjects, taking the board and grade from the current profile.
     */
    public void getAnaSubjects(String tag) {
        Map<String, String> arguments = new HashMap<>();
        arguments.put("resource", "subjects");
        arguments.put("curriculumId",""+QuavodorApplication.getInstance().getNewProfileData().getBoardId());
        arguments.put("gradeId",""+QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        postData("https://www.school-app.example/mn_ask_answer/api/getContentMap", null, arguments, tag);
    }

    /**
     * Asks for textbooks with chapters of subject sub, with board and grade taken from the profile
     * as in getAnaSubjects.
     */
    public void getAnaChapters(String tag, int sub) {
        Map<String, String> arguments = new HashMap<>();
        arguments.put("resource", "textbooksWithChapters");
        arguments.put("curriculumId",""+QuavodorApplication.getInstance().getNewProfileData().getBoardId());
        arguments.put("gradeId",""+QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        arguments.put("subjectId",""+sub);
        postData("https://www.school-app.example/mn_ask_answer/api/getContentMap", null, arguments, tag);
    }
    
    public void getSchooltalkCommentList(String tag,int offset){
        // The page size is fixed at 15 in the query string, and only the offset varies between
        // calls.
        String mUrl = "https://www.school-app.example/askanswerapi/v1/getSchoolTalkCommentList"+"?limit=15&offset="+offset+"&userDetailFlag=1";
        getData(mUrl, null, tag);
    }

    /**
     * Sends no limit, so the page size is left to the server.
     */
    public void getAllThreadComments(String tag,int commentId, int offset) {
        Map<String, String> arguments = new HashMap<>();
        arguments.put("commentId",""+commentId);
        arguments.put("offset",""+offset);
        arguments.put("userDetailFlag","1");
        postData("https://www.school-app.example/askanswerapi/v1/getSchoolTalkAllCommentThread", null, arguments, tag);
    }

    /**
     * Concatenating with "" turns a null html into the text "null". The replying user's id comes
     * from the caller, not from AnAUtils.
     */
    public void postCommentReply(String tag,int commentId,String html,int userId) {
        Map<String, String> arguments = new HashMap<>();
        arguments.put("commentId",""+commentId);
        arguments.put("html",""+html);
        arguments.put("userId",""+userId);
        postData("https://www.school-app.example/askanswerapi/v1/putSchoolTalkCommentReply", null, arguments, tag);
    }

    /**
     * Posts a new top-level comment; its user id is also caller-supplied.
     */
    public void postSchoolTalkComment(String tag,String html,int userId){
        Map<String, String> arguments = new HashMap<>();
        arguments.put("html",""+html);
        arguments.put("userId",""+userId);
        String mUrl = "https://www.school-app.example/askanswerapi/v1/putSchoolTalkComment";
        postData(mUrl, null, arguments, tag);
    }

    /**
     * Every argument is converted to a string by concatenation, and userType is always sent as
     * "Student".
     */
    public void postMarkOffensive(String tag,String inappropriateId,String otherSpecificText,int questionId,int userId,String isQuestion){
        Map<String, String> arguments = new HashMap<>();
        arguments.put("inappropriateId",""+inappropriateId);
        arguments.put("isQuestion",""+isQuestion);
        arguments.put("otherSpecifyText",""+otherSpecificText);
        arguments.put("questionId",""+questionId);
        arguments.put("userId",""+userId);
        arguments.put("userType","Student");
        postData("https://www.school-app.example/askanswerapi/v1/putMarkOffensiveQuestionSchoolTalk", null, arguments, tag);
    }
}

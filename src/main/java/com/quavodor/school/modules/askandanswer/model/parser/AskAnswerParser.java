/*
 * Converts JSON response strings from the ask-and-answer and school-talk requests into AppData
 * results, with parseApiResponse choosing a parse routine by request tag. The constructors store
 * per-request context, such as a list position, a question flag, like/unlike views, the ids of a
 * question being asked and a module status, which the chosen routine copies into its result or
 * uses to pick a mode, so an instance must be built with the constructor that fills the fields its
 * tag reads. The expert-answer routines build AskandAnswerInitData from a "questionList" object
 * and an "allUserArr" user object, and in search mode can insert null separator entries after
 * every five questions. That grouping continues across load-more pages through static fields of
 * CommonConstants and the SearchUtils.isLoadMore flag, and several branches also set
 * CommonConstants.isSearch or isInstantSearch, so parses of consecutive pages must run in order.
 */
package com.quavodor.school.modules.askandanswer.model.parser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.askandanswer.model.data.AddAsnwerData;
import com.quavodor.school.modules.askandanswer.model.data.AskAnswerInstantSearch;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerUserData;
import com.quavodor.school.modules.askandanswer.model.data.LikeUnlikeData;
import com.quavodor.school.modules.askandanswer.model.data.SchoolTalkCommentListData;
import com.quavodor.school.modules.askandanswer.model.data.SchoolTalkQuestionData;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.modules.askandanswer.utils.DateComparator;
import com.quavodor.school.modules.askandanswer.utils.InitListener;
import com.quavodor.school.modules.askandanswer.utils.SearchUtils;
import com.quavodor.school.modules.feed.model.data.UserData;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance serves one request: only the fields set by the constructor that matches the tag
 * passed to parseApiResponse carry meaning, and the rest keep their defaults of zero, false or
 * null.
 */
public class AskAnswerParser implements ApiParser {

    /**
     * List position of the item acted on; copied unchanged into the LikeUnlikeData built for
     * like/unlike and flag responses.
     */
    private int position;
    /**
     * Handed back through LikeUnlikeData by the like/unlike parser; the setter replaces the view
     * that parseLikeUnlikeResponse will pass on.
     */
    private TextView helpfullTextView;

    public TextView getHelpfullTextView() {
        return helpfullTextView;
    }

    public void setHelpfullTextView(TextView helpfullTextView) {
        this.helpfullTextView = helpfullTextView;
    }

    /**
     * Copied as-is into LikeUnlikeData by the like/unlike and flag parsers; it is never
     * interpreted in this class.
     */
    private String isQuestion;

    /**
     * Leaves moduleStatus null, so an instance built this way must not receive the
     * ASK_AND_ANSWER_FILTER or MY_QUESTION_ANSWER_TAG tags, whose branches call equalsIgnoreCase
     * on it.
     */
    public AskAnswerParser() {
        
    }

    /**
     * Context for flag responses: parseFlagQNAResponse returns this position and isQuestion
     * alongside the raw response.
     */
    public AskAnswerParser(int position, String isQuestion) {
        this.position = position;
        this.isQuestion = isQuestion;
    }
    
    /**
     * Context for like/unlike responses: every argument is stored only to be returned in the
     * LikeUnlikeData from parseLikeUnlikeResponse, so the receiver can update the same views and
     * list position that started the request.
     */
    public AskAnswerParser(String likeUnlikeViewTag, int messageId, int ratingId, String isQuestion, ImageView likedImageView, TextView likedTextView, InitListener initListener, int position, View progressView, ImageView unlikedImageView, TextView helpfullTextView) {
        this.likeUnlikeViewTag = likeUnlikeViewTag;
        this.messageId = messageId;
        this.ratingId = ratingId;
        this.isQuestion = isQuestion;
        this.likedImageView = likedImageView;
        this.likedTextView = likedTextView;
        this.initListener = initListener;
        this.position = position;
        this.progressView = progressView;
        this.unlikedImageView = unlikedImageView;
        this.helpfullTextView = helpfullTextView;
    }

    private ImageView unlikedImageView;
    private View progressView;
    private InitListener initListener;
    private ImageView likedImageView;
    private TextView likedTextView;
    /**
     * Ids of the question being asked; parseAskQuestionResponse copies them into AddAsnwerData and
     * into its response array.
     */
    private int curriculumId, gradeId, subjectId, textbookId, chapterId, questionId;
    private String ques;
    private boolean isRepeat;
    private String referer, likeUnlikeViewTag;
    /**
     * Mode switch read by the ASK_AND_ANSWER_FILTER and MY_QUESTION_ANSWER_TAG branches; only the
     * single-String constructor sets it.
     */
    String moduleStatus;

    /**
     * Copied together with ratingId into LikeUnlikeData by parseLikeUnlikeResponse.
     */
    private int messageId;
    private int ratingId;

    /**
     * Log tag for the MLog calls in the subject parser.
     */
    private static final String TAG = "MERTINATONAskAnswerParser";

    /**
     * All six ids are ints taken in the order curriculum, grade, textbook, question, subject,
     * chapter, so a caller that swaps two of them still compiles but stores the wrong ids.
     */
    public AskAnswerParser(int curriculumId, int gradeId,
            int textbookId, int questionId, int subjectId, int chapterId, String ques,
            boolean isRepeat, String referer) {
        this.curriculumId = curriculumId;
        this.gradeId = gradeId;
        this.subjectId = subjectId;
        this.ques = ques;
        this.isRepeat = isRepeat;
        this.referer = referer;
        this.textbookId = textbookId;
        this.chapterId = chapterId;
        this.questionId = questionId;
    }

    /**
     * Dispatches on an exact, case-sensitive tag match and returns null for any tag not listed;
     * tag must be non-null. Several branches set the static CommonConstants.isSearch before
     * parsing, so that flag reflects the latest response parsed.
     */
    @Override
    public AppData parseApiResponse(final String response, final String tag)
            throws JSONException {
        // Plain listing in non-search mode, where each question keeps at most the first entry of
        // its "Answer" object.
        if (tag.equals("ASK_AND_ANSWER_TAG")) {
            CommonConstants.isSearch = false;
            return parseExpertAnswerResponse(response, CommonConstants.isSearch, false, "");
        } else if (tag.equals("ASK_AND_ANSWER_RECOMMENDED_TAG")) {
            CommonConstants.isSearch = false;
            return parseExpertAnswerResponse(response, CommonConstants.isSearch, false, "");
        } else if (tag.equals("ASK_AND_ANSWER_SUBJECT")) {
            return parseUtilForAskandAnswerSubjects(response);
        } else if (tag.equals("ASK_AND_ANSWER_FILTER")) {
            // moduleStatus must be non-null here. "openQuestions" parses in search mode with no
            // answers attached and no separators; "filter_search" also attaches each question's
            // first answer and inserts the five-question separators.
            if (moduleStatus.equalsIgnoreCase("openQuestions") || moduleStatus.equalsIgnoreCase("filter_search")) {
                CommonConstants.isSearch = true;
                boolean filter = false;
                if (moduleStatus.equalsIgnoreCase("filter_search")) {
                    filter = true;
                }
                return parseExpertAnswerResponse(response, CommonConstants.isSearch, filter, "");
            } else {
                CommonConstants.isSearch = false;
                return parseExpertAnswerResponse(response, CommonConstants.isSearch, false, "");
            }
        } else if (tag.equals("ASKANSWER_SEARCH_TAG")) {
            return parseAskAnswerSearchResponse(response);
        } else if (tag.equals("ASKANSWER_INSTANT_SEARCH_TAG")) {
            return parseAskAnswerInstantSearchResponse(response);
        } else if (tag.equals("ASKANSWER_ADD_USER_ANSWER_TAG")) {
            return parseAddUSerAnswerResponse(response);
        } else if (tag.equals("ASKANSWER_SIMILER_QUESTIONS_TAG") || tag.equals("ANA_ASK_QUESTION")) {
            return parseAskQuestionResponse(response);
        } else if (tag.equals("POST_OPEN_QUESTION_TAG")) {
            // Search-mode parse with no answers or separators, the same call the "openQuestions"
            // filter makes.
            CommonConstants.isSearch = true;
            return parseExpertAnswerResponse(response, CommonConstants.isSearch, false, "");
        } else if (tag.equals("ASKANSWER_QUESTION_THREAD_TAG")) {
            return parseQuestionThreadResponse(response);
        } else if (tag.equals("ASKANSWER_LIKE_UNLIKE_TAG")) {
            return parseLikeUnlikeResponse(response);
        } else if (tag.equals("ASKANSWER_FLAG_MARKED_TAG")) {
            return parseFlagQNAResponse(response);
        } else if (tag.equals("MY_QUESTION_ANSWER_TAG")) {
            // moduleStatus must be non-null. Both statuses parse in search mode without
            // separators; the last argument decides which answers getAnswerObject attaches, and
            // any status other than "myAnswer" is handled as "myQuestion".
            if (moduleStatus.equalsIgnoreCase("myAnswer")) {
                return parseExpertAnswerResponse(response, true, false, "myAnswer");
            } else {
                return parseExpertAnswerResponse(response, true,false,"myQuestion");
            }
        } else if (tag.equals("ASKANSWER_FOLLOW_TAG")) {
            return parseFollowQuestionResponse(response);
        } else if (tag.equals("ASKANSWER_EXPERT_RATING_DOWN_TAG")) {
            return parseExpertRatingDownReasonResponse(response);
        } else if (tag.equals("ANA_SUBJECT")) {
            return parseAnaSubjectResponse(response);
        } else if (tag.equals("ANA_SUBJECT_TEXTBOOK_CHAPTERS")) {
            return parseAnaTextbookChapterResponse(response);
        } else if(tag.equals("GET_SCHOOL_TALK") || tag.equals("GET_SCHOOL_TALK_COMMENT_LIST")) {
            return parseSchoolTalk(tag, response);
        } else if(tag.equals("POST_COMMENT_REPLY") || tag.equals("POST_SCHOOL_TALK") ||
                tag.equals("MARK_POST_OFFENSIVE")) {
            AppData appData = new AppData();
            appData.setData(response);
            return appData;
        }

        return null;
    }
    
    /**
     * Builds a SchoolTalkCommentListData whose question list holds either every question of a feed
     * or the single question of a thread, plus an optional user map. A non-JSON response, or a
     * feed whose "questionList" is missing, raises JSONException to the caller: optString yields
     * an empty string there, which the JSONArray constructor cannot parse.
     */
    private AppData parseSchoolTalk(String tag, String response) throws JSONException {
        AppData appData = new AppData();
        SchoolTalkCommentListData data = new SchoolTalkCommentListData();
        JSONObject jsonObject = new JSONObject(response);
        
        if(tag.equals("GET_SCHOOL_TALK")) {
            JSONArray questionListJsonArray = new JSONArray(jsonObject.optString("questionList"));
            data.setQuestionList(parseQuestionData(questionListJsonArray));
        } else if(tag.equals("GET_SCHOOL_TALK_COMMENT_LIST")) {
            List<SchoolTalkQuestionData> questionList = new ArrayList<SchoolTalkQuestionData>();
            questionList.add(parseQuestionData(jsonObject));
            data.setQuestionList(questionList);
        }
        Object userDataObject;
        if(jsonObject.has("allUserArr")) {
        	// nextValue reports the value's JSON type without failing on arrays, so an
        	// "allUserArr" that is an array, such as an empty one, is skipped rather than raising
        	// JSONException.
        	userDataObject = new JSONTokener(jsonObject.optString("allUserArr")).nextValue();
            if(userDataObject instanceof JSONObject) {
                JSONObject userDataJsonObject = new JSONObject(
                        jsonObject.optString("allUserArr"));
                // An empty user object leaves the user data unset instead of storing an empty map.
                if(userDataJsonObject.length() > 0) {
                    data.setUserData(parseUserData(userDataJsonObject));
                }
        	}
        }
        appData.setData(data);
        return appData;
    }
    
    /**
     * Parses the elements in array order; a non-object element raises JSONException and abandons
     * the whole list.
     */
    private List<SchoolTalkQuestionData> parseQuestionData(JSONArray jsonArray) throws JSONException {
        List<SchoolTalkQuestionData> questionList = new ArrayList<SchoolTalkQuestionData>();
        
        for(int i = 0; i < jsonArray.length(); i++) {
            questionList.add(parseQuestionData(jsonArray.getJSONObject(i)));
        }
        return questionList;
    }
    
    /**
     * Reads one question; missing numbers default to 0 and missing strings to "" through optInt
     * and optString. Entries in "Answer" are read into the same type with the same fields, one
     * level deep: their own "Answer" keys are ignored. Here "likedBy" is read as a count, not as
     * the object of user entries the expert parsers read.
     */
    private SchoolTalkQuestionData parseQuestionData(JSONObject questionJson) throws JSONException {
        JSONArray answerJsonArray;
        SchoolTalkQuestionData question = new SchoolTalkQuestionData();
        List<SchoolTalkQuestionData> answerList;
        
        question.setId(questionJson.optInt("id"));
        question.setUserId(questionJson.optInt("userId"));
        question.setSchoolId(questionJson.optInt("schoolId"));
        question.setGradeid(questionJson.optInt("gradeId"));
        question.setNoOfLikes(questionJson.optInt("noOfLikes"));
        question.setNoOfAnswers(questionJson.optInt("noOfAnswers"));
        question.setLikedByCount(questionJson.optInt("likedBy"));
        question.setNoOfInAppAttempt(questionJson.optString("noOfInappAttempt"));
        question.setHtml(questionJson.optString("html"));
        question.setLastAsked(questionJson.optString("lastAsked"));
        question.setLastAskedTimeInWords(questionJson.optString("lastAskedTimeInWords"));
        
        if(questionJson.has("Answer")) {
            answerList = new ArrayList<SchoolTalkQuestionData>();
            // "Answer" must be a JSON array here, unlike the expert-answer responses where it is
            // an object of keyed entries; any other value raises JSONException.
            answerJsonArray = new JSONArray(questionJson.optString("Answer"));
            SchoolTalkQuestionData answer = null;
            JSONObject answerJson = null;
            
            for(int i = 0; i < answerJsonArray.length(); i++) {
                answerJson = answerJsonArray.getJSONObject(i);
                answer = new SchoolTalkQuestionData();
                answer.setId(answerJson.optInt("id"));
                answer.setUserId(answerJson.optInt("userId"));
                answer.setSchoolId(answerJson.optInt("schoolId"));
                answer.setGradeid(answerJson.optInt("gradeId"));
                answer.setNoOfLikes(answerJson.optInt("noOfLikes"));
                answer.setNoOfAnswers(answerJson.optInt("noOfAnswers"));
                answer.setLikedByCount(answerJson.optInt("likedBy"));
                answer.setNoOfInAppAttempt(answerJson.optString("noOfInappAttempt"));
                answer.setHtml(answerJson.optString("html"));
                answer.setLastAsked(answerJson.optString("lastAsked"));
                answer.setLastAskedTimeInWords(answerJson.optString("lastAskedTimeInWords"));
                answerList.add(answer);
            }
            question.setAnswerList(answerList);
        }
        return question;
    }

    /**
     * Maps user id to UserData. The map key comes from each entry's "id" field, not from its JSON
     * key, with -1 given as the fallback; entries sharing an id, including several that fall back
     * to -1, overwrite one another and the last iterated wins. Each value is re-parsed from its
     * string form, so a value that is not an object raises JSONException.
     */
    private HashMap<Integer, UserData> parseUserData(
            JSONObject jsonObject) throws JSONException {
        UserData data;
        HashMap<Integer, UserData> userMap = new HashMap<Integer, UserData>();
        JSONObject jsonObject1, badgeDetailsJsonObject;
        
        String key;
        int userKey;
        Iterator<String> usersIterator = jsonObject.keys();
        
        while(usersIterator.hasNext()) {
            key = usersIterator.next();
            jsonObject1 = new JSONObject(jsonObject.optString(key));
            badgeDetailsJsonObject = jsonObject1.optJSONObject("badgeDetails");
            int isFriend = Utils.parseInt(jsonObject1.optString("isFriend"), -1);
            int isFriendRequestReceived = Utils.parseInt(jsonObject1.optString("isFriendRequestReceived"), -1);
            int isBadgeEligible = Utils.parseInt(jsonObject1.optString("isBadgeEligible"), -1);
            userKey = Utils.parseInt(jsonObject1.optString("id"), -1);
            data = new UserData();
            
            
            data.setUserId(userKey);
            // userType falls back to 0, while the other numeric fields fall back to -1.
            data.setUserType(Utils.parseInt(jsonObject1.optString("userType"), 0));
            data.setFullName(jsonObject1.optString("userFullName"));
            data.setSchoolName(jsonObject1.optString("schoolName"));
            data.setProfileImageLink(jsonObject1.optString("userImageUrl"));

            data.setCurriculumId(Utils.parseInt(
                    jsonObject1.optString("curriculumId"), -1));
            data.setCurriculumName(jsonObject1.optString("curriculumName"));
            data.setGradeId(Utils.parseInt(
                    jsonObject1.optString("gradeId"), -1));
            data.setGradeName(jsonObject1.optString("gradeName"));
            
            userMap.put(userKey, data);
        }
        return userMap;
    }
    
    
    
    public AskAnswerParser(String moduleStatus) {
        this.moduleStatus = moduleStatus;
    }

    /**
     * Parses a question listing, reading the questions before the user map. Both "questionList"
     * and "allUserArr" must be JSON objects: if either is missing or of another type the
     * JSONException is caught and null is returned, discarding questions already parsed. isSearch
     * selects per-question Gson parsing, isSearchMyAnswerAndQuestion turns on first-answer
     * attachment and separators, and the tag picks myAnswer or myQuestion answer selection.
     * Exceptions other than JSONException, such as a non-numeric question key in search mode, are
     * not caught here.
     */
    public static AskandAnswerInitData parseExpertAnswerResponse(
            String response, boolean isSearch,boolean isSearchMyAnswerAndQuestion,String myQuestionOrmyAnswerTag) {
        AskandAnswerInitData data;
        Gson gson = new Gson();
        data = new AskandAnswerInitData();
        try {
            JSONObject mainObject = new JSONObject(response);
            data.setTOTALQUESTIONS(mainObject.optString(CommonConstants.TOTAL_QUESTIONS));
            getAskAndAnswerQuestionList(mainObject, gson, data,isSearch,isSearchMyAnswerAndQuestion,myQuestionOrmyAnswerTag);
            getAskAndAnswerUserList(mainObject, gson, data);
            return data;
        } catch (JSONException e) {
            data = null;
        }
        return data;
    }
    
    /**
     * Parses an instant-search response, a JSON array whose elements each carry "html" and "url";
     * if the response is not an array or any element lacks either key, null is returned.
     */
    public static AskAnswerInstantSearch parseInstantSearchResponse(
            String response, boolean isSearch,boolean isSearchMyAnswerAndQuestion,String myQuestionOrmyAnswerTag) {
    	AskAnswerInstantSearch data;
        Gson gson = new Gson();
        data = new AskAnswerInstantSearch();
        try {
            getInstantSearchQuestionAndUrlList(response, gson, data, isSearch, isSearchMyAnswerAndQuestion, myQuestionOrmyAnswerTag);
            return data;
        } catch (JSONException e) {
            data = null;
        }
        return data;
    }

    /**
     * Fills the user map from "allUserArr", which must be present and an object, since
     * getJSONObject throws otherwise, including for an array. Each JSON key must be numeric text
     * or Double.parseDouble throws NumberFormatException, yet the map is keyed by the id Gson
     * reads from the value, not by that key. Values that are not objects are skipped.
     */
    private static void getAskAndAnswerUserList(JSONObject mainObject,
            Gson gson, AskandAnswerInitData data) throws JSONException {
        JSONObject usersObject;
        JSONObject userObject;
        usersObject = mainObject.getJSONObject("allUserArr");
        AskandAnswerUserData userData;

        String key;
        double userKey;
        Iterator<String> usersIterator = usersObject.keys();
        while (usersIterator.hasNext()) {

            key = usersIterator.next();
            userKey = Double.parseDouble(key);

            userObject = usersObject.optJSONObject(key);

            if (userObject != null) {
                userData = gson.fromJson(userObject.toString(),
                        AskandAnswerUserData.class);

                data.setUsersMap(String.valueOf(userData.getId()),
                        userData);
            }
        }
    }

    /**
     * Adds one AskandAnswerExpertQuestionList per key of "questionList", in the object's key
     * iteration order, then stores how many keys were read. In search mode each question is built
     * by Gson and its key must be an integer string. With isSearchMyAnswerAndQuestion, a null
     * entry follows each group of five questions and its index is stored through addSearchListPos;
     * CommonConstants.counter holds the index of the latest separator and CommonConstants.size the
     * last index, so size minus counter is the number of questions in the open group.
     */
    private static void getAskAndAnswerQuestionList(JSONObject mainObject,
            Gson gson, AskandAnswerInitData data, boolean isSearch,boolean isSearchMyAnswerAndQuestion,String myQuestionOrmyAnswerTag) throws JSONException{
    	// Read once per call; true selects the branch that continues the grouping left by the
    	// previous parse.
    	boolean isLoadMore = SearchUtils.isLoadMore;
        JSONObject questionsObject;
        questionsObject = mainObject.getJSONObject("questionList");
        // An empty question list returns early, leaving the fetched count and the static separator
        // fields unchanged.
        if (questionsObject == null || questionsObject.length() <= 0) {
            return;
        }
        JSONObject questionObject;
        AskandAnswerExpertQuestionData questionData;

        AskandAnswerExpertQuestionList questionItem;
        String key;
        int count = 0;

        Iterator<String> questionsIterator = questionsObject.keys();
        int j = -1;
        // j is the zero-based index of the current key. count counts keys, including questions
        // that getQuestionsandAnswers drops after an error, and never counts separator entries.
        while (questionsIterator.hasNext()) {
            count++;
            j++;
            key = questionsIterator.next();

            questionObject = questionsObject.getJSONObject(key);
            if (isSearch) {
                questionData = gson.fromJson(questionObject.toString(),
                        AskandAnswerExpertQuestionData.class);
                // getString makes "id" required in search mode; a question without it raises
                // JSONException and the caller returns null.
                questionData.setId(questionObject.getString("id"));
                // "myAnswer" attaches the current user's chosen answer; "myQuestion" looks for an
                // expert answer only when the question itself has expertSeal or hasExpertUp equal
                // to "1", and both Gson fields must then be non-null. An empty tag attaches
                // nothing.
                if(myQuestionOrmyAnswerTag.equalsIgnoreCase("myAnswer")){
                    getAnswerObject(questionObject, questionData,myQuestionOrmyAnswerTag);
                }else if(myQuestionOrmyAnswerTag.equalsIgnoreCase("myQuestion")){
                    if(questionData.getExpertSeal().equalsIgnoreCase("1") || questionData.getHasExpertUp().equalsIgnoreCase("1")){
                        getAnswerObject(questionObject, questionData,myQuestionOrmyAnswerTag);
                    }
                }
                questionItem = new AskandAnswerExpertQuestionList();
                questionItem.setQuestion(questionData);
                questionItem.setKey(Integer.parseInt(key));
                // Attaches the first answer to the list item, independently of what
                // getAnswerObject stored on the question, and only for separator-enabled listings.
                if(isSearchMyAnswerAndQuestion){
                setSearchAnser(questionObject, questionItem);
                }
                data.setQuestionList(questionItem);
                if(isSearchMyAnswerAndQuestion){
                	if(!isLoadMore){
                		// First page: a separator follows every fifth question. At j = 4 the
                		// questions occupy indexes 0 to 4, the null goes to index 5, index 5 is
                		// recorded and counter becomes 5.
                		if((j+1)%5 == 0){
                			       data.setQuestionList(null);
                			       data.addSearchListPos(data.getQuestionList().size()-1); 
                			       CommonConstants.counter = data.getQuestionList().size()-1;
	                		    }
                			   // size follows the last index after every question, so at j = 6 in
                			   // that example size is 7 and size minus counter gives 2 open
                			   // questions.
                			   CommonConstants.size = data.getQuestionList().size()-1; //initialization
	                	 }
                	else{
                		// modulo is recomputed for each question from the static size and counter;
                		// at a page's first question it is the number of questions in the group
                		// the previous parse left unfinished. A value of 0 or 5 means there is no
                		// partial group, so isFirst is set and questions go straight to the
                		// regular five-question spacing; this method never sets isFirst back to
                		// false.
                		int modulo = CommonConstants.size  - CommonConstants.counter;
   	                	 if(modulo == 5 || modulo == 0){
    	                	 CommonConstants.isFirst = true;
    	                  }
	                	if(modulo>0 && CommonConstants.isFirst == false){
	                		// For example, if the last page left 3 entries after the marker,
	                		// modulo = 3 and questionsToCloseGroup = 2, so the marker comes after j = 1.
	                		CommonConstants.questionsToCloseGroup = 5- modulo;
		                	// Setting isFirst here means only the first multiple of
		                	// questionsToCloseGroup closes the group, and later questions are
		                	// spaced by the branch below; setting start begins size tracking for
		                	// this page.
		                	if((j+1)%CommonConstants.questionsToCloseGroup == 0){
		                		CommonConstants.isFirst = true;
		                		CommonConstants.start = true;
		                		data.setQuestionList(null);
                		        data.addSearchListPos(data.getQuestionList().size()-1);
                		        CommonConstants.counter = data.getQuestionList().size()-1;
		                		}
	                	}
	                	else{
		               		 // A page that starts here had no open group to close, so questionsToCloseGroup is 0.
		               		 if(j == 0){
		               			 // With it at 0 the test below reduces to the first-page rule,
		               			 // placing separators after j = 4, 9, 14.
		               			 CommonConstants.questionsToCloseGroup = 0;
		               		 }
		               		 // After the group left open by the previous page has been closed,
		               		 // markers are placed where (j+1-questionsToCloseGroup) is a multiple of 5. With questionsToCloseGroup =
		               		 // 2, the next one falls at j = 6, five questions after the first.
		               		 if((j+1-CommonConstants.questionsToCloseGroup)%5 == 0){
			    	                 // This method only ever sets start to true; once it is true,
			    	                 // size follows the list's last index after every question.
			    	                 CommonConstants.start = true;
			                		 data.setQuestionList(null);
	                		         data.addSearchListPos(data.getQuestionList().size()-1);
	                		         CommonConstants.counter = data.getQuestionList().size()-1;
		                			}
		              	 }		             
	                	// While start is false, size keeps the value left by the previous parse,
	                	// so modulo for later questions still measures that parse's unfinished
	                	// group.
	                	if(CommonConstants.start == true)
		            	CommonConstants.size = data.getQuestionList().size()-1; //initialization   
	                }
                	
                // On the last key, a group holding exactly five questions gets its closing
                // separator, and size and counter both point at it so the next page begins with
                // modulo 0; this check runs for first and later pages alike.
                if((j == (questionsObject.length()-1)) && ((CommonConstants.size - CommonConstants.counter) == 5)){ 
                     data.setQuestionList(null);
 			         data.addSearchListPos(data.getQuestionList().size()-1);
 			         CommonConstants.counter = data.getQuestionList().size()-1;	
 			         CommonConstants.size = data.getQuestionList().size()-1;
                  }
                 }
            } else {
                // Non-search mode: getQuestionsandAnswers builds the question with at most its
                // first answer and drops the question on any error instead of failing the page.
                getQuestionsandAnswers(questionObject, gson, data, key);
            }
        }
        data.setQuestionsFetched(count);
    }
    
    /**
     * Each array element becomes its own AskAnswerInstantSearch added to data; the loop stops at
     * the first element that is not an object or lacks "html" or "url", and the JSONException
     * reaches parseInstantSearchResponse.
     */
    private static void getInstantSearchQuestionAndUrlList(String response,
            Gson gson, AskAnswerInstantSearch data, boolean isSearch,boolean isSearchMyAnswerAndQuestion,String myQuestionOrmyAnswerTag) throws JSONException{
       	JSONArray jsonArray = new JSONArray(response);
        boolean isLoadMore = SearchUtils.isLoadMore;
        AskAnswerInstantSearch instantSearchData;
		JSONObject json;
		for(int i = 0;i<jsonArray.length();i++){
        	instantSearchData = new AskAnswerInstantSearch();
        	 json = jsonArray.getJSONObject(i);
        	instantSearchData = setHtmlList(instantSearchData,json);
        	data.setQuestionList(instantSearchData);
		}
    }
   
    
    /**
     * Both keys are required through getString; the object passed in is filled and returned, not
     * copied.
     */
    public static AskAnswerInstantSearch setHtmlList(AskAnswerInstantSearch instantSearchData,JSONObject jsonObject) throws JSONException {
    	instantSearchData.setHtml(jsonObject.getString("html"));
        instantSearchData.setUrl(jsonObject.getString("url"));
        
        return instantSearchData;
    }

    /**
     * countstr is the question's key in "questionList" and becomes the item key through
     * Integer.parseInt. Any exception, from a non-integer key, a malformed answer or Gson, is
     * caught and the question is left out of the list while the caller's loop goes on.
     */
    private static void getQuestionsandAnswers(JSONObject questionObject,
            Gson gson, AskandAnswerInitData data, String countstr) {

        try {
        	AskandAnswerExpertQuestionList questionItem = new AskandAnswerExpertQuestionList();
        	// Only the value under the first iterated key of "Answer" is used.
        	JSONObject answerJsonObj = questionObject.optJSONObject("Answer");
                if(countstr.equalsIgnoreCase("5309")){
        		
        	}
            if (answerJsonObj != null) {
                // For an empty "Answer" object keys().next() throws NoSuchElementException, so the
                // catch below drops the whole question.
                JSONObject answerObject1 = answerJsonObj.optJSONObject(answerJsonObj.keys().next());
                if(countstr.equalsIgnoreCase("4")){
            		
            	}
                if (answerObject1 != null) {
                    AskandAnswerExpertAnswerData answerData = new AskandAnswerExpertAnswerData();
                    setAnswerObject(answerData, answerObject1);
                    questionItem.setAnswer(answerData);
                }
           }
            // The question fields come from Gson over the whole question object, answers included
            // in its input.
            questionItem.setQuestion(gson.fromJson(questionObject.toString(),
                    AskandAnswerExpertQuestionData.class));
            questionItem.setKey(Integer.parseInt(countstr));
            data.setQuestionList(questionItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one answer object's fields into answerData and returns the same object. Every field
     * read with getString is required, so a missing id, userId, html, lastAsked, isExpert,
     * hasExpertUp, expertSeal, noOfInappAttempt or noOfUp raises JSONException;
     * linkedQustionAnswer and noOfComments default to an empty string.
     */
    public static AskandAnswerExpertAnswerData setAnswerObject(
            AskandAnswerExpertAnswerData answerData, JSONObject answerObject)
            throws JSONException {
        answerData.setLinkedQustionAnswer(answerObject
                .optString("linkedQustionAnswer"));
        answerData.setId(answerObject.getString("id"));
        answerData.setUserId(answerObject.getString("userId"));
        String html = answerObject.getString("html");
        answerData.setHtmlOrg(html);
        // The unmodified html is kept in htmlOrg, while html holds the text after
        // CommonUtils.removeMathTag.
        answerData.setHtml(CommonUtils.removeMathTag(html));
        answerData.setLastAsked(answerObject.getString("lastAsked"));
        answerData.setNoOfComments(answerObject.optString("noOfComments"));
        answerData.setIsExpert(answerObject.getString("isExpert"));
        answerData.setHasExpertUp(answerObject.getString("hasExpertUp"));
        answerData.setExpertSeal(answerObject.getString("expertSeal"));
        answerData.setNoOfInappAttempt(answerObject.getString("noOfInappAttempt"));
        answerData.setNoOfUp(answerObject.getString("noOfUp"));
        return answerData;
    }

    /**
     * Attaches only the first answer. A JSONException leaves the answer unset. An empty "Answer"
     * object leaves the answer unset as well.
     */
    public static void setSearchAnser(JSONObject questionObject, AskandAnswerExpertQuestionList questionData){
       try{
    	   // An "Answer" value that is not an object, or a first entry that is not an object, also
    	   // leaves the answer unset.
    	   JSONObject answerJsonObj = questionObject.optJSONObject("Answer");
            if (answerJsonObj != null && answerJsonObj.length() > 0) {
                // The length check above ensures keys().next() has an element; "first" means first
                // in the object's key iteration order.
                JSONObject answerObject1 = answerJsonObj.optJSONObject(answerJsonObj.keys().next());
                if (answerObject1 != null) {
                    AskandAnswerExpertAnswerData answerData = new AskandAnswerExpertAnswerData();
                    AskAnswerParser.setAnswerObject(answerData, answerObject1);
                    questionData.setAnswer(answerData);
                }
            }
            
       }catch(JSONException e){
    	   e.printStackTrace();
       }
    }
    
    /**
     * Walks the answers of a question object. For "myQuestion" the first answer, in key order,
     * with expertSeal or hasExpertUp equal to "1" becomes the question's answer and the loop
     * stops. For "myAnswer" each answer whose userId matches AnAUtils.getUserId(), compared
     * ignoring case, is added to the answers list, and the overload below then picks one. An
     * answer missing a required field raises JSONException to the caller.
     */
    public static void getAnswerObject(JSONObject questionObject,
            AskandAnswerExpertQuestionData questionData , String mQorMA) throws JSONException {
        JSONObject answerJsonObj = questionObject.optJSONObject("Answer");
        JSONObject answerObject;
        AskandAnswerExpertAnswerData answerData;
        if (answerJsonObj != null && answerJsonObj.length()>0) {

            String key;
            Iterator<String> answerIterator = answerJsonObj.keys();
            while (answerIterator.hasNext()) {
                key = answerIterator.next();

                answerObject = answerJsonObj.getJSONObject(key);
                answerData = new AskandAnswerExpertAnswerData();

               
                setAnswerObject(answerData, answerObject);
                if(mQorMA.equalsIgnoreCase("myQuestion")){
                    if(answerData.getExpertSeal().equalsIgnoreCase("1") || answerData.getHasExpertUp().equalsIgnoreCase("1")){
                      questionData.setAnswerData(answerData);
                      break;
                  } 
                }else if(mQorMA.equalsIgnoreCase("myAnswer") && answerData.getUserId().equalsIgnoreCase(AnAUtils.getUserId())){
                    questionData.addAnswersList(answerData);
                }
              
            }
            
        }
        // Runs even when "Answer" is absent or empty, so the pick is made from whatever the
        // answers list already holds.
        if(mQorMA.equalsIgnoreCase("myAnswer")){
            questionData.setAnswerData(getAnswerObject(questionData));
        }
    }

    /**
     * Picks one answer from the question's answers list: null when it is empty, the only entry
     * when there is one. Otherwise the list is sorted in place by its natural ordering, the
     * element sorted last becomes the reference, and every answer with the same noOfUp is kept; a
     * single survivor is returned, and ties are sorted by DateComparator and the last one
     * returned. If the last element has noOfUp "5" and two answers have 5, both are kept and the
     * date order decides.
     */
    public static AskandAnswerExpertAnswerData getAnswerObject(AskandAnswerExpertQuestionData questionData){
        ArrayList<AskandAnswerExpertAnswerData> list = questionData.getAnswersList();
        AskandAnswerExpertAnswerData answerData = null;
        if(list.size()==0){
            return answerData;
        }else if (list.size()==1){
            return questionData.getAnswersList().get(0);
        }else if(list.size() > 1){
            Collections.sort(list);
            ArrayList<AskandAnswerExpertAnswerData> sortedAnswerList = new ArrayList<AskandAnswerExpertAnswerData>();
            for(int i = 0;i<=list.size()-1; i++){
                 AskandAnswerExpertAnswerData temp = list.get(i);
                 AskandAnswerExpertAnswerData temp1 = list.get(list.size()-1);
                 int noOfUp = AnAUtils.convertStringToInt(temp.getNoOfUp());
                 // noOfUp values go through AnAUtils.convertStringToInt before comparison, so the
                 // match is numeric rather than textual.
                 if(noOfUp == AnAUtils.convertStringToInt(temp1.getNoOfUp())){
                      sortedAnswerList.add(temp);
                 }          
            }
           if(sortedAnswerList.size() == 1){
               return sortedAnswerList.get(sortedAnswerList.size()-1);
           }else{
               Collections.sort(sortedAnswerList, new DateComparator() );
               for(int k=0; k<sortedAnswerList.size();k++){
               }
               return sortedAnswerList.get(sortedAnswerList.size()-1);
           }
        }
        return answerData;
       
    }
    
     
    /**
     * Builds a list of SubjectData from an object keyed per subject. Each subject's "textbooks"
     * object holds subjectId and subjectName beside one entry per textbook; textbooks with a
     * non-zero hideInFeature are skipped, and each kept one lists its "chapters". A chapter that
     * is not an object or lacks chapterName is skipped alone, but a JSONException at subject or
     * textbook level ends the parse. The AppData is always returned; with no finished subject its
     * data is never set.
     */
    public static AppData parseUtilForAskandAnswerSubjects(String response) {
        AppData appData = new AppData();
        List subjectList = new ArrayList<AppData>();
        try {
            JSONObject jsonObject = new JSONObject(response);

            String key;
            Iterator<String> subjectsIterator = jsonObject.keys();

            while (subjectsIterator.hasNext()) {                               
                SubjectData subjectData = new SubjectData();
                List<TextbookData> textbookList = new ArrayList<TextbookData>();
                key = subjectsIterator.next();
                JSONObject jsonObject1 = jsonObject.getJSONObject(key);
                JSONObject textbook = jsonObject1.getJSONObject("textbooks");
                subjectData.setName(textbook.getString("subjectName"));
                subjectData.setSubjectId(textbook.getInt("subjectId"));
                Iterator<String> textbooksIterator = textbook.keys();
                while (textbooksIterator.hasNext()) { 
                    // textbook entries share this object with the subject id and name
                    String key1 = textbooksIterator.next();
                    if(key1.equals("subjectId") || key1.equals("subjectName")) {
                        continue;
                    }
                    MLog.e(TAG, "key" + key1);
                    List<ChapterData> chapterDataList = new ArrayList<ChapterData>();
                    TextbookData textbookData = new TextbookData();
                    JSONObject textBookJson = textbook.getJSONObject(key1);
                    // hideInFeature is required; its absence raises JSONException and ends the
                    // whole parse.
                    int hideInFeature = textBookJson.getInt("hideInFeature");
                    if(hideInFeature != 0) {
                        continue;
                    }
                    MLog.e(TAG,"textBookJson" + textBookJson);
                    textbookData.setName(textBookJson.getString("textbookName"));
                    textbookData.setTextbookId(textBookJson.getInt("textbookId"));
                    JSONObject chapterJson = textBookJson.getJSONObject("chapters");
                    Iterator<String> chaptersIterator = chapterJson.keys();
                    while (chaptersIterator.hasNext()) {
                        String key2 = chaptersIterator.next();
                        ChapterData chapterData = new ChapterData();
                        JSONObject chapterJson1;
                        try{
                            chapterJson1 = chapterJson.getJSONObject(key2);
                            // chapterId defaults to 0 when absent, while chapterName is required
                            // by the getString in the log call just below.
                            chapterData.setChapterId(chapterJson1.optInt("chapterId"));
                            MLog.e(TAG,"chapterJson.getString(JsonConstants.CHAPTER_NAME)"+ chapterJson1.getString("chapterName"));
                            chapterData.setChapterName(chapterJson1.getString("chapterName"));
                            chapterDataList.add(chapterData);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                    textbookData.setChapterDataList(chapterDataList);
                    textbookList.add(textbookData);
                }
                MLog.e(TAG,"textbookList"+ textbookList.size());
                subjectData.setTextBookList(textbookList);
                subjectList.add(subjectData);
                // The same list object is set after each subject, so the result holds every
                // subject finished before an error ends the loop; the subject in progress at that
                // moment is lost.
                appData.setData(subjectList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return appData;
    }
    
    /**
     * Search-mode listing with first answers and five-question separators; sets the static
     * isSearch flag and returns null when the listing cannot be parsed.
     */
    private AppData parseAskAnswerSearchResponse(String response)
            throws JSONException {
            AppData looAppData = new AppData();
            CommonConstants.isSearch = true;
            looAppData = parseExpertAnswerResponse(response, CommonConstants.isSearch,true,"");
            return looAppData;
    }
    
    /**
     * Sets the static isInstantSearch flag and passes it on as the search flag; returns null when
     * the response is not a valid array of html/url entries.
     */
    private AppData parseAskAnswerInstantSearchResponse(String response)
            throws JSONException {
            AppData looAppData = new AppData();
            CommonConstants.isInstantSearch = true;
            looAppData = parseInstantSearchResponse(response, CommonConstants.isInstantSearch,true,"");
            return looAppData;
    }
    
    /**
     * Never returns null: a null, empty or literal "null" response, a JSON parse failure and an
     * "error" key each give status false with a message, and any other JSON object gives status
     * true with the fixed thank-you message.
     */
    private AppData parseAddUSerAnswerResponse(String response) {
        AskandAnswerInitData data = new AskandAnswerInitData();
        if (response != null && !response.equalsIgnoreCase("null") && !response.isEmpty()) {
            try {
                JSONObject mainObject = new JSONObject(response);
                if (mainObject.has("error")) {
                    data.setMessage(mainObject.optString("error"));
                    data.setStatus(false);
                } else {
                    data.setMessage("Thank You! Your answer has been submitted successfully");
                    data.setStatus(true);
                }
            } catch (JSONException e) {
                data.setMessage("Sorry,there is a problem");
                data.setStatus(false);
                e.printStackTrace();
            }
        } else {
            data.setMessage("Sorry! Something went wrong. Please try again later.");
            data.setStatus(false);
        }
        return data;
    }

    /**
     * Returns null for a null, empty or literal "null" response; otherwise an AddAsnwerData
     * carries the raw response and the constructor's ids. An "error" key gives status false with
     * its text, a response without "Message" is parsed as a non-search question listing and
     * attached as init data, and a "Message" key gives status true with that message and no init
     * data.
     */
    private AppData parseAskQuestionResponse(String response) throws JSONException {
        if (response != null && !response.equalsIgnoreCase("null") && !response.isEmpty()) {
            AddAsnwerData data1 = new AddAsnwerData();
            data1.setAskQuestionJsonString(response);
            data1.setCurriculumId(curriculumId);
            data1.setGradeId(gradeId);
            data1.setSubjectId(subjectId);
            data1.setQues(ques);
            data1.setIsRepeat(isRepeat);
            data1.setReferer(referer);
            data1.setTextbookId(textbookId);
            data1.setChapterId(chapterId);
            data1.setQuestionId(questionId);
            AskandAnswerInitData data = null;
            try {
                JSONObject mainObject = new JSONObject(response);
                if (mainObject.has("error")) {
                    data1.setMessage(mainObject.optString("error"));
                    data1.setStatus(false);
                } else if (!mainObject.has("Message")){
                    CommonConstants.isSearch = false;
                    // parseExpertAnswerResponse returns null when "questionList" or "allUserArr"
                    // is not an object, so status can be true while the attached init data is
                    // null.
                    data =  parseExpertAnswerResponse(response, CommonConstants.isSearch,false,"");
                    data1.setMessage(null);
                    data1.setStatus(true);
                    // The array order is curriculum, grade, textbook, subject, chapter, question
                    // text; each id becomes a decimal string, so gradeId 9 becomes "9".
                    data1.setResponseArray(new String[] {"" + curriculumId, "" + gradeId, "" + textbookId, "" + subjectId, "" + chapterId, ques});
                } else{
                    data1.setMessage(mainObject.getString("Message"));
                    data1.setStatus(true);
                    data1.setResponseArray(new String[] {"" + curriculumId, "" + gradeId, "" + textbookId, "" + subjectId, "" + chapterId, ques});
                }
            } catch (JSONException e) {
                // On a parse failure the init data stays null.
                data1.setMessage("Sorry! Something went wrong. Please try again later.");
                data1.setStatus(false);
            }
            data1.setAskandAnswerInitData(data);
            return data1;
        } else
            return null;
    }
    
    /**
     * No parsing happens here: the raw response returns with the like/unlike constructor's context
     * so the receiver can update the views involved.
     */
    private AppData parseLikeUnlikeResponse(String response) throws JSONException {
        LikeUnlikeData data = new LikeUnlikeData();
        data.setJsonResponse(response);
        data.setMessageId(messageId);
        data.setRatingId(ratingId);
        data.setIsQuestion(isQuestion);
        data.setLikedImageView(likedImageView);
        data.setLikedTextView(likedTextView);
        data.setInitListener(initListener);
        data.setPosition(position);
        data.setProgressView(progressView);
        data.setUnLikedImageView(unlikedImageView);
        data.setHelpfullTextView(helpfullTextView);
        data.setLikeUnlikeView(likeUnlikeViewTag);
        return data;
    }
    
    /**
     * A null or empty response returns an empty AskandAnswerInitData, and an "error" key returns
     * one holding errorCode 0 and that message.
     */
    private AppData parseQuestionThreadResponse(String response) throws JSONException {
        AskandAnswerInitData data = new AskandAnswerInitData();
        if(response != null && !response.isEmpty()) {
            try {
                JSONObject mainObject = new JSONObject(response);
                if(mainObject != null) {
                    if(mainObject.has("error")) {
                        data.setErrorCode(0);
                        data.setErrorMessage(mainObject.getString("error"));
                        return data;
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
            // Without an error, the result comes from the full thread parse, which returns null if
            // the response is not JSON or lacks "allUserArr".
            data = parseExpertAnswerResponse(response);
        }
        return data;
    }
    
    /**
     * Parses one question thread: the question with its answers, then the user map. A
     * JSONException from either step, such as a missing or non-object "allUserArr", returns null.
     */
    public static AskandAnswerInitData parseExpertAnswerResponse(String response) {
        Gson gson = new Gson();
        AskandAnswerInitData data = new AskandAnswerInitData();
        try {
            JSONObject mainObject = new JSONObject(response);
            getAskAndAnswer_Question_Screen_List(mainObject, gson, data);
            getAskAndAnswerUserList(mainObject, gson, data);
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
        }
        return data;

    }
    
    /**
     * Builds the question from the whole response with Gson, then sets its liked and followed
     * lists from "likedBy" and "followUpBy". Each entry of an "Answer" object becomes an answer
     * with its liked and unliked lists, its JSON key as an integer key and the question's
     * subjectName.
     */
    private static void getAskAndAnswer_Question_Screen_List(JSONObject mainObject,
            Gson gson, AskandAnswerInitData data) throws JSONException {
            AskandAnswerExpertQuestionData questionData;
            questionData = gson.fromJson(mainObject.toString(),
                    AskandAnswerExpertQuestionData.class);
            ArrayList<String> likedBy = getLikedList(mainObject);
            ArrayList<String> followUpBy = getFollowUpByList(mainObject);
            questionData.setLikedList(likedBy);
            questionData.setFollowedByList(followUpBy);
            JSONObject answerJsonObj = mainObject.optJSONObject("Answer");
            AskandAnswerExpertAnswerData answerData;
            JSONObject answerObject;
            if (answerJsonObj != null && answerJsonObj.length()>0) {
                String key;
                Iterator<String> answerIterator = answerJsonObj.keys();
                while (answerIterator.hasNext()) {
                    key = answerIterator.next();
                    answerObject = answerJsonObj.getJSONObject(key);
                    answerData = new AskandAnswerExpertAnswerData();
                   
                    setAnswerObject(answerData, answerObject);
                    ArrayList<String> likedBy1 = getLikedList(answerObject);
                    ArrayList<String> unLikedBy1 = getUnlikedList(answerObject);
                    answerData.setLikedList(likedBy1);
                    answerData.setUnLikedList(unLikedBy1);
                    answerData.setExpertSeal(answerObject.optString("expertSeal"));
                    // Integer.parseInt throws NumberFormatException for a non-numeric answer key;
                    // that is not a JSONException, so parseExpertAnswerResponse does not catch it.
                    answerData.setKey(Integer.parseInt(key));
                    answerData.setSubjectName(mainObject.optString("subjectName"));
                  
                    questionData.addAnswersList(answerData);
                 
                }
                // Sort the answers by number of up-votes, highest first
                
                ArrayList<AskandAnswerExpertAnswerData> tempList = new ArrayList<AskandAnswerExpertAnswerData>();
                tempList = questionData.getAnswersList();
                Collections.sort(tempList, new Comparator<AskandAnswerExpertAnswerData>() {
                    @Override
                    public int compare(AskandAnswerExpertAnswerData lhs,
                            AskandAnswerExpertAnswerData rhs) {
                        // noOfUp must be an integer string or Integer.parseInt throws
                        // NumberFormatException. For noOfUp "2", "7" and "4" the order becomes 7,
                        // 4, 2.
                        return ((Integer.parseInt(rhs.getNoOfUp())-
                                Integer.parseInt(lhs.getNoOfUp())));
                    }
                });
                // tempList is the list returned by getAnswersList, sorted in place and stored
                // back.
                questionData.setAnswersList(tempList);
                
            }
           data.setAskandAnswerExpertQuestionData(questionData);
    }
        
    /**
     * Collects the values, not the keys, of the "likedBy" object in key iteration order; null
     * stands for both an absent and an empty object, so callers get null rather than an empty
     * list.
     */
    public static ArrayList<String> getLikedList(JSONObject questionObject) {
        JSONObject likeObject = questionObject.optJSONObject("likedBy");
        if (likeObject != null) {
            Iterator<String> likedIterator = likeObject.keys();
            ArrayList<String> likedBy = new ArrayList<String>();
            while (likedIterator.hasNext()) {
                likedBy.add(likeObject.optString(likedIterator.next()));
            }
            if (likedBy.size() > 0) {
                return likedBy;
            }
        }
        return null;
    }
        
    /**
     * Same rules as getLikedList, for "unLikedBy": its values in key order, or null when absent or
     * empty.
     */
    public static ArrayList<String> getUnlikedList(JSONObject questionObject){
        JSONObject unlikeOjb = questionObject.optJSONObject("unLikedBy");
        if (unlikeOjb != null) {
            Iterator<String> unlikedIterator = unlikeOjb.keys();
            ArrayList<String> unlikedBy = new ArrayList<String>();
            while (unlikedIterator.hasNext()) {
                unlikedBy.add(unlikeOjb.optString(unlikedIterator.next()));
            }
            if (unlikedBy.size() > 0) {
                return unlikedBy;
            }
        }
        return null;
    }
    
    /**
     * Same rules for "followUpBy": null when absent or empty, else its values in key order.
     */
    public static ArrayList<String> getFollowUpByList(JSONObject obj) {
        JSONObject followUpObjet = obj.optJSONObject("followUpBy");
        if (followUpObjet != null) {
            Iterator<String> followBy = followUpObjet.keys();
            ArrayList<String> list = new ArrayList<String>();
            while (followBy.hasNext()) {
                list.add(followUpObjet.optString(followBy.next()));
            }
            if (list.size() > 0) {
                return list;
            }
        }
        return null;
    }
    
    /**
     * The raw response is returned unparsed with the position and isQuestion from the two-argument
     * constructor.
     */
    private AppData parseFlagQNAResponse(String response)
            throws JSONException {
        LikeUnlikeData data = new LikeUnlikeData();
        data.setPosition(position);
        data.setIsQuestion(isQuestion);
        data.setJsonResponse(response);
        return data;
    }
    
    /**
     * The response must be a JSON object or the JSONException leaves parseApiResponse; without an
     * "error" key the AppData comes back with no error and no data.
     */
    private AppData parseFollowQuestionResponse(String response)
            throws JSONException {
        AppData data = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.has("error")) {
            data.setErrorCode(0);
            data.setErrorMessage(jsonObject.optString("error", ""));
        }
        return data;
    }
    
    /**
     * The response must be a JSON object. "error" takes precedence over "success", and with
     * neither key the data stays unset.
     */
    private AppData parseExpertRatingDownReasonResponse(String response)
            throws JSONException {
        LikeUnlikeData data = new LikeUnlikeData();
        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.has("error")) {
            data.setErrorCode(0);
            data.setErrorMessage(jsonObject.optString("error", ""));
        } else  if(jsonObject.has("success")){
            data.setData("success");
        }
        return data;
    }
    
    /**
     * Subjects are read only when "data" and "status" are both present and status is 1; otherwise,
     * without an "error" key, neither data nor an error is set. Each entry's id defaults to 0 when
     * absent.
     */
    private AppData parseAnaSubjectResponse(String response)
            throws JSONException {
        SubjectData data = new SubjectData();
        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.has("error")) {
            data.setErrorCode(0);
            data.setErrorMessage(jsonObject.optString("error", ""));
        } else {
            List<SubjectData> list = new ArrayList<SubjectData>();
            if(jsonObject.has("data") && jsonObject.has("status")) {
                if(jsonObject.optInt("status") == 1) {
                    JSONArray subjectDataJsonArray = jsonObject.getJSONArray("data");
                    SubjectData subject;
                    for(int i = 0; i < subjectDataJsonArray.length(); i++) {
                        JSONObject subjectDataJSONObject = subjectDataJsonArray.getJSONObject(i);
                        // The id passes through a string and back to an int, so the stored value
                        // equals optInt's result.
                        String subjectId = "" + subjectDataJSONObject.optInt("id");
                        String subjectName = subjectDataJSONObject.optString("name");
                        subject = new SubjectData();
                        subject.setSubjectId(Integer.parseInt(subjectId));
                        subject.setName(subjectName);
                        list.add(subject);
                    }
                    data.setData(list);
                }
            }
        }
        return data;
    }
    
    /**
     * Produces one flat list under the same status rules as parseAnaSubjectResponse: each textbook
     * is added as a ChapterData marked isTextBook true with its own id as chapterTextbookId,
     * followed by its chapters marked false with the textbook's id. For textbook 7 with chapters
     * 21 and 22 the list is 7, 21, 22, all with chapterTextbookId 7. Each textbook needs a
     * "chapters" array or JSONException ends the parse.
     */
    private AppData parseAnaTextbookChapterResponse(String response)
            throws JSONException {
        TextbookData data = new TextbookData();
        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.has("error")) {
            data.setErrorCode(0);
            data.setErrorMessage(jsonObject.optString("error", ""));
        } else {
            List<ChapterData> list = new ArrayList<ChapterData>();
            if(jsonObject.has("data") && jsonObject.has("status")) {
                if(jsonObject.optInt("status") == 1) {
                    JSONArray subjectDataJsonArray = jsonObject.getJSONArray("data");
                    ChapterData subject;
                    for(int i = 0; i < subjectDataJsonArray.length(); i++) {
                        JSONObject subjectDataJSONObject = subjectDataJsonArray.getJSONObject(i);
                        String subjectId = "" + subjectDataJSONObject.optInt("id");
                        String subjectName = subjectDataJSONObject.optString("name");
                        subject = new ChapterData();
                        subject.setChapterId(Integer.parseInt(subjectId));
                        subject.setChapterName(subjectName);
                        subject.setIsTextBook(true);
                        subject.setChapterTextbookId(Integer.parseInt(subjectId));
                        list.add(subject);
                        JSONArray chapters = subjectDataJSONObject.getJSONArray("chapters");
                        for(int j = 0; j < chapters.length(); j++) {
                            JSONObject chapter = chapters.getJSONObject(j);
                            String chapterId = "" + chapter.optInt("id");
                            String chapterName = chapter.optString("name");
                            subject = new ChapterData();
                            subject.setIsTextBook(false);
                            subject.setChapterId(Integer.parseInt(chapterId));
                            subject.setChapterTextbookId(Integer.parseInt(subjectId));
                            subject.setChapterName(chapterName);
                            list.add(subject);
                        }
                    }
                    data.setData(list);
                }
            }
        }
        return data;
    }
    
}

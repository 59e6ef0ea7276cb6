/*
 * Turns the raw JSON text of three kinds of search responses into the app's data objects.
 * parseApiResponse picks a private handler by the request identifier string. Each handler builds a
 * fresh result object. When the top level holds an "error" object, the handler returns early with
 * only the message set; otherwise it fills lists of parsed entries. The two constructor fields are
 * read only by the view-all handler, which copies them onto its result. Handlers throw
 * JSONException when a required key is missing, and several also throw NumberFormatException on
 * count, weight or id text that is not an integer.
 */
package com.quavodor.school.modules.search.model.parser;

import android.util.Log;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.search.controller.SearchUtils;
import com.quavodor.school.modules.search.model.data.FeatureNcertAndStudy;
import com.quavodor.school.modules.search.model.data.FeatureSubject;
import com.quavodor.school.modules.search.model.data.SearchData;
import com.quavodor.school.modules.search.model.data.SearchResultData;
import com.quavodor.school.modules.search.model.data.SearchSubjectData;
import com.quavodor.school.modules.search.model.data.TrendingData;
import com.quavodor.school.modules.search.model.data.TrendingSearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no state besides the two constructor values, so one instance can parse many responses.
 * Every successful view-all result it produces carries the same category id and load-more flag the
 * instance was built with.
 */
public class SearchParser implements ApiParser {

    /**
     * Copied unchanged onto each successful view-all result; no other handler reads it.
     */
    private boolean isInLoadMoreState;
    /**
     * Copied onto successful view-all results in the same way; stays null when the no-argument
     * constructor is used.
     */
    private String categoryId;

    /**
     * Leaves categoryId null and isInLoadMoreState false. That is enough for the trending and
     * subject identifiers, because their handlers never read either field.
     */
    public SearchParser() {
    }

    /**
     * Use this form for view-all and search requests, whose result carries both values back to the
     * caller.
     */
    public SearchParser(String categoryId, boolean isInLoadMoreState) {
        this.categoryId = categoryId;
        this.isInLoadMoreState = isInLoadMoreState;
    }

    /**
     * Dispatches on the exact, case-sensitive identifier, and two identifiers share the view-all
     * handler. The returned AppData has a different concrete type per identifier, so callers must
     * cast according to the identifier they passed.
     */
    @Override
    public AppData parseApiResponse(String response, String identifier) throws JSONException {

        if ("TRENDING_SEARCH".equals(identifier)) {
            return handleTrendingSearchResponse(response);
        } else if ("VIEW_ALL".equals(identifier) || "SAERCH".equals(identifier)) {
            return handleViewAllSearchResult(response);
        } else if ("get_sub_data".equals(identifier)) {
            return handleSubjectChangedata(response);
        } else {
            // Also reached for a null identifier, because equals on a string literal never matches
            // null. Callers therefore get null, not an exception, for anything unrecognised and
            // must handle it before casting.
            return null;
        }

    }

    /**
     * Builds the subject list for "get_sub_data". Each element of the "subjects" array becomes a
     * SubjectData, and its textbooks and feature flags are filled through SearchUtils. Only
     * subjects offering at least one of nine features are kept. An empty array yields an empty
     * list rather than null, and one bad element aborts the whole parse.
     */
    private AppData handleSubjectChangedata(String objectString) throws JSONException {
        SearchSubjectData subjectData = new SearchSubjectData();
        JSONObject objectSub = new JSONObject(objectString);
        // An "error" object short-circuits parsing. The result carries its "message" (an empty
        // string when absent, as optString returns) with error code 0, and no subject list is set
        // at all.
        if (objectSub.has("error")) {
            JSONObject objectError = objectSub.getJSONObject("error");
            objectError.optInt("code");
            subjectData.setErrorMessage(objectError.optString("message"));
            subjectData.setErrorCode(0);
            return subjectData;
        }
        List<SubjectData> listSub = new ArrayList<SubjectData>();
        JSONObject jsonSub = new JSONObject(objectString);
        // Reading the value with getString and then re-parsing it accepts "subjects" either as a
        // real JSON array or as a string holding array text. A missing key, or an object or number
        // there, throws JSONException.
        JSONArray dataSub = new JSONArray(jsonSub.getString("subjects"));

        // Subjects are visited in array order, and kept subjects keep that relative order in the
        // final list.
        for (int j = 0; j < dataSub.length(); j++) {
            SubjectData mSubject = new SubjectData();
            JSONObject dataSubObj = dataSub.getJSONObject(j);
            // Logs each subject's name and position. Because getString is used here, a missing
            // "subjectName" fails before any field is set on the entry.
            MLog.e("DEBUG123-", "Subject_Name:::::::::" + dataSubObj.getString("subjectName"));
            Log.d("Search Subject", "Subj Json Obj Pos ::" + j);
            mSubject.setName(dataSubObj.getString("subjectName"));
            // getInt accepts a JSON number or a numeric string. Anything else throws, and the
            // whole list is lost, not just this subject.
            mSubject.setSubjectId(dataSubObj.getInt("subjectId"));

            // hasAccess is optional. When it is absent the setter is skipped, and the SubjectData
            // keeps whatever value it was constructed with.
            if (dataSubObj.has("hasAccess")) {
                mSubject.setHasAccess(dataSubObj.getInt("hasAccess"));
            }
            //+++++++++++++TextBook parsing+++++++++++++++++

            mSubject.setTextBookList(SearchUtils.getParsedTextbooks(dataSubObj, mSubject));
            // Runs after the textbook list is attached and before the filter below, which reads
            // the subject's feature flags. Keep this order when moving either call.
            SearchUtils.setSubjectFeatureFlags(mSubject);

            // A subject is kept when any one of nine checks passes: three boolean flags, five int
            // flags equal to exactly 1, or a textbook-solution value other than 0. So a
            // chapter-test value of 2 alone does not keep a subject, while a textbook-solution
            // value of 2 does. Subjects failing all nine checks are dropped silently.
            if (mSubject.isHasNcertSolution() || mSubject.isHasRevisionNotes() || mSubject.isHasStudyMaterial() ||
                    mSubject.getHasChapterTest() == 1 || mSubject.getHasModelTest() == 1 || mSubject.getHasLiveTestSeries() == 1 ||
                    mSubject.getHasTestGenerator() == 1 || mSubject.getHasBoardPaper() == 1 || mSubject.getHasTextBookSolutions() != 0) {
                listSub.add(mSubject);
            }

        }

        // Set on every successful parse, including an empty list when nothing passed the filter.
        subjectData.setSubjectlist(listSub);
        return subjectData;
    }

    /**
     * Parses a search or view-all response into the SM, Test and Question lists, plus counts,
     * weights, a priority category and an optional featured block. Each list key may hold either a
     * JSON object of keyed entries or an array of one-key wrapper objects. Each list is therefore
     * handled by two near-identical branches that set the same SearchData fields. A change to that
     * field set has to be repeated in all six places.
     */
    private AppData handleViewAllSearchResult(String response) throws JSONException {
        SearchResultData mSearchDataList = new SearchResultData();
        JSONObject resultjson = new JSONObject(response);
        // Uses the same error short-circuit as the other handlers. Only the message and error code
        // 0 are set, so category id, counts, weights and lists all stay unset on that path.
        if (resultjson.has("error")) {
            JSONObject objectError = resultjson.getJSONObject("error");
            objectError.optInt("code");
            mSearchDataList.setErrorMessage(objectError.optString("message"));
            mSearchDataList.setErrorCode(0);
            return mSearchDataList;
        }
        // Copied before any list parsing, so it is present even when every list later turns out
        // empty.
        mSearchDataList.setCategoryId(categoryId);
        // Stored as trimmed text with no numeric check, unlike Test_COUNT just below.
        mSearchDataList.setChapterCount(resultjson.getString("SM_COUNT").trim());
        // Parsed up front because the test loops lower it for each excluded entry. Surrounding
        // whitespace is tolerated, but any non-integer text, including an empty string or "null",
        // throws NumberFormatException.
        int testCount = Integer.parseInt(resultjson.getString("Test_COUNT").trim());
        // getString renders a JSON null as the text "null". This case-insensitive check therefore
        // maps both a JSON null and a literal "null" string to "0". Any other value, including an
        // empty string, is stored exactly as given.
        if (resultjson.getString("Question_COUNT").equalsIgnoreCase("null")) {
            mSearchDataList.setQuestionCount("0");
        } else {
            mSearchDataList.setQuestionCount(resultjson.getString("Question_COUNT"));
        }

        // The three weights are kept as strings and parsed to int in the comparison below, so each
        // must be integer text or NumberFormatException is thrown there.
        mSearchDataList.setChapterWeight(resultjson.getString("weightStudy"));
        mSearchDataList.setQuestionWeight(resultjson.getString("weightQuestion"));
        mSearchDataList.setTestWeight(resultjson.getString("weightTest"));

        // Chooses which category ranks first. Question wins when its weight strictly beats the SM
        // weight and at least ties the Test weight. For example, question 5, SM 3, test 5 gives
        // "2", because Question wins a tie with Test.
        if ((Integer.parseInt(mSearchDataList.getQuestionWeight()) > Integer.parseInt(mSearchDataList.getChapterWeight())) && (Integer.parseInt(mSearchDataList.getQuestionWeight()) >= Integer.parseInt(mSearchDataList.getTestWeight()))) {
            mSearchDataList.setPriorityWeightCategory("2");   //Question
        } else if ((Integer.parseInt(mSearchDataList.getTestWeight()) > Integer.parseInt(mSearchDataList.getChapterWeight())) && (Integer.parseInt(mSearchDataList.getQuestionWeight()) <= Integer.parseInt(mSearchDataList.getTestWeight()))) {
            // Reached only when Question lost. Test wins when its weight strictly beats the SM
            // weight and is at least the Question weight. For example, question 2, SM 3, test 4
            // gives "4".
            mSearchDataList.setPriorityWeightCategory("4");  //Test
        } else {
            // Everything else falls to SM, including a three-way tie. Weights 3, 3, 3 give "1",
            // and so do question 4, SM 4, test 1, because neither of the others strictly beats SM.
            mSearchDataList.setPriorityWeightCategory("1");  // Chapter
        }
        // Set only on the success path, like every field from here on.
        mSearchDataList.setIsInLoadMoreState(isInLoadMoreState);

        // Always created and stored, so the SM list is empty, never null, when nothing parses.
        List<SearchData> chapterDataList = new ArrayList<SearchData>();
        // getString returns a nested object or array as its JSON text. The tokener re-reads that
        // text so the branches below can test the value's actual shape.
        JSONTokener tokenerSM = new JSONTokener(resultjson.getString("SM"));
        // A JSON null or a number here matches neither branch, which leaves the list empty instead
        // of failing.
        Object object = tokenerSM.nextValue();
        // Object form: each value under an arbitrary key is one entry. The keys themselves are not
        // stored, and entries are appended in the order keys() yields them.
        if (object instanceof JSONObject) {
            JSONObject mJSONObject = (JSONObject) object;
            Iterator<String> iter = mJSONObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // getJSONObject throws when a value is not an object, so one malformed entry
                // aborts the whole response rather than being skipped.
                JSONObject jsonObject = mJSONObject.getJSONObject(key);
                SearchData mSearchData = new SearchData();
                // Every field from here down is required and throws JSONException when missing,
                // except the two truncated fields at the end.
                mSearchData.setTitle(jsonObject.getString("title"));
                mSearchData.setContent(jsonObject.getString("content"));
                mSearchData.setFeatureId(jsonObject.getString("featureId"));
                mSearchData.setFeatureName(jsonObject.getString("featureName"));
                mSearchData.setLink(jsonObject.getString("link"));
                mSearchData.setCurriculumId(jsonObject.getString("curriculumId"));
                mSearchData.setGradeId(jsonObject.getString("gradeId"));
                mSearchData.setCurriculumName(jsonObject.getString("curriculumName"));
                mSearchData.setGradeName(jsonObject.getString("gradeName"));
                mSearchData.setSubjectId(jsonObject.getString("subjectId"));
                mSearchData.setTextbookId(jsonObject.getString("textbookId"));
                mSearchData.setChapterId(jsonObject.getString("chapterId"));
                mSearchData.setSloId(jsonObject.getString("sloId"));
                mSearchData.setSubjectName(jsonObject.getString("subjectName"));
                mSearchData.setTextbookName(jsonObject.getString("textbookName"));
                mSearchData.setChapterName(jsonObject.getString("chapterName"));
                mSearchData.setHasCurr(jsonObject.getString("hasCurr"));
                mSearchData.setHasLp(jsonObject.getString("hasLp"));
                mSearchData.setHasChapterTest(jsonObject.getString("hasChapterTest"));
                mSearchData.setHasModelTest(jsonObject.getString("hasModelTest"));
                mSearchData.setTextBookFlow(jsonObject.getString("textBookFlow"));
                mSearchData.setChapterFlow(jsonObject.getString("chapterFlow"));
                mSearchData.setHasBoardTest(jsonObject.getString("hasBoardTest"));
                mSearchData.setIsSolutionPaid(jsonObject.getString("isSolutionPaid"));
                mSearchData.setThumbNail(jsonObject.getString("thumbNail"));
                mSearchData.setUserType(jsonObject.getString("userType"));
                mSearchData.setUserId(jsonObject.getString("userId"));
                mSearchData.setNoofdown(jsonObject.getString("noofdown"));
                mSearchData.setNoofup(jsonObject.getString("noofup"));
                mSearchData.setNoofcomments(jsonObject.getString("noofcomments"));
                mSearchData.setExpertseal(jsonObject.getString("expertseal"));
                mSearchData.setHasexpertup(jsonObject.getString("hasexpertup"));
                mSearchData.setIsexpert(jsonObject.getString("isexpert"));
                mSearchData.setContentId(jsonObject.getString("contentId"));
                mSearchData.setLastAsked(jsonObject.getString("lastAsked"));
                mSearchData.setUserName(jsonObject.getString("userName"));
                mSearchData.setfName(jsonObject.getString("fName"));
                mSearchData.setlName(jsonObject.getString("lName"));
                mSearchData.setIsAvatar(jsonObject.getString("isAvatar"));
                // optString gives an empty string when the truncated text is absent. These two
                // keys are the only optional ones in each entry.
                mSearchData.setTruncated_title(jsonObject.optString("truncated_title"));
                mSearchData.setTruncated_content(jsonObject.optString("truncated_content"));
                chapterDataList.add(mSearchData);
            }

        } else if (object instanceof JSONArray) {
            // Array form: each element is a wrapper object, and the value under its first key is
            // the entry.
            JSONArray mJSONArray = (JSONArray) object;
            for (int i = 0; i < mJSONArray.length(); i++) {
                JSONObject jsonObject = mJSONArray.getJSONObject(i);
                Iterator<String> iter = jsonObject.keys();
                // Only the first key from keys() is read, so any further keys in a wrapper are
                // ignored. An empty wrapper makes next() throw NoSuchElementException, which is
                // not a JSONException and escapes the declared throws clause.
                String key = iter.next();
                JSONObject jsonObjChapData = jsonObject.getJSONObject(key);
                SearchData mSearchData = new SearchData();
                mSearchData.setTitle(jsonObjChapData.getString("title"));
                mSearchData.setContent(jsonObjChapData.getString("content"));
                mSearchData.setFeatureId(jsonObjChapData.getString("featureId"));
                mSearchData.setFeatureName(jsonObjChapData.getString("featureName"));
                mSearchData.setLink(jsonObjChapData.getString("link"));
                mSearchData.setCurriculumId(jsonObjChapData.getString("curriculumId"));
                mSearchData.setGradeId(jsonObjChapData.getString("gradeId"));
                mSearchData.setCurriculumName(jsonObjChapData.getString("curriculumName"));
                mSearchData.setGradeName(jsonObjChapData.getString("gradeName"));
                mSearchData.setSubjectId(jsonObjChapData.getString("subjectId"));
                mSearchData.setTextbookId(jsonObjChapData.getString("textbookId"));
                mSearchData.setChapterId(jsonObjChapData.getString("chapterId"));
                mSearchData.setSloId(jsonObjChapData.getString("sloId"));
                mSearchData.setSubjectName(jsonObjChapData.getString("subjectName"));
                mSearchData.setTextbookName(jsonObjChapData.getString("textbookName"));
                mSearchData.setChapterName(jsonObjChapData.getString("chapterName"));
                mSearchData.setHasCurr(jsonObjChapData.getString("hasCurr"));
                mSearchData.setHasLp(jsonObjChapData.getString("hasLp"));
                mSearchData.setHasChapterTest(jsonObjChapData.getString("hasChapterTest"));
                mSearchData.setHasModelTest(jsonObjChapData.getString("hasModelTest"));
                mSearchData.setTextBookFlow(jsonObjChapData.getString("textBookFlow"));
                mSearchData.setChapterFlow(jsonObjChapData.getString("chapterFlow"));
                mSearchData.setHasBoardTest(jsonObjChapData.getString("hasBoardTest"));
                mSearchData.setIsSolutionPaid(jsonObjChapData.getString("isSolutionPaid"));
                mSearchData.setThumbNail(jsonObjChapData.getString("thumbNail"));
                mSearchData.setUserType(jsonObjChapData.getString("userType"));
                mSearchData.setUserId(jsonObjChapData.getString("userId"));
                mSearchData.setNoofdown(jsonObjChapData.getString("noofdown"));
                mSearchData.setNoofup(jsonObjChapData.getString("noofup"));
                mSearchData.setNoofcomments(jsonObjChapData.getString("noofcomments"));
                mSearchData.setExpertseal(jsonObjChapData.getString("expertseal"));
                mSearchData.setHasexpertup(jsonObjChapData.getString("hasexpertup"));
                mSearchData.setIsexpert(jsonObjChapData.getString("isexpert"));
                mSearchData.setContentId(jsonObjChapData.getString("contentId"));
                mSearchData.setLastAsked(jsonObjChapData.getString("lastAsked"));
                mSearchData.setUserName(jsonObjChapData.getString("userName"));
                mSearchData.setfName(jsonObjChapData.getString("fName"));
                mSearchData.setlName(jsonObjChapData.getString("lName"));
                mSearchData.setIsAvatar(jsonObjChapData.getString("isAvatar"));
                mSearchData.setTruncated_title(jsonObjChapData.optString("truncated_title"));
                mSearchData.setTruncated_content(jsonObjChapData.optString("truncated_content"));
                chapterDataList.add(mSearchData);
            }

        }
        // Stored even when empty, so callers see an empty SM list rather than null.
        mSearchDataList.setChapterDataList(chapterDataList);

        // The Test list repeats the SM parsing. It additionally drops entries whose subject id is
        // "33" and keeps testCount in step with what remains.
        List<SearchData> testDataList = new ArrayList<SearchData>();
        JSONTokener tokenerTest = new JSONTokener(resultjson.getString("Test"));
        // As with SM, a JSON null or a number under "Test" leaves the list empty and testCount
        // unchanged.
        Object objet = tokenerTest.nextValue();
        if (objet instanceof JSONObject) {
            JSONObject mJSONObject = (JSONObject) objet;
            Iterator<String> iter = mJSONObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Any non-object value under a key throws and aborts the entire view-all parse,
                // not just the test list.
                JSONObject jsonObject = mJSONObject.getJSONObject(key);
                SearchData mSearchData = new SearchData();
                mSearchData.setTitle(jsonObject.getString("title"));
                mSearchData.setContent(jsonObject.getString("content"));
                mSearchData.setFeatureId(jsonObject.getString("featureId"));
                mSearchData.setFeatureName(jsonObject.getString("featureName"));
                mSearchData.setLink(jsonObject.getString("link"));
                mSearchData.setCurriculumId(jsonObject.getString("curriculumId"));
                mSearchData.setGradeId(jsonObject.getString("gradeId"));
                mSearchData.setCurriculumName(jsonObject.getString("curriculumName"));
                mSearchData.setGradeName(jsonObject.getString("gradeName"));
                mSearchData.setSubjectId(jsonObject.getString("subjectId"));
                mSearchData.setTextbookId(jsonObject.getString("textbookId"));
                mSearchData.setChapterId(jsonObject.getString("chapterId"));
                mSearchData.setSloId(jsonObject.getString("sloId"));
                mSearchData.setSubjectName(jsonObject.getString("subjectName"));
                mSearchData.setTextbookName(jsonObject.getString("textbookName"));
                mSearchData.setChapterName(jsonObject.getString("chapterName"));
                mSearchData.setHasCurr(jsonObject.getString("hasCurr"));
                mSearchData.setHasLp(jsonObject.getString("hasLp"));
                mSearchData.setHasChapterTest(jsonObject.getString("hasChapterTest"));
                mSearchData.setHasModelTest(jsonObject.getString("hasModelTest"));
                mSearchData.setTextBookFlow(jsonObject.getString("textBookFlow"));
                mSearchData.setChapterFlow(jsonObject.getString("chapterFlow"));
                mSearchData.setHasBoardTest(jsonObject.getString("hasBoardTest"));
                mSearchData.setIsSolutionPaid(jsonObject.getString("isSolutionPaid"));
                mSearchData.setThumbNail(jsonObject.getString("thumbNail"));
                mSearchData.setUserType(jsonObject.getString("userType"));
                mSearchData.setUserId(jsonObject.getString("userId"));
                mSearchData.setNoofdown(jsonObject.getString("noofdown"));
                mSearchData.setNoofup(jsonObject.getString("noofup"));
                mSearchData.setNoofcomments(jsonObject.getString("noofcomments"));
                mSearchData.setExpertseal(jsonObject.getString("expertseal"));
                mSearchData.setHasexpertup(jsonObject.getString("hasexpertup"));
                mSearchData.setIsexpert(jsonObject.getString("isexpert"));
                mSearchData.setContentId(jsonObject.getString("contentId"));
                mSearchData.setLastAsked(jsonObject.getString("lastAsked"));
                mSearchData.setUserName(jsonObject.getString("userName"));
                mSearchData.setfName(jsonObject.getString("fName"));
                mSearchData.setlName(jsonObject.getString("lName"));
                mSearchData.setIsAvatar(jsonObject.getString("isAvatar"));
                mSearchData.setTruncated_title(jsonObject.optString("truncated_title"));
                mSearchData.setTruncated_content(jsonObject.optString("truncated_content"));
                // The subject id is compared as text, so an id written as "033" would be kept.
                // Example: Test_COUNT 5 with two subject-33 entries ends as count 3, with those
                // two entries missing from the list.
                if (!mSearchData.getSubjectId().equalsIgnoreCase("33")) {
                    testDataList.add(mSearchData);
                } else {
                    if (testCount > 0) // subject 33 is left out of the results and the count
                    {
                        testCount = testCount - 1;
                    }
                }

            }

        } else if (objet instanceof JSONArray) {
            // Array-form tests use the same first-key wrapper rule as the SM array and the same
            // subject filter.
            JSONArray mJSONArray = (JSONArray) objet;
            for (int i = 0; i < mJSONArray.length(); i++) {
                JSONObject jsonObject = mJSONArray.getJSONObject(i);
                Iterator<String> iter = jsonObject.keys();
                String key = iter.next();
                // An empty wrapper object makes the preceding next() throw NoSuchElementException
                // here as well.
                JSONObject jsonObjChapData = jsonObject.getJSONObject(key);
                SearchData mSearchData = new SearchData();
                mSearchData.setTitle(jsonObjChapData.getString("title"));
                mSearchData.setContent(jsonObjChapData.getString("content"));
                mSearchData.setFeatureId(jsonObjChapData.getString("featureId"));
                mSearchData.setFeatureName(jsonObjChapData.getString("featureName"));
                mSearchData.setLink(jsonObjChapData.getString("link"));
                mSearchData.setCurriculumId(jsonObjChapData.getString("curriculumId"));
                mSearchData.setGradeId(jsonObjChapData.getString("gradeId"));
                mSearchData.setCurriculumName(jsonObjChapData.getString("curriculumName"));
                mSearchData.setGradeName(jsonObjChapData.getString("gradeName"));
                mSearchData.setSubjectId(jsonObjChapData.getString("subjectId"));
                mSearchData.setTextbookId(jsonObjChapData.getString("textbookId"));
                mSearchData.setChapterId(jsonObjChapData.getString("chapterId"));
                mSearchData.setSloId(jsonObjChapData.getString("sloId"));
                mSearchData.setSubjectName(jsonObjChapData.getString("subjectName"));
                mSearchData.setTextbookName(jsonObjChapData.getString("textbookName"));
                mSearchData.setChapterName(jsonObjChapData.getString("chapterName"));
                mSearchData.setHasCurr(jsonObjChapData.getString("hasCurr"));
                mSearchData.setHasLp(jsonObjChapData.getString("hasLp"));
                mSearchData.setHasChapterTest(jsonObjChapData.getString("hasChapterTest"));
                mSearchData.setHasModelTest(jsonObjChapData.getString("hasModelTest"));
                mSearchData.setTextBookFlow(jsonObjChapData.getString("textBookFlow"));
                mSearchData.setChapterFlow(jsonObjChapData.getString("chapterFlow"));
                mSearchData.setHasBoardTest(jsonObjChapData.getString("hasBoardTest"));
                mSearchData.setIsSolutionPaid(jsonObjChapData.getString("isSolutionPaid"));
                mSearchData.setThumbNail(jsonObjChapData.getString("thumbNail"));
                mSearchData.setUserType(jsonObjChapData.getString("userType"));
                mSearchData.setUserId(jsonObjChapData.getString("userId"));
                mSearchData.setNoofdown(jsonObjChapData.getString("noofdown"));
                mSearchData.setNoofup(jsonObjChapData.getString("noofup"));
                mSearchData.setNoofcomments(jsonObjChapData.getString("noofcomments"));
                mSearchData.setExpertseal(jsonObjChapData.getString("expertseal"));
                mSearchData.setHasexpertup(jsonObjChapData.getString("hasexpertup"));
                mSearchData.setIsexpert(jsonObjChapData.getString("isexpert"));
                mSearchData.setContentId(jsonObjChapData.getString("contentId"));
                mSearchData.setLastAsked(jsonObjChapData.getString("lastAsked"));
                mSearchData.setUserName(jsonObjChapData.getString("userName"));
                mSearchData.setfName(jsonObjChapData.getString("fName"));
                mSearchData.setlName(jsonObjChapData.getString("lName"));
                mSearchData.setIsAvatar(jsonObjChapData.getString("isAvatar"));
                mSearchData.setTruncated_title(jsonObjChapData.optString("truncated_title"));
                mSearchData.setTruncated_content(jsonObjChapData.optString("truncated_content"));
                // Applies the same filter as the object branch; keep both in step when changing
                // the excluded id.
                if (!mSearchData.getSubjectId().equalsIgnoreCase("33")) {
                    testDataList.add(mSearchData);
                } else {
                    if (testCount > 0) // subject 33 is left out of the results and the count
                    {
                        testCount = testCount - 1;
                    }
                }

            }

        }
        // Written only after filtering, so the stored count reflects the exclusions. The count
        // never drops below 0: Test_COUNT 0 with one excluded entry stays "0".
        mSearchDataList.setTestCount(Integer.toString(testCount));
        mSearchDataList.setTestDataList(testDataList);

        // Questions are parsed exactly like the SM list, with no subject filter and no count
        // adjustment. Question_COUNT above is stored independently of how many entries parse here.
        List<SearchData> questionDataList = new ArrayList<SearchData>();
        JSONTokener tokenerQues = new JSONTokener(resultjson.getString("Question"));
        Object objetQues = tokenerQues.nextValue();
        // Object form for questions: one entry per key, appended in the order keys() yields them.
        if (objetQues instanceof JSONObject) {
            JSONObject mJSONObject = (JSONObject) objetQues;
            Iterator<String> iter = mJSONObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                JSONObject jsonObject = mJSONObject.getJSONObject(key);
                SearchData mSearchData = new SearchData();
                mSearchData.setTitle(jsonObject.getString("title"));
                mSearchData.setContent(jsonObject.getString("content"));
                mSearchData.setFeatureId(jsonObject.getString("featureId"));
                mSearchData.setFeatureName(jsonObject.getString("featureName"));
                mSearchData.setLink(jsonObject.getString("link"));
                mSearchData.setCurriculumId(jsonObject.getString("curriculumId"));
                mSearchData.setGradeId(jsonObject.getString("gradeId"));
                mSearchData.setCurriculumName(jsonObject.getString("curriculumName"));
                mSearchData.setGradeName(jsonObject.getString("gradeName"));
                mSearchData.setSubjectId(jsonObject.getString("subjectId"));
                mSearchData.setTextbookId(jsonObject.getString("textbookId"));
                mSearchData.setChapterId(jsonObject.getString("chapterId"));
                mSearchData.setSloId(jsonObject.getString("sloId"));
                mSearchData.setSubjectName(jsonObject.getString("subjectName"));
                mSearchData.setTextbookName(jsonObject.getString("textbookName"));
                mSearchData.setChapterName(jsonObject.getString("chapterName"));
                mSearchData.setHasCurr(jsonObject.getString("hasCurr"));
                mSearchData.setHasLp(jsonObject.getString("hasLp"));
                mSearchData.setHasChapterTest(jsonObject.getString("hasChapterTest"));
                mSearchData.setHasModelTest(jsonObject.getString("hasModelTest"));
                mSearchData.setTextBookFlow(jsonObject.getString("textBookFlow"));
                mSearchData.setChapterFlow(jsonObject.getString("chapterFlow"));
                mSearchData.setHasBoardTest(jsonObject.getString("hasBoardTest"));
                mSearchData.setIsSolutionPaid(jsonObject.getString("isSolutionPaid"));
                mSearchData.setThumbNail(jsonObject.getString("thumbNail"));
                mSearchData.setUserType(jsonObject.getString("userType"));
                mSearchData.setUserId(jsonObject.getString("userId"));
                mSearchData.setNoofdown(jsonObject.getString("noofdown"));
                mSearchData.setNoofup(jsonObject.getString("noofup"));
                mSearchData.setNoofcomments(jsonObject.getString("noofcomments"));
                mSearchData.setExpertseal(jsonObject.getString("expertseal"));
                mSearchData.setHasexpertup(jsonObject.getString("hasexpertup"));
                mSearchData.setIsexpert(jsonObject.getString("isexpert"));
                mSearchData.setContentId(jsonObject.getString("contentId"));
                mSearchData.setLastAsked(jsonObject.getString("lastAsked"));
                mSearchData.setUserName(jsonObject.getString("userName"));
                mSearchData.setfName(jsonObject.getString("fName"));
                mSearchData.setlName(jsonObject.getString("lName"));
                mSearchData.setIsAvatar(jsonObject.getString("isAvatar"));
                // Here too, only the truncated fields may be absent without throwing.
                mSearchData.setTruncated_title(jsonObject.optString("truncated_title"));
                mSearchData.setTruncated_content(jsonObject.optString("truncated_content"));
                questionDataList.add(mSearchData);
            }

        } else if (objetQues instanceof JSONArray) {
            // Array form for questions, using the same one-key wrapper rule as the other two
            // lists.
            JSONArray mJSONArray = (JSONArray) objetQues;
            for (int i = 0; i < mJSONArray.length(); i++) {
                JSONObject jsonObject = mJSONArray.getJSONObject(i);
                Iterator<String> iter = jsonObject.keys();
                // An empty wrapper throws NoSuchElementException, the same as in the SM and Test
                // arrays.
                String key = iter.next();
                JSONObject jsonObjChapData = jsonObject.getJSONObject(key);
                SearchData mSearchData = new SearchData();
                mSearchData.setTitle(jsonObjChapData.getString("title"));
                mSearchData.setContent(jsonObjChapData.getString("content"));
                mSearchData.setFeatureId(jsonObjChapData.getString("featureId"));
                mSearchData.setFeatureName(jsonObjChapData.getString("featureName"));
                mSearchData.setLink(jsonObjChapData.getString("link"));
                mSearchData.setCurriculumId(jsonObjChapData.getString("curriculumId"));
                mSearchData.setGradeId(jsonObjChapData.getString("gradeId"));
                mSearchData.setCurriculumName(jsonObjChapData.getString("curriculumName"));
                mSearchData.setGradeName(jsonObjChapData.getString("gradeName"));
                mSearchData.setSubjectId(jsonObjChapData.getString("subjectId"));
                mSearchData.setTextbookId(jsonObjChapData.getString("textbookId"));
                mSearchData.setChapterId(jsonObjChapData.getString("chapterId"));
                mSearchData.setSloId(jsonObjChapData.getString("sloId"));
                mSearchData.setSubjectName(jsonObjChapData.getString("subjectName"));
                mSearchData.setTextbookName(jsonObjChapData.getString("textbookName"));
                mSearchData.setChapterName(jsonObjChapData.getString("chapterName"));
                mSearchData.setHasCurr(jsonObjChapData.getString("hasCurr"));
                mSearchData.setHasLp(jsonObjChapData.getString("hasLp"));
                mSearchData.setHasChapterTest(jsonObjChapData.getString("hasChapterTest"));
                mSearchData.setHasModelTest(jsonObjChapData.getString("hasModelTest"));
                mSearchData.setTextBookFlow(jsonObjChapData.getString("textBookFlow"));
                mSearchData.setChapterFlow(jsonObjChapData.getString("chapterFlow"));
                mSearchData.setHasBoardTest(jsonObjChapData.getString("hasBoardTest"));
                mSearchData.setIsSolutionPaid(jsonObjChapData.getString("isSolutionPaid"));
                mSearchData.setThumbNail(jsonObjChapData.getString("thumbNail"));
                mSearchData.setUserType(jsonObjChapData.getString("userType"));
                mSearchData.setUserId(jsonObjChapData.getString("userId"));
                mSearchData.setNoofdown(jsonObjChapData.getString("noofdown"));
                mSearchData.setNoofup(jsonObjChapData.getString("noofup"));
                mSearchData.setNoofcomments(jsonObjChapData.getString("noofcomments"));
                mSearchData.setExpertseal(jsonObjChapData.getString("expertseal"));
                mSearchData.setHasexpertup(jsonObjChapData.getString("hasexpertup"));
                mSearchData.setIsexpert(jsonObjChapData.getString("isexpert"));
                mSearchData.setContentId(jsonObjChapData.getString("contentId"));
                mSearchData.setLastAsked(jsonObjChapData.getString("lastAsked"));
                mSearchData.setUserName(jsonObjChapData.getString("userName"));
                mSearchData.setfName(jsonObjChapData.getString("fName"));
                mSearchData.setlName(jsonObjChapData.getString("lName"));
                mSearchData.setIsAvatar(jsonObjChapData.getString("isAvatar"));
                mSearchData.setTruncated_title(jsonObjChapData.optString("truncated_title"));
                mSearchData.setTruncated_content(jsonObjChapData.optString("truncated_content"));
                questionDataList.add(mSearchData);
            }

        }
        // Stored even when empty, so all three lists are non-null after a successful parse.
        mSearchDataList.setQuestionDataList(questionDataList);
        // Picks the optional featured block by priority: featureSubject first, then featureStudy,
        // then featureNcert. At most one is parsed, so when a response holds several, the later
        // ones are ignored.
        if (resultjson.has("featureSubject")) {
            JSONTokener tokenerFeatSubj = new JSONTokener(resultjson.getString("featureSubject"));
            // featureSubject may be an object of keyed entries or an array. Any other shape, such
            // as a JSON null, leaves the feature-subject list unset, which is not the same as an
            // empty list.
            Object objetFeatSubj = tokenerFeatSubj.nextValue();
            if (objetFeatSubj instanceof JSONObject) {
                JSONObject mJSONObject = (JSONObject) objetFeatSubj;
                Iterator<String> iter = mJSONObject.keys();
                List<FeatureSubject> featuresubjectlist = new ArrayList<FeatureSubject>();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONObject jsonObject = mJSONObject.getJSONObject(key);
                    FeatureSubject featuresub = new FeatureSubject();
                    // All eight feature-subject fields are required; a missing one throws and
                    // discards the whole result.
                    featuresub.setCurriculumId(jsonObject.getString("curriculumId"));
                    featuresub.setFeatureId(jsonObject.getString("featureId"));
                    featuresub.setGradeId(jsonObject.getString("gradeId"));
                    featuresub.setSubjectId(jsonObject.getString("subjectId"));
                    featuresub.setSubjectName(jsonObject.getString("subjectName"));
                    featuresub.setTextbookId(jsonObject.getString("textbookId"));
                    featuresub.setTextbookName(jsonObject.getString("textbookName"));
                    featuresub.setTitle(jsonObject.getString("title"));
                    featuresubjectlist.add(featuresub);
                }
                // Stored once after the loop; an empty object yields an empty list.
                mSearchDataList.setFetureSubjectList(featuresubjectlist);

            } else if (objetFeatSubj instanceof JSONArray) {
                // Unlike the SM, Test and Question arrays, elements here are the entries
                // themselves rather than one-key wrappers.
                JSONArray mJSONArray = (JSONArray) objetFeatSubj;
                List<FeatureSubject> featuresubjectlist = new ArrayList<FeatureSubject>();

                for (int i = 0; i < mJSONArray.length(); i++) {
                    JSONObject jsonObject = mJSONArray.getJSONObject(i);
                    FeatureSubject featuresub = new FeatureSubject();
                    featuresub.setCurriculumId(jsonObject.getString("curriculumId"));
                    featuresub.setFeatureId(jsonObject.getString("featureId"));
                    featuresub.setGradeId(jsonObject.getString("gradeId"));
                    featuresub.setSubjectId(jsonObject.getString("subjectId"));
                    featuresub.setSubjectName(jsonObject.getString("subjectName"));
                    featuresub.setTextbookId(jsonObject.getString("textbookId"));
                    featuresub.setTextbookName(jsonObject.getString("textbookName"));
                    featuresub.setTitle(jsonObject.getString("title"));
                    featuresubjectlist.add(featuresub);
                }
                // Stored once after the loop, in array order.
                mSearchDataList.setFetureSubjectList(featuresubjectlist);

            }

        } else if (resultjson.has("featureStudy")) {
            // Must be a JSON object; getJSONObject throws on a string, array or null. In this
            // block only textbookSolutionName is optional.
            JSONObject jsonObj = resultjson.getJSONObject("featureStudy");
            FeatureNcertAndStudy featureStudy = new FeatureNcertAndStudy();
            featureStudy.setChapterId(jsonObj.getString("chapterId"));
            featureStudy.setChapterName(jsonObj.getString("chapterName"));
            featureStudy.setCurriculumId(jsonObj.getString("curriculumId"));
            featureStudy.setCurriculumName(jsonObj.getString("curriculumName"));
            featureStudy.setFeatureId(jsonObj.getString("featureId"));
            featureStudy.setGradeId(jsonObj.getString("gradeId"));
            featureStudy.setGradeName(jsonObj.getString("gradeName"));
            featureStudy.setHasChapterTest(jsonObj.getString("hasChapterTest"));
            featureStudy.setHasCurr(jsonObj.getString("hasCurr"));
            featureStudy.setHasLp(jsonObj.getString("hasLp"));
            featureStudy.setHasModelTest(jsonObj.getString("hasModelTest"));
            featureStudy.setIsSolutionPaid(jsonObj.getString("isSolutionPaid"));
            featureStudy.setSubjectId(jsonObj.getString("subjectId"));
            featureStudy.setSubjectName(jsonObj.getString("subjectName"));
            featureStudy.setTextbookId(jsonObj.getString("textbookId"));
            featureStudy.setTextbookName(jsonObj.getString("textbookName"));
            // optString stores an empty string when the solution name is absent.
            featureStudy.setTextbookSolutionName(jsonObj.optString("textbookSolutionName"));
            featureStudy.setHasRevisionNotes(jsonObj.getString("hasRevisionNotes"));
            mSearchDataList.setFeatureStudy(featureStudy);

        } else if (resultjson.has("featureNcert")) {
            // Carries the same fields as featureStudy, but textbookName is optional here as well,
            // so it becomes an empty string instead of throwing.
            JSONObject jsonObj = resultjson.getJSONObject("featureNcert");
            FeatureNcertAndStudy featureNcert = new FeatureNcertAndStudy();
            featureNcert.setChapterId(jsonObj.getString("chapterId"));
            featureNcert.setChapterName(jsonObj.getString("chapterName"));
            featureNcert.setCurriculumId(jsonObj.getString("curriculumId"));
            featureNcert.setCurriculumName(jsonObj.getString("curriculumName"));
            featureNcert.setFeatureId(jsonObj.getString("featureId"));
            featureNcert.setGradeId(jsonObj.getString("gradeId"));
            featureNcert.setGradeName(jsonObj.getString("gradeName"));
            featureNcert.setHasChapterTest(jsonObj.getString("hasChapterTest"));
            featureNcert.setHasCurr(jsonObj.getString("hasCurr"));
            featureNcert.setHasLp(jsonObj.getString("hasLp"));
            featureNcert.setHasModelTest(jsonObj.getString("hasModelTest"));
            featureNcert.setIsSolutionPaid(jsonObj.getString("isSolutionPaid"));
            featureNcert.setSubjectId(jsonObj.getString("subjectId"));
            featureNcert.setSubjectName(jsonObj.getString("subjectName"));
            featureNcert.setTextbookId(jsonObj.getString("textbookId"));
            featureNcert.setTextbookName(jsonObj.optString("textbookName"));
            featureNcert.setTextbookSolutionName(jsonObj.optString("textbookSolutionName"));
            featureNcert.setHasRevisionNotes(jsonObj.getString("hasRevisionNotes"));
            mSearchDataList.setFeatureNcert(featureNcert);

        }
        // On success the result always has its category id, counts, weights, priority, load-more
        // flag and all three lists set. The featured fields are set only when their key is present
        // and has a usable shape.
        return mSearchDataList;
    }

    /**
     * Parses the trending response, whose top-level keys are numeric strings that each map to one
     * entry, into a list ordered by that number.
     */
    private AppData handleTrendingSearchResponse(String response) throws JSONException {
        TrendingSearchResult mTrendingSearchResult = new TrendingSearchResult();
        JSONObject json = new JSONObject(response);
        // Checked before iterating, so an "error" key never reaches the loop's Integer.valueOf
        // call on keys.
        if (json.has("error")) {
            JSONObject objectError = json.getJSONObject("error");
            objectError.optInt("code");
            mTrendingSearchResult.setErrorMessage(objectError.optString("message"));
            mTrendingSearchResult.setErrorCode(0);
            return mTrendingSearchResult;
        }
        // Every remaining top-level key is treated as an entry. A non-numeric key makes
        // Integer.valueOf throw NumberFormatException.
        Iterator<String> iter = json.keys();
        List<TrendingData> trendingDataList = new ArrayList<TrendingData>();

        while (iter.hasNext()) {
            TrendingData mTrendingData = new TrendingData();
            String key = iter.next();
            // getString followed by a new JSONObject accepts each entry either as a nested object
            // or as a string holding object text.
            JSONObject jsonobj = new JSONObject(json.getString(key));
            // The key becomes the index used for ordering, for example key "7" gives index 7.
            // Leading zeros are lost, so "07" also gives 7.
            mTrendingData.setIndex(Integer.valueOf(key));
            // sloId, featureId, hasLp and hasModelTest must be integer text. Unlike hasCurr below,
            // an empty string in any of them throws NumberFormatException.
            mTrendingData.setSloId(Integer.valueOf(jsonobj.getString("sloId")));
            mTrendingData.setChapterName(jsonobj.getString("chapterName"));
            mTrendingData.setFeatureId(Integer.valueOf(jsonobj.getString("featureId")));
            mTrendingData.setSubjectName(jsonobj.getString("subjectName"));
            mTrendingData.setTextBookName(jsonobj.getString("textbookName"));
            mTrendingData.setHasStudyMaterial(Integer.valueOf(jsonobj.getString("hasLp")));
            mTrendingData.setHasTest(Integer.valueOf(jsonobj.getString("hasModelTest")));
            // An empty hasCurr maps to 0; any other value must be integer text.
            if (jsonobj.getString("hasCurr").equals("")) {
                mTrendingData.setHasNCRT(0);
            } else {
                mTrendingData.setHasNCRT(Integer.valueOf(jsonobj.getString("hasCurr")));
            }
            // The remaining fields are stored as text without conversion. The key names here
            // differ from those in the search entries, for example "textbookFlow" and "sloFlow".
            mTrendingData.setSloFlow(jsonobj.getString("sloFlow"));
            mTrendingData.setTextBookFlow(jsonobj.getString("textbookFlow"));
            mTrendingData.setTextBookId(jsonobj.getString("textbookId"));
            mTrendingData.setChapterId(jsonobj.getString("chapterId"));
            mTrendingData.setCurriculumnId(jsonobj.getString("curriculumId"));
            mTrendingData.setGradeId(jsonobj.getString("gradeId"));
            mTrendingData.setSubjectId(jsonobj.getString("subjectId"));
            trendingDataList.add(mTrendingData);

            // Sorting after every add keeps the list ordered at each step, so once the loop ends
            // it is ascending by index regardless of the order keys() returned. For example, keys
            // "2", "0", "1" end as indices 0, 1, 2.
            Collections.sort(trendingDataList, new Comparator<TrendingData>() {
                @Override
                public int compare(TrendingData lhs, TrendingData rhs) {
                    // order by the numeric key of the entry in the response
                    return lhs.getIndex() - rhs.getIndex();
                }
            });

        }

        // Set even when the response held no entries, giving an empty list rather than null.
        mTrendingSearchResult.setTrendingDataList(trendingDataList);
        return mTrendingSearchResult;
    }
}

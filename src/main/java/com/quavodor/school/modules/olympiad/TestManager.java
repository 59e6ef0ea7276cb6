/*
 * Builds request URLs and form parameters for the test endpoints, then hands them with a caller
 * tag to the inherited getData and postData, which deliver results elsewhere. Before many requests
 * it writes the current grade, board, feature, category or test id into the application-wide
 * OfflineData. It also mirrors test progress into local ORMLite tables: listings, per-attempt user
 * rows, per-question responses and stats. A local attempt row is created with status "1" when a
 * test starts, is updated as each answer is saved, and is set to status "2" when the MCQ test is
 * finished. startTest depends on the listing for that test id already being stored through
 * enterNewTestListingData, because the attempt's time left is taken from that listing's duration.
 */
package com.quavodor.school.modules.olympiad;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.content.model.data.TestUserResponse;
import com.quavodor.school.modules.content.model.data.TestUsersTable;
import com.quavodor.school.modules.dashboard.ServerTimerHelper;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.model.data.ProductAccessData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;
import com.quavodor.school.modules.olympiad.model.TestStatsData;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class TestManager extends Manager {

    /**
     * Base stats endpoint that already carries "?stats=true", so callers append further parameters
     * starting with "&".
     */
    public static final String MN_TEST_STATS = "https://www.quavodor.com/contentapi/v1/tests?stats=true";

    public TestManager() {
    }

    public TestManager(Dao dao) {
        super(dao);
    }

    /**
     * Set only by the parser-and-listener constructor; the other two constructors leave it null.
     */
    ApiParser apiParser;

    public TestManager(ApiParser apiParser, OnAPIResponseListener apiResponseListener) {
        super(apiParser, apiResponseListener);
        this.apiParser = apiParser;
    }

    /**
     * Changes the shared OfflineData held by the application and stores it back. Grade and board
     * always come from the current profile. An empty feature leaves the previously stored feature
     * in place, so getInstructions, which passes "", keeps the feature chosen during listing.
     * Listing calls pass -1 as the test id because no single test is selected yet.
     */
    public static void putOfflineData(int testCategory, String feature, int testId) {
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        offlineData.setGradeId(QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        offlineData.setBoardId(QuavodorApplication.getInstance().getNewProfileData().getBoardId());
        if (!feature.equalsIgnoreCase("")) {
            offlineData.setFeature(feature);
        }
        offlineData.setTestCategory(testCategory);
        offlineData.setTestId(testId);
        QuavodorApplication.getInstance().setOfflineData(offlineData);
    }

    /**
     * block to load test list
     *
     * @param testCategory category of test corresponding to listeners
     * @param courseId
     * @param feature      required
     */
    public void getTestList(int testCategory, String subjectId, String courseId, String feature, String tag) {
        String url = null;
        // The URL stays null when courseId is null or blank; offline data is still recorded and
        // getData is still called.
        if (courseId != null && !courseId.trim().equals("")) {
            url = "https://www.quavodor.com/contentapi/v1/tests?filters[isAssigned]=0&filters[isActive]=1&filters[feature]=" + feature + "&filters[subjectId]=" + subjectId + "&mn=1&filters[courseId]=" + courseId;
        }
        Log.d(tag, ": " + url);
        putOfflineData(testCategory, feature, -1);
        getData(url, null, tag);
    }

    /**
     * block to load exam preparation test listing
     * feature 2 and 10
     *
     * @param testCategory category of test corresponding to listeners
     */
    public void getExamPrepTestList(int testCategory, String courseId, String subjectId, String tag) {
        String url = null;
        if (courseId != null && !courseId.trim().equals("")) {
            url = "https://www.quavodor.com/contentapi/v1/tests?filters[courseId]=" + courseId;
        }
        // With no course id the null URL goes straight to getData, and no feature, subject or year
        // filters are added.
        if (url == null) {
            getData(url, null, tag);
            return;
        }
        String feature = "";
        // Only the two named categories add a feature; any other category keeps feature "" and
        // sends only the course and subject filters.
        if (testCategory == TestConstants.TEST_CATEGORY.TEST_PREP_TESTS) {
            feature = "2";
            url += "&filters[feature]=2&filters[ltsCourseType]=1&mn=1";
        } else if (testCategory == TestConstants.TEST_CATEGORY.PRE_BOARD_TESTS) {
            feature = "10";
            url += "&filters[feature]=10";
        }
        // The literal text "null" is treated like an empty subject, so a subject id that has been
        // turned into a string from null adds no filter.
        if (!subjectId.equalsIgnoreCase("") && !subjectId.equalsIgnoreCase("null")) {
            url += "&filters[subjectId]=" + subjectId;
        }
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so JUNE is 5; every month from June through December
        // raises the year by one, and January to May keep the current year.
        int currentMonth = calendar.get(Calendar.MONTH);
        // from June onwards the next year's exam is targeted
        if (currentMonth >= Calendar.JUNE && currentMonth <= 12) currentYear++;
        url += "&filters[ltsExamYear]=" + currentYear;
        Log.d(tag, ": " + url);
        putOfflineData(testCategory, feature, -1);
        getData(url, null, tag);
    }

    /**
     * block to show test user statistics
     *
     * @param userId
     * @param testId
     * @param tag
     */
    public void getTestUserStats(String userId, String testId, String tag) {
        // Uses the user_id query key, while getAtemptHistory uses filters[user_id] and takes the
        // user from the profile.
        getData(MN_TEST_STATS + "&user_id=" + userId + "&filters[testStcMapId]=" + testId, null, tag);
    }

    public void getAtemptHistory(String tag, int testId) {
        // Keeps the rest of the stored offline context and replaces only the test id; testId is an
        // int here, so the parse in the private overload cannot fail.
        putOfflineData(String.valueOf(testId));
        getData("https://www.quavodor.com/contentapi/v1/tests/?stats=true&filters[testStcMapId]=" + testId + "&filters[user_id]=" + QuavodorApplication.getInstance().getNewProfileData().getUserId(), null, tag);
    }

    public void doTimewiseReport(String tag, int testUserStcMapId, int testId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("testId", testUserStcMapId + "");
        params.put("testUserId", testId + "");
        putOfflineData(String.valueOf(testUserStcMapId));
        // Goes through the private putOfflineData above, so the stored test id becomes
        // testUserStcMapId.
        postData("https://www.quavodor.com/online_test/OnlineTest/time_wise_report/", null, params, tag);
    }

    public void doTopicWiseReport(String tag, int testUserStcMapId, int testId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("testId", testUserStcMapId + "");
        params.put("testUserId", testId + "");
        // Unlike doTimewiseReport, this does not update the stored offline test id.
        postData("https://www.quavodor.com/online_test/OnlineTest/topic_wise_report/", null, params, tag);
    }

    /**
     * Category 4 sends the answer as JSON nested twice under key "0", for example
     * {"0":{"0":{"TestQuestionId":..}}}. Other categories send flat bracketed form keys together
     * with the map and expiration ids.
     */
    public void postSaveQuestionResponse(String tag, TestQuestionData questionData, int testUserId, int testId, int testExpirationId, int testCategory) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("testUserId", "" + testUserId);
        // The nested JSON in the javadoc is built from the inside out: qqObject is the answer,
        // resObject wraps it under "0", and questionResponse wraps that again under "0".
        if (testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR) {
            try {
                params.put("testId", testId + "");
                JSONObject qqObject = new JSONObject();
                qqObject.put("TestQuestionId", "" + questionData.getTestQuestionId());
                qqObject.put("TestQuestionTimeTaken", "" + questionData.getTimeTaken());
                if (questionData.getLastresumedQuestionHistory() != null) {
                    qqObject.put("TestQuestionAnswer", questionData.getLastresumedQuestionHistory().getChoosenOption());
                } else {
                    qqObject.put("TestQuestionAnswer", "");
                }
                // A question counts as skipped when it has no history, or when its chosen option
                // is empty and it is not marked for review; an unanswered question marked for
                // review is sent as not skipped.
                if (questionData.getLastresumedQuestionHistory() == null || (questionData.getLastresumedQuestionHistory() != null && (questionData.getLastresumedQuestionHistory().getChoosenOption().equals("") && !questionData.getLastresumedQuestionHistory().getIsReview()))) {
                    qqObject.put("TestQuestionisSkipped", "1");
                } else {
                    qqObject.put("TestQuestionisSkipped", "0");
                }
                JSONObject resObject = new JSONObject();
                resObject.put(String.valueOf(0), qqObject);

                JSONObject questionResponse = new JSONObject();

                questionResponse.put(String.valueOf(0), resObject);
                params.put("questionResponse", questionResponse.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            params.put("testStcMapId", "" + testId);
            params.put("testExpirationId", "" + testExpirationId);
            params.put("questionResponse[TestQuestionId]", "" + questionData.getTestQuestionId());
            if (questionData.getLastresumedQuestionHistory() != null) {
                params.put("questionResponse[TestQuestionAnswer]", questionData.getLastresumedQuestionHistory().getChoosenOption());
            } else {
                params.put("questionResponse[TestQuestionAnswer]", "");
            }
            params.put("questionResponse[TestQuestionTimeTaken]", "" + questionData.getTimeTaken());
            if (questionData.getLastresumedQuestionHistory() == null || (questionData.getLastresumedQuestionHistory() != null && (questionData.getLastresumedQuestionHistory().getChoosenOption().equals("") && !questionData.getLastresumedQuestionHistory().getIsReview()))) {
                params.put("questionResponse[TestQuestionisSkipped]", "1");
            } else {
                params.put("questionResponse[TestQuestionisSkipped]", "0");
            }
        }
        // Question flow position, time left and the review flag are sent for both categories.
        params.put("currentQuestion", "" + questionData.getTestQuestionFlow());
        params.put("timeLeft", "" + questionData.getTimeLeft());
        if (questionData.getLastresumedQuestionHistory() != null) {
            params.put("isReview", questionData.getLastresumedQuestionHistory().getIsReview() ? "1" : "0");
        } else {
            params.put("isReview", "0");
        }
        // When OfflineUtils.validateUser() passes, the answer is also written locally before the
        // request. It goes to the in-progress row (status "1") that matches this test and the
        // profile user. With no such row, no local copy is made.
        if (OfflineUtils.validateUser()) {
            List<TestUsersTable> testUsereList = getTestUserIdOnSatusBasis("" + testId, "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
            if (testUsereList.size() > 0) {
                saveTestUserResponse(testUsereList.get(0).getTestUserId(), questionData, testId);
            }
        }
        // The entity parameter picks the server action: test-generator questions and ordinary
        // question responses use separate entities.
        if (testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR) {
            postData("https://www.quavodor.com/contentapi/v1/tests?stats=true&entity=save_test_gen_question", null, params, tag);
        } else {
            postData("https://www.quavodor.com/contentapi/v1/tests?stats=true&entity=question_response", null, params, tag);
        }
    }

    /**
     * Sends only the test id; no local row is updated.
     */
    public void finish_descriptive_test_request(String tag, int testId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("testId", testId + "");
        postData("https://www.quavodor.com/contentapi/v1/tests?stats=true&entity=finish_descriptive_test_response", null, params, tag);
    }

    /**
     * For category 4 the server key testUserId carries testId, and no per-question detail is sent.
     * For other categories, full_qestion_resp is a JSON object keyed by question id, and questions
     * without history are left out entirely.
     */
    public void finish_mcq_test_request(String tag, List<TestQuestionData> questionDataList, int testUserId, int testId, int testExpirationId, int testCategory) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("testId", testId + "");
        params.put("testExpirationId", testExpirationId + "");
        // Sent as the fixed value "1" in both branches and in the short overload below.
        params.put("default_curriculmnId", "1");
        if (testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR) {
            params.put("testUserId", testId + "");
        } else {
            params.put("testUserId", testUserId + "");
            JSONObject questionDetail = new JSONObject();
            // Questions with no history are left out of the map entirely. For example, if 101 has
            // history and 102 does not, the result is {"101":{...}}. Two entries with the same
            // question id keep only the later one, because JSONObject.put replaces.
            for (int i = 0; i < questionDataList.size(); i++) {
                TestQuestionData data = questionDataList.get(i);
                if (data.getLastresumedQuestionHistory() != null) {
                    try {
                        JSONObject questionObject = new JSONObject();
                        JSONObject qqObject = new JSONObject();
                        questionObject.put("testId", testId + "");
                        questionObject.put("testExpirationId", testExpirationId + "");
                        questionObject.put("testUserId", testUserId + "");
                        // Each entry repeats the test-level ids and adds that question's position
                        // and time left, so the server receives the same fields a single save
                        // would send.
                        questionObject.put("currentQuestion", data.getTestQuestionFlow());
                        questionObject.put("timeLeft", data.getTimeLeft());
                        if (data.getLastresumedQuestionHistory() != null) {
                            questionObject.put("isReview", data.getLastresumedQuestionHistory().getIsReview() ? "1" : "0");
                        } else {
                            questionObject.put("isReview", "0");
                        }

                        qqObject.put("TestQuestionId", "" + data.getTestQuestionId());
                        if (data.getLastresumedQuestionHistory() != null) {
                            qqObject.put("TestQuestionAnswer", data.getLastresumedQuestionHistory().getChoosenOption());
                        } else {
                            qqObject.put("TestQuestionAnswer", "");
                        }
                        qqObject.put("TestQuestionTimeTaken", data.getTimeTaken());
                        if (data.getLastresumedQuestionHistory() == null || (data.getLastresumedQuestionHistory() != null && (data.getLastresumedQuestionHistory().getChoosenOption().equals("") && !data.getLastresumedQuestionHistory().getIsReview()))) {
                            qqObject.put("TestQuestionisSkipped", "1");
                        } else {
                            qqObject.put("TestQuestionisSkipped", "0");
                        }
                        questionObject.put("questionResponse", qqObject);
                        questionDetail.put("" + data.getTestQuestionId(), questionObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            params.put("full_qestion_resp", questionDetail.toString());
            MLog.e("Params", params.toString());
        }
        // Closes the local in-progress attempt: marks are set to "0.0" and status to "2". After
        // that, enterNewTestUserDetail will open a new attempt next time instead of resuming this
        // one.
        if (OfflineUtils.validateUser()) {
            List<TestUsersTable> testUsereList = getTestUserIdOnSatusBasis("" + testId, "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
            if (testUsereList != null && testUsereList.size() > 0) {
                TestUsersTable testuser = testUsereList.get(0);
                testuser.setTestUserId(testUsereList.get(0).getTestUserId());
                testuser.setMarks_secured("0.0");
                testuser.setStatus("2");
                enterTestUserData(testuser);
            }
        }
        // Category decides the endpoint, matching the split in postSaveQuestionResponse.
        if (testCategory == TestConstants.TEST_CATEGORY.CONST_TEST_GENERATOR) {
            postData("https://www.quavodor.com/contentapi/v1/tests?stats=true&entity=finish_test_gen_question", null, params, tag);
        } else {
            postData("https://www.quavodor.com/contentapi/v1/tests?stats=true&entity=finish_mcq_test_response", null, params, tag);
        }
    }

    /**
     * Short finish for callers that have no question list. It sends expiration id "0", no
     * per-question detail, and makes no local update.
     */
    public void finish_mcq_test_request(String tag, int testUserId, int testId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("testId", testId + "");
        params.put("testExpirationId", "0");
        params.put("testUserId", testUserId + "");
        params.put("default_curriculmnId", "1");
        postData("https://www.quavodor.com/contentapi/v1/tests?stats=true&entity=finish_mcq_test_response", null, params, tag);
    }

    public void getInstructions(String tag, int testId, int testCategory) {
        String url = "https://www.quavodor.com/contentapi/v1/tests/?projection=instructions,duration,noOfQuestions&filters[testStcMapId]=" + testId;
        // Feature "" leaves the stored feature unchanged; the category and the real test id are
        // recorded.
        putOfflineData(testCategory, "", testId);
        getData(url, null, tag);
    }

    public void startTest(String tag, int testId, int testExpirationId) {
        // The local attempt row is created or resumed before the start request is posted, so later
        // answer saves can find an in-progress row.
        if (OfflineUtils.validateUser()) {
            enterNewTestUserDetail("" + testId);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("testStcMapId", "" + testId);
        params.put("testExpirationId", "" + testExpirationId);
        // testSource is sent as the fixed value "0".
        params.put("testSource", "0");
        postData("https://www.quavodor.com/contentapi/v1/tests?stats=true&entity=start_test", null, params, tag);
    }

    public void getTestStatsforSingleTest(String userId, int testId, String tag) {
        String url = "https://www.quavodor.com/contentapi/v1/tests?stats=true&user_id=" + userId + "&filters[testStcMapId]=" + testId;
        putOfflineData(testId + "");
        getData(url, null, tag);
    }

    /**
     * Reads every field of the current OfflineData and writes them back through OfflineUtils with
     * only the test id replaced. Integer.parseInt throws NumberFormatException for text that is
     * not a plain integer.
     */
    private void putOfflineData(String testId) {
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        OfflineUtils.putOfflineData(offlineData.getSubjectId(), offlineData.getTextbookId(), offlineData.getChapterId(), offlineData.getGradeId(), offlineData.getBoardId(), offlineData.getFeature(), offlineData.getTopicId(), Integer.parseInt(testId));
    }

    /**
     * block to load Test questions
     *
     * @param tag
     * @param testId
     */
    public void getTestQuestions(String tag, String testId) {
        // The id is trimmed for the URL, but the untrimmed value goes to putOfflineData, where it
        // is parsed as an int.
        String url = "https://www.quavodor.com/contentapi/v1/questions?filters[testStcMapId]=" + testId.trim();
        putOfflineData(testId);
        getData(url, null, tag);
    }

    /**
     * block to load Test questions for Test Generator
     *
     * @param tag
     * @param testUserId
     */
    public void getTGTestQuestions(String tag, String testUserId) {
        // Loads questions by test-user id instead of test id, and makes no offline-data update.
        String url = "https://www.quavodor.com/contentapi/v1/questions?filters[hasTg]=true&filters[test_user_id]=" + testUserId;
        getData(url, null, tag);
    }

    /**
     * block to load Test report for Test Generator
     *
     * @param testUserId
     * @param userId
     * @param tag
     */
    public void getTestReportForTestGen(String testUserId, String userId, String tag) {
        // Filters by both test-user id and user id; no offline-data update.
        String url = "https://www.quavodor.com/contentapi/v1/tests?stats=true&filters[hasTg]=true&filters[test_user_id]=" + testUserId + "&filters[user_id]=" + userId;
        getData(url, null, tag);
    }

    /**
     * block to load study content Video.
     *
     * @param videoId
     * @param tag
     */
    public void fetchStudyContentVideos(String videoId, String tag) {
        // Video lookup through the same getData path; the tag picks which listener gets the
        // result.
        String url = "https://www.quavodor.com/contentapi/v1/study_material?entity=fat_video&filters[video_id]=" + videoId;
        getData(url, null, tag);
    }


    /**
     * block to insert new test user detail in offline database
     *
     * @param testId
     */

    public void enterNewTestUserDetail(String testId) {

        // Reads the stored listing for this test; its duration, in minutes, becomes the time left.
        TestListingData data = getNewTestDetail(testId);
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        offlineData.setTestId(Integer.valueOf(testId));
        QuavodorApplication.getInstance().setOfflineData(offlineData);
        TestUsersTable testUser = new TestUsersTable();
        testUser.setTestId(testId);
        testUser.setCurrent_question("0");
        testUser.setUserId("" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
        testUser.setStatus("1");
        testUser.setAttempt("1");
        // Minutes become seconds: a duration of "30" stores time left "1800".
        testUser.setTime_left("" + (Integer.parseInt(data.getDuration()) * 60));
        testUser.setAttemp_date(getDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        testUser.setModified_date(getDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        // Rows come back in ascending testUserId order, so the last element is the most recent
        // attempt.
        List<TestUsersTable> filterTestUserData = getTestUserDataDao(testId, "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
        // With no earlier row, a new row is written as attempt "1".
        if (filterTestUserData.size() == 0) {
            enterTestUserData(testUser);
        } else if (filterTestUserData.get(filterTestUserData.size() - 1).getStatus().equals("2")) {
            testUser.setAttempt("" + (Integer.valueOf(filterTestUserData.get(filterTestUserData.size() - 1).getAttempt()) + 1));
            enterTestUserData(testUser);
        } else if (filterTestUserData.get(filterTestUserData.size() - 1).getStatus().equals("1")) {
            String modifyDate = getDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            updateModifiedDate(testId, "" + QuavodorApplication.getInstance().getNewProfileData().getUserId(), modifyDate);
        }

    }

    /**
     * block to save test listing data in offline database
     *
     * @param testListingData
     */
    public void enterNewTestListingData(final TestListingData testListingData) {
        try {
            QuavodorApplication.getInstance().getOfflineHelper().getWritableDatabase();
            // callBatchTasks runs the callable as one ORMLite batch, and createOrUpdate inserts
            // the listing or replaces the row with the same id. Any failure is printed and not
            // passed on.
            QuavodorApplication.getInstance().getOfflineHelper().getNewTestLisDataDao().callBatchTasks(new Callable<TestListingData>() {
                @Override
                public TestListingData call() throws Exception {
                    QuavodorApplication.getInstance().getOfflineHelper().getWritableDatabase();
                    QuavodorApplication.getInstance().getOfflineHelper().getNewTestLisDataDao().createOrUpdate(testListingData);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * block to get test listing detail from offline database
     *
     * @param testId
     * @return first matching test or null
     */
    public TestListingData getNewTestDetail(String testId) {
        List<TestListingData> testList;
        try {
            // Matches on the test_id column. Returns null when nothing matches or the query throws
            // SQLException.
            testList = QuavodorApplication.getInstance().getOfflineHelper().getNewTestLisDataDao().queryBuilder().where().eq("test_id", testId).query();
        } catch (SQLException e) {
            MLog.d("TestManager", e.getMessage());
            testList = null;
        }
        if (testList != null && testList.size() > 0) {
            return testList.get(0);
        }
        return null;
    }

    /**
     * this method convert current timestamp into date in provided SimpleDateFormat form.
     *
     * @param l
     * @return date
     */
    public static String getDate(long l, String format) {
        // Formats in the device's default locale and time zone. With "yyyy-MM-dd HH:mm:ss" the
        // result is always 19 characters and uses a 24-hour clock.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(l);
        return formatter.format(calendar.getTime());
    }

    /**
     * @return list of objects of user test details.
     * @Usage : to get all test user details from offline table TestUsersTable
     */

    public List<TestUsersTable> getTestUserDataDao(String testId, String userId) {
        List<TestUsersTable> testUserDataDao = null;
        try {
            // Returns every attempt row for the test and user, ordered by ascending testUserId. On
            // SQLException it returns null.
            testUserDataDao = QuavodorApplication.getInstance().getOfflineHelper().getTestUserDataDao().queryBuilder().orderBy("testUserId", true).where().eq("testId", testId).and().eq("userId", userId).query();
        } catch (SQLException e) {

        }
        return testUserDataDao;
    }

    public void enterTestUserData(final TestUsersTable testUsersTable) {
        try {
            // Inserts a new row or, when its id already exists, overwrites it; the same method
            // both creates attempts and saves progress on them.
            QuavodorApplication.getInstance().getOfflineHelper().getTestUserDataDao().callBatchTasks(new Callable<TestUsersTable>() {
                @Override
                public TestUsersTable call() throws Exception {
                    Dao<TestUsersTable, Integer> testUserDao = QuavodorApplication.getInstance().getOfflineHelper().getTestUserDataDao();
                    testUserDao.createOrUpdate(testUsersTable);
                    return null;
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * @param testId
     * @Usage : to update start time of test.
     */
    public void updateModifiedDate(String testId, String userId, String modifiedDate) {
        TestUsersTable testUsersTable;
        try {
            Dao<TestUsersTable, Integer> dao = QuavodorApplication.getInstance().getOfflineHelper().getTestUserDataDao();

            // Picks the in-progress row (status "1") with the lowest testUserId for this test and
            // user. Failures of the update itself are swallowed.
            List<TestUsersTable> testUserList = dao.queryBuilder().orderBy("testUserId", true).where().eq("testId", testId).and().eq("userId", userId).and().eq("status", "1").query();
            testUsersTable = testUserList.get(0);
            testUsersTable.setModified_date(modifiedDate);
            try {
                dao.update(testUsersTable);
            } catch (Exception e) {

            }
        } catch (SQLException e) {

        }
    }

    /**
     * block to get TestUser states on basis of userId.
     *
     * @param testId
     * @param userId
     * @return
     */

    public List<TestUsersTable> getTestUserIdOnSatusBasis(String testId, String userId) {
        // Only logs the user's rows; it has no effect on the returned list.
        try {
            QueryBuilder<TestUsersTable, Integer> build = QuavodorApplication.getInstance().getOfflineHelper().getTestUserDataDao().queryBuilder();
            build.where().eq("userId", userId);
            MLog.d("sdsd", "adadad" + build.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        List<TestUsersTable> testUser = null;
        try {
            QueryBuilder<TestUsersTable, Integer> build = QuavodorApplication.getInstance().getOfflineHelper().getTestUserDataDao().queryBuilder();
            // Returns in-progress rows (status "1") for the test and user, or null if the query
            // throws SQLException.
            build.where().eq("testId", testId).and().eq("status", "1").and().eq("userId", userId);

            testUser = build.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return testUser;
    }

    /*
     * Saving user response for each question
     */
    public void saveTestUserResponse(int testUserId, TestQuestionData data, int testId) {
        // No history counts as an empty choice. Here skipped depends only on the choice being
        // empty, so the review flag does not clear it as it does in the posted parameters.
        String choosenOption = data.getLastresumedQuestionHistory() == null ? "" : data.getLastresumedQuestionHistory().getChoosenOption();
        String isSkipped = choosenOption.equals("") ? "1" : "0";
        String isReview = data.getLastresumedQuestionHistory() == null ? "" : data.getLastresumedQuestionHistory().getIsReview() ? "1" : "0";
        String isReviewQuestion = isReview.trim().equals("") ? "0" : isReview;

        TestUserResponse response = new TestUserResponse();
        // The key joins ids as "testUserId,questionId", for example "12,345"; saving the same
        // question again overwrites its earlier response.
        response.setTestUserIdComboQuestionId(testUserId + "," + data.getTestQuestionId());
        response.setIsSkipped(isSkipped);
        response.setTestUserId(testUserId + "");
        response.setReview(isReviewQuestion);
        response.setTestQuestionId("" + data.getTestQuestionId());
        if (choosenOption != null && choosenOption.equals("") == false) {
            response.setChoosenOption(choosenOption);
            // Exact string match against the stored answer. A correct choice gets the question's
            // marks and "0.0" negative marks; a wrong one gets "0.0" marks and the question's
            // negative mark. An empty choice sets neither.
            if (choosenOption.equals(data.getAnswer())) {
                response.setIsCorrect("1");
                response.setMarksObtained(data.getMarks());
                response.setNegativeMarks("0.0");
            } else {
                response.setIsCorrect("0");
                response.setMarksObtained("0.0");
                response.setNegativeMarks(data.getNegativeMark());
            }
        } else {
            response.setChoosenOption("");
        }
        response.setTimeTaken("" + data.getTimeTaken());
        enterTestUserResponseData(response);
        // After the response row, the in-progress attempt is updated with the current time left
        // and question position, so a resumed test can continue from here.
        List<TestUsersTable> filterTestUsersTable = getTestUserIdOnSatusBasis("" + testId, "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());

        TestUsersTable testUser = filterTestUsersTable.get(0);
        testUser.setTime_left("" + data.getTimeLeft());
        testUser.setCurrent_question("" + data.getTestQuestionFlow());
        testUser.setTestId("" + testId);
        testUser.setTestUserId(testUserId);
        enterTestUserData(testUser);
    }


    /**
     * @param testUserResponseTable to save test user response.
     */
    public void enterTestUserResponseData(final TestUserResponse testUserResponseTable) {
        try {
            // Upsert keyed by the combined id, run as one ORMLite batch; errors are printed and
            // not passed on.
            QuavodorApplication.getInstance().getOfflineHelper().getTestUserResponseDao().callBatchTasks(new Callable<TestUserResponse>() {
                @Override
                public TestUserResponse call() throws Exception {
                    Dao<TestUserResponse, String> testUserResponseDao = QuavodorApplication.getInstance().getOfflineHelper().getTestUserResponseDao();
                    testUserResponseDao.createOrUpdate(testUserResponseTable);
                    return null;
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void persistTestStats(final List<TestStatsData> testStatsDataList) {
        MLog.d("data", "data updated");
        try {
            // Each row has its own try, so one failed row is logged and the rest of the list is
            // still written in the same batch.
            QuavodorApplication.getInstance().getOfflineHelper().getTestStatsDao().callBatchTasks(new Callable<ProductAccessData>() {
                @Override
                public ProductAccessData call() throws Exception {
                    for (TestStatsData testStatsData : testStatsDataList) {
                        try {
                            Dao<TestStatsData, Integer> testStatsDao = QuavodorApplication.getInstance().getOfflineHelper().getTestStatsDao();
                            testStatsDao.createOrUpdate(testStatsData);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first stats row whose testId matches, or null when none exists or the query
     * fails.
     */
    public TestStatsData getTestStats(int testId) {
        TestStatsData testStatsData = null;
        try {
            QueryBuilder<TestStatsData, Integer> builder = QuavodorApplication.getInstance().getOfflineHelper().getTestStatsDao().queryBuilder();
            builder.where().eq("testId", testId);
            List<TestStatsData> list = builder.query();
            if (null != list && list.size() > 0) {
                testStatsData = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return testStatsData;
    }

    public void getTodaysTest(String tag, int courseId, String feature) {
        Calendar calendar = Calendar.getInstance();
        // The year and the start-date filter both come from ServerTimerHelper's time, not the
        // device clock. They are formatted as yyyy-MM-dd in the default time zone.
        calendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        int currentYear = calendar.get(Calendar.YEAR);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date(calendar.getTimeInMillis());
        String url = "https://www.quavodor.com/contentapi/v1/tests/?filters[feature]=" + feature
                + "&filters[courseId]=" + courseId
                + "&filters[ltsExamYear]=" + currentYear
                + "&filters[ltsCourseType]=1"
                + "&filters[startDate]=" + dateFormat.format(dt);
        getData(url, null, tag);
    }


    public void getTestQuestionsById(String tag, String queId) {
        String url = "https://www.quavodor.com/contentapi/v1/questions?filters[id]=" + queId.trim();
        getData(url, null, tag);
    }

    public void getPreviousyearQuestions(String tag, String sloId) {
        // Uses a fixed examNameId list and testFeature filter, unlike getBoardPaperQuestions
        // below, which uses its own fixed pair.
        String url = "https://www.quavodor.com/contentapi/v1/questions?filters[sloId]=" + sloId.trim() + "&filters[examNameId]=1,2,3,4,&filters[testFeature]=3";
        getData(url, null, tag);
    }

    public void getBoardPaperQuestions(String tag, String sloId) {
        String url = "https://www.quavodor.com/contentapi/v1/questions?filters[sloId]=" + sloId.trim() + "&filters[examNameId]=9&filters[testFeature]=4";
        getData(url, null, tag);
    }

    public void getTestList(String tag, String testStcMapId) {
        // Fetches one test by its map id; unlike the listing overload, it records no offline data.
        String url = "https://www.quavodor.com/contentapi/v1/tests?filters[testStcMapId]=" + testStcMapId;
        getData(url, null, tag);
    }

    public void getTestUserStats(String userId, String testId, String tag, String suffix) {
        String url = "https://www.quavodor.com/contentapi/v1/tests?stats=true&user_id=" + userId + "&filters[testStcMapId]=" + testId;
        // The suffix is appended after an existing query string, so to add a parameter it must
        // begin with "&".
        getData(url + suffix, null, tag);
    }

}

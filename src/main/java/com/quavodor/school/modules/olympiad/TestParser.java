/*
 * Turns the JSON bodies of test-related API calls into AppData results for the olympiad and test
 * screens. parseApiResponse picks a private parser by request tag. Each parser builds model
 * objects, or fills error code and message when the status fails or an error object is present.
 * When OfflineUtils.validateUser() holds, parsing also touches offline storage: question, option,
 * answer and solution HTML have image URLs rewritten to local files by replaceImageUrls, listed
 * tests get access set to 1 and are stored through TestManager, and the matching instruction entry
 * is persisted as test stats. Several parsers read dates in the yyyy-MM-dd HH:mm:ss form and store
 * them as epoch milliseconds.
 */
package com.quavodor.school.modules.olympiad;

import android.text.TextUtils;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.CUtils;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.BordGradeCourseMap;
import com.quavodor.school.modules.content.controller.utils.ContentUtils;
import com.quavodor.school.modules.content.model.data.BoardPaperSolution;
import com.quavodor.school.modules.content.model.data.BoardPapersQuestions;
import com.quavodor.school.modules.content.model.data.BoardQuestionsSectionList;
import com.quavodor.school.modules.content.model.data.SloDataModel;
import com.quavodor.school.modules.content.model.data.TestSyllabusData;
import com.quavodor.school.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.school.modules.dashboard.model.data.DailyDoseTestData;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.model.manager.ProductManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.QuestionHistoryData;
import com.quavodor.school.modules.olympiad.model.TestInstructionsData;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.olympiad.model.TestQuestionData;
import com.quavodor.school.modules.olympiad.model.TestStatsData;
import com.quavodor.school.modules.olympiad.model.TestTimeReportData;
import com.quavodor.school.modules.olympiad.model.TopicWiseReportData;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestParser implements ApiParser {

	private final static String TAG = "TestParser";
	private TestQuestionData testQuestion;

	String skipped = "";

	/**
	 * Returns null for a null response and for any tag not listed; otherwise it returns the result
	 * of the matching parser. The start, save and finish tags need no parsing, so the raw body is
	 * handed back as the AppData payload. The three daily tags share getDailyDoseData and differ
	 * only in the type set on its result: 0 for GET_TODAY_DAILY_DOSE, 1 for GET_TODAY_AITS_TEST
	 * and 2 for GET_TODAYS_PRE_BOARD_TEST. A JSONException from a parser that declares it reaches
	 * the caller.
	 */
	@Override
	public AppData parseApiResponse(String response, String apiTag)
			throws JSONException {
		if (response == null) {
			return null;
		}
		// Every non-null body is logged in full at error level before dispatch.
		MLog.e(TAG, "response ..." + response);
		switch (apiTag) {
		case "request_tag_get_o_test_instructions":
		case "get_tg_instructions_tag":
			return parsetestInstructionData(apiTag, response);
		case "request_tag_get_o_test_questions":
		case "request_tag_get_questions":
			return parseTestQuestions(response, apiTag);
		case "get_o_test_list_tag":
		case "get_test_list_tag":
			return getTestList(response);
		case "get_test_stats_tag":
		case "get_o_test_stats_tag":
		case "request_tag_get_single_o_test_stats":
			return getTestStatsList(response);
		case "request_tag_start_o_test":
		case "request_tag_save_o_test_questions":
		case "request_tag_finish_o_mcq_test":
			AppData appData = new AppData();
			appData.setData(response);
			return appData;
		case "get_attempt_history":
			return parseAttemptHistoryData(response);
		case "REQUEST_TAG_GET_TIMEREPORT":
			return parseTimeReportDate(response);
		case "TOPIC_WISE_REPORT_TAG":
			return parseTopicReport(response);
		case "get_test_syllabus_tag":
			return getTestSyllabus(response);
		case "board_paper_data":
			return parseBoardPapersSolutions_new(response);
		case "get_slo_id_tag":
			return getSloData(response);
		case "GET_TODAY_DAILY_DOSE":
			return getDailyDoseData(response).setTestType(0);
		case "GET_TODAY_AITS_TEST":
			return getDailyDoseData(response).setTestType(1);
		case "GET_TODAYS_PRE_BOARD_TEST":
			return getDailyDoseData(response).setTestType(2);
		case "get_videos_req_tag":
			return parseVideosResponse(response);
		default:
			break;
		}

		return null;
	}

	/**
	 * Accepts the body as successful when status, read as a string, is 1 or message is Success;
	 * either one is enough. Each data entry becomes a VideoDataStudyMaterial keyed by its video_id
	 * parsed as an Integer. A LinkedHashMap is used so iteration follows response order; a
	 * repeated id replaces the earlier value but keeps its first position. A non-numeric video_id
	 * makes Integer.valueOf throw NumberFormatException out of the method.
	 */
	private AppData parseVideosResponse(String response) throws JSONException {

		AppData appData = new AppData();
		JSONObject jsonObj = new JSONObject(response);
		Map<Integer, VideoDataStudyMaterial> videoIdsMap = new LinkedHashMap<>();

		if ((jsonObj.has("status") && jsonObj.getString("status").equals("1")) || (jsonObj.has("message") && jsonObj.getString("message").equals("Success"))) {
			JSONArray jsonArray = jsonObj.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject videoData = jsonArray.getJSONObject(i);

				if (!videoIdsMap.containsKey(videoData.optString("video_id") + "_" + videoData.optString("video_type"))) {
					VideoDataStudyMaterial videoDataStudyMaterial = new VideoDataStudyMaterial();
					videoDataStudyMaterial.setVideoId(videoData.optString("video_id"));
					videoDataStudyMaterial.setThumbnailPath(videoData.optString("thumbnail"));
					videoDataStudyMaterial.setVideoFileName(videoData.optString("file_name"));
					videoDataStudyMaterial.setFullVideoPath(videoData.optString("full_video_path"));
					videoDataStudyMaterial.setWidth(videoData.optInt("width"));
					videoDataStudyMaterial.setHeight(videoData.optInt("height"));
					videoDataStudyMaterial.setTitle(videoData.optString("title"));
					videoDataStudyMaterial.setVideoType(videoData.optString("video_type"));
					videoIdsMap.put(Integer.valueOf(videoDataStudyMaterial.getVideoId()), videoDataStudyMaterial);
				}
			}
			appData.setData(videoIdsMap);
		} else {
            // Any other body goes to Utils.handleFailure, which fills the error side of the same
            // AppData that is returned.
            Utils.handleFailure(jsonObj, appData);
		}
		return appData;
	}

	/**
	 * Groups the question and solution HTML of a board paper into numbered sections. An error
	 * object gives an empty section list plus the error code, the message and the API_CALL_RESULT
	 * mapped from that code; otherwise the result is SUCCESS. Any exception while parsing,
	 * including a missing question, solution or testQuestionFlow key, leaves the result FAILED
	 * with no sections set, because setSection runs only after the loop.
	 */
	private AppData parseBoardPapersSolutions_new(String response) {

		BoardPaperSolution boardPaperSolution = new BoardPaperSolution();

		if (response != null) {
			try {
				JSONObject jsonObj = new JSONObject(response);

				List<BoardQuestionsSectionList> sectionList = new ArrayList<BoardQuestionsSectionList>();

				if (jsonObj.has("error")) {
					JSONObject error = jsonObj.getJSONObject("error");
					int errorCode = error.getInt("code");
					String errorMessage = error.getString("message");

					boardPaperSolution.setErrorMessage(errorMessage);
					boardPaperSolution.setErrorCode(errorCode);
					boardPaperSolution.setContentCallResult(CommonConstants.API_CALL_RESULT.getValue(errorCode));

				} else {
					JSONArray jsonArray = jsonObj.getJSONArray("data");

					// srNolist holds each distinct testSectionId in first-seen order and stays
					// index-aligned with sectionList, so indexOf on one finds the matching section
					// in the other.
					ArrayList<Integer> srNolist = new ArrayList<Integer>();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						// optInt gives 0 when testSectionId is absent, so all such questions share
						// one section.
						Integer sectionNo = jsonObject.optInt("testSectionId");

						BoardPapersQuestions boardPapersQuestions = new BoardPapersQuestions();

						boardPapersQuestions
								.setQuestionhtml(replaceImageUrls(jsonObject
										.getString("question")));
						boardPapersQuestions
								.setSolutionhtml(replaceImageUrls(jsonObject
										.getString("solution")));
						boardPapersQuestions.setQuestionId(jsonObject
								.getString("testQuestionFlow"));

						if (!srNolist.contains(sectionNo)) {

							srNolist.add(sectionNo);
							// Sections are numbered 1, 2, 3 by first appearance, not by the server
							// id: ids 7, 7, 4, 7 give section 1 with three questions and section 2
							// with one.
							int sectionNumber = srNolist.size();

							BoardQuestionsSectionList section = new BoardQuestionsSectionList();
							section.setSectionNo(sectionNumber);

							List<BoardPapersQuestions> questionList = new ArrayList<BoardPapersQuestions>();

							questionList.add(boardPapersQuestions);

							section.setQuestionslist(questionList);
							sectionList.add(section);

						} else {

							// A known id appends to its existing section; the following set calls
							// write back the same list and object, so the grouping stays in place.
							int indexpostion = srNolist.indexOf(sectionNo);

							BoardQuestionsSectionList sectionListupdate = sectionList
									.get(indexpostion);

							List<BoardPapersQuestions> questionListupdated = sectionListupdate
									.getQuestionslist();

							questionListupdated.add(boardPapersQuestions);

							sectionListupdate
									.setQuestionslist(questionListupdated);

							sectionList.set(indexpostion, sectionListupdate);

						}

					}

				}

				boardPaperSolution.setSection(sectionList);
				// The error branch has already set its own call result, so SUCCESS is applied only
				// when no error object came back.
				if (!jsonObj.has("error")) {
					boardPaperSolution
							.setContentCallResult(CommonConstants.API_CALL_RESULT.SUCCESS);
				}

			} catch (JSONException e) {

				boardPaperSolution
						.setContentCallResult(CommonConstants.API_CALL_RESULT.FAILED);

			} catch (Exception e) {

				boardPaperSolution
						.setContentCallResult(CommonConstants.API_CALL_RESULT.FAILED);

			}
		}

		return boardPaperSolution;

	}

	/**
	 * Builds TestInstructionsData when status is 1 and otherwise copies response_code and message
	 * into the error fields. A missing status, response_code or message throws JSONException to
	 * the caller.
	 */
	private AppData parsetestInstructionData(String apiTag, String response)
			throws JSONException {
		JSONObject jsonObj = new JSONObject(response);

		AppData appData = new AppData();
		if (jsonObj.getInt("status") == 1) {
			// Starts empty and is replaced only by a chosen data entry; if no entry is chosen, the
			// getString calls below throw JSONException.
			JSONObject testInstructionObject = new JSONObject();
			TestInstructionsData testInstructionData = new TestInstructionsData();

			// The tg instructions body carries one data object with numeric strings. The question
			// count is not read from it and is fixed at 15.
			if (apiTag
					.equalsIgnoreCase("get_tg_instructions_tag")) {
				JSONObject TgObj = jsonObj.optJSONObject("data");
				testInstructionData.setDuration(Integer.parseInt(TgObj
						.getString("testDuration")));
				testInstructionData.setInstructions((TgObj
						.getString("instruction")));
				testInstructionData.setTestUserId(Integer.parseInt(TgObj
						.getString("testUserId")));
				testInstructionData.setNoOfQuestions(15);

			} else {
				JSONArray instructionArray = jsonObj.getJSONArray("data");

				// check if offline save content is exist or not
				boolean isValidUser = OfflineUtils.validateUser();

				// For a validated offline user whose entries carry testStcMapId, the entry whose
				// testStcMapId equals the current OfflineData test id is chosen and also saved as
				// offline test stats, and the loop stops at the first match. With no OfflineData
				// or no match, nothing is chosen. Otherwise the first entry is used, which throws
				// JSONException on an empty data array.
				if (isValidUser && instructionArray.length() > 0
						&& instructionArray.getJSONObject(0).has("testStcMapId")) {
					OfflineData offlineData = QuavodorApplication
							.getInstance().getOfflineData();
					if (offlineData != null) {
						String testStcMapId = String.valueOf(offlineData
								.getTestId());
						for (int i = 0; i < instructionArray.length(); i++) {
							if (instructionArray.getJSONObject(i)
									.optString("testStcMapId")
									.equals(testStcMapId)) {
								testInstructionObject = instructionArray
										.getJSONObject(i);
								manageOfflineTestStats(testInstructionObject,
										testStcMapId);
								break;
							}
						}
					}

				} else {
					testInstructionObject = instructionArray.getJSONObject(0);
				}

				// duration and noOfQuestions arrive as strings. Integer.parseInt throws
				// NumberFormatException on non-numeric text, and that exception is not a
				// JSONException.
				testInstructionData.setDuration(Integer
						.parseInt(testInstructionObject.getString("duration")));
				testInstructionData
						.setInstructions(testInstructionObject
								.getString("instructions"));
				testInstructionData.setNoOfQuestions(Integer
						.parseInt(testInstructionObject
								.getString("noOfQuestions")));
			}

			appData.setData(testInstructionData);

		} else {
			appData.setErrorCode(jsonObj.getInt("response_code"));
			appData.setErrorMessage(jsonObj.getString("message"));
		}

		return appData;

	}

	/**
	 * This method will manage offline test stats for test execution
	 */
	private void manageOfflineTestStats(JSONObject testInstructionObject,
			String testStcMapId) {
		// Maps one instruction entry to a single TestStatsData, uses the given testStcMapId as the
		// test id, and persists it through TestManager. Numeric strings are parsed with 0 passed
		// as the fallback, and duration is read with optInt. If building throws, the list stays
		// empty, and persistTestStats is still called with that empty list.
		ArrayList<TestStatsData> statsList = new ArrayList<TestStatsData>();
		try {
			String name = testInstructionObject.optString("name");
			String marks = testInstructionObject.optString("marks");
			String noOfQuestions = testInstructionObject
					.optString("noOfQuestions");
			int duration = testInstructionObject.optInt("duration");
			String maxAttempt = testInstructionObject.optString("maxAttempt");
			String courseId = testInstructionObject.optString("courseId");

			TestStatsData data = new TestStatsData();
			data.setTestId(Utils.parseInt(testStcMapId, 0));
			data.setTestName(name);
			data.setMaxMarks(Utils.parseFloat(marks, 0));
			data.setTotalQuestions(Utils.parseInt(noOfQuestions, 0));
			data.setMaxTime(duration);
			data.setMaxAttempt(Utils.parseInt(maxAttempt, 0));
			statsList.add(data);
		} catch (Exception e) {

		}

		TestManager testManager = new TestManager();
		testManager.persistTestStats(statsList);
	}

	private AppData parseTestQuestions(String response, String apiTag) {

		// Builds one TestQuestionData per data entry and returns the list ordered by
		// testQuestionFlow.
		AppData appData = new AppData();
		// Any exception, including malformed JSON, is printed and reported with the fixed code
		// 1001.
		try {
			JSONObject jsonObj = new JSONObject(response);

			if (jsonObj.getInt("status") == 1) {
				List<TestQuestionData> testQuestionDataList = new ArrayList<TestQuestionData>();
				JSONArray questionArray = jsonObj.getJSONArray("data");

				for (int i = 0; i < questionArray.length(); i++) {
					JSONObject questionObjl = questionArray.getJSONObject(i);
					TestQuestionData questionData = new TestQuestionData();

					// Numeric fields are read as strings and parsed with -1 passed as the
					// fallback, so an absent value does not read as 0.
					questionData.setTestStcMapId(Utils.parseInt(
							questionObjl.optString("testStcMapId"), -1));
					questionData.setId(Utils.parseInt(
							questionObjl.optString("id"), -1));
					// Question, solution, options and answer go through replaceImageUrls, so for a
					// validated offline user their image URLs point at local files; the other
					// fields are stored as received.
					questionData
							.setQuestion(replaceImageUrls(questionObjl.optString("question")));
					questionData
							.setSolution(replaceImageUrls(questionObjl.optString("solution")));
					questionData
							.setOption1(replaceImageUrls(questionObjl.optString("option1")));
					questionData
							.setOption2(replaceImageUrls(questionObjl.optString("option2")));
					questionData
							.setOption3(replaceImageUrls(questionObjl.optString("option3")));
					questionData
							.setOption4(replaceImageUrls(questionObjl.optString("option4")));
					questionData
							.setOption5(replaceImageUrls(questionObjl.optString("option5")));
					// Flags are true only for the exact string 1, and an absent key gives an empty
					// string from optString, which makes the flag false.
					questionData.setIsActive(questionObjl.optString("isActive")
							.equals("1"));

					questionData.setType(Utils.parseInt(
							questionObjl.optString("type"), -1));
					questionData.setIsTemplate(questionObjl
							.optString("isTemplate").equals("1"));

					questionData.setDifficutyLevel(Utils.parseInt(
							questionObjl.optString("difficultyLevel"), -1));
					questionData.setQtype(questionObjl.optString("qType"));

					questionData.setSetNo(questionObjl.optString("setNo"));
					questionData
							.setColumn1(questionObjl.optString("column1"));
					questionData
							.setColumn2(questionObjl.optString("column2"));
					questionData.setAnswer(replaceImageUrls(questionObjl.optString("answer")));
					questionData.setTestType(Utils.parseInt(
							questionObjl.optString("testType"), -1));
					questionData.setFeature(Utils.parseInt(
							questionObjl.optString("feature"), -1));
					questionData
							.setSloId(Utils.parseInt(questionObjl.optString("sloId"), -1));
					questionData.setQuestionSloMapId(Utils.parseInt(
							questionObjl.optString("questionSloMapId"), -1));
					questionData
							.setQuestionSloMapIsActive(questionObjl.optString(
									"questionSloMapIsActive").equals("1"));
					questionData
							.setRcId(Utils.parseInt((questionObjl.optString("rcId")), -1));
					questionData.setTestQuestionId(Utils.parseInt(
							questionObjl.optString("testQuestionId"), -1));
					questionData.setTestId(Utils.parseInt(
							questionObjl.optString("testId"), -1));
					questionData.setTestPartId(Utils.parseInt(
							questionObjl.optString("testPartId"), -1));
					questionData.setTestPartName(Utils.parseString(questionObjl.optString("testPartName"), ""));
					questionData.setTestSectionId(Utils.parseInt(
							questionObjl.optString("testSectionId"), -1));
					questionData.setTestQuestionIsActive(questionObjl
							.optString("testQuestionIsActive").equals("1"));
					questionData.setTestQuestionFlow(Utils.parseInt(
							questionObjl.optString("testQuestionFlow"), -1));
					questionData.setTestPartSubjectId(Utils.parseInt(
							questionObjl.optString("testPartSubjectId"), -1));
					// Marks and negative marks are stored as the text of a double with 0.0 passed
					// as the fallback, so a marks value of 2 is stored as 2.0.
					questionData
							.setMarks(""
									+ Utils.parseDouble(
											questionObjl.optString("marks"),
											0.0));
					questionData.setNegativeMark(""
							+ Utils.parseDouble(
									questionObjl.optString("negativeMark"), 0.0));
					questionData.setExamName(Utils.parseString(questionObjl.optString("examName"),""));
					questionData.setExamType(Utils.parseString(questionObjl.optString("examType")));
					questionData.setExamYear(Utils.parseString(questionObjl.optString("examYear")));

					// The sloMap array is joined with commas, so [12, 15] becomes 12,15. The field
					// is left unset when the array is absent or empty, and an element that cannot
					// be read is printed and skipped.
					JSONArray sloMap = questionObjl.optJSONArray("sloMap");
					if (sloMap != null && sloMap.length() > 0) {
						String sloMapString = "";
						for (int j = 0; j < sloMap.length(); j++) {
							try {
								if (j != (sloMap.length() - 1))
									sloMapString += sloMap.get(j) + ",";
								else
									sloMapString += sloMap.get(j);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						questionData.setSloMap(sloMapString);
					}

					testQuestionDataList.add(questionData);
				}
				// Sorting by testQuestionFlow puts questions in test order whatever order the
				// server sent. With flows 3 and 1 the comparator returns 2, so flow 1 comes first.
				// An entry whose flow fell back to -1 sorts ahead of every positive flow.
				Collections.sort(testQuestionDataList,
						new Comparator<TestQuestionData>() {

							@Override
							public int compare(TestQuestionData lhs,
									TestQuestionData rhs) {

								return lhs.getTestQuestionFlow()
										- rhs.getTestQuestionFlow();
							}
						});

				appData.setData(testQuestionDataList);
			} else {
				// The error object is read with getJSONObject, so a failed status without one
				// falls through to the fixed 1001 code and the Api not working message.
				try {
					appData.setErrorCode(jsonObj.getJSONObject("error")
							.optInt("code"));
					appData.setErrorMessage(jsonObj.getJSONObject("error")
							.optString("message"));
				} catch (Exception e) {
					appData.setErrorCode(1001);
					appData.setErrorMessage("Api not working");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			appData.setErrorCode(1001);
			appData.setErrorMessage("Api not working");
		}
		return appData;
	}

	/**
	 * Reads today's test for the daily dose, AITS and pre-board tags, and uses only the first data
	 * entry. The test id is read with getString, so a missing id throws JSONException out of the
	 * method. Other fields are parsed with the fallbacks passed to Utils: 1 for type, empty text
	 * for names and 0 for other numbers.
	 */
	private DailyDoseTestData getDailyDoseData(String response)
			throws JSONException {

		DailyDoseTestData dailyDoseTestData = new DailyDoseTestData();
		JSONObject jsonObj = new JSONObject(response);

		if (jsonObj.getInt("status") == 1) {
			JSONArray array = jsonObj.getJSONArray("data");

			if (array.length() > 0) {
				// Assuming only 1 test for this day
				JSONObject testData = array.getJSONObject(0);

				dailyDoseTestData.setTestId(Utils.parseInt(
						testData.getString("id"), 0));
				dailyDoseTestData.setTestName(Utils.parseString(
						testData.optString("name"), ""));
				dailyDoseTestData.setType(Utils.parseInt(
						testData.optString("type"), 1));
				dailyDoseTestData.setIsPause(Utils.parseInt(
						testData.optString("isPause"), 0));
				dailyDoseTestData.setFeatureId(Utils.parseInt(
						testData.optString("feature"), 0));
				dailyDoseTestData.setIsPaid(Utils.parseInt(
						testData.optString("isPaid"), 0));
				dailyDoseTestData.setSubjectId(Utils.parseInt(
						testData.optString("subjectId"), 0));
				dailyDoseTestData.setTextbookId(Utils.parseInt(
						testData.optString("textbookId"), 0));
				dailyDoseTestData.setChapterId(Utils.parseInt(
						testData.optString("chapterId"), 0));
				dailyDoseTestData.setCourseId(Utils.parseInt(
						testData.optString("courseId"), 0));
				dailyDoseTestData.setDisplayName(Utils.parseString(
						testData.optString("displayName"), ""));
				dailyDoseTestData.setTestStcMapId(Utils.parseInt(
						testData.optString("testStcMapId"), 0));
				dailyDoseTestData.setTestExpirationId(Utils.parseInt(
						testData.optString("testExpirationId"), 0));
				dailyDoseTestData.setLtsExamYear(Utils.parseInt(
						testData.optString("ltsExamYear"), 0));
				dailyDoseTestData.setLtsCourseType(Utils.parseInt(
						testData.optString("ltsCourseType"), 0));
				dailyDoseTestData.setPreNotes(testData.optString("preNotes"));
				dailyDoseTestData.setPostNotes(testData
						.optString("postNotes"));
				dailyDoseTestData.setClassId(testData.optString("classId"));
				dailyDoseTestData.setDifficultyLevel(testData
						.optInt("difficultyLevel"));
				// The raw start and end strings are kept alongside the epoch milliseconds parsed
				// below.
				dailyDoseTestData.setSD(testData.optString("startDate"));
				dailyDoseTestData.setED(testData.optString("endDate"));

				// SimpleDateFormat parses in the device's default time zone. An unparseable date
				// is printed and leaves that epoch field unset while the rest of the test still
				// loads.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = null;

				String startDate = Utils.parseString(
						testData.optString("startDate"), "");
				if (!TextUtils.isEmpty(startDate)) {
					try {
						date = simpleDateFormat.parse(startDate);
						dailyDoseTestData.setStartDate(date.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				String endDate = Utils.parseString(
						testData.optString("endDate"), "");
				if (!TextUtils.isEmpty(endDate)) {
					try {
						date = simpleDateFormat.parse(endDate);
						dailyDoseTestData.setEndDate(date.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				// duration_second is parsed with 0 passed as the fallback.
				dailyDoseTestData.setDurationInSeconds(Utils.parseInt(
						testData.optString("duration_second"), 0));
			} else {
				// No daily dose today
				dailyDoseTestData.setErrorCode(2585);
				dailyDoseTestData.setErrorMessage("No daily does today");
			}
		} else {

			// A failed status uses the server's error code and message when an error object is
			// present; without one, the code is 0 and a generic apology is used.
			JSONObject errorObj = jsonObj.optJSONObject("error");

			if (null != errorObj) {
				dailyDoseTestData.setErrorCode(errorObj.optInt("code"));
				dailyDoseTestData.setErrorMessage(errorObj.optString("message"));
			} else {
				dailyDoseTestData.setErrorCode(0);
				dailyDoseTestData
						.setErrorMessage("Sorry! Something went wrong. Please try again later.");
			}

		}
		return dailyDoseTestData;
	}

	/**
	 * Returns the generic error AppData for an empty or literal null body, a one-item list
	 * carrying the error for an error object, and null when data is missing. Otherwise each object
	 * entry becomes a TestListingData, entries that are not objects are skipped, and the list is
	 * sorted by flow before it is returned.
	 */
	private AppData getTestList(String response) throws JSONException {

		if (!isValidResponse(response)) {
			return getAppData();
		}

		AppData appdata = new AppData();
		ArrayList<TestListingData> tests = new ArrayList<TestListingData>();

		JSONObject evaluationObject = new JSONObject(response);

		if (evaluationObject.has("error")) {
			JSONObject object = evaluationObject.getJSONObject("error");
			int errorCode = object.optInt("code");

			TestListingData testListingData = new TestListingData();
			testListingData.setErrorMessage(object.optString("message"));
			testListingData.setErrorCode(errorCode);
			tests.add(testListingData);
			appdata.setData(tests);
			return appdata;
		}

		JSONArray rawData = evaluationObject.optJSONArray("data");
		if (rawData == null) {
			return null;
		}
		int length = rawData.length();

		for (int i = 0; i < length; i++) {
			JSONObject testJSONObject = rawData.optJSONObject(i);
			if (testJSONObject != null) {
				TestListingData test = new TestListingData();

				test.setTestid(testJSONObject.optString("testStcMapId"));
				test.setNoOfQuestions(testJSONObject
						.optString("noOfQuestions"));
				test.setTestIndex(testJSONObject.optInt("flow"));
				test.setTestStartDate(testJSONObject.optString("startDate"));
				test.setTestEndDate(testJSONObject.optString("endDate"));
				test.setTestname(testJSONObject.optString("displayName"));
				test.setTestmarks(testJSONObject.optString("marks"));
				test.setDuration(testJSONObject.optString("duration"));
				test.setIsPaid(testJSONObject.optString("isPaid"));

				// hasAccess keeps the server value, with 0 passed as the fallback, but a validated
				// offline user gets 1 in both branches. Without the key and without offline
				// validation, hasAccess stays unset.
				if (testJSONObject.has("hasAccess")) {
					test.setHasAccess(Utils.parseString(
							testJSONObject.getString("hasAccess"), "0"));
					if(OfflineUtils.validateUser()) {
						test.setHasAccess("1");
					}
				} else {
					if(OfflineUtils.validateUser()) {
						test.setHasAccess("1");
					}
				}

				test.setTestmaxAttempts(testJSONObject.optString("maxAttempt"));
				JSONArray testStcMapArray = testJSONObject
						.optJSONArray("stcMapData");
				// Only the first stcMapData entry supplies the feature.
				if (testStcMapArray != null && testStcMapArray.length() > 0) {
					JSONObject stcMapObj = testStcMapArray.getJSONObject(0);
					test.setTestfeature(stcMapObj.optString("feature"));
				}
				test.setType(testJSONObject.optString("type"));
				test.setTestActualName(testJSONObject.optString("name"));
				test.setTestDisplayName(testJSONObject
						.optString("displayName"));
				test.setTestExpirationId(testJSONObject
						.optString("testExpirationId"));
				test.setTestGradeId(testJSONObject.optString("gradeId"));
				// Whether the test can start is decided on the device from startDate by
				// getTestCanStartFlag, not by a server flag.
				test.setTestCanStart(getTestCanStartFlag(testJSONObject));
				test.setLocation(testJSONObject.optString("testLocationName"));
				test.setPreNotes(testJSONObject.optString("preNotes"));
				test.setPostNotes(testJSONObject.optString("postNotes"));
				test.setClassId(testJSONObject.optString("classId"));
				test.setCourseId(testJSONObject.optString("courseId"));
				test.setDifficultyLevel(testJSONObject
						.optInt("difficultyLevel"));
				tests.add(test);
				//Offline Module Implementation
				if (OfflineUtils.validateUser()) {
					TestManager testDao = new TestManager();
					testDao.enterNewTestListingData(test);
				}

			}
		}
		sortTestList(tests);
		appdata.setData(tests);
		return appdata;
	}

	/**
	 * Returns 1 when the date part of startDate is today or earlier by the device calendar, and 0
	 * otherwise; the time after the first space is ignored. A start in the current month on day 10
	 * gives 1 from day 10 onward and 0 before it. Any earlier month of this year or any earlier
	 * year gives 1, and any later month or year gives 0. Absent, blank or literal null dates give
	 * 0. A date part without three dash-separated numbers throws from the array indexing or from
	 * Integer.valueOf.
	 */
	public static String getTestCanStartFlag(JSONObject testJSONObject) {
		String canStartFlag = "0";

		String startDate = testJSONObject.optString("startDate");
		if (startDate != null && !startDate.equalsIgnoreCase("null")
				&& !startDate.trim().equals("")) {
			startDate = startDate.split(" ")[0]; // get the required date from
													// startDate
			String str[] = startDate.split("-");
			int year = Integer.valueOf(str[0]);
			int month = Integer.valueOf(str[1]);
			int date = Integer.valueOf(str[2]);

			Calendar cal = Calendar.getInstance();

			int currentYear = cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so one is added before comparing with the 1-based
			// month in the string.
			int currentMonth = cal.get(Calendar.MONTH) + 1;
			int currentDate = cal.get(Calendar.DATE);

			if (year == currentYear && month == currentMonth
					&& date <= currentDate) {
				canStartFlag = "1";
			} else if (year == currentYear && month < currentMonth) {
				canStartFlag = "1";
			} else if (year < currentYear) {
				canStartFlag = "1";
			} else {
				canStartFlag = "0";
			}
		} else {
			canStartFlag = "0";
		}
		return canStartFlag;
	}
	


	/**
	 * Treats null, the empty string and the text null as no response.
	 */
	private boolean isValidResponse(String response) {
		return response != null && !response.equals("") && !response.equals("null");
	}
	
	/**
	 * This generic failure result sets only the message, with no data and no explicit error code.
	 */
	private AppData getAppData() {
		AppData appData = new AppData();
		appData.setErrorMessage("Something went wrong");
		return appData;
	}

	/**
	 * Sorts in place by ascending flow index. With indexes 5 and 2 the comparator returns 3, which
	 * places 2 first.
	 */
	private void sortTestList(ArrayList<TestListingData> tests) {
		Collections.sort(tests, new Comparator<TestListingData>() {
			@Override
			public int compare(TestListingData first, TestListingData secondone) {
				return first.getTestIndex() - secondone.getTestIndex();
			}
		});
	}

	/**
	 * Returns a map from the testStcMapId string to that test's attempts, built only from the
	 * test_stats array of the first data element. Tests without attempt_history are left out, and
	 * a body whose data is empty or lacks test_stats gives an empty map. The empty-body and
	 * error-object handling matches getTestList.
	 */
	private AppData getTestStatsList(String response) throws JSONException {

		if (!isValidResponse(response)) {
			return getAppData();
		}

		AppData appdata = new AppData();
		ArrayList<TestListingData> tests = new ArrayList<TestListingData>();

		JSONObject evaluationObject = new JSONObject(response);

		if (evaluationObject.has("error")) {
			JSONObject object = evaluationObject.getJSONObject("error");
			int errorCode = object.optInt("code");

			TestListingData testListingData = new TestListingData();
			testListingData.setErrorMessage(object.optString("message"));
			testListingData.setErrorCode(errorCode);
			tests.add(testListingData);
			appdata.setData(tests);
			return appdata;
		}
		
		HashMap<String,List<AttemptHistoryData>> testWiseData = new HashMap<String, List<AttemptHistoryData>>();

		// getJSONArray throws JSONException when data is absent, and the exception reaches the
		// caller.
		if (evaluationObject.getJSONArray("data").length() > 0 && evaluationObject.getJSONArray("data").getJSONObject(0).has("test_stats")) {
			JSONArray data = evaluationObject.getJSONArray("data").getJSONObject(0).getJSONArray("test_stats");

			for (int i = 0; i < data.length(); i++) {
				JSONObject testJSONObject = data.getJSONObject(i);
				
				// A stats entry without testStcMapId throws JSONException here, which ends the
				// whole parse.
				String testStcMapId = testJSONObject.getString("testStcMapId");

				boolean hasHistory = testJSONObject
						.has("attempt_history");
				if (hasHistory) {
					String OveralPercentile = testJSONObject.optString("percentile");
					
					JSONArray attempt_history_array = testJSONObject
							.getJSONArray("attempt_history");
					List<AttemptHistoryData> attemptHistoryDataList = new ArrayList<AttemptHistoryData>();
					for (int j = 0; j < attempt_history_array.length(); j++) {

						JSONObject attempt_history_array_Obj = attempt_history_array
								.getJSONObject(j);
						AttemptHistoryData attemptHistoryData = new AttemptHistoryData();

						// Attempts here take their test id from testStcMapId, whereas
						// parseAttemptHistory uses the test_id its caller passes in.
						attemptHistoryData.setTestId(Utils.parseInt(
								testStcMapId, 0));
						attemptHistoryData.setStatus(Utils.parseInt(
								attempt_history_array_Obj.optString("status"), 0));
						attemptHistoryData.setMarksSecured(Utils.parseFloat(
								attempt_history_array_Obj
										.optString("marks_secured"), 0));
						attemptHistoryData.setAttempt(Utils.parseInt(
								attempt_history_array_Obj.optString("attempt"),
								0));
						attemptHistoryData.setCurrentQuestion(Utils.parseInt(
								attempt_history_array_Obj
										.optString("current_question"), 0));
						attemptHistoryData
								.setTotalQuesAttempt(attempt_history_array_Obj
										.optInt("TotalQuesAttempt"));
						attemptHistoryData.setTestUserId(Utils.parseInt(
								attempt_history_array_Obj
										.optString("testUserId"), 0));
						attemptHistoryData.setCorrectTime(Utils.parseInt(
								attempt_history_array_Obj
										.optString("correct_time"), 0));
						attemptHistoryData.setInCorrectTime(Utils.parseInt(
								attempt_history_array_Obj
										.optString("inCorrect_time"), 0));
						attemptHistoryData.setSkippedTime(Utils.parseInt(
								attempt_history_array_Obj
										.optString("skipped_time"), 0));
						attemptHistoryData.setTime_left(Utils.parseInt(
								attempt_history_array_Obj
										.optString("time_left"), 0));
						attemptHistoryData.setIncorrectQues(Utils.parseInt(
								attempt_history_array_Obj
										.optString("incorrect_ques"), 0));
						attemptHistoryData.setSkippedQues(Utils.parseInt(
								attempt_history_array_Obj
										.optString("skipped_ques"), 0));
						// Order records the attempt's position in the server array, starting at 0.
						attemptHistoryData.setOrder(j);

						// attemp_date is the key as sent. The text null gives 0, while a missing
						// key or an unparseable date is swallowed and leaves the attempt date
						// unset.
						try {
							DateFormat inputFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");

							Date date = null;
							if (!attempt_history_array_Obj.getString(
									"attemp_date").equals("null"))
								date = inputFormat
										.parse(attempt_history_array_Obj
												.getString("attemp_date"));
							if (date != null) {
								attemptHistoryData.setAttempDate(date
										.getTime());
							} else {
								attemptHistoryData.setAttempDate(0);
							}
						} catch (Exception e) {
						}
						boolean hasQuestionHistory = attempt_history_array_Obj
								.has("question_history");

						// Per-question answers are attached only when question_history is present,
						// tagged with this attempt's testUserId.
						if (hasQuestionHistory)
							attemptHistoryData
									.setQuestionHistory(parseQuestionHistoryData(
											attempt_history_array_Obj,
											attemptHistoryData.getTestUserId(),
											Utils.parseInt(testStcMapId, 0)));

						attemptHistoryDataList.add(attemptHistoryData);
					}
					testWiseData.put(testStcMapId, attemptHistoryDataList);
				}
			}
		}
		
		appdata.setData(testWiseData);
		return appdata;
		
	}

	/**
	 * Flattens the test_stats arrays of every data element into one list of TestStatsData. A
	 * status other than 1 returns an AppData with neither data nor error fields set. A data
	 * element without test_stats throws JSONException to the caller.
	 */
	private AppData parseAttemptHistoryData(String response)
			throws JSONException {
		JSONObject jObj = new JSONObject(response);

		AppData appData = new AppData();
		if (jObj.getInt("status") == 1) {
			ArrayList<TestStatsData> attepmtStatsDataList = new ArrayList<TestStatsData>();

			JSONArray dataArray = jObj.getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				JSONArray testArray = dataArray.getJSONObject(i).getJSONArray(
						"test_stats");
				for (int j = 0; j < testArray.length(); j++) {

					TestStatsData testStatsData = new TestStatsData();
					JSONObject testObject = testArray.getJSONObject(j);

					testStatsData.setTestId(Utils.parseInt(
							testObject.optString("test_id"), 0));
					testStatsData.setTestStcMapId(Utils.parseInt(
							testObject.optString("testStcMapId"), 0));
					testStatsData.setTestName(testObject
							.optString("test_name"));
					testStatsData.setMaxMarks(Utils.parseFloat(
							testObject.optString("max_marks"), 0));
					testStatsData.setTotalQuestions(Utils.parseInt(
							testObject.optString("total_questions"), 0));
					testStatsData.setMaxTime(testObject.optInt("max_time"));
					testStatsData.setMaxAttempt(Utils.parseInt(
							testObject.optString("maxAttempt"), 0));
					testStatsData.setIsAttempted(testObject
							.optInt("is_attempted"));
					testStatsData.setPercentile(Utils.parseString(testObject.optString("percentile"),""));
					testStatsData.setTest_group_percentile(Utils.parseString(testObject.optString("test_group_percentile"),""));
					
					// Attempts are nested under the test only when attempt_history exists, and
					// they carry the test_id read above.
					if (testObject.has("attempt_history"))
						testStatsData.setAttemptHistory(parseAttemptHistory(
								testObject, testStatsData.getTestId()));

					attepmtStatsDataList.add(testStatsData);
				}
			}
			appData.setData(attepmtStatsDataList);
		}
		return appData;
	}

	/**
	 * Uses the same per-attempt mapping as the loop in getTestStatsList, but the test id comes
	 * from the caller instead of being parsed from testStcMapId. Order is the index in
	 * attempt_history, starting at 0.
	 */
	private List<AttemptHistoryData> parseAttemptHistory(JSONObject jObj,
			int testId) throws JSONException {
		List<AttemptHistoryData> attemptHistoryList = new ArrayList<AttemptHistoryData>();
		JSONArray historyArray = jObj.getJSONArray("attempt_history");

		for (int i = 0; i < historyArray.length(); i++) {
			AttemptHistoryData attemptHistoryData = new AttemptHistoryData();
			JSONObject historyJsonObj = historyArray.getJSONObject(i);

			attemptHistoryData.setTestId(testId);
			attemptHistoryData.setStatus(Utils.parseInt(
					historyJsonObj.optString("status"), 0));
			attemptHistoryData.setMarksSecured(Utils.parseFloat(
					historyJsonObj.optString("marks_secured"), 0));
			attemptHistoryData.setAttempt(Utils.parseInt(
					historyJsonObj.optString("attempt"), 0));
			attemptHistoryData.setCurrentQuestion(Utils.parseInt(
					historyJsonObj.optString("current_question"), 0));
			attemptHistoryData.setTotalQuesAttempt(historyJsonObj
					.optInt("TotalQuesAttempt"));
			attemptHistoryData.setTestUserId(Utils.parseInt(
					historyJsonObj.optString("testUserId"), 0));
			attemptHistoryData.setCorrectTime(Utils.parseInt(
					historyJsonObj.optString("correct_time"), 0));
			attemptHistoryData.setInCorrectTime(Utils.parseInt(
					historyJsonObj.optString("inCorrect_time"), 0));
			attemptHistoryData.setSkippedTime(Utils.parseInt(
					historyJsonObj.optString("skipped_time"), 0));
			attemptHistoryData.setTime_left(Utils.parseInt(
					historyJsonObj.optString("time_left"), 0));
			attemptHistoryData.setIncorrectQues(Utils.parseInt(
					historyJsonObj.optString("incorrect_ques"), 0));
			attemptHistoryData.setSkippedQues(Utils.parseInt(
					historyJsonObj.optString("skipped_ques"), 0));
			attemptHistoryData.setOrder(i);
			try {
				DateFormat inputFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				Date date = null;
				// The text null gives an attempt date of 0, while a missing key or a parse failure
				// is swallowed and leaves it unset.
				if (!historyJsonObj.getString("attemp_date").equals("null"))
					date = inputFormat.parse(historyJsonObj
							.getString("attemp_date"));
				if (date != null) {
					attemptHistoryData.setAttempDate(date.getTime());
				} else {
					attemptHistoryData.setAttempDate(0);
				}
			} catch (Exception e) {
			}
			boolean hasQuestionHistory = historyJsonObj
					.has("question_history");
			if (hasQuestionHistory)
				attemptHistoryData
						.setQuestionHistory(parseQuestionHistoryData(
								historyJsonObj,
								attemptHistoryData.getTestUserId(), testId));
			attemptHistoryList.add(attemptHistoryData);
		}

		return attemptHistoryList;
	}

	/**
	 * Maps each question_history entry to a QuestionHistoryData tagged with the given testUserId,
	 * in array order. A non-object entry or a missing question_history array throws JSONException.
	 */
	private List<QuestionHistoryData> parseQuestionHistoryData(
			JSONObject historyJsonObj, int testUserId, int testId)
			throws JSONException {
		List<QuestionHistoryData> questionHistoryDataList = new ArrayList<QuestionHistoryData>();
		JSONArray questionHistoryArray = historyJsonObj
				.getJSONArray("question_history");

		for (int i = 0; i < questionHistoryArray.length(); i++) {
			QuestionHistoryData questionHistoryData = new QuestionHistoryData();
			JSONObject questionHistoryObj = questionHistoryArray
					.getJSONObject(i);
			questionHistoryData.setTestUserId(testUserId);

			questionHistoryData.setTestUserResponseId(Utils.parseInt(
					questionHistoryObj.optString("testUserResponseId"), -1));
			// choosenOption, isCorrect and isSkipped are set only when the key is present and not
			// JSON null, so a null leaves the model's default in place. The two flags are true
			// only for the string 1.
			if (!questionHistoryObj.isNull("choosenOption")) {
				questionHistoryData.setChoosenOption(Utils.parseString(
						questionHistoryObj.optString("choosenOption"), ""));
			}

			if (!questionHistoryObj.isNull("isCorrect")) {
				questionHistoryData.setIsCorrect(questionHistoryObj.optString(
						"isCorrect").equals("1"));
			}
			if (!questionHistoryObj.isNull("isSkipped")) {
				questionHistoryData.setIsSkipped(questionHistoryObj
						.optString("isSkipped").equals("1"));
			}
			// Response id, marks obtained, question id and time taken are parsed with -1 passed as
			// the fallback, and negativeMarks with 0.
			questionHistoryData.setMarksObtained(Utils.parseInt(
					questionHistoryObj.optString("marksObtained"), -1));

			try {
				SimpleDateFormat inputFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				Date date = null;
				// modified follows the same rule as attempt dates: the text null gives 0, and any
				// other failure leaves it unset.
				if (!questionHistoryObj.getString("modified").equals("null"))
					date = inputFormat.parse(questionHistoryObj
							.getString("modified"));
				if (date != null) {
					questionHistoryData.setModified(date.getTime());
				} else {
					questionHistoryData.setModified(0);
				}
			} catch (Exception e) {

			}

			questionHistoryData.setFile(questionHistoryObj.optString("file"));
			questionHistoryData.setNegativeMarks(Utils.parseFloat(
					questionHistoryObj.optString("negativeMarks"), 0));
			// review sets isReview, which is true only for the string 1.
			questionHistoryData.setIsReview(questionHistoryObj
					.optString("review").equals("1"));
			questionHistoryData.setTestQuestionId(Utils.parseInt(
					questionHistoryObj.optString("testQuestionId"), -1));
			questionHistoryData.setTimeTaken(Utils.parseInt(
					questionHistoryObj.optString("timeTaken"), -1));

			questionHistoryDataList.add(questionHistoryData);
		}

		return questionHistoryDataList;
	}

	/**
	 * To parse time report data
	 */
	private AppData parseTimeReportDate(String response) {
		// Sorts the five time-report arrays into a map keyed 0 to 4: correctLessTimeTaken 0,
		// correctMoreTimeTaken 1, wrongLessTimeTaken 2, wrongMoreTimeTaken 3 and skippedQuestion
		// 4. Each item keeps its flow, its own and average time taken, its chapter name and its
		// question HTML. Any exception gives the 1001 error in place of data.
		AppData appData = new AppData();
		try {
			Map<Integer, List<TestTimeReportData>> timeReportHashMap = new HashMap<>();
			JSONObject jsonObject = new JSONObject(response);
			List<TestTimeReportData> greenList = new ArrayList<>();
			List<TestTimeReportData> lightGreen = new ArrayList<>();
			List<TestTimeReportData> orange = new ArrayList<>();
			List<TestTimeReportData> red = new ArrayList<>();
			List<TestTimeReportData> blue = new ArrayList<>();

			// Get json array
			JSONArray greenJsonArray = jsonObject.optJSONArray("correctLessTimeTaken");
			JSONArray lightGreenJsonArray = jsonObject.optJSONArray("correctMoreTimeTaken");
			JSONArray orangeJsonArray = jsonObject.optJSONArray("wrongLessTimeTaken");
			JSONArray redJsonArray = jsonObject.optJSONArray("wrongMoreTimeTaken");
			JSONArray blueJsonArray = jsonObject.optJSONArray("skippedQuestion");

			// Parse JSOn array of green and add into green list
			for (int index = 0; greenJsonArray != null && index < greenJsonArray.length(); index++) {
				TestTimeReportData testTimeReportData = new TestTimeReportData();
				JSONObject item = greenJsonArray.getJSONObject(index);
				testTimeReportData.setFlow(item.optInt("flow"));
				testTimeReportData.setAvgTimeTaken(item.optInt("avgTimeTaken"));
				testTimeReportData.setChapterName(item.optString("chapterName"));
				testTimeReportData.setTimeTaken(item.optInt("timeTaken"));
                testTimeReportData.setQueHtml(item.optString("queHtml"));
				greenList.add(testTimeReportData);
			}

			// Parse JSON array of light green and add into light green list
			for (int index = 0; lightGreenJsonArray != null && index < lightGreenJsonArray.length(); index++) {
				TestTimeReportData testTimeReportData = new TestTimeReportData();
				JSONObject item = lightGreenJsonArray.getJSONObject(index);
				testTimeReportData.setFlow(item.optInt("flow"));
				testTimeReportData.setAvgTimeTaken(item.optInt("avgTimeTaken"));
				testTimeReportData.setChapterName(item.optString("chapterName"));
				testTimeReportData.setTimeTaken(item.optInt("timeTaken"));
                testTimeReportData.setQueHtml(item.optString("queHtml"));
				lightGreen.add(testTimeReportData);
			}

			// Parse JSOn array of orange and add into orange list
			for (int index = 0; orangeJsonArray != null && index < orangeJsonArray.length(); index++) {
				TestTimeReportData testTimeReportData = new TestTimeReportData();
				JSONObject item = orangeJsonArray.getJSONObject(index);
				testTimeReportData.setFlow(item.optInt("flow"));
				testTimeReportData.setAvgTimeTaken(item.optInt("avgTimeTaken"));
				testTimeReportData.setChapterName(item.optString("chapterName"));
				testTimeReportData.setTimeTaken(item.optInt("timeTaken"));
                testTimeReportData.setQueHtml(item.optString("queHtml"));
				orange.add(testTimeReportData);
			}

			// Parse JSOn array of red and add into red list
			for (int index = 0; redJsonArray != null && index < redJsonArray.length(); index++) {
				TestTimeReportData testTimeReportData = new TestTimeReportData();
				JSONObject item = redJsonArray.getJSONObject(index);
				testTimeReportData.setFlow(item.optInt("flow"));
				testTimeReportData.setAvgTimeTaken(item.optInt("avgTimeTaken"));
				testTimeReportData.setChapterName(item.optString("chapterName"));
				testTimeReportData.setTimeTaken(item.optInt("timeTaken"));
                testTimeReportData.setQueHtml(item.optString("queHtml"));
				red.add(testTimeReportData);
			}

			// Parse JSOn array of blue and add into blue list
			for (int index = 0; blueJsonArray != null && index < blueJsonArray.length(); index++) {
				TestTimeReportData testTimeReportData = new TestTimeReportData();
				JSONObject item = blueJsonArray.getJSONObject(index);
				testTimeReportData.setFlow(item.optInt("flow"));
				testTimeReportData.setAvgTimeTaken(item.optInt("avgTimeTaken"));
				testTimeReportData.setChapterName(item.optString("chapterName"));
				testTimeReportData.setTimeTaken(item.optInt("timeTaken"));
                testTimeReportData.setQueHtml(item.optString("queHtml"));
				blue.add(testTimeReportData);
			}

			// Only non-empty buckets are put, so callers must treat a missing key as no questions.
			// For example, two correct-fast questions and one skipped question give a map with
			// keys 0 and 4 only.
			if (greenList.size() > 0) {
				timeReportHashMap.put(0, greenList);
			}
			if (lightGreen.size() > 0) {
				timeReportHashMap.put(1, lightGreen);
			}
			if (orange.size() > 0) {
				timeReportHashMap.put(2, orange);
			}
			if (red.size() > 0) {
				timeReportHashMap.put(3, red);
			}
			if (blue.size() > 0) {
				timeReportHashMap.put(4, blue);
			}
			appData.setData(timeReportHashMap);
		} catch (Exception exception) {
			appData.setErrorCode(1001);
			appData.setErrorMessage("Api not working");
		}
		return appData;
	}

	/**
	 * 
	 * @param response
	 *            - Json response
	 */
	private AppData parseTopicReport(String response) {
		// Splits chapters into two lists: weekChapters under key 1 and strongChapters under key 0,
		// each put only when non-empty. Any exception gives the 1001 error in place of data.
		AppData appData = new AppData();
		try {
			Map<Integer, List<TopicWiseReportData>> topicReportHashMap = new HashMap<>();
			JSONObject jsonObject = new JSONObject(response);
			List<TopicWiseReportData> weekList = new ArrayList<>();
			List<TopicWiseReportData> strongList = new ArrayList<>();
			JSONArray weekJsonArray = jsonObject.optJSONArray("weekChapters");
			JSONArray strongJsonArray = jsonObject.optJSONArray("strongChapters");
			if (weekJsonArray != null) {
				for (int index = 0; index < weekJsonArray.length(); index++) {
					TopicWiseReportData topicWiseReportData = new TopicWiseReportData();
					JSONObject item = weekJsonArray.getJSONObject(index);
					topicWiseReportData.setAttempted(item.optInt("attempted"));
					// optDouble yields NaN when percentage is absent, and the float cast keeps the
					// NaN.
					topicWiseReportData.setPercentage((float) item.optDouble("percentage"));
					topicWiseReportData.setChapterName(item.optString("chapterName"));
					topicWiseReportData.setNoOfQuestion(item.optInt("noOfQuestion"));
					topicWiseReportData.setCorrect(item.optInt("correct"));
					topicWiseReportData.setQuesFlows(item.optString("quesFlows"));
					weekList.add(topicWiseReportData);
				}
			}
			if (strongJsonArray != null) {
				for (int index = 0; index < strongJsonArray.length(); index++) {
					TopicWiseReportData topicWiseReportData = new TopicWiseReportData();
					JSONObject item = strongJsonArray.getJSONObject(index);
					topicWiseReportData.setAttempted(item.optInt("attempted"));
					topicWiseReportData.setPercentage((float) item.optDouble("percentage"));
					topicWiseReportData.setChapterName(item.optString("chapterName"));
					topicWiseReportData.setNoOfQuestion(item.optInt("noOfQuestion"));
					topicWiseReportData.setCorrect(item.optInt("correct"));
					topicWiseReportData.setQuesFlows(item.optString("quesFlows"));
					strongList.add(topicWiseReportData);
				}
			}
			if (weekList.size() > 0) {
				topicReportHashMap.put(1, weekList);
			}
			if (strongList.size() > 0) {
				topicReportHashMap.put(0, strongList);
			}
			appData.setData(topicReportHashMap);
		} catch (Exception exception) {
			appData.setErrorCode(1001);
			appData.setErrorMessage("Api not working");
		}
		return appData;
	}
	
	/**
	 * For validated offline users, rewrites each image URL in the HTML to a local file path; other
	 * users get the HTML back unchanged. The directory depends on the current OfflineData's test
	 * category and feature and is tried for each mapped product until one exists. If no directory
	 * exists, the URL is left as it was.
	 */
	private String replaceImageUrls(String htmlStr){
		boolean isValidUser = OfflineUtils.validateUser();
		if (!isValidUser) {
			return htmlStr;
		}
		
		List<String> imageUrlList = new ArrayList<String>();
		List<String> pickedImageNameList = new ArrayList<String>();
		// Image references come from ContentUtils.parseImageTag, and inline data:image sources are
		// skipped. A URL that was already rewritten is not handled again, because String.replace
		// below swaps every occurrence at once.
		imageUrlList.addAll(ContentUtils.parseImageTag(htmlStr));		
		for (int i = 0; i < imageUrlList.size(); i++) {
			
			if (imageUrlList.get(i).contains("data:image")) {
				continue;
			}
			
			if (pickedImageNameList.contains(imageUrlList.get(i))) {
				continue;
			}
			
			// OfflineData is fetched again for each URL, and when it is null that URL is not
			// rewritten.
			OfflineData offlineData = QuavodorApplication.getInstance()
					.getOfflineData();
			
			if (offlineData != null) {
				String offlineImagePath = null;
				// Only five category and feature pairs are handled: 0 with 4, 1 with 1, 2 with the
				// exact text 3,5, 6 with 5, and 6 with 3. Any other pair leaves the path null and
				// the URL unchanged. getFeature must not return null here, since equalsIgnoreCase
				// is called on it.
				if (offlineData.getTestCategory() == 0
						&& offlineData.getFeature().equalsIgnoreCase("4")) {
					// Board Paper Solutions Image					
					List<BordGradeCourseMap> mappedProductList = new ProductManager()
							.getMappedProductList();
					// The loop stops at the first product whose directory exists. When none
					// exists, the path from the last product remains and fails the existence check
					// below.
					for (BordGradeCourseMap mappedData : mappedProductList) {					
						offlineImagePath = FileManager.getInstance()
								.getBoardPaaperSolutionsDirPath(
										mappedData.getBoardId(),
										mappedData.getGradeId(),
										offlineData.getSubjectId(),
										offlineData.getTestId());			
						if (!TextUtils.isEmpty(offlineImagePath)) {		
							File pocImagePath = new File(offlineImagePath);				
							if (pocImagePath.exists()) {
								break;
							}
						}
					}
				} else if (offlineData.getTestCategory() == 1
						&& offlineData.getFeature().equalsIgnoreCase("1")) {
					// Chapter Test Question Image					
					List<BordGradeCourseMap> mappedProductList = new ProductManager()
							.getMappedProductList();
					for (BordGradeCourseMap mappedData : mappedProductList) {					
						offlineImagePath = FileManager.getInstance()
								.getChapterTestQuesDirPath(
										mappedData.getBoardId(),
										mappedData.getGradeId(),
										offlineData.getSubjectId(),
										offlineData.getTextbookId(),
										offlineData.getChapterId(),
										offlineData.getTestId());					
						if (!TextUtils.isEmpty(offlineImagePath)) {		
							File pocImagePath = new File(offlineImagePath);
							if (pocImagePath.exists()) {
								break;
							}
						}
					}
				} else if (offlineData.getTestCategory() == 2
						&& offlineData.getFeature().equalsIgnoreCase("3,5")) {
					// Sample Test Question Image
					List<BordGradeCourseMap> mappedProductList = new ProductManager()
							.getMappedProductList();
					for (BordGradeCourseMap mappedData : mappedProductList) {					
						offlineImagePath = FileManager.getInstance()
								.getSampleTestQuesDirPath(
										mappedData.getBoardId(),
										mappedData.getGradeId(),
										offlineData.getSubjectId(),
										offlineData.getTestId());					
						if (!TextUtils.isEmpty(offlineImagePath)) {				
							File pocImagePath = new File(offlineImagePath);
							if (pocImagePath.exists()) {								
								break;
							}
						}
					}
				} else if (offlineData.getTestCategory() == 6
						&& offlineData.getFeature().equalsIgnoreCase("5")) {
					// Test Prep Sample Test Question Image					
					List<BordGradeCourseMap> mappedProductList = new ProductManager()
							.getMappedProductList();
					for (BordGradeCourseMap mappedData : mappedProductList) {					
						offlineImagePath = FileManager.getInstance()
								.getTestPrepSampleTestQuesDirPath(
										mappedData.getBoardId(),
										mappedData.getGradeId(),
										offlineData.getTestId());
						if (!TextUtils.isEmpty(offlineImagePath)) {
							File pocImagePath = new File(offlineImagePath);
							if (pocImagePath.exists()) {								
								break;
							}
						}
					}
				} else if (offlineData.getTestCategory() == 6
						&& offlineData.getFeature().equalsIgnoreCase("3")) {
					// Test Prep Solved Paper Question Image					
					List<BordGradeCourseMap> mappedProductList = new ProductManager()
							.getMappedProductList();
					for (BordGradeCourseMap mappedData : mappedProductList) {					
						offlineImagePath = FileManager.getInstance()
								.getTestPrepSolvedPaperQuesDirPath(
										mappedData.getBoardId(),
										mappedData.getGradeId(),
										offlineData.getTestId());
						if (!TextUtils.isEmpty(offlineImagePath)) {
							File pocImagePath = new File(offlineImagePath);
							if (pocImagePath.exists()) {								
								break;
							}
						}
					}
				}
				
				if (!TextUtils.isEmpty(offlineImagePath)) {
					File pocImagePath = new File(offlineImagePath);
					if (pocImagePath.exists()) {						
						offlineImagePath += imageUrlList.get(i)
								+ FileManager.FileType.MNPOC;						
						offlineImagePath = "file://"
								+ CUtils.getInstance().dMf(offlineImagePath,
										imageUrlList.get(i));
						htmlStr = htmlStr.replace(imageUrlList.get(i),
								offlineImagePath);
						// Recording the URL stops a repeated reference from being rewritten a
						// second time.
						pickedImageNameList.add(imageUrlList.get(i));
					}

				} 
								
			}					
		
		}
		
		return htmlStr;
	}
	
	/**
	 * Returns the generic error AppData for an empty body and a one-item list carrying the server
	 * error for an error object. Otherwise it returns the chapter id and name of each data entry,
	 * or an empty list when neither key exists. A syllabus entry missing chapterId or chapterName
	 * throws JSONException to the caller.
	 */
	private AppData getTestSyllabus(String response) throws JSONException {
		if (!isValidResponse(response)) {
			return getAppData();
		}
		AppData appdata = new AppData();
		List<TestSyllabusData> syllabusList = new ArrayList<TestSyllabusData>();
		JSONObject jsonObject = new JSONObject(response);
		if (jsonObject.has("error")) {
			JSONObject object = jsonObject.getJSONObject("error");
			int errorCode = object.optInt("code");
			TestSyllabusData testSyllabusData = new TestSyllabusData();
			testSyllabusData.setErrorMessage(object.optString("message"));
			testSyllabusData.setErrorCode(errorCode);
			syllabusList.add(testSyllabusData);
		} else if (jsonObject.has("data")) {
			JSONArray syllabusArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < syllabusArray.length(); i++) {
				JSONObject syllabusJSONObject = syllabusArray.getJSONObject(i);
				TestSyllabusData testSyllabusData = new TestSyllabusData();
				testSyllabusData.setChapterId(syllabusJSONObject
						.getString("chapterId"));
				testSyllabusData.setChapterName(syllabusJSONObject
						.getString("chapterName"));
				syllabusList.add(testSyllabusData);
			}
		}
		appdata.setData(syllabusList);
		return appdata;
	}

	/**
	 * Returns null for a blank body, an error object or a missing data array, so callers check for
	 * null rather than an error code. Otherwise each data entry contributes only its id, as a
	 * string, to a list of SloDataModel, and an entry that is not an object throws JSONException.
	 */
	private AppData getSloData(String response) throws JSONException {
		if (response == null || response.trim().equals("")) {
			return null;
		}
		JSONObject jObject = new JSONObject(response);
		if (jObject.has("error")) {
			return null;
		}
		JSONArray sloArray = jObject.optJSONArray("data");
		if (sloArray == null) {
			return null;
		}
		ArrayList<SloDataModel> sloData = new ArrayList<SloDataModel>();
		AppData appData = new AppData();
		int length = sloArray.length();
		for (int i = 0; i < length; i++) {
			SloDataModel sloDataModel = new SloDataModel();
			sloDataModel.setSloId(sloArray.getJSONObject(i).optString("id"));
			sloData.add(sloDataModel);
		}
		appData.setData(sloData);

		return appData;
	}

}

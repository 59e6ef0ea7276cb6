/*
 * Turns server JSON responses for online tuition into AppData objects, choosing the parser by
 * request tag. The session parser builds SessionData records together with their nested test and
 * SLO (slo_details) entries, works out time-based fields and test access, and hands the lists to
 * TutionManager for persistence. The test-stats parser builds a map of TestStatsData keyed by test
 * id, with nested attempt and question histories. Date strings are read in the fixed "yyyy-MM-dd
 * HH:mm:ss" pattern.
 */
package com.quavodor.school.modules.onlinetution.model.parser;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.challenge.model.parser.ParseUtil;
import com.quavodor.school.modules.content.model.data.ChapterDetails;
import com.quavodor.school.modules.olympiad.model.AttemptHistoryData;
import com.quavodor.school.modules.olympiad.model.QuestionHistoryData;
import com.quavodor.school.modules.olympiad.model.TestStatsData;
import com.quavodor.school.modules.onlinetution.model.data.SessionData;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsDataOnlineTution;
import com.quavodor.school.modules.onlinetution.model.data.TestDetailData;
import com.quavodor.school.modules.onlinetution.model.manager.TutionManager;
import com.quavodor.school.modules.onlinetution.model.util.SessionUtil;
import com.quavodor.school.utils.SharedPrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state apart from the TAG constant, so one instance can serve any number of
 * responses.
 */
public class TutionParser implements ApiParser {

	private static final String TAG = "TutionParser";

	@Override
	public AppData parseApiResponse(String res, String requestTag) throws JSONException {
		// Unknown tags fall through to null, so callers must handle a null AppData as well as one
		// carrying an error code.
		switch (requestTag) {
			case "SESSION_DATA_BY_COURSEID":
				return parseSessionDataByCourseId(res);

			case "request_tag_get_test_stats":
				return parseTestStats(res);

			case "CHAPTER_IMAGE_URL_TAG" :
				return getChapterData(res);

			default:
				return null;
		}
	}

	/**
	 * Returns null for a blank body or a body without a "data" array; otherwise returns an AppData
	 * whose list may be empty.
	 */
	private AppData getChapterData(String res) throws JSONException {
		AppData appData;
		List<ChapterDetails> chapterDetails;
		if (res == null || res.trim().equals("")) {
			return null;
		}

		JSONObject dataObj = new JSONObject(res);
		JSONArray dataArr = dataObj.optJSONArray("data");
		if (dataArr == null) {
			return null;
		}

		chapterDetails = new ArrayList<ChapterDetails>();
		JSONObject jObjectData;
		for (int i = 0; i < dataArr.length(); i++) {
			jObjectData = ParseUtil.getJsonObjectFromJsonArrayAtIndex(dataArr, i);
			ChapterDetails chapterDetail = new ChapterDetails();
			int jValue = ParseUtil.getIntFromJsonObjectAtKey(jObjectData, "id");
			chapterDetail.setChapterId(jValue);
			String value = ParseUtil.getStringFromJsonObjectAtKey(jObjectData, "fullImgUrl");

			// A chapter is kept only if it has a usable image URL. A blank value, or the literal
			// text "null" in any case, drops the whole entry, including its id.
			if (value != null && !value.trim().equalsIgnoreCase("null") && !value.trim().equals("")) {
				chapterDetail.setChapterCoverImgUrl(value);
				chapterDetails.add(chapterDetail);
			}
		}
		appData = new AppData();
		appData.setData(chapterDetails);
		return appData;
	}

	/**
	 * Unlike the other parsers this one catches its own failures. A response that fails partway
	 * still returns an AppData, but without data and without an error code.
	 */
	public AppData parseSessionDataByCourseId(String res) {
		AppData appData = new AppData();
		// Runs before the response is examined, so it happens for error responses and unparsable
		// bodies as well as for successful ones.
		QuavodorApplication.getInstance().getHelper().clearSessionData();
		TutionManager tutionManager = new TutionManager();
		List<SessionData> listSessionData;
		List<TestDetailData> listTestDetailData;
		List<SloDetailsDataOnlineTution> listSloDetailsDataOnlineTution;
		listSessionData = new ArrayList<>();
		listTestDetailData = new ArrayList<>();
		listSloDetailsDataOnlineTution = new ArrayList<>();
		try {
			JSONObject resObj = new JSONObject(res);

			// A body without "status" gets the fixed local error code 1001 instead of a
			// server-supplied code.
			if (!resObj.has("status")) {
				appData.setErrorCode(1001);

				appData.setErrorMessage("Api not working");
				return appData;
			} else if (resObj.optString("status").equalsIgnoreCase("success")) {
				JSONArray sessionDataArr = resObj.getJSONArray("data");
				int sessionDataLength = sessionDataArr.length();
				for (int i = 0; i < sessionDataLength; i++) {
					JSONObject sessionDataObj = sessionDataArr.getJSONObject(i);
					SessionData sessionData = new SessionData();
					sessionData.setClassId(Utils.parseInt(sessionDataObj
							.optString("class_id"), 0));
					sessionData.setTeacherId(Utils.parseInt(sessionDataObj
							.optString("teacher_id"), 0));
					sessionData.setBatchId(Utils.parseInt(sessionDataObj
							.optString("batch_id"), 0));
					sessionData.setTitle(Utils.parseString(sessionDataObj
							.optString("title"), ""));
					sessionData.setDuration(Utils.parseInt(sessionDataObj
							.optString("duration"), 0));
					sessionData.setSubSujectId(Utils.parseInt(sessionDataObj
							.optString("sub_subject_id"), 0));
					// Only the exact string "1" marks a free class; "true", "01" or a missing key
					// all count as paid.
					sessionData.setIsFreeClass(sessionDataObj
							.optString("is_free_class").equals("1") ? true : false);
					// Session times are read as India Standard Time whatever the device zone is,
					// and are then passed through SessionUtil for conversion.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					sdf.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
					Date d = null;
					// A missing or malformed date leaves the remaining time fields unset
					try {
					    // optString returns a JSON null as the text "null", which is why that
					    // string is compared here rather than checking isNull.
					    if(!sessionDataObj.optString("start_time").equals("null")) {
							d = sdf.parse(sessionDataObj.optString("start_time"));
							sessionData
									.setStartTime(SessionUtil.getSelectedTimeofTimeZone(d));
						}
						else {
							// Sessions without a start time are placed far in the future
							d = sdf.parse("2050-01-01 21:00:00");
							sessionData.setStartTime(2524663800000L);
						}



						// Each smap time is touched only when its key exists. A JSON null stores
						// 0, and a missing key leaves the field at whatever SessionData starts
						// with.
						if(sessionDataObj.has("smap_start_time")) {
							Date smapd;
							if(!sessionDataObj.optString("smap_start_time").equals("null")) {
								smapd = sdf.parse(sessionDataObj.optString("smap_start_time"));
							}
							else{
								smapd = null;
							}
							if(smapd!=null) {
								sessionData
										.setSmapStartTime(SessionUtil.getSelectedTimeofTimeZone(smapd));
							}
							else{ sessionData.setSmapStartTime(0); }
						}

						if(sessionDataObj.has("smap_end_time")) {
							Date smapd;
							if(!sessionDataObj.optString("smap_end_time").equals("null")) {
								smapd = sdf.parse(sessionDataObj.optString("smap_end_time"));
							}
							else{
								smapd = null;
							}
							if(smapd!=null) {
								sessionData
										.setSmapEndTime(SessionUtil.getSelectedTimeofTimeZone(smapd));
							}
							else{ sessionData.setSmapEndTime(0); }
						}
						// d is either the parsed start_time or the fixed fallback date, so the
						// test opens duration minutes after the session start; for example, a
						// 45-minute session adds 45 * 60 * 1000 = 2,700,000 ms.
						long temp = SessionUtil
								.getSelectedTimeofTimeZone(d)
								+ sessionData.getDuration() * 60 * 1000;
						sessionData.setTestStartTimeInMillis(temp);

						// stime_info is the server's notion of "now". It is parsed last, so a
						// failure in any earlier date leaves the current time unset as well.
						Date d1 = sdf.parse(sessionDataObj.optString("stime_info"));
						sessionData.setStimeInfo(d1);
						sessionData.setCurrentTimeInMillis(SessionUtil
								.getSelectedTimeofTimeZone(d1));
					} catch(Exception e) {
					}

					// Test access needs either a paid session flag equal to 1 or a free class, and
					// also a server time strictly after the test start; equal times give no
					// access.
					if((QuavodorApplication.getInstance().getIsSessionPaid() == 1)||sessionData.getIsFreeClass()) {
					    if(sessionData.getCurrentTimeInMillis() > sessionData.getTestStartTimeInMillis()){
                            sessionData.setHasTestAccess(true);
                        } else {
                            sessionData.setHasTestAccess(false);
                        }
					} else {
						sessionData.setHasTestAccess(false);
					}

					sessionData.setDisplayTimeDuration(Utils.parseInt(
							sessionDataObj.optString("display_time_duration"), 0));

					sessionData.setChapterName(Utils.parseString(sessionDataObj
							.optString("chapter_name"), ""));
					sessionData.setTeacherDisplayName(sessionDataObj
							.optString("teacher_display_name"));
					sessionData.setResRecordingUrl(sessionDataObj
							.optString("res_recording_url"));
					sessionData.setMnRecordingUrl(sessionDataObj
							.optString("mn_recording_url"));
					sessionData.setTimezone(sessionDataObj
							.optString("timezone"));
					// The finish time comes from display_time_duration, not from duration. A start
					// plus 60 display minutes adds 3,600,000 ms after SessionUtil converts the
					// stored start time.
					long t = SessionUtil
							.getSelectedTimeofTimeZoneByMili(sessionData
									.getStartTime())
							+ TimeUnit.MINUTES.toMillis(sessionData
									.getDisplayTimeDuration());
					sessionData.setSessionFinishTimeInMilies(t);
					sessionData.setCourseId(Utils.parseInt(sessionDataObj
							.optString("course_id"), 0));
					sessionData.setSubjectId(Utils.parseInt(sessionDataObj
							.optString("subject_id"), 0));
					sessionData.setChapterId(Utils.parseInt(sessionDataObj
							.optString("chapter_id"), 0));
					sessionData.setDeliveryType(Utils.parseInt(sessionDataObj
							.optString("delivery_type"), 0));

					sessionData.setClassType(Utils.parseInt(sessionDataObj
							.optString("class_type"), 0));
					sessionData.setDescription(Utils.parseString(sessionDataObj
							.optString("description"), ""));
					sessionData.setImage(sessionDataObj
							.optString("image"));

					sessionData.setVideoThumbnail(sessionDataObj
							.optString("video_thumbnail"));
					sessionData.setProfessorId(Utils.parseInt(sessionDataObj
							.optString("professor_id"), 0));
					sessionData.setConClassId(Utils.parseInt(sessionDataObj
							.optString("con_class_id"), 0));
					sessionData.setFlow(Utils.parseInt(sessionDataObj
							.optString("flow"), 0));

					sessionData.setSmapId(Utils.parseInt(sessionDataObj
							.optString("smap_id"), 0));
					sessionData.setSmapStudentId(Utils.parseInt(sessionDataObj
							.optString("smap_student_id"), 0));
					sessionData.setSmapClassId(Utils.parseInt(sessionDataObj
							.optString("smap_class_id"), 0));
					sessionData.setSmapAttendeeUrl(sessionDataObj
							.optString("smap_attendee_url"));
					sessionData.setSmapIsComplete(Utils.parseInt(sessionDataObj
							.optString("smap_is_complete"), 0));
					sessionData.setSmapActivityType(Utils.parseInt(sessionDataObj
							.optString("smap_activity_type"), 0));
					sessionData.setSmapTimeSpent(Utils.parseInt(sessionDataObj
							.optString("smap_time_spent"), 0));

					// Each test row takes its chapter, subject, start time and finish time from
					// the parent session. These must therefore be set above before this block
					// runs.
					if (sessionDataObj.has("test_details")
							&& !sessionDataObj
									.isNull("test_details")) {
						JSONArray testDetailsArr = sessionDataObj
								.getJSONArray("test_details");
						int testArrayLength = testDetailsArr.length();
						for (int j = 0; j < testArrayLength; j++) {
							JSONObject testDetailsObj = testDetailsArr
									.getJSONObject(j);
							TestDetailData testDetail = new TestDetailData();
							testDetail.setChapterId(sessionData.getChapterId());
							testDetail.setStartTime(sessionData
									.getStartTime());
							testDetail.setSessionFinishTimeInMilies(sessionData
									.getSessionFinishTimeInMilies());
							testDetail.setSubjectId(sessionData.getSubjectId());
							testDetail.setClassId(Utils.parseInt(testDetailsObj
									.optString("class_id"), 0));
							testDetail.setTestId(Utils.parseInt(testDetailsObj
									.optString("test_id"), 0));
							testDetail
									.setTestIdEncrypted(testDetailsObj
											.optString("test_id_encrypted"));

							// The key is capitalised "Type", and the fallback is 1 rather than 0
							// when it is missing or not numeric.
							testDetail
									.setTestType(Utils.parseInt(testDetailsObj
											.optString("Type"), 1));

							listTestDetailData.add(testDetail);
						}
					}

					// SLO rows take their class and chapter ids from the parent session. Rows for
					// all sessions go into one shared list, which is persisted in a single call.
					if (sessionDataObj.has("slo_details")
							&& !sessionDataObj
									.isNull("slo_details")) {
						JSONArray sloDetailsArr = sessionDataObj
								.getJSONArray("slo_details");
						int sloArrayLength = sloDetailsArr.length();

						for (int k = 0; k < sloArrayLength; k++) {
							JSONObject sloDetailsObj = sloDetailsArr
									.getJSONObject(k);

							SloDetailsDataOnlineTution sloDetails = new SloDetailsDataOnlineTution();
							sloDetails.setClassId(sessionData.getClassId());
							sloDetails.setChapterId(sessionData.getChapterId());
							sloDetails
									.setSloId(Utils.parseInt(sloDetailsObj
											.optString("id"), 0));
							sloDetails.setDescription(sloDetailsObj
									.optString("description"));
							sloDetails.setName(sloDetailsObj
									.optString("name"));
							listSloDetailsDataOnlineTution.add(sloDetails);
						}
					}
					listSessionData.add(sessionData);
				}
				// Data is attached only after every session has parsed. Any exception inside the
				// loop therefore skips both this and all persistence below.
				appData.setData(listSessionData);
				// The server time of the first session is stored as the app's current time, and
				// sessions are persisted only when at least one was parsed.
				if (listSessionData.size() > 0) {
				    long currentTime = listSessionData.get(0).getCurrentTimeInMillis();
				    SharedPrefUtils.putCurrentTime(currentTime);
					MLog.e(TAG, "current date saved"+SharedPrefUtils.getCurrentTime());
					tutionManager.persistSessionData(listSessionData);
				}
				if (listTestDetailData.size() > 0) {
					tutionManager.persistTestData(listTestDetailData);
				}
				if (listSloDetailsDataOnlineTution.size() > 0) {
					tutionManager
							.persistSloDetailsData(listSloDetailsDataOnlineTution);
				}
			} else {
				// Any status other than "success" (case-insensitive) returns the server's
				// responseCode and message; optInt gives 0 when responseCode is absent.
				appData.setErrorCode(resObj
						.optInt("responseCode"));
				appData.setErrorMessage(resObj
						.optString("message"));
				return appData;
			}

		} catch (Exception e) {
			// Swallowed after printing, so the caller gets the AppData as built up to this point.
			e.printStackTrace();
		}

		return appData;
	}

	/**
	 * JSON errors propagate to the caller. When status is not 1, an AppData with an empty map is
	 * returned instead of an error.
	 */
	private AppData parseTestStats(String res) throws JSONException {
		TestStatsData testStatsData;
		List<AttemptHistoryData> attemptHistories;
		Map<String, TestStatsData> map;
		JSONObject jsonObject;
		JSONObject mJsonObject;
		JSONArray dataArr;
		JSONArray jArrayTestStats;
		JSONObject jObjectTestStats;
		AppData appData;
		jsonObject = new JSONObject(res);
		appData = new AppData();
		map = new HashMap<>();
		if (jsonObject.getInt("status") == 1) {
			dataArr = jsonObject.getJSONArray("data");
			// Only the first element of "data" is read; any further elements are ignored.
			mJsonObject = ParseUtil.getJsonObjectFromJsonArrayAtIndex(dataArr, 0);
			jArrayTestStats = ParseUtil.getJsonArrayyFromJsonOjbectAtKey(mJsonObject,
					"test_stats");
			for (int i = 0; i < jArrayTestStats.length(); i++) {
				jObjectTestStats = jArrayTestStats.getJSONObject(i);
				testStatsData = new TestStatsData();
				int jValue = Utils.parseInt(jObjectTestStats.getString("test_id"), 0);
				testStatsData.setTestId(jValue);
				jValue = Utils.parseInt(jObjectTestStats.getString("testStcMapId"), 0);
				testStatsData.setTestStcMapId(jValue);
				String sValue = jObjectTestStats.getString("test_name");
				testStatsData.setTestName(sValue);
				jValue = Utils.parseInt(jObjectTestStats.getString("total_questions"), 0);
				testStatsData.setTotalQuestions(jValue);
				// max_time and is_attempted must be real JSON numbers, read with getInt. The other
				// numeric fields are read as strings and fall back to 0.
				int value = jObjectTestStats.getInt("max_time");
				testStatsData.setMaxTime(value);
				jValue = Utils.parseInt(jObjectTestStats.getString("maxAttempt"), 0);
				testStatsData.setMaxAttempt(jValue);
				value = jObjectTestStats.getInt("is_attempted");
				testStatsData.setIsAttempted(value);
				// A missing attempt_history key leaves the attempt list unset rather than empty.
				if (jObjectTestStats.has("attempt_history")) {
					attemptHistories = parseAttemptHistory(jObjectTestStats,
							testStatsData.getTestId());
					testStatsData.setAttemptHistory(attemptHistories);
				}
				// Keys are the test id as text. A repeated test id replaces the earlier entry, and
				// tests whose id fails to parse all collide under "0".
				map.put("" + testStatsData.getTestId(), testStatsData);
			}
		}
		appData.setData(map);
		return appData;
	}

	/**
	 * Splits seconds into minutes and seconds: 125 gives "2 min 5 sec", 45 gives "45 sec", 0 gives
	 * "". An exact 120 gives "2 min " with a trailing space.
	 */
	private String getTimeLeft(int time_left) {
		String timeLeft = "";
		int min = time_left / 60;
		int sec = time_left % 60;
		if (min == 0 && sec == 0) {
			timeLeft = "";
		} else if (min == 0) {
			timeLeft = sec + " sec";
		}else if (sec == 0) {
			timeLeft = min + " min ";
		} else {
			timeLeft = min + " min " + sec + " sec";
		}
		return timeLeft;
	}

	/**
	 * Each attempt is tagged with the caller's test id, since the attempt JSON itself is not read
	 * for it.
	 */
	private List<AttemptHistoryData> parseAttemptHistory(JSONObject jObject, int testId)
			throws JSONException {
		JSONObject jObjectAttemptHistory;
		JSONArray jsonArrayAttemptHistory;
		AttemptHistoryData attempthistory;
		List<AttemptHistoryData> listAttemptHistory;
		listAttemptHistory = new ArrayList<AttemptHistoryData>();
		jsonArrayAttemptHistory = jObject
				.getJSONArray("attempt_history");
        for (int i = 0; i < jsonArrayAttemptHistory.length(); i++) {
        	attempthistory = new AttemptHistoryData();
        	jObjectAttemptHistory = jsonArrayAttemptHistory.getJSONObject(i);
        	attempthistory.setTestId(testId);
        	int value = Utils.parseInt(jObjectAttemptHistory.getString("status"), 0);
        	attempthistory.setStatus(value);
        	value = Utils.parseInt(jObjectAttemptHistory.getString("attempt"), 0);
        	attempthistory.setAttempt(value);
        	value = Utils.parseInt(jObjectAttemptHistory.getString("current_question"), 0);
        	attempthistory.setCurrentQuestion(value);
        	attempthistory.setTotalQuesAttempt(jObjectAttemptHistory.getInt("TotalQuesAttempt"));
        	value = Utils.parseInt(jObjectAttemptHistory.getString("testUserId"), 0);
        	attempthistory.setTestUserId(value);
        	value = Utils.parseInt(jObjectAttemptHistory.getString("correct_time"), 0);
        	attempthistory.setCorrectTime(value);
        	value = Utils.parseInt(jObjectAttemptHistory.getString("inCorrect_time"), 0);
        	attempthistory.setInCorrectTime(value);
        	value = Utils.parseInt(jObjectAttemptHistory.getString("skipped_time"), 0);
        	attempthistory.setSkippedTime(value);
        	value = Utils.parseInt(jObjectAttemptHistory.getString("time_left"), 0);
        	attempthistory.setTime_left(value);
        	String data = getTimeLeft(attempthistory.getTime_left());
        	attempthistory.setFormattedTimeLeft(data);
        	value = Utils.parseInt(jObjectAttemptHistory.getString("incorrect_ques"), 0);
        	attempthistory.setIncorrectQues(value);
        	value = Utils.parseInt(jObjectAttemptHistory.getString("skipped_ques"), 0);
        	attempthistory.setSkippedQues(value);
        	// order records the position in the server array, so sorting by it restores the
        	// response order.
        	attempthistory.setOrder(i);
            try {
                // No time zone is set here, so attempt dates use the device default zone, unlike
                // session times. A missing attemp_date key throws inside this try and leaves the
                // date unset.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = null;
                if(!jObjectAttemptHistory.getString("attemp_date").equals("null")) {
                      d = sdf1.parse(jObjectAttemptHistory.getString("attemp_date"));
                }
                if (d != null) {
                    attempthistory.setAttempDate(d.getTime());
                } else {
                    attempthistory.setAttempDate(0);
                }
            } catch(Exception e) {
            }
            // Question rows are linked by the testUserId parsed just above, so that field must be
            // set before this call.
            if(jObjectAttemptHistory.has("question_history")) {
				attempthistory.setQuestionHistory(parseQuestionHistoryData(jObjectAttemptHistory, attempthistory.getTestUserId(), testId));
			}
            listAttemptHistory.add(attempthistory);
        }
		return listAttemptHistory;
	}

	/**
	 * Unlike the other numeric fields, ids, marks and time taken fall back to -1, so 0 stays a
	 * real value.
	 */
	private List<QuestionHistoryData> parseQuestionHistoryData(JSONObject jObject, int userTestId, int testId) throws JSONException {
		List<QuestionHistoryData> listQuesnHistory;
		QuestionHistoryData quesnHisory;
		JSONObject jObjectQuesnHistory;
		JSONArray jsonArrayQuesnHistory;
		listQuesnHistory = new ArrayList<>();
		jsonArrayQuesnHistory = jObject.getJSONArray("question_history");
		for (int i = 0; i < jsonArrayQuesnHistory.length(); i++) {
			quesnHisory = new QuestionHistoryData();
			jObjectQuesnHistory = jsonArrayQuesnHistory.getJSONObject(i);
			quesnHisory.setTestUserId(userTestId);
			quesnHisory.setTestUserResponseId(Utils.parseInt(jObjectQuesnHistory.optString("testUserResponseId"), -1));

			// isNull is true for both a missing key and a JSON null, so in those cases the option
			// and the two flags keep their defaults.
			if(!jObjectQuesnHistory.isNull("choosenOption")) {
				quesnHisory.setChoosenOption(Utils.parseString(jObjectQuesnHistory.optString("choosenOption"), ""));
			}

			if(!jObjectQuesnHistory.isNull("isCorrect")) {
				quesnHisory.setIsCorrect(jObjectQuesnHistory.optString("isCorrect").equals("1") ? true : false);
			}

			if(!jObjectQuesnHistory.isNull("isSkipped")) {
				quesnHisory.setIsSkipped(jObjectQuesnHistory.optString("isSkipped").equals("1") ? true : false);
			}

			quesnHisory.setMarksObtained(Utils.parseInt(jObjectQuesnHistory.optString("marksObtained"), -1));

			try {
				// A missing "modified" key makes getString throw inside this try, which leaves
				// modified unset; a JSON null stores 0.
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d = null;
				if(!jObjectQuesnHistory.getString("modified").equals("null")) {
					d = sdf1.parse(jObjectQuesnHistory.getString("modified"));
				}
				if (d != null) {
					quesnHisory.setModified(d.getTime());
				} else {
					quesnHisory.setModified(0);
				}
			} catch(Exception e) {
			}

			quesnHisory.setNegativeMarks(Utils.parseFloat(jObjectQuesnHistory.optString("negativeMarks"), 0));
			// "review" is read with getString outside any try, so a question row without it aborts
			// the whole test-stats parse with a JSONException.
			quesnHisory.setIsReview(jObjectQuesnHistory.getString("review").equals("1") ? true : false);
			// The test question id and time taken are read last, and each also uses -1 when absent
			// or not numeric.
			quesnHisory.setTestQuestionId(Utils.parseInt(jObjectQuesnHistory.optString("testQuestionId"), -1));
			quesnHisory.setTimeTaken(Utils.parseInt(jObjectQuesnHistory.optString("timeTaken"), -1));
			listQuesnHistory.add(quesnHisory);
		}
		return listQuesnHistory;
	}

}

/*
 * Builds content-API request URLs for tests (instructions, listings, questions, syllabus, stats,
 * topper score) and sends them through the inherited getData/postData with a tag that identifies
 * the response, recording the current filters into offline data through OfflineUtils before some
 * requests. The second half reads and writes three local ORMLite tables through the application's
 * offline helper: attempts (TestUsersTable), per-question responses (TestUserResponse) and test
 * listings (TestListingData). From those rows it assembles JSON strings with a fixed envelope
 * (status 1, response_code 200, message "Success", data). enterTestUserDetail reads the test's
 * duration from the listing table, so that test's listing row must be stored through
 * enterTestListingData before it is called.
 */
package com.quavodor.school.modules.content.model.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.content.model.data.TestUserResponse;
import com.quavodor.school.modules.content.model.data.TestUsersTable;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.olympiad.model.TestStatsData;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager class to handle test API requests and the offline test data
 */
public class TestManager extends Manager {

    private static final String TAG = "TestManager";

    /**
     * Set only by the two-argument constructor, which also hands the same parser to the
     * superclass; it stays null when either of the other constructors is used.
     */
    ApiParser apiParser;

    public TestManager(ApiParser apiParser,
            OnAPIResponseListener listener) {
       super(apiParser,listener);
       this.apiParser =apiParser;
    }
    public TestManager() {
    }
    public TestManager(Dao dao){
      super(dao);
    }
    /**
     * Method used to get the test instructions
     *
     * @param type unused
     * @param feature determines from where requested, SchoolExam(1) or
     * MnOlympiad(2)
     * @param test_id id of the test
     */
    public void getTestInstructions(int type, int feature, String test_id) {
        String url = "";
        // Feature 2 posts the feature value as form data and returns early, so nothing is recorded
        // in offline data. Both branches use the same response tag.
        if(feature == 2) { // OLYMPIAD
       	 	Map<String, String> post = new HashMap<String, String>();
       	     post.put("feature", "2");
   		 	 postData("https://www.learning-portal.example/mnapi/json/test_instructions/"+test_id,null,post,"get_test_instructions_tag");
   	      	return;
        }else if (feature == 1) {// SCHOOL EXAM
        	  // Feature 1 sends a GET filtered by testStcMapId and records the id in offline data
        	  // first. Any feature value other than 1 or 2 sends no request.
        	  url = (new StringBuffer()).append("https://www.learning-portal.example/contentapi/v1/tests?filters[testStcMapId]=").append(test_id).toString();
        	  // Runs before the request, so a test_id that does not parse as an int throws
        	  // NumberFormatException and no request is sent.
        	  putOfflineData(test_id);
        	  getData(url, null, "get_test_instructions_tag");
        }
    }
    /**
     * Stores the current offline data again with every field unchanged except the final argument,
     * which gets the parsed id. Callers pass a test id here, not a chapter id. A null or
     * non-numeric value throws NumberFormatException from Integer.parseInt.
     */
    private void putOfflineData(String chapter_id){
    	OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
		OfflineUtils.putOfflineData(offlineData.getSubjectId(), offlineData.getTextbookId(), offlineData.getChapterId(), offlineData.getGradeId(), offlineData.getBoardId(), offlineData.getFeature(), offlineData.getTopicId(), Integer.parseInt(chapter_id));
	}
    
   
    /**
     * Method used to fetch test list
     *
     * @param feature test category stored in the offline data
     * @param subjectId determines the subject id for which the list is required, "0" when empty
     * @param typeId course id
     * @param logType feature filter of the tests
     */
    public void getTestList(int feature, boolean isSllabusPresent,boolean isMnTestGroups, String textbookId, String subjectId, int boardId, int gradeId, String typeId, String logType, String chapterId, boolean isExamYear, String tgId,String tag) {
    	// isSubjectEmpty keeps the original emptiness after subjectId is replaced by "0", so the
    	// override further down still sees that no subject was given.
    	boolean isSubjectEmpty = TextUtils.isEmpty(subjectId);
    	subjectId = (isSubjectEmpty?"0":subjectId);
    	String url = "https://www.learning-portal.example/contentapi/v1/tests?filters[isAssigned]=0&filters[isActive]=1&filters[feature]="+logType+"&filters[curriculumId]="+boardId+"&filters[gradeId]="+gradeId+"&filters[subjectId]="+subjectId+"&mn=1";
    	// The course URL drops the curriculum and grade filters. It is used only when typeId is
    	// non-null, not "-1", not blank, and neither syllabus nor test-group mode is on.
    	if(typeId!=null && !typeId.equalsIgnoreCase("-1") && !isSllabusPresent && !isMnTestGroups && !typeId.trim().equals("")) {
    		url = "https://www.learning-portal.example/contentapi/v1/tests?filters[isAssigned]=0&filters[isActive]=1&filters[feature]="+logType+"&filters[subjectId]="+subjectId+"&mn=1&filters[courseId]="+typeId;
		}
    	// With no subject, the URL has no subject filter and always carries courseId. This applies
    	// even when typeId is null or "-1", in which case that text is appended as is.
    	if(isSubjectEmpty){
    		url = "https://www.learning-portal.example/contentapi/v1/tests?filters[isAssigned]=0&filters[isActive]=1&filters[feature]="+logType+"&mn=1&filters[courseId]="+typeId;
    	}    	
    	// textbookId and chapterId must be non-null. A textbook of "all" adds no textbook filter,
    	// and an empty chapter adds no chapter filter.
    	if (!textbookId.equals("all")) {
    		url += "&filters[textbookId]="+textbookId;
    	}
    	if (!chapterId.equals("")) {
    		url += "&filters[chapterId]="+chapterId;
    	}
    	if (isMnTestGroups) {
    		url+="&filters[testGroupId]="+tgId;
    	}
    	// Calendar.MONTH is zero-based, so 5 is June. Month index 6 in year Y requests Y+1, while
    	// index 4 requests Y.
    	if (isExamYear) {
			Calendar myCal = Calendar.getInstance();
			int ltsExamYear = myCal.get(Calendar.YEAR);
			int ltsExamMonth = myCal.get(Calendar.MONTH);//0-11
			if (ltsExamMonth >= 5 && ltsExamMonth<=12) {//June
				ltsExamYear++;
			}
			url +="&filters[ltsExamYear]=" + ltsExamYear ;
		}
    	Log.d(tag, ": "+url);
    	// Sets the test category on the shared offline data object before the request.
    	QuavodorApplication.getInstance().getOfflineData().setTestCategory(feature);
    	// Receives the substituted subjectId, so an empty subject is stored as 0.
    	putOfflineData(boardId, gradeId, subjectId, textbookId, chapterId, logType);
      getData(url, null, tag);
    }
    /**
     * Every id string must be numeric, except the "all" textbook and empty chapter markers when
     * logType is "1". Otherwise Integer.valueOf throws NumberFormatException.
     */
    public void putOfflineData(int boardId, int gradeId, String subjectId, String textbookId, String chapterId,String logType){
    	// Only logType "1" records textbook and chapter; a textbook of "all" or an empty chapter,
    	// as getTestList takes them, is stored as -1, the value other types store for both.
    	if (logType.equals("1")) {
    		OfflineUtils.putOfflineData(Integer.valueOf(subjectId), textbookId.equals("all") ? -1 : Integer.valueOf(textbookId),chapterId.equals("") ? -1 : Integer.valueOf(chapterId),gradeId, boardId,logType,-1,-1);
		}else{
        	OfflineUtils.putOfflineData(Integer.valueOf(subjectId),-1,-1,gradeId, boardId,logType,-1,-1);
		}
    }
    /**
     * Method used to fetch Tg Instructions
     */
    public void getTGInstructions(String sloIds, String textbookId, String subjectId, HashMap<String, Integer> chapterMap) {
    	// Board and grade come from the current profile, and the chapter ids are the comma-joined
    	// values of chapterMap.
    	String chapterId = getChapterIdsFromChapterMap(chapterMap);
    	Map<String, String> map =new HashMap<String,String>();
    	map.put("curriculumId", QuavodorApplication.getInstance().getNewProfileData().getBoardId()+"");
    	map.put("textbookId", textbookId);
    	map.put("gradeId", QuavodorApplication.getInstance().getNewProfileData().getGradeId()+"");
    	map.put("subjectId", subjectId);
    	map.put("chapterId", chapterId);
    	map.put("sloId",sloIds);
    	// The question count for the created test is fixed at 15.
    	map.put("number_of_question","15");
    	Log.d("get_tg_instructions_tag", "https://www.learning-portal.example/contentapi/v1/tests?entity=create_tg"+" params:"+ map);
    	postData("https://www.learning-portal.example/contentapi/v1/tests?entity=create_tg", null, map,"get_tg_instructions_tag");
    }
    /**
     * Appends each map value followed by a comma, then cuts off the last character. For example,
     * values 12 and 40 give "12,40," and then "12,40". The order follows HashMap iteration. An
     * empty map makes substring(0, -1) throw, so callers must pass at least one chapter.
     */
    private String getChapterIdsFromChapterMap(HashMap<String, Integer> chapterMap){
    	String chapterId = "";
        Iterator<Integer> chapterIter = chapterMap.values().iterator();
        while(chapterIter.hasNext()){
        	chapterId += chapterIter.next() + ",";
        }
    	chapterId = chapterId.substring(0, chapterId.length() - 1);
    	return chapterId;
    }
	public void getSloIdForChapters(HashMap<String, Integer> chapterMap, String tag) {
		// Uses the same comma-joined chapter list and asks only for the id of each matching slo.
		String chapterId = getChapterIdsFromChapterMap(chapterMap);
		String url = "https://www.learning-portal.example/contentapi/v1/slos?filters[chapterId]="+chapterId+"&projection=id";
		getData(url, null, tag);
	}
    /**
     * Method used to fetch test stats
     *
     */
    public void getTestUserStats(String uid, String stc_map_id, String tag) {
    	// Requests stats for one user limited to a single testStcMapId.
    	String url = "https://www.learning-portal.example/contentapi/v1/tests?stats=true&user_id="+uid+"&filters[testStcMapId]="+stc_map_id;
        getData(url, null, tag);
    }

    /**
     * Method used to list the details of the quiz paper to be taken
     *
     */
    public void getTestQuestions(String chpter_id, int feature, String tag) {
    	String url = "";
    	// For feature 4 the argument is a test user id and the query asks for TG questions. For
    	// any other feature it is a testStcMapId with mn=1.
    	if(feature == 4){
    		url = "https://www.learning-portal.example/contentapi/v1/questions?filters[hasTg]=true&filters[test_user_id]="+chpter_id;
    		getData(url, null, tag);
    	}else{
    	url = "https://www.learning-portal.example/contentapi/v1/questions?filters[testStcMapId]="+chpter_id+"&mn=1";
      Log.d(tag, url);
    	getData(url, null, tag);
    	}
    }
    /**
     * Method used to fetch the syllabus of a test
     */
    public void getTestSyllabus(String chapter_id,String tag) {
    	// The same tests endpoint serves the syllabus when types=syllabus is set.
    	String url = "https://www.learning-portal.example/contentapi/v1/tests?types=syllabus&filters[testStcMapId]=" + chapter_id;
        getData(url, null, tag);
    }

	public void getTestStats(String uid, String stcMapIds, String tag, String user_test_id) {
		String url = "https://www.learning-portal.example/contentapi/v1/tests?stats=true&user_id="+uid;
		// When no user test id is given (null or blank), the request asks for an explicit
		// projection of test_stats and attempt_history fields. Otherwise it filters to that one
		// attempt and sends no projection.
		if(!(user_test_id != null && !user_test_id.trim().equals(""))){
			url += "&projection=test_stats.test_id,test_stats.testStcMapId,test_stats.test_name,test_stats.max_marks,test_stats.subject_id,test_stats.feature,test_stats.total_questions,test_stats.max_time,test_stats.maxAttempt,test_stats.is_attempted,test_stats.percentile,test_stats.attempt_history.id,test_stats.attempt_history.testUserId,test_stats.attempt_history.marks_secured,test_stats.attempt_history.status,test_stats.attempt_history.attempt,test_stats.attempt_history.current_question,test_stats.attempt_history.TotalQuesAttempt,test_stats.attempt_history.incorrect_ques,test_stats.attempt_history.skipped_ques,test_stats.attempt_history.time_left,test_stats.attempt_history.modified_date,test_stats.attempt_history.question_history,test_stats.attempt_history.mn_encrypted_id,test_stats.attempt_history.testTotalUsers,test_stats.attempt_history.testMaxMarks&filters[testStcMapId]="+ stcMapIds;
		}else{
			url += "&filters[testUserId]="+user_test_id+"&filters[testStcMapId]=" + stcMapIds;
		}
		getData(url, null, tag);
    }
	/**
	 * Starts or resumes a local attempt. A missing listing row makes testDetail null, and
	 * getDuration then throws NullPointerException.
	 */
	public void enterTestUserDetail(String stc_map_id) {
		TestListingData testDetail = null;
		testDetail = getTestDetail(stc_map_id);
		OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
		// Stores the parsed id as the current test in the shared offline data and sets that object
		// back on the application.
		offlineData.setTestId(Integer.valueOf(stc_map_id));
		QuavodorApplication.getInstance().setOfflineData(offlineData);
		TestUsersTable testUserData = new TestUsersTable();
		testUserData.setTestId(stc_map_id);
		testUserData.setCurrent_question("0");
		testUserData.setUserId(QuavodorApplication.getInstance().getNewProfileData().getUserId()+"");
		testUserData.setStatus("1");
		testUserData.setAttempt("1");
		// Duration is read as minutes and stored as seconds. For example, "30" gives "1800".
		testUserData.setTime_left(Integer.parseInt(testDetail.getDuration())*60+"");
		testUserData.setAttemp_date(getDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
		testUserData.setModified_date(getDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
		// Rows come back in ascending testUserId order, so the last element is the newest attempt.
		List<TestUsersTable> testData = getTestUserDataDao(stc_map_id, QuavodorApplication.getInstance().getNewProfileData().getUserId()+"");
		// With no earlier row, a new attempt is created with attempt "1" and status "1".
		if(testData.size() == 0){
			enterTestUserData(testUserData);
		}else{
			// If the newest row has status "2", a new row is added with the next attempt number,
			// so a previous "2" gives "3". If it has status "1", only that open row's modified
			// date is refreshed. Any other status writes nothing.
			if(testData.get(testData.size()-1).getStatus().equals("2")){
				testUserData.setAttempt((Integer.valueOf(testData.get(testData.size()-1).getAttempt()) + 1) + "");
				enterTestUserData(testUserData);
			}else if(testData.get(testData.size()-1).getStatus().equals("1")){
				String modified_date = getDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss");
				updateModifiedDate(stc_map_id,QuavodorApplication.getInstance().getNewProfileData().getUserId()+"",modified_date);
			}
		}
	}
	/**
	 * Creates a new SimpleDateFormat on each call and formats with the default locale and time
	 * zone.
	 */
	public static String getDate(long milliSeconds, String dateFormat)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
	
	  /**
	   * Writes through ORMLite createOrUpdate inside callBatchTasks. Any exception is printed and
	   * swallowed, so the caller cannot tell whether the write failed.
	   */
	  public void enterTestUserData(final TestUsersTable testUsersTable) {
		    		try {
		    			QuavodorApplication.getInstance().getOfflineHelper().getTestUserDataDao().callBatchTasks(new Callable<TestUsersTable>() {
		                           public TestUsersTable call() throws Exception {
		                        	   QuavodorApplication.getInstance().getOfflineHelper().getTestUserDataDao().createOrUpdate(testUsersTable);
		                               return null;
		                           }
		                       });
					} catch (Exception e) {
						e.printStackTrace();
					}
		
	}
	  /**
	   * Stores a listing row with the same batch and createOrUpdate pattern. enterTestUserDetail
	   * and the JSON builders read this row later by test_id.
	   */
	  public void enterTestListingData(final TestListingData testListingData) {
			try {
				QuavodorApplication.getInstance().getOfflineHelper().getWritableDatabase();
				QuavodorApplication.getInstance().getOfflineHelper().getTestLisDataDao().callBatchTasks(new Callable<TestListingData>() {
			                           public TestListingData call() throws Exception {
			                        	   QuavodorApplication.getInstance().getOfflineHelper().getWritableDatabase();
			                        	   QuavodorApplication.getInstance().getOfflineHelper().getTestLisDataDao().createOrUpdate(testListingData);
			                               return null;
			                           }
			                       });
						} catch (Exception e) {
							e.printStackTrace();
						}
			
		}
	  /**
	   * Stores one question response with the same batch and createOrUpdate pattern. The score and
	   * count queries below filter these rows by testUserId.
	   */
	  public void enterTestUserResponseData(final TestUserResponse testUserResponseTable) {
		  
		  try {
			  QuavodorApplication.getInstance().getOfflineHelper().getTestUserResponseDao().callBatchTasks(new Callable<TestUserResponse>() {
                  public TestUserResponse call() throws Exception {
               	   QuavodorApplication.getInstance().getOfflineHelper().getTestUserResponseDao().createOrUpdate(testUserResponseTable);
                      return null;
                  }
              });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	   /**
	    * Ascending testUserId order, so the newest row is last. On SQLException the result is null
	    * and nothing is logged.
	    */
	   public List<TestUsersTable> getTestUserDataDao(String testId, String userId){
		   List<TestUsersTable> list = null;
		   try {
			 list = QuavodorApplication.getInstance().getOfflineHelper().getTestUserDataDao().queryBuilder().orderBy("testUserId", true).where().eq("testId", testId).and().eq("userId", userId).query();
		} catch (SQLException e) {
		}
		
		   return list;
	   }
	   
	   /**
	    * Descending testUserId order, so the attempt-history JSON lists the newest attempt first.
	    * On SQLException the stack trace is printed and null is returned.
	    */
	   public List<TestUsersTable> geAttemptHistoryDao(String testId, String userId){
		   List<TestUsersTable> list = null;
		   try {
			 list = QuavodorApplication.getInstance().getOfflineHelper().getTestUserDataDao().queryBuilder().orderBy("testUserId", false).where().eq("testId", testId).and().eq("userId", userId).query();
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		   return list;
	   }
	   public void updateModifiedDate(String testId, String userId, String modifiedDate){
		   try {
			Dao<TestUsersTable, Integer> testUserDataDao = QuavodorApplication.getInstance().getOfflineHelper().getTestUserDataDao();
			// Takes the row with the lowest testUserId among this user's status "1" rows for the
			// test. enterTestUserDetail calls this only after the newest row has status "1", so
			// the list has at least one row there.
			List<TestUsersTable> list = testUserDataDao.queryBuilder().orderBy("testUserId", true).where().eq("testId", testId).and().eq("userId", userId).and().eq("status", "1").query();
			TestUsersTable testUsersTable = list.get(0);
			testUsersTable.setModified_date(modifiedDate);
			try {
				// A failure of this update is swallowed without logging.
				testUserDataDao.update(testUsersTable);
			}catch (Exception e) {
			}
		} catch (SQLException e) {
		}
		   
	   }
	   public List<TestUserResponse> getTestQuestionHistory(String testUserId){
		   
		   try {
			   // Loads every stored response only to log it. The result comes from the separate
			   // filtered query below.
			   List<TestUserResponse> testStatsDataList = QuavodorApplication.getInstance().getOfflineHelper().getTestUserResponseDao().queryBuilder().query();
			   MLog.d("testStatsDataList", "testStatsDataList"+testStatsDataList);
		   } catch (SQLException e) {
		   }
		   List<TestUserResponse> list = null;
		   try {
			   // Returns null if the query fails.
			   list = QuavodorApplication.getInstance().getOfflineHelper().getTestUserResponseDao().queryBuilder().where().eq("testUserId", testUserId).query();
		   } catch (SQLException e) {
		}
		return list;
	   }
	   public double getMarks(String testUserId){
		   try {
			// Only answered rows (isSkipped "0") count toward the score.
			List<TestUserResponse> list = QuavodorApplication.getInstance().getOfflineHelper().getTestUserResponseDao().queryBuilder().where().eq("testUserId", testUserId).and().eq("isSkipped", "0").query();
			   double marks = 0;
			   if(list.size()>0){
				   for (int i = 0; i < list.size(); i++) {
					   // Each marksObtained is parsed with 0 as the default.
					   marks += Utils.parseDouble(list.get(i).getMarksObtained(),0);
				   }
			   }else{
				   // With no answered rows the score is 0, and negative marks are not considered.
				   return 0;
			   }
			   double ngMarks = 0;
			   if(list.size()>0){
				   for (int i = 0; i < list.size(); i++) {
					   String negativeMarks = list.get(i).getNegativeMarks();
					   if(!TextUtils.isEmpty(negativeMarks)){
						   ngMarks += Utils.parseDouble(list.get(i).getNegativeMarks(),0);
					   }
				   }
			   }
			   // Score is the sum of marks minus the sum of non-empty negativeMarks. For example,
			   // rows 4/"", 4/"1" and 0/"1" give 8 - 2 = 6.
			   marks = marks - ngMarks;
			  return marks;
		} catch (SQLException e) {
			return 0;
		}
	   }
	   public int getSkippedQuestions(String testUserId){
		   List<TestUserResponse> list = null;
		   try {
			// Counts rows marked skipped. A failed query leaves list null, and the method then
			// returns 0.
			list = QuavodorApplication.getInstance().getOfflineHelper().getTestUserResponseDao().queryBuilder().where().eq("testUserId", testUserId).and().eq("isSkipped", "1").query();
		} catch (SQLException e) {
		}
		if(list!=null){
			return list.size();
		}else{
			return 0;
		}
	   }
	   public int getIncorrectQues(String testUserId){
		   List<TestUserResponse> list = null;
		   try {
			// Counts answered rows marked incorrect (isSkipped "0" and isCorrect "0"). A failed
			// query gives 0.
			list = QuavodorApplication.getInstance().getOfflineHelper().getTestUserResponseDao().queryBuilder().where().eq("testUserId", testUserId).and().eq("isSkipped", "0").and().eq("isCorrect", "0").query();
		} catch (SQLException e) {
		}
		if(list!=null){
			return list.size();
		}else{
			return 0;
		}
	   }
	   
	   public TestListingData getTestDetail(String testId){
		   List<TestListingData> list = null;
		   try {
			// Matches on test_id, which callers fill with a testStcMapId.
			list = QuavodorApplication.getInstance().getOfflineHelper().getTestLisDataDao().queryBuilder().where().eq("test_id", testId).query();
		} catch (SQLException e) {
		}
		// Returns the first matching row, or null when the test has no listing row.
		if(list.size()>0){
			
			return list.get(0);
		}
		return null;
	   }
	   
	   public List<TestUsersTable> getTestUserIdOnSatusBasis(String testId, String userId){
		   List<TestUsersTable> list = null;
		  try {
			Dao<TestUsersTable, Integer> testUserDataDao = QuavodorApplication.getInstance().getOfflineHelper().getTestUserDataDao();
			QueryBuilder<TestUsersTable, Integer> queryBuilder = testUserDataDao.queryBuilder();
			// Matches open attempts (status "1") for the test and user, with no ordering. Returns
			// null after printing the stack trace if the query fails.
			queryBuilder.where().eq("testId", testId).and().eq("status", "1").and().eq("userId", userId);
			list = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	   }
	   
	   public JSONArray generateQuestionHistoryJson(String testUserId){
		   Gson gson = new Gson();
		   Type type = new TypeToken<List<TestUserResponse>>() {
			       }.getType();
			   // Serializes the responses with Gson and parses the text back into an org.json
			   // array. A null list serializes to "null", JSONArray rejects it, and an empty array
			   // is returned.
			   String json = gson.toJson(getTestQuestionHistory(testUserId), type);
			   JSONArray array = new JSONArray();
			try {
				array = new JSONArray(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return array;
	   }
	   /**
	    * The ids are split on commas, and each one yields a test_stats entry. A JSONException
	    * anywhere returns null.
	    */
	   public String generateAttemptHistoryJson(String testStcMapIds, String userId){
		   JSONArray dataArray = null;
		   try {
			   Gson gson = new Gson();
			   Type type = new TypeToken<TestUsersTable>() {
			       }.getType();
			   String [] groups = testStcMapIds.split(",");
			   JSONArray test_stats = new JSONArray();
			   for (int i = 0; i < groups.length; i++) {
				   JSONObject subJsonObject = new JSONObject();
				   List<TestUsersTable> list = geAttemptHistoryDao(groups[i], userId);
				   JSONArray attemptHistoryArray = new JSONArray();
				   if(list.size()>0){
					   for (int j = 0; j < list.size(); j++) {
						   // Each attempt row is Gson-serialized first, and the keys added
						   // afterwards replace same-named fields.
						   JSONObject attemptHistoryJson = new JSONObject(gson.toJson(list.get(j), type));
						   JSONArray subArray = generateQuestionHistoryJson(list.get(j).getTestUserId()+"");
						   // Only attempts with stored responses get question_history and the
						   // computed fields. TotalQuesAttempt counts every response, skipped ones
						   // included. For example, 10 responses with 2 skipped and 3 incorrect
						   // give 10, 2 and 3. marks_secured is stored as a string.
						   if(subArray.length()>0){
							   attemptHistoryJson.put("question_history", subArray);
							   attemptHistoryJson.put("TotalQuesAttempt", subArray.length())	;
							   attemptHistoryJson.put("skipped_ques", getSkippedQuestions(list.get(j).getTestUserId()+""));
							   attemptHistoryJson.put("incorrect_ques", getIncorrectQues(list.get(j).getTestUserId()+""));
							   attemptHistoryJson.put("marks_secured", getMarks(list.get(j).getTestUserId()+"")+"");
						   }
						   attemptHistoryJson.put("testUserId", list.get(j).getTestUserId()+"");
						   attemptHistoryArray.put(attemptHistoryJson);
					   }
				   }
				   // When a listing row exists, its Gson form replaces the empty entry. Both id
				   // keys are then set to the requested id.
				   if(getTestDetail(groups[i])!=null){
					   Type type2 = new TypeToken<TestListingData>() {
					       }.getType();
					   subJsonObject = new JSONObject(gson.toJson(getTestDetail(groups[i]), type2));
				   }
				   subJsonObject.put("testStcMapId", groups[i]);
				   subJsonObject.put("test_id", groups[i]);
				   // attempt_history is added only when attempts exist.
				   if(list.size()>0){
					   subJsonObject.put("attempt_history", attemptHistoryArray);
				   }
				   test_stats.put(subJsonObject);
			}
			   // data is an array holding one object with the current profile's uid and all
			   // test_stats entries.
			   JSONObject uidObject = new JSONObject();
			   uidObject.put("uid", QuavodorApplication.getInstance().getNewProfileData().getUserId()+"");
			   uidObject.put("test_stats", test_stats);
			   dataArray = new JSONArray();
			   dataArray.put(uidObject);
			   JSONObject object = new JSONObject();
			   object.put("status", 1);
			   object.put("response_code", 200);
			   object.put("message", "Success");
			   object.put("data", dataArray);
			   return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	   }
	   /**
	    * Builds the same structure as generateAttemptHistoryJson and then overlays fields from the
	    * olympiad test stats.
	    */
	   public String generateNewAttemptHistoryJson(String testStcMapIds, String userId){
		   JSONArray dataArray = null;
		   try {
			   Gson gson = new Gson();
			   Type type = new TypeToken<TestUsersTable>() {
			       }.getType();
			   String [] groups = testStcMapIds.split(",");
			   JSONArray test_stats = new JSONArray();
			   for (int i = 0; i < groups.length; i++) {
				   JSONObject subJsonObject = new JSONObject();
				   List<TestUsersTable> list = geAttemptHistoryDao(groups[i], userId);
				   JSONArray attemptHistoryArray = new JSONArray();
				   if(list.size()>0){
					   for (int j = 0; j < list.size(); j++) {
						   JSONObject attemptHistoryJson = new JSONObject(gson.toJson(list.get(j), type));
						   JSONArray subArray = generateQuestionHistoryJson(list.get(j).getTestUserId()+"");
						   if(subArray.length()>0){
							   attemptHistoryJson.put("question_history", subArray);
							   attemptHistoryJson.put("TotalQuesAttempt", subArray.length())	;
							   attemptHistoryJson.put("skipped_ques", getSkippedQuestions(list.get(j).getTestUserId()+""));
							   attemptHistoryJson.put("incorrect_ques", getIncorrectQues(list.get(j).getTestUserId()+""));
							   attemptHistoryJson.put("marks_secured", getMarks(list.get(j).getTestUserId()+"")+"");
						   }
						   attemptHistoryJson.put("testUserId", list.get(j).getTestUserId()+"");
						   attemptHistoryArray.put(attemptHistoryJson);
					   }
				   }
				   if(getTestDetail(groups[i])!=null){
					   Type type2 = new TypeToken<TestListingData>() {
					       }.getType();
					   subJsonObject = new JSONObject(gson.toJson(getTestDetail(groups[i]), type2));
				   }
				   subJsonObject.put("testStcMapId", groups[i]);
				   subJsonObject.put("test_id", groups[i]);
				   
				   // The id is parsed with default 0. Any stats found overwrite the same-named
				   // keys taken from the listing row.
				   TestStatsData testDetail = new com.quavodor.school.modules.olympiad.TestManager().getTestStats(Utils.parseInt(groups[i], 0));
				   if(testDetail!=null){
					   subJsonObject.put("test_name", testDetail.getTestName());
					   subJsonObject.put("max_marks", testDetail.getMaxMarks());
					   subJsonObject.put("total_questions", testDetail.getTotalQuestions());
					   subJsonObject.put("max_time", testDetail.getMaxTime());
					   subJsonObject.put("maxAttempt", testDetail.getMaxAttempt());
				   }
				   
				   // attempt_history is added only when attempts exist, as in the method above.
				   if(list.size()>0){
					   subJsonObject.put("attempt_history", attemptHistoryArray);
				   }
				   test_stats.put(subJsonObject);
			}
			   JSONObject uidObject = new JSONObject();
			   uidObject.put("uid", QuavodorApplication.getInstance().getNewProfileData().getUserId()+"");
			   uidObject.put("test_stats", test_stats);
			   dataArray = new JSONArray();
			   dataArray.put(uidObject);
			   JSONObject object = new JSONObject();
			   object.put("status", 1);
			   object.put("response_code", 200);
			   object.put("message", "Success");
			   object.put("data", dataArray);
			   return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	   }
	   /**
	    * In org.json, putting a null value removes the key, so the returned string has status,
	    * response_code and message but no data field.
	    */
	   public String generateSaveTestJson(){
		   JSONObject object = new JSONObject();
		try {
			   object.put("status", 1);
			   object.put("response_code", 200);
			   object.put("message", "Success");
			   object.put("data", (String)null);
			   return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	   }
	   /**
	    * Uses the current profile's open attempt with status "1", taking the first row the
	    * unordered query returns.
	    */
	   public String generateTestproceedData(String stcMapId){
		   JSONObject object = new JSONObject();
		try {
			   object.put("status", 1);
			   object.put("response_code", 200);
			   object.put("message", "Success");
			   JSONObject dataObject = new JSONObject();
			   JSONObject testUserObject = new JSONObject();
			  List<TestUsersTable> list = getTestUserIdOnSatusBasis(stcMapId, QuavodorApplication.getInstance().getNewProfileData().getUserId()+"");
			  // With no open attempt, data is an empty object with no TestUser key.
			  if(list.size()>0){
				  testUserObject.put("id", list.get(0).getTestUserId()+"");
				  testUserObject.put("timeLeft", list.get(0).getTime_left());
				  testUserObject.put("currentQuestion", list.get(0).getCurrent_question());
				  testUserObject.put("status", list.get(0).getStatus());
				  testUserObject.put("attempt", list.get(0).getAttempt());
				  dataObject.put("TestUser", testUserObject);
			  }
			   object.put("data", dataObject);
			   return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	   }
	   /**
	    * Requests compiled stats for one test via entity=compiled, filtered by test_stc_map_id.
	    */
	   public void getTopperScore(String stcMapId, String tag){
		   String url = (new StringBuffer()).append("https://www.learning-portal.example/contentapi/v1/tests?stats=true&entity=compiled&filters[test_stc_map_id]=").append(stcMapId).toString();
		   Log.d(tag, url);
		   getData(url, null, tag);
		}
}

/*
 * Builds request URLs for class sessions, test statistics and chapter images, and passes each to
 * the inherited getData with a caller's request tag. It also stores and reads session, test and
 * SLO rows through the application's ORMLite DAOs. The persist methods write whole lists with
 * createOrUpdate. The query methods split sessions into past and upcoming by comparing finish time
 * with SharedPrefUtils.getCurrentTime, and a sub-subject id of 0 means no subject filter. Database
 * errors are printed and swallowed, so callers get empty, partial or null results instead of
 * exceptions.
 */
package com.quavodor.school.modules.onlinetution.model.manager;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.onlinetution.model.data.SessionData;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsDataOnlineTution;
import com.quavodor.school.modules.onlinetution.model.data.TestDetailData;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class TutionManager extends Manager {

	public static final String API_DATA_BY_COURSE_ID = "https://www.learning-portal.example/etutorapi/v1/classes?projection=details&filter[course_id]=";
	public static final String API_DATA_BY_TEST_ID = "https://www.learning-portal.example/contentapi/v1/tests/?filters[test_id]=";
	public static final String CHAPTER_DATA_BY_CHAPTER_ID = "https://www.learning-portal.example/contentapi/v1/chapters?filters[id]=";

	public void getSessionDetailsBySessionid(String requestTag, int courseID,
			int subjectID) {
		// The subject filter is always appended, so a subjectID of 0 is sent as a literal filter
		// value rather than being dropped.
		getData(API_DATA_BY_COURSE_ID + courseID + "&filter[subject_id]="
				+ subjectID, null, requestTag);

	}

	/**
	 * testID is concatenated as given, so it must already be in URL-safe form; userid and
	 * stats=true are added after the test filter.
	 */
	public void getTestStats(String requestTag, String testID, int userID) {
		getData(API_DATA_BY_TEST_ID + testID + "&userid=" + userID
				+ "&stats=true", null, requestTag);
	}

	public TutionManager() {
		super();
	}

	public TutionManager(ApiParser parser, OnAPIResponseListener responseListener) {
		super(parser, responseListener);
	}

	public void persistTestData(final List<TestDetailData> testDetailsList) {

		try {
			// ORMLite's callBatchTasks runs the loop as one batch on the DAO, and createOrUpdate
			// inserts new ids and overwrites existing ones. Re-sending the same list is therefore
			// idempotent rather than duplicating rows.
			QuavodorApplication.getInstance().getHelper()
					.getTestDetailsDao()
					.callBatchTasks(new Callable<TestDetailData>() {
						@Override
						public TestDetailData call() throws Exception {

							for (TestDetailData testDetailData : testDetailsList) {
								QuavodorApplication.getInstance()
										.getHelper().getTestDetailsDao()
										.createOrUpdate(testDetailData);
							}

							return null;
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void persistSloDetailsData(
			final List<SloDetailsDataOnlineTution> sloDetailslist) {

		try {
			// Follows the same batch-and-createOrUpdate pattern as persistTestData, but on the SLO
			// DAO; an exception part-way is only printed.
			QuavodorApplication.getInstance().getHelper()
					.getSloDetailsOnlineTutionDao()
					.callBatchTasks(new Callable<SloDetailsDataOnlineTution>() {
						@Override
						public SloDetailsDataOnlineTution call()
								throws Exception {

							for (SloDetailsDataOnlineTution sloDetailsData : sloDetailslist) {
								QuavodorApplication
										.getInstance()
										.getHelper()
										.getSloDetailsOnlineTutionDao()
										.createOrUpdate(sloDetailsData);
							}

							return null;
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public List<SessionData> getPastClasses(int subSubjectId) {

		List<SessionData> lst = new ArrayList<SessionData>();
		long currentTime = SharedPrefUtils.getCurrentTime();

		try {
			// An unpaid session (flag 0) lists free classes first, oldest finish first, then
			// non-free classes newest first. For example, free classes ending at 100 and 200 and
			// paid ones ending at 150 and 300 come out as 100, 200, 300, 150.
			if (QuavodorApplication.getInstance().getIsSessionPaid() == 0) {
				if (subSubjectId == 0) {
					lst.addAll(getHelper()
							.getSessionDao()
							.queryBuilder()
							.orderBy("sessionFinishTimeInMilies",
									true).where()
							.eq("isFreeClass", true).and()
							.lt("sessionFinishTimeInMilies", currentTime)
							.query());

					lst.addAll(getHelper()
							.getSessionDao()
							.queryBuilder()
							.orderBy("sessionFinishTimeInMilies",
									false).where()
							.eq("isFreeClass", false).and()
							.lt("sessionFinishTimeInMilies", currentTime)
							.query());

				} else {
					lst.addAll(getHelper()
							.getSessionDao()
							.queryBuilder()
							.orderBy("sessionFinishTimeInMilies",
									true).where()
							.eq("isFreeClass", true).and()
							.lt("sessionFinishTimeInMilies", currentTime).and()
							.eq("subSujectId", subSubjectId)
							.query());

					lst.addAll(getHelper()
							.getSessionDao()
							.queryBuilder()
							.orderBy("sessionFinishTimeInMilies",
									false).where()
							.eq("isFreeClass", false).and()
							.lt("sessionFinishTimeInMilies", currentTime).and()
							.eq("subSujectId", subSubjectId)
							.query());
				}
			} else // paid session
			{
				// For paid sessions the free/non-free split is skipped, and all past classes are
				// returned newest first.
				if (subSubjectId == 0) {
					lst.addAll(getHelper()
							.getSessionDao()
							.queryBuilder()
							.orderBy("sessionFinishTimeInMilies",
									false).where()
							.lt("sessionFinishTimeInMilies", currentTime).query());
				} else {
					lst.addAll(getHelper()
							.getSessionDao()
							.queryBuilder()
							.orderBy("sessionFinishTimeInMilies",
									false).where()
							.lt("sessionFinishTimeInMilies", currentTime).and()
							.eq("subSujectId", subSubjectId)
							.query());
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lst;
	}

	/**
	 * Returns null, not an empty list, when the query throws, so callers must check for null.
	 */
	public List<TestDetailData> getTestForSessionId(int classId) {
		List<TestDetailData> testDetailList = null;
		try {
			testDetailList = getHelper().getTestDetailsDao().queryBuilder()
					.where().eq("classId", classId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return testDetailList;

	}

	public List<SessionData> getUpComingClasses(int subSubjectId) {
		List<SessionData> lst = new ArrayList<SessionData>();
		long currentTime = SharedPrefUtils.getCurrentTime();

		try {

			// Upcoming uses ge while past classes use lt on the same time, so a class finishing
			// exactly at currentTime is counted only as upcoming.
			if (subSubjectId == 0) {
				lst.addAll(getHelper()
						.getSessionDao()
						.queryBuilder()
						.orderBy("sessionFinishTimeInMilies", true)
						.where().ge("sessionFinishTimeInMilies", currentTime)
						.query());
			} else {
				lst.addAll(getHelper()
						.getSessionDao()
						.queryBuilder()
						.orderBy("sessionFinishTimeInMilies", true)
						.where().ge("sessionFinishTimeInMilies", currentTime).and()
						.eq("subSujectId", subSubjectId).query());
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lst;
	}

	public List<SubjectData> getsubMenuSubjectList(SubjectData allSubjectData) {
		List<SubjectData> subjectDataList = new ArrayList<SubjectData>();
		HashMap<Integer, String> subjectMap = CommonUtils
				.getAvailableSubjects();
		List<SessionData> lst = null;
		try {
			// groupBy on subSujectId with a filter for ids above 0 yields one row per distinct
			// positive sub-subject.
			lst = getHelper().getSessionDao().queryBuilder()
					.groupBy("subSujectId").where()
					.gt("subSujectId", 0).query();

			if (lst != null && lst.size() > 0) {
				// The "all" entry with id 0 is added only when there are at least two
				// sub-subjects. For example, sessions with ids 3, 3 and 5 give rows for 3 and 5,
				// so the menu becomes [all, 3, 5].
				if (lst.size() > 1) {
					SubjectData subjectData = new SubjectData();
					subjectData.setName(allSubjectData.getName());
					subjectData.setSubjectId(0);
					subjectDataList.add(subjectData);
				}
				for (SessionData sessionData : lst) {
					SubjectData subjectData = new SubjectData();
					// The name comes from CommonUtils.getAvailableSubjects, so an id missing from
					// that map gives an entry with a null name.
					subjectData.setName(subjectMap.get(sessionData
							.getSubSujectId()));
					subjectData.setSubjectId(sessionData.getSubSujectId());
					subjectDataList.add(subjectData);
				}
			} else {
				// Fallback when no session has a positive sub-subject: only the first stored
				// session is used, and its id may be 0 or negative.
				lst = getHelper().getSessionDao().queryForAll();
				if (lst.isEmpty())
					return subjectDataList;
				SessionData sessionData = lst.get(0);
				SubjectData subjectData = new SubjectData();
				subjectData.setName(subjectMap.get(sessionData
						.getSubSujectId()));
				subjectData.setSubjectId(sessionData.getSubSujectId());
				subjectDataList.add(subjectData);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return subjectDataList;
	}

	/**
	 * This method is used to fetch the list of class.
	 * 
	 */

	public List<SessionData> getsessionList() {

		List<SessionData> sessionDataList = null;
		try {
			// Returns null instead of an empty list if the query fails.
			sessionDataList = getHelper().getSessionDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return sessionDataList;
	}

	public void persistSessionData(final List<SessionData> sessionDataList) {

		DatabaseConnection conn = null;
		Savepoint savepoint = null;
		try {
			// startThreadConnection ties this connection to the current thread for the loop's DAO
			// calls, and setSavePoint opens the point that is later rolled back or committed as a
			// unit.
			conn = QuavodorApplication.getInstance().getHelper()
					.getSessionDao().startThreadConnection();
			savepoint = conn.setSavePoint(null);
			for (SessionData apiObject : sessionDataList) {
				QuavodorApplication.getInstance().getHelper()
						.getSessionDao().createOrUpdate(apiObject);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rolling back to the savepoint undoes every createOrUpdate made so far, so a failure
			// mid-list leaves no partial batch.
			try {
				if (null != savepoint)
					conn.rollback(savepoint);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Clearing the savepoint stops the finally block from committing after a rollback.
			savepoint = null;
		} finally {
			try {
				// The commit sits in finally; after an exception the savepoint is rolled back and
				// cleared, so nothing is committed. If no savepoint was set, nothing is committed, but the connection is
				// still released.
				if (null != savepoint)
					conn.commit(savepoint);
				QuavodorApplication.getInstance().getHelper()
						.getSessionDao().endThreadConnection(conn);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void getChapterImageUrl(String requestTag, String chapterId) {
		// The projection limits the response to the chapter id and its full image URL. requestTag
		// is handed to getData unchanged.
		getData(CHAPTER_DATA_BY_CHAPTER_ID + chapterId
				+ "&projection=id,fullImgUrl", null, requestTag);
	}

	/**
	 * This method is used to update SessionList with imageUrl;
	 * 
	 * @param sessionList
	 */
	public void updateSessionListData(List<SessionData> sessionList) {
		try {
			// Each element issues its own UPDATE that sets imageUrl on every session sharing its
			// chapterId. If two elements share a chapterId, the later one wins. An SQLException
			// stops the remaining updates but keeps those already applied.
			for (SessionData sessionData : sessionList) {
				UpdateBuilder<SessionData, Integer> updateBuilder = getHelper()
						.getSessionDao().updateBuilder();
				updateBuilder.where().eq("chapterId",
						sessionData.getChapterId());
				updateBuilder.updateColumnValue("imageUrl",
						sessionData.getImageUrl());
				updateBuilder.update();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}

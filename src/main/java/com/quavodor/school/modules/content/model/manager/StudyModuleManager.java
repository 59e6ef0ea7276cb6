/*
 * Requests study material from the content API (slos, learning pieces, videos, topic-test
 * questions and revision notes) and sends lesson, learning-piece and time-spent progress back. It
 * also reads and updates chapter and download records through the helper's ORMLite DAOs. Lesson
 * and topic-test progress travel through shared fields: sendLessonProgressDataToServer or
 * sendTopicTestProgressDataInSlo stores the call's values, then runs sendDataToServer, which reads
 * them back. sendDataToServer checks connectivity first. When online it updates the local lesson
 * progress record and posts at once; when offline it saves the URL and a JSON copy of the
 * parameters instead. Fetch methods pass the caller's featureId through to getData as the tag.
 */
package com.quavodor.school.modules.content.model.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.downloader.data.DownloadState;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.data.LPProgressSendStatusDataNew;
import com.quavodor.school.data.LessonProgressDataNew;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.db.LessonProgressUrlSaveDao;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.utils.NetworkUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StudyModuleManager extends Manager {
    
    /**
     * Stored by the public progress senders and used only for the connectivity check in
     * sendDataToServer.
     */
    private Context mContext;
    
    /**
     * True for a topic-test send, which puts mCorrectCount into topicTestResult; false for a
     * lesson send, which leaves it empty.
     */
    private boolean mHasLessonTest = false;
    
    private int mSubjectId;
    
    private int mTextbookId;
    
    private int mChapterId;
    
    private int mLessonId;
    
    /**
     * Set only by the lesson path, so a topic-test send reuses the last lesson value, or 0 if
     * there was none.
     */
    private int mNoOfLessons;
    
    /**
     * Set only by the topic-test path and read only while mHasLessonTest is true.
     */
    private int mCorrectCount;
    
    private int mStatus;
    
    public StudyModuleManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    /**
     * For database-only use; the DAO is handed to Manager.
     */
    public StudyModuleManager(Dao dao) {
        super(dao);
    }
    
    public StudyModuleManager() {
        super();
    }
    
    
    /**
     * This method is responsible for making api call for fetching all the slos corresponding to the given chapter
     * @param chapterId
     * @param featureId
     */
    public void fetchSlosData(int chapterId,String featureId) {
        // Returns active slos with chapter flow fields and question counts.
        // fetchSloIdsOfTheChapter below uses the same filters but asks only for ids.
        getData("https://www.learning-portal.example/contentapi/v1/slos?"+"filters[chapterId]="+chapterId + "&"+ "filters[isActive]=1"
                +"&projection=id,chapterDetails.flow,chapterDetails.chapterId,noOfLogInQuestion,noOfLogedOutQuestion", null, featureId);
    }
    
    public void fetchSloIdsOfTheChapter(int chapterId,String featureId) {
        getData("https://www.learning-portal.example/contentapi/v1/slos?"+"filters[chapterId]="+chapterId + "&"+ "filters[isActive]=1"
                +"&projection=id", null, featureId);
    }
    
    /**
     * This api fetches puzzle activities for the given chapter and slo
     * @param chapterId
     * @param sloId
     * @param featureId
     */
    public void fetchPuzzlesForChapterAndSlos(int chapterId,String sloId,String featureId) {
        // Uses the v1-test-api path, unlike the other study_material requests in this class.
        getData("https://www.learning-portal.example/contentapi/v1-test-api/study_material?"+"entity=activity&filters[sloId]="+sloId+"&filters[chapterId]="+chapterId , null, featureId);
    }
    
    public void deleteLastDownloadedState(String downloadUrl) {
        try {
            // Removes every download-state row whose downloadUrl equals the argument. A
            // SQLException is printed and the method returns normally.
            DeleteBuilder<DownloadState, Integer> deleteBuilder = getHelper().getDownloadStatesDao().deleteBuilder();
            deleteBuilder.where().eq("downloadUrl", downloadUrl);
            deleteBuilder.delete();                
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * This method fetches revision notes for the given chapter
     * @param chapterId
     * @param subjectId
     * @param gradeId
     * @param curriculumId
     * @param textbookId
     * @param featureId
     */
    public void fetchRevNotesContent(Context context,int chapterId, int subjectId, int gradeId, int curriculumId,
            int textbookId, String featureId) {
        // Asks only for active notes (rn_is_active=1), filtered by all five ids.
        getData("https://www.learning-portal.example/contentapi/v1/study_material?" + "entity=revision_notes&filters[chapter_id]="
                + chapterId + "&filters[textbookId]=" + textbookId + "&filters[curriculum_id]=" + curriculumId
                + "&filters[grade_id]=" + gradeId + "&filters[subject_id]=" + subjectId + "&filters[rn_is_active]=1&mn=1", null,
                featureId);
    }
    
    public List<ChapterData> getChapters(int textbookId) {
        List<ChapterData> listChapters = new ArrayList<ChapterData>();
        try {
            QueryBuilder<ChapterData, Integer> queryBuilder = getHelper().getChapterDao().queryBuilder();
            Where<ChapterData, Integer> where = queryBuilder.where();
            where.eq("chapterTextbookId", textbookId);
            // groupBy chapterId returns one row per chapter id, and the rows are sorted by flow
            // ascending. On a SQLException the empty list created above is returned instead.
            queryBuilder.groupBy("chapterId");
            queryBuilder.orderBy("flow", true);
            
            listChapters = queryBuilder.query();
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
       
        return listChapters;
    }
    
    public void updateChapterAccess(int textbookId, int chapterId, int access) {
        try {
            UpdateBuilder<ChapterData, Integer> updateBuilder = getHelper().getChapterDao().updateBuilder();
            // Only rows matching both textbook and chapter are changed, so the same chapterId
            // under another textbook keeps its hasAccess value.
            updateBuilder.updateColumnValue("hasAccess", access); // column to update
            updateBuilder.where().eq("chapterTextbookId", textbookId).and().eq("chapterId", chapterId);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    public void sendLessonProgressDataToServer(Context mContext, int mSubjectId,int mTextbookId,int mChapterId,
            int mLessonId,int mStatus,int mNoOfLessons) {
        this.mContext = mContext;
        this.mSubjectId = mSubjectId;
        this.mTextbookId = mTextbookId;
        this.mChapterId = mChapterId;
        this.mLessonId = mLessonId;
        this.mStatus = mStatus;
        // Resetting the flag stops a prior topic-test send from leaking its correct count into
        // this lesson send.
        mHasLessonTest = false;
        this.mNoOfLessons = mNoOfLessons;
        sendDataToServer();
    }
    
    public void sendTopicTestProgressDataInSlo(Context mContext, int mSubjectId,int mTextbookId,int mChapterId,
            int mLessonId,int mStatus,int mCorrectCount) {
        this.mContext = mContext;
        this.mSubjectId = mSubjectId;
        this.mTextbookId = mTextbookId;
        this.mChapterId = mChapterId;
        this.mLessonId = mLessonId;
        this.mStatus = mStatus;
        this.mCorrectCount = mCorrectCount;
        // Setting the flag makes sendDataToServer send mCorrectCount as the topicTestResult.
        mHasLessonTest = true;
        sendDataToServer();
    }
    
    
    private void sendDataToServer() {
        
     // prepare object for sending on server in dao object
        NewProfileData mNewProfileData = QuavodorApplication.getInstance().getNewProfileData();

        
        // Joins profile and call ids with hyphens and ends with a trailing one. For example, board
        // 3, grade 7, subject 12, textbook 4, chapter 9 and lesson 21 give "3-7-12-4-9-21-".
        String urlData = mNewProfileData.getBoardId() + "-" + mNewProfileData.getGradeId() + "-" + mSubjectId + "-"
                + mTextbookId + "-" + mChapterId + "-" + mLessonId + "-";

        Map<String, String> postData = new HashMap<String, String>();
        // topicTestResult carries the correct count for a topic test send, and is empty for a lesson send.
        postData.put("testObjData[topicTestResult]", mHasLessonTest ? "" + mCorrectCount : "");
        postData.put("urlData", urlData);
        postData.put("status", "" + mStatus);
        postData.put("lessons", "" + mNoOfLessons);
        postData.put("userId", "" + mNewProfileData.getUserId());

        boolean sendDataImemdiately = false;
        // Connectivity is checked with the context stored by the public sender, which is why one
        // of those senders must run before this method.
        if (NetworkUtils.isConnected(mContext)) {
            sendDataImemdiately = true;
        }
        if (sendDataImemdiately) {
            // Online path: the local progress row is updated from the shared fields before the
            // post is issued.
            LessonProgressDataNew lpDataNew = new LessonProgressDataNew();

            lpDataNew.setSubjectId(mSubjectId);
            lpDataNew.setTextbookId(mTextbookId);
            lpDataNew.setChapterId(mChapterId);
            lpDataNew.setLessonId(mLessonId);
            lpDataNew.setStatus(mStatus);
            lpDataNew.setNoOfLessons(mNoOfLessons);

            LessonProgressDao lpDatabaseManager = new LessonProgressDao();

            // update record in database
            
            lpDatabaseManager.update(lpDataNew);
            
            // send data to server for updating status
            String url = "https://www.learning-portal.example/contentapi/v1/content_consumption?entity=study_material";
            // The post carries an empty tag, unlike the fetches, which use featureId.
            postData(url, null, postData, "");
                 

        }
        else {
            
            // offline: store the request so it can be sent later
            LPProgressSendStatusDataNew lpStatusEvent = new LPProgressSendStatusDataNew();
            
            // Offline path: the record keeps the ids, and the full parameter map is stored as
            // JSON, so the same parameters remain available for a later send.
            lpStatusEvent.setMnUserId(mNewProfileData.getUserId());
            lpStatusEvent.setChapterId(mChapterId);
            lpStatusEvent.setSubjectId(mSubjectId);
            lpStatusEvent.setLessonId(mLessonId);
            lpStatusEvent.setTextbookId(mTextbookId);
            JSONObject postJObject = new JSONObject(postData);
            
            lpStatusEvent.setPostParamJson(postJObject.toString());
            // The stored URL is the consumption URL with "/" and the lesson id appended; for
            // lesson 21 it ends in "entity=study_material/21".
            lpStatusEvent.setUrl("https://www.learning-portal.example/contentapi/v1/content_consumption?entity=study_material" + "/" + mLessonId);
                        
            LessonProgressUrlSaveDao lpSaveDaoData = new LessonProgressUrlSaveDao();
            lpSaveDaoData.add(lpStatusEvent);
            
            
        }
    }
    
    
    /**
     * Fetches from a URL built by the caller and gives getData an empty map, where the other
     * fetches pass null.
     */
    public void getLessionProgressDataFromServer(String url, String featureId) {
        Map<String, String> postparam = new HashMap<String, String>();
        
        getData(url, postparam, featureId);

    }
    
    public void fetchStudyMaterialHtmlContent(String sloId, String chapterId,String textbookId, String featureId) {
        // Asks for active learning pieces for one slo within a chapter and textbook; the ids are
        // appended as given.
        String url = "https://www.learning-portal.example/contentapi/v1/study_material?" + "entity="
                + "learning_piece" + "&"
                + "filters[" + "slo_id]=" + sloId
                + "&" + "filters[" + "is_active]"
                + "=1&" + "filters[" + "chapterId]=" + chapterId
                + "&" + "filters[" + "textbookId]=" + textbookId
                + "&mn=1";
        getData(url, null, featureId);

    }
    
    public void fetchStudyContentVideos(String videoId, String featureId) {
        getData("https://www.learning-portal.example/contentapi/v1/study_material?" + "entity="
                    + "fat_video" + "&"
                    + "filters[" + "video_id]"
                    + "=" + videoId, null, featureId);
    }
    
    public void fetchTopicTest(Integer sloId, String featureId) {
        // Asks for at most five active, mapped questions for the slo. The featureId filter in the
        // URL is fixed at 1, and the featureId argument serves only as the tag.
        getData("https://www.learning-portal.example/contentapi/v1/"+"question?filters[featureId]=1&filters[sloId]="+sloId+"&filters[isActive]=1&filters[mapIsActive]=1&limit=5", null,
                featureId);
    }
    
    /**
     * This method is used to sent Learning Piece(LP) progress data(status) to
     * server with added params
     * 
     * @param pData
     * @param featureId
     */
    public void sendLPDataToServer(Map<String, String> pData, String featureId) {

        // A null map sends nothing.
        if (pData != null) {
            postData("https://www.learning-portal.example/contentapi/v1/content_consumption?entity=study_material", null, pData, featureId);
        }
    }
    
    public void sendTimeSpentOnSlo(int subjectId, int textbookId, int chapterId, int sloId,
            String totalTimeSpend) {
        Map<String, String> pData = new HashMap<String, String>();
        pData.put("params[subjectId]", subjectId + "");
        pData.put("params[textbookId]", textbookId + "");
        pData.put("params[chapterId]", chapterId + "");
        pData.put("params[sloId]", sloId + "");
        pData.put("totalTimeSpend", totalTimeSpend);
        // The profile's board id is sent under the curriculum key, alongside the grade and user id
        // from the profile.
        pData.put("userDetails[currriculum_id"
                + "]", QuavodorApplication.getInstance()
                .getNewProfileData().getBoardId()
                + "");
        pData.put("userDetails[grade_id" + "]",
                QuavodorApplication.getInstance().getNewProfileData().getGradeId() + "");
        pData.put("userDetails[uid" + "]", QuavodorApplication
                .getInstance().getNewProfileData().getUserId()
                + "");

        // Uses the fixed tag time_spend_on_slo instead of a caller-supplied one.
        postData("https://www.learning-portal.example/contentapi/v1/content_consumption?entity=study_material", null, pData, "time_spend_on_slo");
    }
}

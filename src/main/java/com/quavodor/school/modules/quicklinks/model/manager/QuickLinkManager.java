/*
 * Keeps a local table of recently studied quick links and turns a tapped link into the matching
 * screen. The database methods read the current course id and profile from the QuavodorApplication
 * singleton. They restrict every lookup and delete to that user, course, board, grade and the
 * recent link type, so rows of other profiles are not matched. Writes go through the quick-link
 * DAO from getHelper(): addRecentQuickLinkData upserts one chapter entry, getRecentStudied reads
 * newest first, and deleteLeastRecentStudied trims the older rows. redirect routes by content type
 * to one of three activities through BaseActivity.openActivity, passing the link's ids in a
 * Bundle.
 */
package com.quavodor.school.modules.quicklinks.model.manager;

import android.content.Context;
import android.os.Bundle;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.activities.NcertSolutionActivity;
import com.quavodor.school.modules.content.controller.activities.TextBookSolutionActivity;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QuickLinkManager extends Manager {

    public QuickLinkManager(final ApiParser apiParser,
            final OnAPIResponseListener onApiResListener) {
        super(apiParser, onApiResListener);
    }

    public QuickLinkManager() {
    }

    /**
     * Hands a DAO to Manager, but the methods below still reach the table through
     * getHelper().getQuickLinkDao().
     */
    public QuickLinkManager(final Dao quickLinkDao) {
        super(quickLinkDao);
    }

    /**
     * Upserts one recent entry. A row in the current scope with the same subject, textbook and
     * chapter keeps its id and is overwritten with all fields of quickLinkData; otherwise a new
     * row is created. Only SQLException is caught, printed, and the call returns without writing.
     */
    public void addRecentQuickLinkData(QuickLinkData quickLinkData) {
        try {            
            // A null or non-numeric course id string falls back to 0, so "12" gives 12 while "abc"
            // or null gives 0. The same fallback is repeated in each database method so their
            // scopes agree.
            int courseId = 0;
            String courseIdStr = QuavodorApplication.getInstance().getCourseId();
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if(courseIdStr != null){
                try{
                    courseId = Integer.parseInt(courseIdStr);
                }catch(Exception e){
                    courseId = 0;
                }
            }            
            QueryBuilder<QuickLinkData, Integer> queryBuilder = getHelper().getQuickLinkDao().queryBuilder();
            // The scope values come from the profile and course, not from quickLinkData; only
            // subject, textbook and chapter are taken from the argument.
            queryBuilder.where().eq("userId", newProfileData.getUserId())
            .and().eq("courseId", courseId)
            .and().eq("boardId", newProfileData.getBoardId())
            .and().eq("gradeId",newProfileData.getGradeId())
            .and().eq("linkType",QuickLinkData.LINK_TYPE_RECENT)
            .and().eq("subjectId", quickLinkData.getSubjectId())
            .and().eq("textbookId", quickLinkData.getTextbookId())
            .and().eq("chapterId", quickLinkData.getChapterId());
            List<QuickLinkData> quickLinkDataList = queryBuilder.query();
            if(quickLinkDataList != null && quickLinkDataList.size() > 0){
                // Copying the found id makes update() replace that row rather than add a second
                // one for the same chapter. If several rows match, only the first is updated.
                quickLinkData.setId(quickLinkDataList.get(0).getId());
                getHelper().getQuickLinkDao().update(quickLinkData);
            }
            else{
                getHelper().getQuickLinkDao().create(quickLinkData);
            } 
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns up to limit recent links of the current scope, newest timeStamp first. An empty list
     * means none were found, while null means the query threw SQLException.
     */
    public List<QuickLinkData> getRecentStudied(long limit) {
        try {            
            int courseId = 0;
            String courseIdStr = QuavodorApplication.getInstance().getCourseId();
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if(courseIdStr != null){
                try{
                    courseId = Integer.parseInt(courseIdStr);
                }catch(Exception e){
                    courseId = 0;
                }
            }            
            QueryBuilder<QuickLinkData, Integer> queryBuilder = getHelper().getQuickLinkDao().queryBuilder();
            // Descending order combined with limit keeps the newest rows, e.g. limit 5 over 8
            // matching rows returns the 5 latest.
            queryBuilder.orderBy("timeStamp", false);
            queryBuilder.limit(limit);
            queryBuilder.where().eq("userId", newProfileData.getUserId())
            .and().eq("courseId", courseId)
            .and().eq("boardId", newProfileData.getBoardId())
            .and().eq("gradeId", newProfileData.getGradeId())
            .and().eq("linkType",QuickLinkData.LINK_TYPE_RECENT);
            
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Same as the other overload with an extra subject filter, so the limit applies after
     * narrowing to that subject.
     */
    public List<QuickLinkData> getRecentStudied(int subjectId, long limit) {
        try {            
            int courseId = 0;
            String courseIdStr = QuavodorApplication.getInstance().getCourseId();
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if(courseIdStr != null){
                try{
                    courseId = Integer.parseInt(courseIdStr);
                }catch(Exception e){
                    courseId = 0;
                }
            }            
            QueryBuilder<QuickLinkData, Integer> queryBuilder = getHelper().getQuickLinkDao().queryBuilder();
            queryBuilder.orderBy("timeStamp", false);
            queryBuilder.limit(limit);
            queryBuilder.where().eq("userId", newProfileData.getUserId())
            .and().eq("courseId", courseId)
            .and().eq("boardId", newProfileData.getBoardId())
            .and().eq("gradeId", newProfileData.getGradeId())
            .and().eq("linkType",QuickLinkData.LINK_TYPE_RECENT)
                    .and().eq("subjectId", subjectId);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps the limitCount newest links of the current scope. For example, with 15 in scope and
     * limitCount 10, the 5 oldest go. The delete uses the same scope: only rows of the current
     * user, course, board, grade and linkType 0 whose id is not in the subquery are removed.
     */
    public void deleteLeastRecentStudied(long limitCount) {
        int courseId = 0;
        try {
            String courseIdStr = QuavodorApplication.getInstance().getCourseId();
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if(courseIdStr != null){
                try{
                    courseId = Integer.parseInt(courseIdStr);
                }catch(Exception e){
                    courseId = 0;
                }
            }            
            QueryBuilder<QuickLinkData, Integer> queryBuilder = getHelper().getQuickLinkDao().queryBuilder();
            queryBuilder.orderBy("timeStamp", false);
            queryBuilder.limit(limitCount);
            // The subquery selects only ids so it can serve as the IN list of the delete below,
            // which needs a single-column result.
            queryBuilder.selectColumns("id");
            queryBuilder.where().eq("linkType",QuickLinkData.LINK_TYPE_RECENT)
            .and().eq("userId", newProfileData.getUserId())
            .and().eq("courseId", courseId)
            .and().eq("boardId", newProfileData.getBoardId())
            .and().eq("gradeId", newProfileData.getGradeId());
            // The delete repeats the scope filter, so rows of other profiles are not matched even
            // though they are also absent from the keep list.
            DeleteBuilder<QuickLinkData,Integer> db = getHelper().getQuickLinkDao().deleteBuilder();
            db.where().eq("linkType",QuickLinkData.LINK_TYPE_RECENT)
            .and().eq("userId", newProfileData.getUserId())
            .and().eq("courseId", courseId)
            .and().eq("boardId", newProfileData.getBoardId())
            .and().eq("gradeId", newProfileData.getGradeId())
            .and().not().in("id", queryBuilder);
            db.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }    /*****************************************************************************************************
     ** handle click on QUICKLINK
     ******************************************************************************************************/

    public void redirect(Context context,QuickLinkData quickLinkData){
        // Study material, chapter tests and revision notes share the chapter feature screen, and
        // the two solution types have their own screens. Any other content type opens nothing.
        switch (quickLinkData.getContentType()) {
            case QuickLinkData.CONTENT_STUDY_MATERIAL:
                handleStudyMaterial(context,quickLinkData);
                break;
            case QuickLinkData.CONTENT_CHAPTER_TEST:
                handleChapterTest(context,quickLinkData);
                break;
            case QuickLinkData.CONTENT_REVISION_NOTES:
                handleRevisionNotes(context,quickLinkData);
                break;
            case QuickLinkData.CONTENT_TEXTBOOK_SOLUTIONS:
                handleTextbookSolution(context,quickLinkData);
                break;
            case QuickLinkData.CONTENT_NCERT_SOLUTIONS:
                handleNcertSolutions(context,quickLinkData);
                break;
        }
    }

    private void handleStudyMaterial(Context context,QuickLinkData quickLinkData){
        openChapterFeatureActivity(context,quickLinkData);
    }
    private void handleChapterTest(Context context,QuickLinkData quickLinkData){
        openChapterFeatureActivity(context,quickLinkData);
    }
    private void handleRevisionNotes(Context context,QuickLinkData quickLinkData){
        openChapterFeatureActivity(context,quickLinkData);
    }

    /**
     * Each has-flag equal to 1 adds one label in a fixed order, so hasLp 1 and hasChapterTest 1
     * with the rest 0 give ["Study Material", "TESTS"]. context must be a BaseActivity or the
     * final cast throws ClassCastException.
     */
    private void openChapterFeatureActivity(Context context,QuickLinkData quickLinkData){
        Bundle bundle = new Bundle();
        ArrayList<String> featuresList = new ArrayList<String>();
        if(quickLinkData.getHasLp() == 1){
            featuresList.add("Study Material");
        }
        if(quickLinkData.getHasPuzzles() == 1){
            featuresList.add("Activities");
        }
        // Popular Questions is left out for a valid offline user even when its flag is set.
        if(quickLinkData.getHasPopularQuestions() == 1 ){
            if(!OfflineUtils.isValidOfflineUser)
                featuresList.add("Popular Questions");
        }
        if(quickLinkData.getHasRevisionNotes() == 1){
            featuresList.add("Revision Notes");
        }
        if(quickLinkData.getHasOnlineTuition() == 1){
            featuresList.add("Online Tuition");
        }
        if(quickLinkData.getHasChapterTest() == 1){
            featuresList.add("TESTS");
        }

        bundle.putStringArrayList("chapterFeaturekey", featuresList); // featurelist
        bundle.putString("chapterNameKey",quickLinkData.getChapterName()); // chaptername
        bundle.putString("chapterImageUrlKey", quickLinkData.getImageUrl()); // chapter Avatar URL
        // Ids go in as strings here, built by concatenation, while the solution screens below
        // receive them as ints under the same key names.
        bundle.putString("subjectId", ""+quickLinkData.getSubjectId());
        bundle.putString("textbookID", ""+quickLinkData.getTextbookId());
        bundle.putString("chapter1d", ""+quickLinkData.getChapterId());
        bundle.putString("boardId", ""+quickLinkData.getBoardId());
        bundle.putString("gradeId", ""+quickLinkData.getGradeId());
        // openFromQuickLink and hasAccess are fixed at 1, and contentType tells the target screen
        // which feature the link was saved from.
        bundle.putInt("openFromQuickLink", 1);
        bundle.putInt("contentType", quickLinkData.getContentType());
        bundle.putInt("hasAccess", 1);
        ((BaseActivity)context).openActivity(ChapterFeaturesActivity.class,bundle);
    }

    /**
     * Passes the ids as ints, and the link title serves as both passedChapterName and title.
     * passed_from_search is always false on this path, and context must be a BaseActivity.
     */
    private void handleTextbookSolution(Context context,QuickLinkData quickLinkData){
        Bundle bundle = new Bundle();
        bundle.putBoolean("passed_from_search", false);
        bundle.putString("passedChapterName", quickLinkData.getTitle());
        bundle.putInt("subjectId", quickLinkData.getSubjectId());
        bundle.putInt("chapter1d", quickLinkData.getChapterId());
        bundle.putInt("gradeId", quickLinkData.getGradeId());
        bundle.putInt("boardId", quickLinkData.getBoardId());
        bundle.putInt("textbookID", quickLinkData.getTextbookId());
        bundle.putString("title", quickLinkData.getTitle());
        bundle.putString("imageUrl", quickLinkData.getImageUrl());
        bundle.putString("subTitle", "Textbook Solutions");
        ((BaseActivity)context).openActivity(TextBookSolutionActivity.class,bundle);
    }
    /**
     * Takes the same arguments as the textbook case, differing only in subTitle and the target
     * activity.
     */
    private void handleNcertSolutions(Context context,QuickLinkData quickLinkData){
        Bundle bundle = new Bundle();
        bundle.putBoolean("passed_from_search", false);
        bundle.putString("passedChapterName", quickLinkData.getTitle());
        bundle.putInt("subjectId", quickLinkData.getSubjectId());
        bundle.putInt("chapter1d", quickLinkData.getChapterId());
        bundle.putInt("gradeId", quickLinkData.getGradeId());
        bundle.putInt("boardId", quickLinkData.getBoardId());
        bundle.putInt("textbookID", quickLinkData.getTextbookId());
        bundle.putString("title", quickLinkData.getTitle());
        bundle.putString("subTitle", "NCERT Solutions");
        bundle.putString("imageUrl", quickLinkData.getImageUrl());

        ((BaseActivity)context).openActivity(NcertSolutionActivity.class,bundle);
    }
}

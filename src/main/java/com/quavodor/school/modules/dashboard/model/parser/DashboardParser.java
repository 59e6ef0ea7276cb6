/*
 * Turns the JSON of each dashboard request into an AppData whose data is the parsed object,
 * picking the reader by request tag. Each reader builds a fresh AppData, returns it early through
 * Utils.handleFailure when its own success check fails, and otherwise sets a list or object as its
 * data. The like fields are set only by the two three-argument constructors and read only by
 * parseThumbsUp, so a like request needs a parser built with one of them; a no-argument parser
 * reports position 0, flag 0 and no holder.
 */
package com.quavodor.school.modules.dashboard.model.parser;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.controller.adapters.AskAndAnswerListAdapter;
import com.quavodor.school.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.school.modules.dashboard.controller.DashboardAdapter;
import com.quavodor.school.modules.dashboard.model.constants.DashboardConstants;
import com.quavodor.school.modules.dashboard.model.data.ChapterDataForDashboard;
import com.quavodor.school.modules.dashboard.model.data.DashboardThumbsUpData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesData;
import com.quavodor.school.modules.dashboard.model.data.PopularQuesUserFilterData;
import com.quavodor.school.modules.dashboard.model.data.ServerTimeData;
import com.quavodor.school.modules.dashboard.model.data.UpcomingClassData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the dashboard responses by request tag. A parser built for a like carries the row that
 * sent it, and hands it back in DashboardThumbsUpData.
 */
public class DashboardParser implements ApiParser {

    /**
     * Row context for a like, copied into DashboardThumbsUpData; at most one of the two holders is
     * set, chosen by the constructor used.
     */
    private int quesPos;
    private int likeDislikeFlag;
    private DashboardAdapter.PopularQuesViewHolder popularQuesViewHolder;
    private AskAndAnswerListAdapter.PopularQuesViewHolder askAnsPopularQuesViewHolder;

    public DashboardParser() {
    }

    /**
     * The two constructors differ only in the holder type, so a bare null holder is ambiguous and
     * does not compile; cast it to the holder type wanted.
     */
    public DashboardParser(int quesPos, DashboardAdapter.PopularQuesViewHolder popularQuesViewHolder, int likeDislikeFlag) {
        this.quesPos = quesPos;
        this.popularQuesViewHolder = popularQuesViewHolder;
        this.likeDislikeFlag = likeDislikeFlag;
    }

    public DashboardParser(int quesPos, AskAndAnswerListAdapter.PopularQuesViewHolder askAnsPopularQuesViewHolder, int likeDislikeFlag) {
        this.quesPos = quesPos;
        this.askAnsPopularQuesViewHolder = askAnsPopularQuesViewHolder;
        this.likeDislikeFlag = likeDislikeFlag;
    }

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        // Returning before the JSON readers keeps null from reaching new JSONObject; the caller
        // gets null, not an AppData with an error.
        if (response == null) {
            return null;
        }
        // A switch on a String throws NullPointerException for a null tag, so a tag must always be
        // passed.
        switch (tag) {
            case DashboardConstants.POPULAR_VIDEOS_REQUEST_TAG:
                return parsePopularVideos(response);
            case DashboardConstants.POPULAR_QUES_REQ_TAG:
                return parsePopularQuestions(response);
            case DashboardConstants.GET_SERVER_TIME_REQ_TAG:
                return parseServerTime(response);
            case DashboardConstants.UPCOMING_CLASS_REQ_TAG:
                return parseUpcomingClasses(response);
            case DashboardConstants.CHAPTERS_DATA_FOR_UPCOMING_SESS_REQ_TAG:
                return parseChaptersData(response);
            case DashboardConstants.THUMBS_UP_CLICK_REQ_TAG:
                return parseThumbsUp(response);
            // The result for an unknown tag matches that for a null response, so a caller cannot
            // tell the two apart.
            default:
                return null;
        }
    }

    /**
     * Success is status "1" or message "Success", as for the other study material lists.
     */
    private boolean isStudyMaterialSuccess(JSONObject jsonObj) {
        // optString gives an empty string for a missing key, so a response lacking both keys
        // fails; either alone is enough, e.g. status "0" with message "Success" still passes.
        return "1".equals(jsonObj.optString("status")) || "Success".equals(jsonObj.optString("message"));
    }

    private AppData parsePopularVideos(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObj = new JSONObject(response);
        if (!isStudyMaterialSuccess(jsonObj)) {
            Utils.handleFailure(jsonObj, appData);
            return appData;
        }
        List<VideoDataStudyMaterial> videos = new ArrayList<>();
        // getJSONArray throws JSONException when "data" is missing or not an array, even after the
        // success check; the exception propagates out of parseApiResponse.
        JSONArray jsonArray = jsonObj.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject videoData = jsonArray.getJSONObject(i);
            VideoDataStudyMaterial video = new VideoDataStudyMaterial();
            video.setVideoId(videoData.optString("video_id"));
            video.setThumbnailPath(videoData.optString("thumbnail"));
            video.setVideoFileName(videoData.optString("file_name"));
            video.setFullVideoPath(videoData.optString("full_video_path"));
            video.setWidth(videoData.optInt("width"));
            video.setHeight(videoData.optInt("height"));
            // has and isNull together turn both a missing title and a JSON null into a Java null,
            // so the view can test title against null; the other fields use optString alone.
            video.setTitle(videoData.has("title") && !videoData.isNull("title") ? videoData.optString("title") : null);
            video.setVideoType(videoData.optString("video_type"));
            video.setSubjectId(videoData.optString("subject_id"));
            video.setSubjectName(videoData.optString("subject_name"));
            video.setSloId(videoData.optString("slo_id"));
            video.setSloTitle(videoData.optString("slo_title"));
            videos.add(video);
        }
        appData.setData(videos);
        return appData;
    }

    /**
     * Reads the question list the way the ask-and-answer lists are sent: "totalQuestions", a
     * "questionList" object keyed by the question's order, and "allUserArr" keyed by user id for
     * the asker's name, picture and school.
     */
    private AppData parsePopularQuestions(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject mainObject = new JSONObject(response);
        // Failure here is an "error" object, not a status field; a response without one counts as
        // success even when questionList is absent, giving an empty list.
        if (mainObject.optJSONObject("error") != null) {
            Utils.handleFailure(mainObject, appData);
            return appData;
        }
        PopularQuesData popularQuesData = new PopularQuesData();
        // Read with optString and then parsed, so a numeric or a quoted total is handled alike,
        // with 0 passed as the fallback.
        popularQuesData.setTotalNoOfQuestions(Utils.parseInt(mainObject.optString("totalQuestions"), 0));
        JSONObject users = mainObject.optJSONObject("allUserArr");
        JSONObject questionList = mainObject.optJSONObject("questionList");
        List<PopularQuesUserFilterData> list = new ArrayList<>();
        if (questionList != null) {
            // The list follows keys() iteration order; each item keeps its numeric key, e.g. "3"
            // becomes 3, for callers that need the server's order.
            Iterator<String> keys = questionList.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject question = questionList.optJSONObject(key);
                // A value that is not an object is skipped rather than failing the page, so the
                // list may be shorter than the number of keys.
                if (question == null) {
                    continue;
                }
                PopularQuesUserFilterData data = new PopularQuesUserFilterData();
                data.setKey(Utils.parseInt(key, 0));
                data.setQuestionId(question.optString("id"));
                data.setUserId(question.optString("userId"));
                data.setQuestionHtml(question.optString("html"));
                data.setLastAsked(question.optString("lastAsked"));
                data.setUrl(question.optString("url"));
                data.setAnswerCount(Utils.parseInt(question.optString("noOfAnswers"), 0));
                data.setIsExpert(Utils.parseInt(question.optString("isExpert"), 0));
                data.setHasExpertUp(Utils.parseInt(question.optString("hasExpertUp"), 0));
                data.setQuestionSubjectName(question.optString("subjectName"));
                // Only the values of likedBy are collected, in keys() order; its keys are
                // discarded.
                List<String> likedBy = new ArrayList<>();
                JSONObject likedByObject = question.optJSONObject("likedBy");
                if (likedByObject != null) {
                    Iterator<String> likedKeys = likedByObject.keys();
                    while (likedKeys.hasNext()) {
                        likedBy.add(likedByObject.optString(likedKeys.next()));
                    }
                }
                data.setLikedByUserIdsList(likedBy);
                // noOfUp wins when present; otherwise the count is the number of likedBy values,
                // e.g. three entries give "3".
                data.setNoOfThumbsUp(question.has("noOfUp") ? question.optString("noOfUp") : String.valueOf(likedBy.size()));
                // Asker details come from allUserArr by the question's userId; if that map or the
                // user is missing, name, image and school stay unset.
                JSONObject user = users == null ? null : users.optJSONObject(data.getUserId());
                if (user != null) {
                    data.setUserFullName(user.optString("userFullName"));
                    data.setUserImage(user.optString("userImageUrl"));
                    data.setUserSchoolName(user.optString("schoolName"));
                }
                list.add(data);
            }
        }
        popularQuesData.setQuesUserFilterDataList(list);
        appData.setData(popularQuesData);
        return appData;
    }

    /**
     * The server answers with its clock in seconds since the epoch, under "time".
     */
    private AppData parseServerTime(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(response);
        // Only the presence of "time" is checked; getLong still throws JSONException if its value
        // is not a number.
        if (!jsonObject.has("time")) {
            Utils.handleFailure(jsonObject, appData);
            return appData;
        }
        // Seconds are stored as sent; ServerTimeData multiplies by 1000L for milliseconds, e.g.
        // 1000 becomes 1000000.
        appData.setData(new ServerTimeData(jsonObject.getLong("time")));
        return appData;
    }

    /**
     * Classes come as {"status":"success","data":[...]} with start_time in the server's wall clock
     * (Asia/Calcutta), as for the other live class lists.
     */
    private AppData parseUpcomingClasses(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject resObj = new JSONObject(response);
        // The match ignores case, so "Success" and "SUCCESS" pass too; any other status, including
        // a missing one, goes to handleFailure.
        if (!"success".equalsIgnoreCase(resObj.optString("status"))) {
            Utils.handleFailure(resObj, appData);
            return appData;
        }
        // A new SimpleDateFormat per call, because the class is not thread-safe; fixing the zone
        // makes the millis independent of the device zone, e.g. 10:00:00 there is 04:30:00 UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Calcutta"));
        List<UpcomingClassData> classes = new ArrayList<>();
        JSONArray dataArr = resObj.getJSONArray("data");
        for (int i = 0; i < dataArr.length(); i++) {
            JSONObject classObj = dataArr.getJSONObject(i);
            UpcomingClassData data = new UpcomingClassData();
            data.setClassId(Utils.parseInt(classObj.optString("class_id"), 0));
            data.setTitle(Utils.parseString(classObj.optString("title"), ""));
            data.setSubjectName(Utils.parseString(classObj.optString("subject_name"), ""));
            String chapterId = classObj.optString("chapter_id");
            // The literal string "null" becomes an empty chapter id, so an empty id means none was
            // given.
            data.setChapterId("null".equals(chapterId) ? "" : chapterId);
            data.setDuration(Utils.parseInt(classObj.optString("duration"), 0));
            // A start_time that does not match the pattern is logged, and the class is still added
            // with startTime left at 0.
            try {
                data.setStartTime(sdf.parse(classObj.optString("start_time")).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            classes.add(data);
        }
        appData.setData(classes);
        return appData;
    }

    /**
     * Chapters come as {"data":[{"id":..,"fullImgUrl":..}]}; the literal "null" counts as no image.
     */
    private AppData parseChaptersData(String response) throws JSONException {
        AppData appData = new AppData();
        JSONObject dataObj = new JSONObject(response);
        // optJSONArray gives null when "data" is missing or not an array; only that case fails, so
        // an empty array is a success with no chapters.
        JSONArray dataArr = dataObj.optJSONArray("data");
        if (dataArr == null) {
            Utils.handleFailure(dataObj, appData);
            return appData;
        }
        List<ChapterDataForDashboard> chapters = new ArrayList<>();
        for (int i = 0; i < dataArr.length(); i++) {
            JSONObject chapterObj = dataArr.getJSONObject(i);
            ChapterDataForDashboard data = new ChapterDataForDashboard();
            data.setChapterId(chapterObj.optString("id"));
            String imgUrl = chapterObj.optString("fullImgUrl");
            // The check ignores case, so "NULL" also becomes an empty string; any other value,
            // including a blank one, is kept as it is.
            data.setImgUrl("null".equalsIgnoreCase(imgUrl) ? "" : imgUrl);
            chapters.add(data);
        }
        appData.setData(chapters);
        return appData;
    }

    /**
     * The data is always set, even on failure, because the listener needs the holder back to hide
     * its spinner. msg is "Success" only when the server reports no error.
     */
    private AppData parseThumbsUp(String response) throws JSONException {
        AppData appData = new AppData();
        DashboardThumbsUpData thumbsUpData = new DashboardThumbsUpData();
        thumbsUpData.setQuesPos(quesPos);
        thumbsUpData.setLikeDislikedFlag(likeDislikeFlag);
        thumbsUpData.setPopularQuesViewHolder(popularQuesViewHolder);
        thumbsUpData.setAskAnsPopularQuesViewHolder(askAnsPopularQuesViewHolder);
        // A response that is not valid JSON throws JSONException here, before any data is set, so
        // in that case no holder reaches the caller.
        JSONObject jsonObject = new JSONObject(response);
        // Success depends only on whether the key "error" exists; its contents are read only by
        // handleFailure.
        if (!jsonObject.has("error")) {
            thumbsUpData.setMsg(DashboardConstants.SUCCESS_MSG);
        } else {
            thumbsUpData.setMsg(DashboardConstants.FAILURE_MSG);
            Utils.handleFailure(jsonObject, appData);
        }
        appData.setData(thumbsUpData);
        return appData;
    }
}

/*
 * Turns JSON responses from the content APIs into AppData objects, with parseApiResponse choosing
 * a parser by the API identifier string. The parsers cover SLO lists and SLO ids, study-material
 * lessons, revision notes, topic-test questions, videos, puzzles and raw lesson-progress text. For
 * valid offline users, HTML is rewritten so that image and video references point at local files.
 * Those files are found by probing each mapped board/grade product directory in turn. For other
 * users, successful study material and HTML revision notes are stored in the cache manager. The
 * constructor ids, the SLO list from setSloDataList and the topicId field are shared state read by
 * several parsers, and some parsers overwrite them, so the constructor and setter must run before
 * parsing.
 */
package com.quavodor.school.modules.content.model.parser;

import android.content.Context;
import android.text.TextUtils;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.CUtils;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.BordGradeCourseMap;
import com.quavodor.school.modules.content.controller.activities.ChapterFeaturesActivity;
import com.quavodor.school.modules.content.controller.activities.StudyMaterialActivity;
import com.quavodor.school.modules.content.controller.utils.ContentUtils;
import com.quavodor.school.modules.content.model.data.ChapterDetails;
import com.quavodor.school.modules.content.model.data.ChapterRevisionNote;
import com.quavodor.school.modules.content.model.data.ChapterSlosData;
import com.quavodor.school.modules.content.model.data.ChapterStudyMaterial;
import com.quavodor.school.modules.content.model.data.Lesson;
import com.quavodor.school.modules.content.model.data.McQuestion;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.content.model.data.PuzzleData;
import com.quavodor.school.modules.content.model.data.PuzzleItemData;
import com.quavodor.school.modules.content.model.data.RevisionNotesData;
import com.quavodor.school.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.school.modules.content.model.data.VideoObj;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.model.manager.FileManager;
import com.quavodor.school.modules.mnOffline.model.manager.OfflineManager;
import com.quavodor.school.modules.mnOffline.model.manager.ProductManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiParser. An instance keeps the ids and context it was built with, and some parse
 * paths overwrite those fields, so state carries over from one call to the next on the same
 * instance.
 */
public class StudyModuleParser implements ApiParser {

    private static final String TAG = "StudyModuleParser";

    /**
     * Set through setSloDataList. When it is null, parseStudyHtmlContentResponse reads lessons
     * from offline files instead of matching response entries against this list.
     */
    private ArrayList<ChapterSlosData> mSloDataList;

    /**
     * With the chapter and textbook ids below, keys the study-material and revision-note cache
     * entries and builds offline image paths in replaceImageUrls. For offline users the topic_test
     * case reloads all three from OfflineData.
     */
    private int mSubjectId;

    /**
     * Also filters chapterDetails in parseSlosResponse, where only the entry whose chapterId
     * equals this value is kept.
     */
    private int mChapterId;

    private int mTextbookId;

    /**
     * Topic id used in offline topic-test image paths. parseApiResponse, customisedVideoPathForMp4
     * and parseStudyHtmlContentResponse all overwrite it, so its value depends on which of them
     * ran last.
     */
    private int topicId;
    /**
     * Copied into topicId by customisedVideoPathForMp4 when feature is neither "1" nor "3,5".
     */
    private int lessioonId;
    /**
     * Chooses the branch in customisedVideoPathForMp4 and is compared against the exact strings
     * "1" and "3,5".
     */
    private String feature;
    /**
     * Passed to the cache calls. parseStudyHtmlContentResponse reads the SLO list from it only
     * when it is a StudyMaterialActivity or ChapterFeaturesActivity.
     */
    private Context mContext;
    /**
     * Scratch path for replaceTopicTestImageUrls. Because it is a field, it keeps its last value
     * between tags and between calls.
     */
    private String UrlImage;

    /**
     * Leaves all ids at 0 and the context, feature and SLO list null. This suits parsers that read
     * none of them, such as puzzles, SLO ids and lesson progress.
     */
    public StudyModuleParser() {

    }

    /**
     * Used for video parsing, where feature and lessioonId steer the offline file lookup in
     * customisedVideoPathForMp4. The context and the other ids stay unset.
     */
    public StudyModuleParser(int lessioonId, String feature) {
        this.feature = feature;
        this.lessioonId = lessioonId;
    }

    /**
     * Used for study material and revision notes, whose cache keys and offline image paths need
     * the context and all three ids.
     */
    public StudyModuleParser(Context context, int subjectId, int chapterId,
            int textbookId) {
        mContext = context;
        mSubjectId = subjectId;
        mChapterId = chapterId;
        mTextbookId = textbookId;
    }

    /**
     * Picks a parser by exact identifier, and an identifier that is not listed returns null.
     * Results are cached only for users who are not valid offline users, and only after a
     * non-null, successful result, so a failed parse never reaches the cache.
     */
    @Override
    public AppData parseApiResponse(String responseData, String apiNameIdentifier)
            throws JSONException {
        AppData appData = null;
        QuavodorContent contentData = null;
        switch (apiNameIdentifier) {
            case "fetch_slos":
                appData = parseSlosResponse(responseData);
                break;
            case "fetch_slos_ids":
                appData = parseSloIds(responseData);
                break;
            case "study_material_content_request":
                contentData = parseStudyHtmlContentResponse(responseData);
                if (!OfflineUtils.isValidOfflineUser) {
                    if (contentData != null
                            && contentData.isSucceeded()) {
                        QuavodorApplication
                                .getInstance().getCacheManager()
                                .addToStudyMaterialCache(mContext,
                                responseData, mSubjectId, mTextbookId,
                                mChapterId);
                    }
                }
                appData = contentData;
                break;
            case "fetch_rev_notes_data":
                contentData = parseRevNotesDataResponse(responseData);
                if (!OfflineUtils.isValidOfflineUser) {
                    // PDF-type revision notes are kept out of the cache, so only the HTML form is
                    // stored. The cast holds because parseRevNotesDataResponse always returns a
                    // ChapterRevisionNote.
                    if (contentData != null
                            && contentData.isSucceeded()
                            && !((ChapterRevisionNote) contentData).getType()
                                    .equals("pdf")) {
                        QuavodorApplication
                                .getInstance().getCacheManager()
                                .addToRevNoteCache(mContext, responseData,
                                mSubjectId, mTextbookId, mChapterId);
                    }
                }
                appData = contentData;
                break;
            case "topic_test":
                // Offline users get the ids from the current OfflineData before parsing, because
                // parseTopicTestResponse builds local image paths from mTextbookId, mChapterId and
                // topicId. These writes persist on the instance.
                if (OfflineUtils.isValidOfflineUser) {
                    OfflineData offlineData1 = QuavodorApplication
                            .getInstance().getOfflineData();
                    mChapterId = offlineData1.getChapterId();
                    mTextbookId = offlineData1.getTextbookId();
                    mSubjectId = offlineData1.getSubjectId();
                    topicId = QuavodorApplication.getInstance()
                            .getOfflineData().getTopicId();
                }
                appData = parseTopicTestResponse(responseData);
                break;
            case "get_videos":
                appData = parseVideosResponse(responseData);
                break;
            // Both progress tags share one parser, which hands back the raw response text.
            case "lp_progress_data_tag1":
            case "lp_progress_data_tag2":
                appData = parseLessonProgressResponse(responseData);
                break;
            case "fetch_slos_puzzles":
                appData = parsePuzzleResponse(responseData);
        }
        return appData;
    }

    /**
     * Builds a PuzzleData from a response in which the numeric status 1 means success. Each data
     * entry becomes a PuzzleItemData whose index is its position in the array. For any other
     * status, the error object's message and code are copied, or a generic message with code 0 is
     * set when there is no error object. getInt throws JSONException if status is missing or not
     * numeric.
     */
    private AppData parsePuzzleResponse(String response) throws JSONException {
        PuzzleData puzzleData = new PuzzleData();
        JSONObject result = new JSONObject(response);
        int code;
        if (result.getInt("status") == 1) {
            JSONArray data = result.getJSONArray("data");
            List<PuzzleItemData> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                PuzzleItemData item = new  PuzzleItemData();
                JSONObject jsonObject = data.getJSONObject(i);
                item.setIndex(i);
                // "Activity Test" is passed to Utils.parseString as the fallback title.
                item.setTitle(Utils.parseString(jsonObject.optString("title"), "Activity Test"));
                item.setThumbUrl(Utils.parseString(jsonObject.optString("thumbnail"), null));
                // Extracts library version from template name and sets to item.
                String templateName = Utils.parseString(jsonObject.optString("templateFileName"), null);
                if (!TextUtils.isEmpty(templateName)) {
                    // For a name such as game.html?v=2.1, the split gives [game.html?, 2.1] and
                    // 2.1 becomes the library version. A name without v= gives one piece, and no
                    // version is set. If v= appears more than once, only the text between the
                    // first two occurrences is used.
                    String[] str = templateName.split("v=");
                    if (str.length >= 2) item.setLibraryVersion(str[1]);
                }
                // Keeps only the part of the template path after ".com/".
                String templatePath = Utils.parseString(jsonObject.optString("templatePath"), null);
                if (!TextUtils.isEmpty(templatePath)) {
                    String[] strPath = templatePath.split(".com/");
                    if (strPath.length > 1) templatePath = strPath[1];
                    // The shortened path is written back into the JSON entry as well, so the array
                    // later passed to setDataJsonArray carries the same value as the item. For
                    // example, x.com/games/p becomes games/p, and a path without .com/ is kept
                    // whole.
                    jsonObject.put("templatePath", templatePath);
                    item.setTemplatePath(templatePath);
                }
                list.add(item);
            }
            puzzleData.setPuzzleListItemDataList(list);
            // Stored after the loop so that it holds the rewritten templatePath values.
            puzzleData.setDataJsonArray(data);
        } else {
            if (result.has("error")) {
                JSONObject error = result.getJSONObject("error");
                String msg = error.optString("message");
                code = error.optInt("code");
                puzzleData.setErrorMessage(msg);
                puzzleData.setErrorCode(code);
            } else {
                puzzleData.setErrorMessage("Something went wrong");
                puzzleData.setErrorCode(0);
            }
        }
        return puzzleData;
    }

    /**
     * Collects SLO ids as integers in response order, keeping duplicates. getString lets status
     * match whether it arrives as the string or the number 1. A success with no data array returns
     * an AppData with no data set. A non-success response without an error key is returned with
     * nothing filled in.
     */
    private AppData parseSloIds(String responseData) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObj = new JSONObject(responseData);
        List<Integer> sloIdsList = new ArrayList<Integer>();
        if (jsonObj.getString("status").equals("1")) {
            if (!jsonObj.has("data")
                    || !(jsonObj.get("data") instanceof JSONArray)) {
                return appData;
            }
            JSONArray dataArray = jsonObj
                    .getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject obj = dataArray.getJSONObject(i);
                String sloId = obj.getString("id");
                // Utils.parseInt is given 0 as its default for the id text.
                sloIdsList.add(Utils.parseInt(sloId, 0));
            }
            appData.setData(sloIdsList);
        } else if (jsonObj.has("error")) {
            Utils.handleFailure(jsonObj, appData);
        }
        return appData;
    }

    /**
     * Builds one McQuestion per data entry. Success is accepted on status "1" or on message
     * "Success", whichever is present. Question, option and solution HTML all go through
     * replaceTopicTestImageUrls with the current mTextbookId, mChapterId and topicId, which
     * changes them only for offline users.
     */
    private AppData parseTopicTestResponse(String json) throws JSONException {
        AppData appData = new AppData();
        List<McQuestion> data = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(json);
        if ((jsonObject.has("status") && jsonObject
                .getString("status").equals("1"))
                || (jsonObject.has("message") && jsonObject
                        .getString("message").equals("Success"))) {
            JSONArray array = jsonObject
                    .getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject1 = array.getJSONObject(i);
                McQuestion mcq = new McQuestion();
                List<String> options = new ArrayList<String>();
                mcq.setQuestionHtml(jsonObject1
                        .optString("question"));
                mcq.setQuestionId(jsonObject1.optInt("id"));
                // The question is first stored raw, then replaced by its rewritten form read back
                // through the getter.
                mcq.setQuestionHtml(replaceTopicTestImageUrls(
                        mcq.getQuestionHtml(), String.valueOf(mTextbookId), String.valueOf(mChapterId), String.valueOf(topicId)));
                // Keys option1 to option5 are read with getString, so a missing key throws
                // JSONException and fails the whole parse. Options whose rewritten text is empty
                // are dropped, so the list can hold fewer than five entries, kept in key order.
                for (int j = 1; j <= 5; j++) {
                    String key = "option" + j;
                    String optionStr = jsonObject1.getString(key);
                    OfflineData offlineData = QuavodorApplication
                            .getInstance().getOfflineData();
                    String optionNew = replaceTopicTestImageUrls(optionStr,
                            String.valueOf(mTextbookId), String.valueOf(mChapterId), String.valueOf(topicId));
                    if (!TextUtils.isEmpty(optionNew)) {
                        options.add(optionNew);
                    }
                }
                mcq.setOptionsHtml(options);
                mcq.setSolution(replaceTopicTestImageUrls(
                        jsonObject1.optString("solution"),
                        String.valueOf(mTextbookId),String.valueOf(mChapterId), String.valueOf(topicId)));
                // optInt gives 0 when answer is absent or cannot be read as a number.
                mcq.setAnswer(jsonObject1
                        .optInt("answer"));
                data.add(mcq);
            }
            appData.setData(data);
        } else {
            Utils.handleFailure(jsonObject, appData);
        }
        return appData;
    }

    /**
     * Turns the video list into a map from video id to a VideoObj that holds ready-made HTML.
     * Entries are first de-duplicated on id plus type. Each surviving entry is then rendered with
     * the SWF template for type "1" and with the MP4 template for any other type. The
     * LinkedHashMaps keep the order in which entries first appear in the data array.
     */
    private AppData parseVideosResponse(String json) throws JSONException
    {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(json);
        Map<String, VideoDataStudyMaterial> videoData = new LinkedHashMap<String, VideoDataStudyMaterial>();
        Map<String, VideoObj> videoObj = new LinkedHashMap<String, VideoObj>();
        if( (jsonObject.has("status")
                && jsonObject.getString("status")
                        .equals("1"))
                || (jsonObject.has("message")
                        && jsonObject.getString("message")
                                .equals("Success"))){
            // As with topic tests, either success signal is enough, and then data must be an array
            // or getJSONArray throws.
            JSONArray array = jsonObject.getJSONArray("data");
            for(int i = 0; i < array.length(); i++){
                JSONObject jsonObject1 = array.getJSONObject(i);
                // The key joins video_id and video_type with an underscore. Id 12 as types 1 and 2
                // gives 12_1 and 12_2, and both are kept. A second 12_1 is ignored, so the first
                // entry wins.
                if(videoData.containsKey(jsonObject1.optString("video_id")+"_"
                        +jsonObject1.optString("video_type")))
                {
                    //Don't add the video again.
                }
                else
                {
                    VideoDataStudyMaterial videoDataStudyMaterial = new VideoDataStudyMaterial();
                    videoDataStudyMaterial.setVideoId(
                            jsonObject1.optString("video_id"));
                    videoDataStudyMaterial.setThumbnailPath(
                            jsonObject1.optString("thumbnail"));
                    videoDataStudyMaterial.setVideoFileName(
                            jsonObject1.optString("file_name"));
                    videoDataStudyMaterial.setFullVideoPath(
                            jsonObject1.optString("full_video_path"));
                    videoDataStudyMaterial.setWidth(
                            jsonObject1.optInt("width"));
                    videoDataStudyMaterial.setHeight(
                            jsonObject1.optInt("height"));
                    videoDataStudyMaterial.setTitle(
                            jsonObject1.optString("title"));
                    videoDataStudyMaterial.setVideoType(
                            jsonObject1.optString("video_type"));
                    videoData.put(videoDataStudyMaterial.getVideoId()+"_"+
                            videoDataStudyMaterial.getVideoType(), videoDataStudyMaterial);
                }
            }
            // Second pass over the de-duplicated entries in insertion order. It builds the HTML
            // and collapses the entries to one per video id.
            for (Map.Entry<String, VideoDataStudyMaterial> entry : videoData.entrySet())
            {
                VideoObj videoObjHtml = new VideoObj();
                VideoDataStudyMaterial videoDataHtml = entry.getValue();
                String editedVideo;
                // Any type other than "1", including an empty string, is rendered with the MP4
                // template.
                if(videoDataHtml.getVideoType().equals("1"))
                {
                    editedVideo = customisedVideoPathForSwf(videoDataHtml.getVideoId(),
                            videoDataHtml.getFullVideoPath(), videoDataHtml.getThumbnailPath(),
                            videoDataHtml.getWidth(), videoDataHtml.getHeight(),
                            videoDataHtml.getVideoFileName());
                }
                else
                {
                    editedVideo = customisedVideoPathForMp4(videoDataHtml.getVideoId(),
                            videoDataHtml.getFullVideoPath(), videoDataHtml.getThumbnailPath(),
                            videoDataHtml.getWidth(), videoDataHtml.getHeight(),
                            videoDataHtml.getVideoFileName());
                }
                videoObjHtml.setmVideoType(videoDataHtml.getVideoType());
                videoObjHtml.setmVideoUrl(editedVideo);
                // Trace for id 12: if 12_1 comes first it is stored, and 12_2 then replaces it
                // because the stored type is not "2". If 12_2 comes first, 12_1 is dropped. Type
                // "2" therefore wins whenever present, and among other types the later entry
                // replaces the earlier one.
                if(!videoObj.containsKey(videoDataHtml.getVideoId())){
                    videoObj.put(videoDataHtml.getVideoId(), videoObjHtml);
                }
                else {
                    VideoObj existingVideoObj = videoObj.get(videoDataHtml.getVideoId());
                    if(!existingVideoObj.getmVideoType().equals("2")){//If existing video type is not mp4 then we can replace it else not
                        videoObj.put(videoDataHtml.getVideoId(), videoObjHtml);
                    }
                }
            }
            // The result is the map keyed by the bare video id. The id_type map is only an
            // intermediate step.
            appData.setData(videoObj);
        } else {
            Utils.handleFailure(jsonObject, appData);
        }
        return appData;
    }

    /**
     * Builds the HTML block for an MP4 video: a thumbnail image and a play icon, both calling the
     * page's Large function with width, height, the file path, the base path and the video id.
     * Each value is wrapped in single quotes so it reaches the onclick call as a JavaScript
     * string; for example, width 640 becomes '640'. Online, the file and thumbnail paths are the
     * base path followed by the file name.
     */
    private String customisedVideoPathForMp4(String videoId,
            String fullVideoPath, String thumbnailVideoPath, int width,
            int height, String fileName) {
        String pVideoId = "'" + videoId + "'";
        String pWidth = "'" + width + "'";
        String pHeight = "'" + height + "'";
        String pfullVideoPath1 = "'" + fullVideoPath + "'";
        // pfullVideoPath1 keeps the bare base path and is passed to Large unchanged, even for
        // offline users.
        String pfullVideoPath = "'" + fullVideoPath + fileName + "'";
        String pThumbnailVideoPath = "'" + fullVideoPath + thumbnailVideoPath + "'";

        // Only valid offline users with OfflineData present get local paths. Everyone else keeps
        // the online paths built above.
        if (OfflineUtils.isValidOfflineUser) {
            OfflineData offlineData1 = QuavodorApplication.getInstance()
                    .getOfflineData();
            if (null != offlineData1) {
                int chapterId = offlineData1.getChapterId();
                int textbookId = offlineData1.getTextbookId();
                int subjectId = offlineData1.getSubjectId();
                int testId = offlineData1.getTestId();
                String features = feature;
                // Writes the shared topicId field as a side effect of rendering a video.
                topicId = offlineData1.getTopicId();

                FileManager fileManager = FileManager.getInstance();
                String dirPath = "";
                String iconPath = "";
                List<BordGradeCourseMap> boardGradeMapList = null;
                if (FileManager.getInstance().getDataVersion() >= 2){
                    dirPath = File.separator+"course_"+QuavodorApplication.getInstance().getCourseId();
                }
                // The three feature branches run the same lookup, and only the last one also
                // copies lessioonId into topicId. Each mapped product's board/grade directory is
                // probed for media_files/<fileName> plus the MNPOC suffix, and the loop stops at
                // the first file that exists.
                if(features != null && features.equals("1")) {
                    boardGradeMapList = new ProductManager().getMappedProductList();
                    for (BordGradeCourseMap mappedProduct : boardGradeMapList) {
                        pfullVideoPath = fileManager.getBoardGradeDirPath(
                                mappedProduct.getBoardId(), mappedProduct.getGradeId())
                                + "/media_files/"
                                + fileName + FileManager.FileType.MNPOC;
                        // The thumbnail is switched to the local path only when the video file is
                        // found. When no candidate exists, pfullVideoPath holds the last candidate
                        // tried and pThumbnailVideoPath keeps its quoted online form.
                        if (!TextUtils.isEmpty(pfullVideoPath)) {
                            File mediaFileDir = new File(pfullVideoPath);
                            if (mediaFileDir != null && mediaFileDir.exists()) {
                                pThumbnailVideoPath = fileManager.getBoardGradeDirPath(
                                        mappedProduct.getBoardId(), mappedProduct.getGradeId())
                                        + "/media_files/"
                                        + thumbnailVideoPath + FileManager.FileType.MNPOC;
                                break;
                            }
                        }
                    }
                    iconPath = CUtils.getInstance().dMf(pThumbnailVideoPath,thumbnailVideoPath);
                    pfullVideoPath = "'" + pfullVideoPath + "'";
                    pThumbnailVideoPath = "'" + "file://"+ iconPath + "'";

                }else if (features != null && features.equals("3,5")) {
                    boardGradeMapList = new ProductManager().getMappedProductList();
                    for (BordGradeCourseMap mappedProduct : boardGradeMapList) {
                        pfullVideoPath = fileManager.getBoardGradeDirPath(
                                mappedProduct.getBoardId(), mappedProduct.getGradeId())
                                + "/media_files/"
                                + fileName + FileManager.FileType.MNPOC;
                        if (!TextUtils.isEmpty(pfullVideoPath)) {
                            File mediaFileDir = new File(pfullVideoPath);
                            if (mediaFileDir != null && mediaFileDir.exists()) {
                                pThumbnailVideoPath = fileManager.getBoardGradeDirPath(
                                        mappedProduct.getBoardId(), mappedProduct.getGradeId())
                                        + "/media_files/"
                                        + thumbnailVideoPath + FileManager.FileType.MNPOC;
                                break;
                            }
                        }
                    }
                    iconPath = CUtils.getInstance().dMf(pThumbnailVideoPath,thumbnailVideoPath);
                    pfullVideoPath = "'" + pfullVideoPath + "'";
                    pThumbnailVideoPath = "'" + "file://"+iconPath + "'";
                }
                else{
                    // Copied before the lookup, so topicId equals lessioonId afterwards whatever
                    // the lookup finds.
                    topicId = lessioonId;
                    boardGradeMapList = new ProductManager().getMappedProductList();
                    for (BordGradeCourseMap mappedProduct : boardGradeMapList) {
                        pfullVideoPath = fileManager.getBoardGradeDirPath(
                                mappedProduct.getBoardId(), mappedProduct.getGradeId())
                                + "/media_files/"
                                + fileName + FileManager.FileType.MNPOC;

                        if (!TextUtils.isEmpty(pfullVideoPath)) {
                            File mediaFileDir = new File(pfullVideoPath);
                            if (mediaFileDir != null && mediaFileDir.exists()) {
                                pThumbnailVideoPath = fileManager.getBoardGradeDirPath(
                                        mappedProduct.getBoardId(), mappedProduct.getGradeId())
                                        + "/media_files/"
                                        + thumbnailVideoPath + FileManager.FileType.MNPOC;
                                break;
                            }
                        }
                    }
                    iconPath = CUtils.getInstance().dMf(pThumbnailVideoPath,thumbnailVideoPath);
                    pfullVideoPath = "'" + pfullVideoPath + "'";
                    pThumbnailVideoPath = "'" + "file://"+iconPath + "'";
                }
            }
        }

        // The thumbnail and the play icon from the app assets both call Large with the same
        // arguments, so a tap on either opens the same video. The anchor carries the video id as
        // its name.
        String videoEdited = "<div>"
                + "<div class='smVideoWrapper'>"
                + " <a name=" + pVideoId + "></a>"
                + "<div class='smVideoImgWrapper' align='center'><img class='image-shadow video-image' style='cursor:pointer; width:100%' "
                + "src=" + pThumbnailVideoPath
                + "onclick=\"Large(this,'.mp4'," + pWidth + ","
                + pHeight + "," + pfullVideoPath + "," + pfullVideoPath1 + "," + pVideoId
                + ")\" title='Show Video' alt='Show Video'>"
                + "</div> " 
                + "<img class='image-shadow video-image-thumbnail' src='file:///android_asset/video_play.png' "
                + "onclick=\"Large(this,'.mp4'," + pWidth + ","
                + pHeight + "," + pfullVideoPath + "," + pfullVideoPath1 + "," + pVideoId
                + ")\"/> " +"</div>"
                + "</div>";
        return videoEdited;
    }

    /**
     * SWF variant: a fixed 170 by 120 thumbnail that calls Large with '.swf'. Unlike the MP4 form,
     * paths are never swapped for local files, so offline users get the same online paths.
     */
    private String customisedVideoPathForSwf(String videoId,
            String fullVideoPath, String thumbnailVideoPath, int width,
            int height, String fileName) {
        String pVideoId = "'" + videoId + "'";
        String pWidth = "'" + width + "'";
        String pHeight = "'" + height + "'";
        String pfullVideoPath1 = "'" + fullVideoPath + "'";
        String pfullVideoPath = "'" + fullVideoPath + fileName + "'";
        String pThumbnailVideoPath = "'" + fullVideoPath + thumbnailVideoPath + "'";
        String videoEdited = "<p>"
                + "<p>&nbsp;</p>"
                + "<p style='width:100%'align='center'>"
                + " <a name=" + pVideoId + "></a>"
                + "<img class='image-shadow video-image' "
                + "style='cursor:pointer;'"
                + " width='170px' height='120px' "
                + "src=" + pThumbnailVideoPath
                + "onclick=Large(this,'.swf'," + pWidth + ","
                + pHeight + "," + pfullVideoPath + "," + pfullVideoPath1 + "," + pVideoId
                + ")" 
                + " title='Show Video' alt='Show Video'>"
                + " </p>" 
                + "</p>";
        return videoEdited;
    }

    /**
     * Produces a ChapterStudyMaterial with one Lesson per SLO. An error object in the response
     * takes precedence over everything else. Otherwise status "1" and message "Success" are both
     * required, and without them the result holds neither an error nor lessons. A missing or
     * non-array data field returns before setLessons is called.
     */
    private QuavodorContent parseStudyHtmlContentResponse(
            String responseData) throws JSONException {
        ChapterStudyMaterial chapterData = new ChapterStudyMaterial();
        List<Lesson> lessonList = new ArrayList<Lesson>();
        List<ChapterSlosData> sloDataList = mSloDataList;
        JSONObject jsonObj = new JSONObject(responseData);
        if (jsonObj.has("error")) {
            JSONObject errorObj = jsonObj
                    .getJSONObject("error");
            int code = errorObj.getInt("code");
            String msg = errorObj
                    .getString("message");
            chapterData.setErrorMessage(msg);
            chapterData.setErrorCode(code);
        } else {
            if (jsonObj.getString("status").equals("1")
                    && jsonObj.getString("message")
                            .equals("Success")) {
                if (!jsonObj.has("data")
                        || !(jsonObj.get("data") instanceof JSONArray)) {
                    return chapterData;
                }
                JSONArray dataArray = jsonObj
                        .getJSONArray("data");
                // No SLO list was given, so lessons come from local files instead, one per SLO in
                // the hosting activity's list. Any other kind of context gives an empty lesson
                // list.
                if (sloDataList == null) {
                    if (mContext instanceof StudyMaterialActivity
                            || mContext instanceof ChapterFeaturesActivity) {
                        List<SloDetailsData> sloList = null;
                        if (mContext instanceof StudyMaterialActivity) {
                            sloList = ((StudyMaterialActivity) mContext).getSloDetailsDatas();
                        } else {
                            sloList = ((ChapterFeaturesActivity) mContext).getSloDetailsDatas();
                        }
                        // The mapped products are listed once, then searched in this order for
                        // each SLO's JSON file.
                        List<BordGradeCourseMap> boardGradeMapList = new ProductManager().getMappedProductList();
                        for (int i = 0; i < sloList.size(); i++) {
                            OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
                            // While OfflineData is null, every SLO is skipped and no lesson is
                            // built.
                            if (null != offlineData) {
                                int chapterId = offlineData.getChapterId();
                                int textbookId = offlineData.getTextbookId();
                                int subjectId = offlineData.getSubjectId();
                                int sloId = sloList.get(i).getSloId();
                                // Overwritten for every SLO, so topicId ends as the id of the last
                                // SLO in the list.
                                topicId = sloList.get(i).getSloId();

                                FileManager fileManager = FileManager.getInstance();
                                String dirPath = "";
                                String alohaKeyString = "";

                                try {
                                    // The last path tried is used when no file is found.
                                    for (BordGradeCourseMap mappedProduct : boardGradeMapList) {
                                        dirPath = fileManager.getStudyMaterialJsonFilePath(
                                                mappedProduct.getBoardId(), mappedProduct.getGradeId(),
                                                subjectId, textbookId, chapterId, sloId );
                                        if (!TextUtils.isEmpty(dirPath)) {
                                            File mediaFileDirTest = new File(dirPath);
                                            if (mediaFileDirTest != null && mediaFileDirTest.exists()) {
                                                break;
                                            }
                                        }
                                    }
                                    // alohaKeyString stays empty when no purchase details are
                                    // held.
                                    if (null != OfflineManager.getInstance().getPurchaseDetailData()) {
                                        alohaKeyString = OfflineManager.getInstance().getPurchaseDetailData().getAlohaKey();
                                    }
                                    CUtils cUtils = CUtils.getInstance();
                                    String type = String.valueOf(OfflineUtils.validateUser());
                                    // The path is passed to CUtils.dF together with the user type
                                    // from OfflineUtils.validateUser, the key and the two temp
                                    // directories. Its returned text is parsed as JSON, and only
                                    // the first element of its data array is read.
                                    String contentData1 = cUtils.dF(dirPath, type, alohaKeyString, OfflineManager.getInstance().getTempDir(), OfflineManager.getInstance().getTempPdfDir());
                                    JSONObject newJsonObject = new JSONObject(contentData1);
                                    JSONArray dataArray1 = newJsonObject.getJSONArray("data");
                                    JSONObject obj = dataArray1.getJSONObject(0);
                                    Lesson lesson = new Lesson();
                                    lesson.setLessonId(obj.optInt("slo_id"));
                                    lesson.setLessonHtml(obj.optString("lp_html"));
                                    // Image tags in the lesson HTML are rewritten using this SLO's
                                    // id, so the tp_<sloId> folder is searched.
                                    lesson.setLessonHtml(replaceImageUrls(i,lesson.getHashedLessonHtml(false),lesson.getLessonId()));
                                    lesson.setLessonTitle(obj.optString("lp_title"));
                                    lesson.setCommaSepVideoIds(obj.optString("video_id"));
                                    lesson.setIsLessonActive(obj.optInt("lp_is_active"));
                                    lesson.setFlashTestQuestions(new ArrayList<>());
                                    lessonList.add(lesson);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                } else {
                    // Lessons follow the order of mSloDataList, not the response. With SLO ids [7,
                    // 3] and data entries for 3 and 7, the lessons come out as 7 then 3. Ids are
                    // compared as strings, the first matching entry is used, and an SLO with no
                    // entry yields no lesson. Image URLs are not rewritten on this path.
                    for (int i = 0; i < sloDataList.size(); i++) {
                        for (int j = 0; j < dataArray.length(); j++) {
                            if (sloDataList.get(i).getSloId()
                                    .equals(dataArray.getJSONObject(j).optString(
                                            "slo_id"))) {
                                JSONObject obj = dataArray.getJSONObject(j);
                                Lesson lesson1 = new Lesson();
                                lesson1.setLessonId(obj
                                        .optInt("slo_id"));
                                lesson1.setLessonHtml(obj
                                        .optString("lp_html"));
                                lesson1.setLessonTitle(obj
                                        .optString("lp_title"));
                                lesson1.setCommaSepVideoIds(obj
                                        .optString("video_id"));
                                lesson1.setIsLessonActive(obj
                                        .optInt("lp_is_active"));
                                lesson1.setFlashTestQuestions(new ArrayList<>());
                                lessonList.add(lesson1);
                                break;
                            }
                        }
                    }
                }
                // Set once success is confirmed in either branch, even when no lesson was built.
                chapterData.setLessons(lessonList);
            }
        }

        return chapterData;
    }

    /**
     * Rewrites image references in topic-test HTML to local file URLs, for valid offline users
     * only; other users get the HTML back unchanged. Each distinct tag is looked up across the
     * mapped products through getTopicTestImagePath with the given textbook, chapter and topic
     * ids. Inline data:image sources are not filtered out here.
     */
    private String replaceTopicTestImageUrls(String explanationHtml, String trxtbookId,
            String chapterId, String topicIdNew) {
        ArrayList<String> imageTags = new ArrayList();
        if (OfflineUtils.isValidOfflineUser) {
            imageTags.addAll(ContentUtils.parseImageTag(explanationHtml));
            List<BordGradeCourseMap> boardGradeMapList = new ProductManager().getMappedProductList();
            ArrayList<String> newImageTags = new ArrayList<String>();

            for (int i = 0; i < imageTags.size(); i++) {
                // newImageTags records tags already replaced. String.replace swaps every
                // occurrence at once, so a repeated tag needs no second pass.
                if (!newImageTags.contains(imageTags.get(i))) {

                    for (BordGradeCourseMap mappedProduct : boardGradeMapList) {
                        FileManager fileManager = FileManager.getInstance();
                        UrlImage = fileManager
                                .getTopicTestImagePath(mappedProduct.getBoardId(),
                                        mappedProduct.getGradeId(), imageTags.get(i)+ FileManager.FileType.MNPOC,
                                        trxtbookId, chapterId, topicIdNew);
                        if (!TextUtils.isEmpty(UrlImage)) {
                            File mediaFileDir = new File(UrlImage);
                            if (mediaFileDir != null && mediaFileDir.exists()) {
                                break;
                            }
                        }
                    }
                    // When no candidate file exists, the last path tried is still passed to
                    // CUtils.dMf and used.
                    if (UrlImage != null) {
                        CUtils cUtils = CUtils.getInstance();
                        UrlImage = cUtils.dMf(UrlImage, imageTags.get(i));
                        UrlImage = "file://" + UrlImage;
                        MLog.e(TAG, "got " +imageTags.get(i)+UrlImage);
                        explanationHtml = explanationHtml.replace(imageTags.get(i), UrlImage);
                        newImageTags.add(imageTags.get(i));
                    }

                }

            }

        }
        return explanationHtml;
    }

    /**
     * Rewrites image references in lesson or revision-note HTML to local file URLs for valid
     * offline users. Inline data:image sources are left alone. An sloId of -1 selects the
     * revision-note folder rn_<chapter>, and any other value selects ch_<chapter>/tp_<sloId>. The
     * ids come from mSubjectId, mTextbookId and mChapterId, so the instance must be built with
     * them.
     */
    private String replaceImageUrls(int i, String explanationHtml, int sloId) {
        ArrayList<String> imageTags = new ArrayList();
        String cloudUrl = "";
        if (OfflineUtils.isValidOfflineUser) {
            imageTags.addAll(ContentUtils.parseImageTag(explanationHtml));
            List<BordGradeCourseMap> boardGradeMapList = new ProductManager().getMappedProductList();
            ArrayList<String> newImageTags = new ArrayList<String>();
            for (int k = 0; k < imageTags.size(); k++) {
                if (!imageTags.get(k).contains("data:image")) {
                    if (!newImageTags.contains(imageTags.get(k))) {
                        QuavodorApplication
                                .getInstance().getOfflineData();
                        FileManager fileManager = FileManager.getInstance();
                        String imagePath = null;
                        String dirPathRN = "";
                        // From data version 2 onward, a /course_<courseId> folder sits between the
                        // board/grade directory and the subject folder.
                        if (fileManager.getDataVersion() >= 2){
                            dirPathRN = File.separator+"course_"+QuavodorApplication.getInstance().getCourseId();
                        }

                        // With subject 4, textbook 9 and chapter 2, the revision-note candidate is
                        // <dir>/subject_4/t_9/rn_2 followed directly by the tag text and the MNPOC
                        // suffix, with no separator added before the tag.
                        if (sloId == -1) {
                            for (BordGradeCourseMap mappedProduct : boardGradeMapList) {
                                imagePath = fileManager.getBoardGradeDirPath(
                                        mappedProduct.getBoardId(),
                                        mappedProduct.getGradeId())
                                        + dirPathRN
                                        + "/subject_"
                                        + mSubjectId
                                        + "/t_"
                                        + mTextbookId
                                        + "/rn_"
                                        + mChapterId + imageTags.get(k)+ FileManager.FileType.MNPOC;
                                if (!TextUtils.isEmpty(imagePath)) {
                                    File mediaFileDir = new File(imagePath);
                                    if (mediaFileDir != null
                                            && mediaFileDir.exists()) {
                                        break;
                                    }
                                }
                            }
                            CUtils cUtils = CUtils.getInstance();
                            String  uri = cUtils.dMf(imagePath, imageTags.get(k));
                            cloudUrl = "file://" + uri;
                            explanationHtml = explanationHtml.replace(imageTags.get(k), cloudUrl);
                            newImageTags.add(imageTags.get(k));

                        } else {
                            // Same search under the lesson folder; for sloId 15 the candidate is
                            // <dir>/subject_4/t_9/ch_2/tp_15 followed by the tag and the suffix.
                            // When nothing is found, the last candidate tried is used.
                            for (BordGradeCourseMap mappedProduct : boardGradeMapList) {
                                imagePath = fileManager.getBoardGradeDirPath(mappedProduct.getBoardId(), mappedProduct
                                                .getGradeId())
                                        + dirPathRN
                                        + "/subject_"
                                        + mSubjectId
                                        + "/t_"
                                        + mTextbookId
                                        + "/ch_"
                                        + mChapterId
                                        + "/tp_"
                                        + sloId
                                        + imageTags.get(k)+ FileManager.FileType.MNPOC;
                                if (!TextUtils.isEmpty(imagePath)) {
                                    File mediaFileDir = new File(imagePath);
                                    if (mediaFileDir != null
                                            && mediaFileDir.exists()) {
                                        break;
                                    }
                                }
                            }
                            CUtils cUtils = CUtils.getInstance();
                            String  uri = cUtils.dMf(imagePath, imageTags.get(k));
                            cloudUrl = "file://" + uri;
                            explanationHtml = explanationHtml.replace(imageTags.get(k), cloudUrl);
                            newImageTags.add(imageTags.get(k));
                        }
                    }
                }
            }
        }
        return explanationHtml;
    }

    /**
     * Builds a ChapterRevisionNote. Status "1", response_code "200" and message "Success" must all
     * match, or Utils.handleFailure fills in the error. The notes are sorted by flow, then reduced
     * either to a single PDF reference or to concatenated HTML.
     */
    public QuavodorContent parseRevNotesDataResponse(String responseData)
            throws JSONException {
        ChapterRevisionNote chapterData = new ChapterRevisionNote();
        List<RevisionNotesData> revNotesDatas = new ArrayList<RevisionNotesData>();
        JSONObject jsonObj = new JSONObject(responseData);
        String revNoteFileName = "";
        String revNotesHtml = "";
        if (jsonObj.getString("status").equals("1")
                && jsonObj.getString("response_code")
                        .equals("200")
                && jsonObj.getString("message").equals("Success")) {
            if (jsonObj.has("data")
                    && jsonObj.get("data") instanceof JSONArray) {
                JSONArray dataArray = jsonObj
                        .getJSONArray("data");
                // An empty data array returns at once with only an error message set and no type.
                if(dataArray.length() == 0){
                    chapterData.setErrorMessage("Data array is empty");
                    return chapterData;
                }
                for (int i = 0; i < dataArray.length(); i++) {
                    RevisionNotesData revisionNotesData = new RevisionNotesData();
                    JSONObject obj = dataArray.getJSONObject(i);
                    // Text that is absent, empty or the literal string "null" gives empty HTML.
                    // Otherwise, image tags are rewritten under the rn_ folder by passing sloId
                    // -1.
                    if (obj.has("rn_file_text")
                            && !TextUtils.isEmpty(obj.getString("rn_file_text")) 
                            && !obj.getString("rn_file_text").equals("null")) {
                        revisionNotesData.setRevNotesHtml(obj
                                .optString("rn_file_text"));
                      revisionNotesData.setRevNotesHtml(replaceImageUrls(i,revisionNotesData.getRevNotesHtml(),-1));
                    } else {
                        revisionNotesData.setRevNotesHtml("");
                    }

                    revisionNotesData.setRevNoteFileName(obj
                            .optString("rn_file_name"));
                    revisionNotesData.setIsRevNotePaid(obj
                            .optString("rn_is_paid"));
                    revisionNotesData.setIsRevNoteActive(obj
                            .optString("rn_is_active"));
                    revisionNotesData.setSloId(obj
                            .optString("slo_id"));
                    // Without slo_flow, the array position serves as the flow, so a response with
                    // no slo_flow values keeps its order after sorting.
                    if (obj.has("slo_flow")) {
                        revisionNotesData.setFlow(obj.optInt("slo_flow"));
                    } else {
                        revisionNotesData
                                .setFlow(i);
                    }
                    revNotesDatas.add(revisionNotesData);
                }
            }
            sortRevNotesList(revNotesDatas);
            // Exactly one note with a real file name (not empty and not the text "null") is
            // treated as a PDF. Any other non-empty list, including one note without a file name,
            // is treated as HTML.
            if (revNotesDatas.size() == 1 && !TextUtils.isEmpty(revNotesDatas.get(0).getRevNoteFileName()) && !revNotesDatas.get(0).getRevNoteFileName().equals("null")) {
                revNoteFileName = "" + revNotesDatas.get(0).getRevNoteFileName();
                // parseApiResponse checks this type to keep PDF notes out of the cache.
                chapterData.setType("pdf");
                if(OfflineUtils.isValidOfflineUser){
                    FileManager fileManager = FileManager.getInstance();
                    String coursePath = "";
                    if (FileManager.getInstance().getDataVersion() >= 2){
                        coursePath = File.separator+"course_"+QuavodorApplication.getInstance().getCourseId();
                    }
                    OfflineData offlineData = QuavodorApplication.getInstance()
                            .getOfflineData();
                    // Unlike replaceImageUrls, this path takes every id from OfflineData rather
                    // than from the constructor fields.
                    String dirPath = fileManager.getBoardGradeDirPath(
                            offlineData.getBoardId(),
                            offlineData.getGradeId())
                            + coursePath
                            + "/subject_"
                            + offlineData.getSubjectId()
                            + "/t_"
                            + offlineData.getTextbookId()
                            + "/rn_"
                            + offlineData.getChapterId() + revNoteFileName + FileManager.FileType.MNPOC;

                    CUtils cUtils = CUtils.getInstance();
                    // The CUtils.dMf result is stored as the revision-notes value in place of
                    // HTML.
                    revNotesHtml = cUtils.dMf(dirPath, revNoteFileName);
                } else {
                    // Online, the file name of the PDF note is passed on.
                    revNotesHtml = revNoteFileName;
                }

            }else if (revNotesDatas.size() != 0 ) {
                // Example: with flows sorted 0, 1, 2 and active flags "1", "0", "1", the result is
                // the HTML of flow 0 followed by flow 2. Inactive notes are left out.
                for (int i = 0; i < revNotesDatas.size(); i++) {

                    if (revNotesDatas.get(i).getIsRevNoteActive()
                            .equals("1")) {
                        revNotesHtml = revNotesHtml
                                + revNotesDatas.get(i).getRevNotesHtml();
                    }
                }
                chapterData.setType("html");
            }
            // When data was missing or not an array, the list is empty, no type is set and the
            // HTML stays empty.
            chapterData.setRevisionNotesHtml(revNotesHtml);
        } else {
            Utils.handleFailure(jsonObj, chapterData);
        }

        return chapterData;
    }
    /**
     * Sorts ascending by flow in place. Integer.compareTo avoids the overflow that a subtraction
     * could hit, and Collections.sort is stable, so equal flows keep their response order.
     */
    private void sortRevNotesList(List<RevisionNotesData> items){
        Collections.sort(items, new Comparator<RevisionNotesData>() {

            @Override
            public int compare(RevisionNotesData lhs, RevisionNotesData rhs) {
                return ((Integer)lhs.getFlow()).compareTo(rhs.getFlow());
            }
        });
    }

    /**
     * Builds one ChapterSlosData per data entry, keeping the SLO id as a string and parsing the
     * logged-in and logged-out question counts with 0 as the default. The same three-field success
     * check as for revision notes applies. A failure is recorded only when an error object is
     * present.
     */
    private AppData parseSlosResponse(String responseData) throws JSONException {
        AppData appData = new AppData();
        List<ChapterSlosData> slosDatas = new ArrayList<ChapterSlosData>();
        List<ChapterDetails> chapterDetailsList = new ArrayList<ChapterDetails>();

        JSONObject jsonObj = new JSONObject(responseData);
        if (jsonObj.getString("status").equals("1")
                && jsonObj.getString("response_code")
                        .equals("200")
                && jsonObj.getString("message").equals("Success")) {
            if (!jsonObj.has("data")
                    || !(jsonObj.get("data") instanceof JSONArray)) {
                return appData;
            }
            JSONArray dataArray = jsonObj
                    .getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                ChapterSlosData slosData = new ChapterSlosData();
                JSONObject obj = dataArray.getJSONObject(i);
                // getString throws for an entry without an id, which fails the whole parse.
                slosData.setSloId(obj.getString("id"));
                slosData.setNoOfLogInQuestion(Utils.parseInt(obj
                        .optString("noOfLogInQuestion"), 0));
                slosData.setNoOfLoggedOutQuestion(Utils.parseInt(obj
                        .optString("noOfLogedOutQuestion"), 0));
                // Only the first chapterDetails entry for mChapterId is kept, so each list holds
                // zero or one item. A new list is made per SLO, so SLOs never share one. Without a
                // chapterDetails array, setChapterDetails is not called.
                if (obj.has("chapterDetails")
                        && obj.get("chapterDetails") instanceof JSONArray) {
                    chapterDetailsList = new ArrayList<ChapterDetails>();
                    JSONArray chapterDetailsArray = obj
                            .getJSONArray("chapterDetails");
                    for (int j = 0; j < chapterDetailsArray.length(); j++) {

                        JSONObject chapDetailsObj = chapterDetailsArray
                                .getJSONObject(j);
                        // optInt gives 0 for a missing chapterId, which matches only when
                        // mChapterId is 0.
                        if (chapDetailsObj.optInt("chapterId") == mChapterId) {
                            ChapterDetails chapterDetails = new ChapterDetails();
                            chapterDetails.setFlow(chapDetailsObj
                                    .getInt("flow"));
                            chapterDetailsList.add(chapterDetails);
                            break;
                        }
                    }
                    slosData.setChapterDetails(chapterDetailsList);
                }
                slosDatas.add(slosData);
            }
            appData.setData(slosDatas);
        } else if (jsonObj.has("error")) {
            Utils.handleFailure(jsonObj, appData);
        }
        return appData;
    }

    /**
     * Passes the raw response through as the data, with no JSON parsing and no status check.
     */
    private AppData parseLessonProgressResponse(String responseData) {
        AppData appData = new AppData();
        appData.setData(responseData);
        return appData;
    }

    /**
     * Clears the list held so far in place before taking the new one, so any other code holding
     * the old list sees it emptied. The new list is kept by reference. Passing null makes
     * parseStudyHtmlContentResponse read lessons from offline files.
     */
    public void setSloDataList(ArrayList<ChapterSlosData> sloDataList) {
        if(mSloDataList != null)
            mSloDataList.clear();
        mSloDataList = sloDataList;
    }

    private void parseStudtMaterialData() {


    }

}

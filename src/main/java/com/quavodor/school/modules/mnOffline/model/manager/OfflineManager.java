/*
 * Serves API requests from offline content stored on the device, keyed by the request tag most
 * recently given to setParams. isDataAvailable checks the tag against a fixed list and the offline
 * user. decodeUrl then hands the request to a tag-specific decoder that reads the current
 * OfflineData and profile from the application. Each decoder returns either a content file path or
 * a ready string built by TestManager or by merging course files. getData decodes and parses such
 * a path on a background task, and getDBData parses a ready string directly; the parsed AppData
 * then goes to the stored listener. Because the class is a process-wide singleton, its tag,
 * listener, parser and callback fields are shared by every request, so setParams must run before
 * isDataAvailable and before a loader task reads them.
 */
package com.quavodor.school.modules.mnOffline.model.manager;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Response;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.CUtils;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.ParsingExceptionCallback;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.BordGradeCourseMap;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.content.model.manager.TestManager;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.model.data.PurchaseDetailData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides setParams from Manager to capture the listener, parser, tag and callback that the
 * lookup methods and both loader tasks later read from instance fields.
 */
public class OfflineManager extends Manager {

    private String TAG = "OfflineManager";
    /**
     * Receives the parsed AppData on the main thread from each loader task's onPostExecute;
     * DataLoaderTask passes null results through, while TestStatsLoaderTask drops them.
     */
    private Response.Listener<AppData> responseOk;
    /**
     * Decides both whether a request may be served offline and which decoder builds its content,
     * and is also handed to the parser; the switches on it need setParams to have set it first.
     */
    private String requestTag;
    /**
     * Turns the response string into AppData for the current requestTag inside both loader tasks.
     */
    private ApiParser apiParser;
    /**
     * Invoked from doInBackground, so its methods run on the task's worker thread, not the main
     * thread.
     */
    private ParsingExceptionCallback parsingExceptionCallback;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile OfflineManager instance;
    /**
     * Lazily filled by getPurchaseDetailData from the profile's board and grade; once non-null it
     * is reused until setPurchaseDetailData replaces it, even if the profile changes.
     */
    private PurchaseDetailData purchaseDetailData;
    /**
     * Cached result of getTempDir, built on first use.
     */
    private String tempDir;
    /**
     * Cached result of getTempPdfDir, built on first use.
     */
    private String tempPdfDir;
    private static final boolean BY_PASS_USER_ID_CHECK = false;

    /**
     * Returns true only when the id is non-empty, is not "-1", and its mnMdN value equals the user
     * id cached by FileManager. A null cached id gives false with nothing recorded. A non-null
     * mismatch also runs setOfflineError before returning false. For example, "-1" returns false
     * at once without touching FileManager.
     */
    public static boolean isThisValidUser(String userId) {
        boolean result = false;
        if (!TextUtils.isEmpty(userId) && !userId.equals("-1")) {
            String userIdMd5Hex = CUtils.getInstance().mnMdN(userId);
            String cachedUserId = FileManager.getInstance().getUserId();
            if (cachedUserId != null) {
                if (cachedUserId.equals(userIdMd5Hex))
                    result = true;
                else
                    setOfflineError(userIdMd5Hex);
            }
        }
        return result;
    }

    /**
     * Scans each directory directly under FileManager's root and collects the names of those whose
     * activation key file yields a non-empty value from extractUserMd5. If any are found, it
     * records error 501 through OfflineUtils with a message such as "501#dirA#dirB". Nothing is
     * recorded when the root lists no entries or when no directory qualifies.
     */
    private static void setOfflineError(String userIdMd5Hex) {
        File rootDir = new File(FileManager.getInstance().getRootDir().getPath());
        File[] aFileList = rootDir.listFiles();
        String dataDirs = "";
        if (aFileList != null && aFileList.length != 0) {
            for (File file : aFileList) {
                if (file.isDirectory()) {
                    String dirName = file.getName();
                    // Directory names need at least five underscore-separated parts with numeric
                    // third and fifth parts, or the parse below throws; for a name a_b_3_c_7,
                    // boardId is 3 and courseId is 7.
                    String[] splitDir = dirName.split("_");
                    int courseId = Integer.parseInt(splitDir[4]);
                    int boardId = Integer.parseInt(splitDir[2]);
                    // Passes boardId and then courseId; a null path skips this directory.
                    String boardGradeDir = FileManager.getInstance().getBoardGradeDirPath(boardId, courseId);
                    if (boardGradeDir != null) {
                        File purchaseKeyFile = new File(
                                boardGradeDir + File.separator + FileManager.FileType.PRODUCT_ACTIVATION_KEY_FILE);
                        if (!TextUtils.isEmpty(purchaseKeyFile.getPath()) && purchaseKeyFile.exists()) {
                            // Newlines are removed and the text is trimmed, so the key content is
                            // handled as one line before the user value is extracted.
                            String decodedKeyContent = FileManager.getInstance().readFile(purchaseKeyFile.getPath())
                                    .replace("\n", "").trim();
                            String dirUserIdMd5Hex = FileManager.getInstance().extractUserMd5(decodedKeyContent);
                            if (!TextUtils.isEmpty(dirUserIdMd5Hex)) {
                                // Each qualifying directory adds a leading "#", so the message
                                // becomes "501" followed directly by the list.
                                dataDirs = dataDirs + "#" + dirName;
                            }
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(dataDirs)) {
                OfflineUtils.setOfflineError(501, "501" + dataDirs);
            }
        }
    }

    /**
     * The unsynchronized check keeps later calls lock-free, and the second check inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static OfflineManager getInstance() {
        if (instance == null) {
            synchronized (OfflineManager.class) {
                if (instance == null) {
                    instance = new OfflineManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the response listener, parser, tag and exception callback on the shared instance; url
     * and the error listener are not kept. A later call overwrites these values for any loader
     * task that has not yet read them.
     */
    @Override
    public void setParams(String url, Response.Listener<AppData> responseListner,
                          Response.ErrorListener errorListner, ApiParser apiParser,
                          String requestTag, ParsingExceptionCallback parsingExceptionCallback) {
        this.responseOk = responseListner;
        this.apiParser = apiParser;
        this.requestTag = requestTag;
        this.parsingExceptionCallback = parsingExceptionCallback;
    }

    /**
     * Returns null when the tag is not on the offline list or when OfflineUtils.validateUser() is
     * false; otherwise returns whatever decodeUrl produces, which can still be null when no local
     * content matches. The string is usually a file path. For some tags it is already response
     * content: the chapter listing with data version 2 or higher, and the test proceed, save and
     * stats tags.
     */
    public String isDataAvailable(String url) {
        String jsonFilePath = null;
        boolean isOfflineRequestTag = isValidOffineUrl(url);
        if (!isOfflineRequestTag) {
            return null;
        }else{
            if (OfflineUtils.validateUser()) {
                jsonFilePath = decodeUrl(url);
            }
        }

        return jsonFilePath;
    }

    /**
     * Decides only from requestTag and ignores url; matching is exact and case-sensitive.
     * TOPIC_WISE_REPORT_TAG and get_videos_req_tag pass this check but have no branch in
     * decodeUrl, so isDataAvailable returns null for them.
     */
    private boolean isValidOffineUrl(String url) {
        MLog.d(TAG, "requestTag->\t" + requestTag);
        boolean isOfflineRequestTag = false;
        switch (requestTag) {
            case "study_material_content_request":
            case "get_videos":
            case "topic_test":
            case "fetch_rev_notes_data":
            case "chapter_call_tagSS":
            case "ncert_solutions_content_request":
            case "textbook_solutions_content_request":
            case "get_test_list_tag":
            case "get_test_instructions_tag":
            case "get_test_proceed_tag":
            case "get_test_questions_tag":
            case "save_test_tag":
            case "finish_descriptive_test_tag":
            case "get_test_stats_tag":
            case "get_test_stats_content_tag":
            case "get_test_stats_for_report_tag":
            case "get_test_stats_of_attempt_tag":
            case "board_paper_data":
            case "request_tag_get_o_test_instructions":
            case "request_tag_start_o_test":
            case "request_tag_get_o_test_questions":
            case "request_tag_save_o_test_questions":
            case "request_tag_finish_o_mcq_test":
            case "request_tag_get_single_o_test_stats":
            case "get_attempt_history":
            case "TOPIC_WISE_REPORT_TAG":
            case "REQUEST_TAG_GET_TIMEREPORT":
            case "get_videos_req_tag":
            case "get_o_test_stats_tag":
            case "get_o_test_list_tag":
                isOfflineRequestTag = true;
                break;
        }
        return isOfflineRequestTag;
    }


    /**
     * Maps each allowed tag to its decoder; a tag with no case leaves the result null. Several
     * tags share a decoder, for example the four save and finish tags, which all use
     * decodeSaveTest.
     */
    private String decodeUrl(String url) {
        MLog.d(TAG, "requestTag->\t" + requestTag);
        String jsonFilePath = null;
        switch (requestTag) {
            case "study_material_content_request":
                jsonFilePath = decodeStudyMaterialUrl(url);
                break;
            case "get_videos":
                jsonFilePath = decodeStudyVideoUrl(url);
                break;
            case "topic_test":
                jsonFilePath = decodeStudyMaterialTopicTesttUrl(url);
                break;
            case "fetch_rev_notes_data":
                jsonFilePath = decodeRevisionNoteslUrl(url);
                break;
            case "chapter_call_tagSS":
                jsonFilePath = decodeListingApiUrl(url);
                break;
            case "ncert_solutions_content_request":
            case "textbook_solutions_content_request":
                jsonFilePath = decodeNcertApiUrl(url);
                break;
            case "get_test_list_tag":
            case "get_test_instructions_tag":
            case "get_o_test_list_tag":
            case "request_tag_get_o_test_instructions":
                jsonFilePath = decodeChapterTestListUrl(url);
                break;
            case "get_test_proceed_tag":
            case "request_tag_start_o_test":
                jsonFilePath = decodeTestProceed(url);
                break;
            case "get_test_questions_tag":
            case "request_tag_get_o_test_questions":
                // Questions are looked up with isDownloadRequired true and downloadInUi false;
                // decodeStudyVideoUrl uses the opposite pair for the same path builders.
                jsonFilePath = decodeTestQuestions(true, false);
                break;
            case "save_test_tag":
            case "finish_descriptive_test_tag":
            case "request_tag_save_o_test_questions":
            case "request_tag_finish_o_mcq_test":
                jsonFilePath = decodeSaveTest();
                break;
            case "get_test_stats_tag":
            case "get_test_stats_content_tag":
            case "get_test_stats_for_report_tag":
            case "get_test_stats_of_attempt_tag":
            case "get_o_test_stats_tag":
                jsonFilePath = decodeTestStats(url);
                break;
            case "board_paper_data":
                jsonFilePath = decodeBoardPaperDataUrl(url);
                break;
            case "request_tag_get_single_o_test_stats":
                jsonFilePath = decodeSingleTestStats(url);
                break;
            case "get_attempt_history":
            case "REQUEST_TAG_GET_TIMEREPORT":
                jsonFilePath = decodeAttemptHistoryTestStats(url);
                break;

        }
        return jsonFilePath;
    }

    /**
     * Splits the url on "=" and reads the values after the second and third signs, each cut at the
     * next "&". For x?a=1&m=2&t=3 the pieces are x?a, 1&m, 2&t and 3, giving mode flag 2 and type
     * 3. Board and grade come from the profile, not from the mapped product list, and the returned
     * path is not checked for existence.
     */
    private String decodeNcertApiUrl(String url) {
        String[] split = url.split("=");
        OfflineData sloDetailsData = QuavodorApplication.getInstance().getOfflineData();
        if (sloDetailsData != null) {
            int subjectId = sloDetailsData.getSubjectId();
            int boardId = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
            int gradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
            // Needs at least three "=" signs with integers after the second and third, or this
            // line throws.
            int ncertModeIntFlag = Integer.valueOf(split[2].split("&")[0]);
            int ncertType = Integer.valueOf(split[3].split("&")[0]);
            String ncertSolutionJsonFilePath = FileManager.getInstance().getNcertSolutionJsonFilePath(boardId, gradeId,
                    subjectId, ncertType, ncertModeIntFlag);
            return ncertSolutionJsonFilePath;
        }
        return null;
    }

    /**
     * With data version 2 or higher this returns merged JSON content rather than a path.
     * DataLoaderTask recognises that content by the same tag and version test and parses it
     * without decoding. Older versions return the listing file path for the profile's board and
     * grade.
     */
    private String decodeListingApiUrl(String url) {
        int version = FileManager.getInstance().getDataVersion();
        if (version >= 2) {
            return decodeSubjectApiUrl(url);
        } else {
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            int gradeId = newProfileData.getGradeId();
            int boardId = newProfileData.getBoardId();
            String jsonFilePath = FileManager.getInstance().getListingJsonFilePath(boardId, gradeId);
            return jsonFilePath;
        }

    }

    /**
     * Chooses the listing path builder by test category and feature: category 6 with any non-empty
     * feature, 1 with "1", 2 with "3,5", and 0 with "4". Other combinations, null offline data or
     * an empty feature give null. Within a branch, the first mapped product whose file exists
     * wins.
     */
    private String decodeChapterTestListUrl(String url) {
        OfflineData sloDetailsData = QuavodorApplication.getInstance().getOfflineData();
        if (sloDetailsData != null) {
            int chapterId = sloDetailsData.getChapterId();
            int textbookId = sloDetailsData.getTextbookId();
            int subjectId = sloDetailsData.getSubjectId();
            String feature = sloDetailsData.getFeature();
            if (TextUtils.isEmpty(feature)) {
                return null;
            }
            // The order of this list sets the priority between products that each hold a matching
            // file.
            List<BordGradeCourseMap> mappedProductList = new ProductManager().getMappedProductList();
            String chapterTestListJsonFilePath = "";
            if (sloDetailsData.getTestCategory() == 6) {
                for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                    int boardId = bordGradeCourseMap.getBoardId();
                    int gradeId = bordGradeCourseMap.getGradeId();

                    chapterTestListJsonFilePath = FileManager.getInstance().getTestPrepTestListingJsonFilePath(boardId, gradeId, feature);
                    if (!TextUtils.isEmpty(chapterTestListJsonFilePath) && new File(chapterTestListJsonFilePath).exists()) {
                        return chapterTestListJsonFilePath;
                    }
                }
            } else if (sloDetailsData.getTestCategory() == 1) {
                if (feature.equals("1")) {
                    for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                        int boardId = bordGradeCourseMap.getBoardId();
                        int gradeId = bordGradeCourseMap.getGradeId();

                        chapterTestListJsonFilePath = FileManager.getInstance().getTestListingJsonFilePath(boardId, gradeId, subjectId, textbookId, chapterId);
                        if (!TextUtils.isEmpty(chapterTestListJsonFilePath) && new File(chapterTestListJsonFilePath).exists()) {
                            return chapterTestListJsonFilePath;
                        }
                    }
                }
            }else if (sloDetailsData.getTestCategory() == 2) {
                    if (feature.equals("3,5")) {
                        for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                            int boardId = bordGradeCourseMap.getBoardId();
                            int gradeId = bordGradeCourseMap.getGradeId();
                            chapterTestListJsonFilePath = FileManager.getInstance().getSampleTestListingJsonFilePath(boardId, gradeId, subjectId);
                            if (!TextUtils.isEmpty(chapterTestListJsonFilePath) && new File(chapterTestListJsonFilePath).exists()) {
                                return chapterTestListJsonFilePath;
                            }
                        }

                }
            } else if (sloDetailsData.getTestCategory() == 0) {
                if (feature.equals("4")) {
                    for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                        int boardId = bordGradeCourseMap.getBoardId();
                        int gradeId = bordGradeCourseMap.getGradeId();

                        chapterTestListJsonFilePath = FileManager.getInstance().getBoadPaperListingJsonFilePath(boardId, gradeId, subjectId);
                        if (!TextUtils.isEmpty(chapterTestListJsonFilePath) && new File(chapterTestListJsonFilePath).exists()) {
                            return chapterTestListJsonFilePath;
                        }
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Uses the sloId of the first SloDetailsData for the chapter, so an empty list returns null
     * without trying any product. Otherwise the first mapped product with an existing study
     * material file wins.
     */
    private String decodeStudyMaterialUrl(String url) {
        OfflineData sloDetailsData = QuavodorApplication.getInstance().getOfflineData();
        if (sloDetailsData != null) {
            int chapterId = sloDetailsData.getChapterId();
            int textbookId = sloDetailsData.getTextbookId();
            int subjectId = sloDetailsData.getSubjectId();
            List<SloDetailsData> sloDataforChapter = new AccountManager().getsloDataforChapter(chapterId);
            if (!sloDataforChapter.isEmpty()) {
                String studyMaterialJsonFilePath = "";
                int sloId = sloDataforChapter.get(0).getSloId();
                List<BordGradeCourseMap> mappedProductList = new ProductManager().getMappedProductList();
                for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                    int boardId = bordGradeCourseMap.getBoardId();
                    int gradeId = bordGradeCourseMap.getGradeId();

                    studyMaterialJsonFilePath = FileManager.getInstance()
                            .getStudyMaterialJsonFilePath(boardId, gradeId,
                                    subjectId, textbookId, chapterId, sloId);
                    if (!TextUtils.isEmpty(studyMaterialJsonFilePath) && new File(studyMaterialJsonFilePath).exists()) {
                        return studyMaterialJsonFilePath;
                    }
                }

            }

        }
        return null;
    }

    /**
     * Builds the question file path for the current test and passes the two flags unchanged to the
     * FileManager path builders. Category 6 accepts feature "5" or "3", category 1 accepts "1",
     * and category 2 accepts "3,5". Category 0 and every other combination return null here.
     */
    public String decodeTestQuestions(boolean isDownloadRequired, boolean downloadInUi) {
        OfflineData sloDetailsData = QuavodorApplication.getInstance().getOfflineData();
        if (sloDetailsData != null) {
            int chapterId = sloDetailsData.getChapterId();
            int textbookId = sloDetailsData.getTextbookId();
            int subjectId = sloDetailsData.getSubjectId();
            int chapterTestId = sloDetailsData.getTestId();
            String feature = sloDetailsData.getFeature();
            List<BordGradeCourseMap> mappedProductList = new ProductManager().getMappedProductList();
            if (TextUtils.isEmpty(feature)) {
                return null;
            }
            if (sloDetailsData.getTestCategory() == 6) {
                if (feature.equals("5")) {
                    for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                        int boardId = bordGradeCourseMap.getBoardId();
                        int gradeId = bordGradeCourseMap.getGradeId();

                        String jsonFilePath = FileManager.getInstance().getTestPrepTestSampleQuestionsJsonFilePath(boardId, gradeId,
                                chapterTestId, isDownloadRequired, downloadInUi);
                        if (!TextUtils.isEmpty(jsonFilePath) && new File(jsonFilePath).exists()) {
                            MLog.d("dataOfflineTestPrep", "dataOfflineTestPrep");
                            return jsonFilePath;
                        }
                    }
                } else if (feature.equals("3")) {
                    for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                        int boardId = bordGradeCourseMap.getBoardId();
                        int gradeId = bordGradeCourseMap.getGradeId();

                        String jsonFilePath = FileManager.getInstance().getTestPrepTestsolvedPapersJsonFilePath(boardId, gradeId,
                                chapterTestId, isDownloadRequired, downloadInUi);
                        if (!TextUtils.isEmpty(jsonFilePath) && new File(jsonFilePath).exists()) {
                            MLog.d("dataOfflineTestPrep", "dataOfflineTestPrep");
                            return jsonFilePath;
                        }
                    }

                }
            } else if (sloDetailsData.getTestCategory() == 1) {
                if (feature.equals("1")) {
                    for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                        int boardId = bordGradeCourseMap.getBoardId();
                        int gradeId = bordGradeCourseMap.getGradeId();

                        String jsonFilePath = FileManager.getInstance().getChapterTestQuestionsJsonFilePath(boardId, gradeId,
                                subjectId, textbookId, chapterId, chapterTestId, isDownloadRequired, downloadInUi);
                        if (!TextUtils.isEmpty(jsonFilePath) && new File(jsonFilePath).exists()) {
                            return jsonFilePath;
                        }
                    }
                }
            } else if (sloDetailsData.getTestCategory() == 2) {
                if (feature.equals("3,5")) {
                    for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                        int boardId = bordGradeCourseMap.getBoardId();
                        int gradeId = bordGradeCourseMap.getGradeId();
                        String questionJsonFilePath = FileManager.getInstance().
                                getTestSampleQuestionsJsonFilePath(boardId, gradeId, subjectId, chapterTestId,
                                        isDownloadRequired, downloadInUi);
                        if (!TextUtils.isEmpty(questionJsonFilePath) && new File(questionJsonFilePath).exists()) {
                            return questionJsonFilePath;
                        }
                    }

                }
            }
            return null;
        }
        return null;
    }

    /**
     * Gates on the static OfflineUtils.isValidOfflineUser field rather than calling validateUser.
     * For features "1", "3,5", "5" or "3" it returns the string TestManager generates from the
     * test id; url is not read.
     */
    private String decodeTestProceed(String url) {
        OfflineData sloDetailsData = QuavodorApplication.getInstance().getOfflineData();
        if (sloDetailsData != null) {
            if (OfflineUtils.isValidOfflineUser) {
                if (sloDetailsData.getFeature().equals("1") ||
                        sloDetailsData.getFeature().equals("3,5") ||
                        sloDetailsData.getFeature().equals("5") ||
                        sloDetailsData.getFeature().equals("3")) {
                    int chapterTestId = sloDetailsData.getTestId();
                    TestManager alohaTestManager = new TestManager();
                    String proceedTestJson = alohaTestManager.generateTestproceedData(chapterTestId + "");
                    return proceedTestJson;

                }
            }
        }
        return null;
    }

    /**
     * Returns TestManager's save string for the four accepted features, and only when
     * validateUser() holds. Without offline data the feature stays "", none of the equals checks
     * match, and the result is null.
     */
    private String decodeSaveTest() {
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        String feature="";
        if(offlineData!=null){
            feature=offlineData.getFeature();
        }
        boolean validateUser = OfflineUtils.validateUser();

        if (validateUser ) {
            if (feature.equals("1") ||
                    feature.equals("3,5") ||
                    feature.equals("5") ||
                    feature.equals("3")) {

            TestManager alohaTestManager = new TestManager();
            String saveTestJson = alohaTestManager
                    .generateSaveTestJson();
                return saveTestJson;

        }

    }
        return null;
    }

    /**
     * Takes everything after the literal "[testStcMapId]=" as the id; the brackets are escaped
     * because split takes a regular expression. For ...&q[testStcMapId]=42 the id is "42", but
     * anything after it, such as &x=1, stays attached. A url without the marker makes s[1] throw.
     */
    private String decodeTestStats(String url) {
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        String feature="";
        if(offlineData!=null){
            feature=offlineData.getFeature();
        }
        boolean validateUser = OfflineUtils.validateUser();

        if (validateUser ) {
            if (feature.equals("1") ||
                    feature.equals("3,5") ||
                    feature.equals("5") ||
                    feature.equals("3")) {
                String[] s = url.split("\\[testStcMapId]=");
                String testStcMapId = s[1];
                // The user id comes from the current profile, not from the url.
                String alohaUserId = QuavodorApplication.getInstance().getNewProfileData().getUserId() + "";
                TestManager alohaTestManager = new TestManager();
                String testStatsJson = alohaTestManager
                        .generateAttemptHistoryJson(testStcMapId, alohaUserId);
                return testStatsJson;
            }

        }
        return null;
    }

    /**
     * Unlike decodeTestStats, this takes the id from OfflineData's test id instead of the url.
     * testId can be empty only when no offline data exists, because an int concatenated with ""
     * always has digits, so that check works as a guard against missing offline data.
     */
    private String decodeSingleTestStats(String url) {
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        String feature="";
        String testId="";
        if(offlineData!=null){
            feature=offlineData.getFeature();
            testId=offlineData.getTestId()+"";
        }
        boolean validateUser = OfflineUtils.validateUser();
        if (!TextUtils.isEmpty(testId) && validateUser ) {
            if (feature.equals("1") ||
                    feature.equals("3,5") ||
                    feature.equals("5") ||
                    feature.equals("3")) {
                String alohaUserId = QuavodorApplication.getInstance().getNewProfileData().getUserId() + "";
                TestManager alohaTestManager = new TestManager();
                String testStatsJson = alohaTestManager
                        .generateAttemptHistoryJson(testId, alohaUserId);
                return testStatsJson;
            }

        }
        return null;
    }

    /**
     * Uses the same inputs as decodeSingleTestStats but calls generateNewAttemptHistoryJson and
     * skips the test id check; with no offline data, the empty feature already makes it return
     * null.
     */
    private String decodeAttemptHistoryTestStats(String url) {
        OfflineData offlineData = QuavodorApplication.getInstance().getOfflineData();
        String feature="";
        String testId="";
        if(offlineData!=null){
            feature=offlineData.getFeature();
            testId=offlineData.getTestId()+"";
        }
        boolean validateUser = OfflineUtils.validateUser();
        if (validateUser) {
            if (feature.equals("1") ||
                    feature.equals("3,5") ||
                    feature.equals("5") ||
                    feature.equals("3")) {
                String alohaUserId = QuavodorApplication.getInstance().getNewProfileData().getUserId() + "";
                TestManager alohaTestManager = new TestManager();
                String testStatsJson = alohaTestManager
                        .generateNewAttemptHistoryJson(testId, alohaUserId);
                return testStatsJson;
            }

        }
        return null;
    }

    /**
     * Builds the topic test path from the chapter, textbook, subject and topic ids and returns the
     * path of the first mapped product whose file exists, or null.
     */
    public String decodeStudyMaterialTopicTesttUrl(String url) {
        OfflineData sloDetailsData = QuavodorApplication.getInstance().getOfflineData();
        if (sloDetailsData != null) {
            int chapterId = sloDetailsData.getChapterId();
            int textbookId = sloDetailsData.getTextbookId();
            int subjectId = sloDetailsData.getSubjectId();
            int topicId = sloDetailsData.getTopicId();
            String studyMaterialTopicTestJsonFilePath = "";
            List<BordGradeCourseMap> mappedProductList = new ProductManager().getMappedProductList();
            for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                int boardId = bordGradeCourseMap.getBoardId();
                int gradeId = bordGradeCourseMap.getGradeId();

                studyMaterialTopicTestJsonFilePath = FileManager.getInstance().getStudyMaterialTopicTestJsonFilePath(boardId,
                        gradeId, subjectId, textbookId, chapterId, topicId);
                if (!TextUtils.isEmpty(studyMaterialTopicTestJsonFilePath) && new File(studyMaterialTopicTestJsonFilePath).exists()) {
                    return studyMaterialTopicTestJsonFilePath;
                }
            }

        }
        return null;
    }

    /**
     * Picks the path builder by feature. "3,5" uses the sample question path and "1" the chapter
     * test question path, both with isDownloadRequired false and downloadInUi true. Any other
     * feature uses the study material video path. If no product has an existing file, video keeps
     * its starting value "" and that is returned rather than null.
     */
    private String decodeStudyVideoUrl(String url) {
        OfflineData sloDetailsData = QuavodorApplication.getInstance().getOfflineData();
        if (sloDetailsData != null) {
            int chapterId = sloDetailsData.getChapterId();
            int textbookId = sloDetailsData.getTextbookId();
            int subjectId = sloDetailsData.getSubjectId();
            int topicId = sloDetailsData.getTopicId();
            String feature = sloDetailsData.getFeature();
            int testId = sloDetailsData.getTestId();

            String video = "";
            List<BordGradeCourseMap> mappedProductList = new ProductManager().getMappedProductList();

            if (feature.equals("3,5")) {
                for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                    int boardId = bordGradeCourseMap.getBoardId();
                    int gradeId = bordGradeCourseMap.getGradeId();

                    String jsonFilePath = FileManager.getInstance().getTestSampleQuestionsJsonFilePath(boardId, gradeId, subjectId, testId, false, true);
                    if (!TextUtils.isEmpty(jsonFilePath) && new File(jsonFilePath).exists()) {
                        video = jsonFilePath;
                        break;
                    }
                }
            } else if (feature.equals("1")) {
                for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                    int boardId = bordGradeCourseMap.getBoardId();
                    int gradeId = bordGradeCourseMap.getGradeId();

                    String jsonFilePath = FileManager.getInstance().getChapterTestQuestionsJsonFilePath(boardId, gradeId, subjectId,
                            textbookId, chapterId, testId, false, true);


                    if (!TextUtils.isEmpty(jsonFilePath) && new File(jsonFilePath).exists()) {
                        video = jsonFilePath;
                        break;
                    }
                }
            } else {

                for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                    int boardId = bordGradeCourseMap.getBoardId();
                    int gradeId = bordGradeCourseMap.getGradeId();

                    String jsonFilePath = FileManager.getInstance().getStudyMaterialVideoJsonFilePath(boardId, gradeId,
                            subjectId, textbookId, chapterId, topicId);

                    if (!TextUtils.isEmpty(jsonFilePath) && new File(jsonFilePath).exists()) {
                        video = jsonFilePath;
                        break;
                    }
                }

            }


            if (video != null) {
                return video;
            } else {
                parsingExceptionCallback.onException();
            }
        }
        return null;
    }

    /**
     * Returns the revision notes path of the first mapped product whose file exists, or null when
     * none does or when no offline data is set.
     */
    private String decodeRevisionNoteslUrl(String url) {
        OfflineData sloDetailsData = QuavodorApplication.getInstance().getOfflineData();
        if (sloDetailsData != null) {
            int chapterId = sloDetailsData.getChapterId();
            int textbookId = sloDetailsData.getTextbookId();
            int subjectId = sloDetailsData.getSubjectId();

            String revisionNotesJsonFilePath = "";
            List<BordGradeCourseMap> mappedProductList = new ProductManager().getMappedProductList();
            for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                int boardId = bordGradeCourseMap.getBoardId();
                int gradeId = bordGradeCourseMap.getGradeId();
                revisionNotesJsonFilePath = FileManager.getInstance().getRevisionNotesJsonFilePath(boardId, gradeId, subjectId, textbookId, chapterId);
                if (!TextUtils.isEmpty(revisionNotesJsonFilePath) && new File(revisionNotesJsonFilePath).exists()) {
                    return revisionNotesJsonFilePath;
                }
            }

        }
        return null;
    }

    /**
     * Starts a new DataLoaderTask on each call, since an AsyncTask instance can execute only once;
     * the result reaches responseOk on the main thread.
     */
    public void getData(String jsonFilePath) {
        new DataLoaderTask().execute(jsonFilePath);
    }

    /**
     * Despite the parameter name, the argument is parsed as the response itself, with no file read
     * or decoding, which suits the ready strings built by the test stats decoders.
     */
    public void getDBData(String url) {
        new TestStatsLoaderTask().execute(url);
    }

    /**
     * Returns the file's text as read by FileManager, without the CUtils.dF step that
     * DataLoaderTask applies; a null path returns null.
     */
    public String getJsonFromSDcard(String path) {
        if (path != null) {
            String responseString = FileManager.getInstance().readFile(path);
            return responseString;
        } else {
            return null;
        }
    }

    /**
     * Runs the decode and parse steps off the main thread and hands its result, null included, to
     * responseOk.
     */
    private class DataLoaderTask extends AsyncTask<String, Void, AppData> {

        @Override
        protected AppData doInBackground(String... args) {
            String responseString = "";
            String encodedData = args[0];
            // Merged listing content from decodeSubjectApiUrl is already JSON, so for version 2 or
            // higher and these two tags the argument is parsed as is; the tag check ignores case.
            int version = FileManager.getInstance().getDataVersion();
            if (version >= 2 && (requestTag.equalsIgnoreCase("COMPLETE_SUBJECT_API") ||
                    requestTag.equalsIgnoreCase("chapter_call_tagSS"))) {
                responseString = args[0];
            } else {
                // The key comes from the cached purchase data and stays "" when there is none. It
                // is passed to CUtils.dF together with the path, the validateUser() result and
                // both temp directories.
                String key="";
                PurchaseDetailData purchaseData = getPurchaseDetailData();
                if(purchaseData!=null){
                    key=purchaseData.getAlohaKey();
                }
                responseString = CUtils.getInstance().dF(encodedData, OfflineUtils.validateUser(), key, getTempDir(), getTempPdfDir());
            }
            AppData appData = null;
            // A null response string skips parsing, and null is delivered.
            if (responseString != null) {
                try {
                    appData = apiParser.parseApiResponse(responseString, requestTag);
                } catch (JSONException e) {
                    e.printStackTrace();
                    parsingExceptionCallback.onApiParsingException(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    parsingExceptionCallback.onException();
                    return null;
                }
            }
            return appData;
        }

        @Override
        protected void onPostExecute(AppData result) {
            if (responseOk != null) {
                responseOk.onResponse(result);
            }
        }

    }

    /**
     * Loads the offline product for the profile's board and grade once, passing 0 and two nulls
     * for the remaining arguments, and caches it. A missing profile returns null without caching,
     * and a null product leaves the cache empty, so both cases retry on the next call.
     */
    public PurchaseDetailData getPurchaseDetailData() {
        if (purchaseDetailData == null) {
            NewProfileData alohaUserData = QuavodorApplication.getInstance().getNewProfileData();
            if (alohaUserData == null) return null;
            int boardId = alohaUserData.getBoardId();
            int gradeId = alohaUserData.getGradeId();
            purchaseDetailData = new ProductManager().getOfflineProduct(boardId, gradeId, 0, null, null);
        }
        return purchaseDetailData;
    }

    /**
     * Replaces the cached purchase data; setting null makes the next getPurchaseDetailData call
     * reload it from the profile.
     */
    public void setPurchaseDetailData(PurchaseDetailData purchaseDetailData) {
        this.purchaseDetailData = purchaseDetailData;
    }

    /**
     * Parses an already built response string; unlike DataLoaderTask, it never reads or decodes a
     * file.
     */
    private class TestStatsLoaderTask extends AsyncTask<String, Void, AppData> {

        @Override
        protected AppData doInBackground(String... args) {
            String responseString = "";
            AppData appData = null;

            // The argument itself is the response, as produced by the test stats decoders and
            // passed through getDBData.
            responseString = args[0];
            if (responseString != null) {
                try {
                    appData = apiParser.parseApiResponse(responseString, requestTag);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reports errors the same way as DataLoaderTask: JSON errors go to
                    // onApiParsingException, other errors go to onException, and both leave a null
                    // result.
                    parsingExceptionCallback.onApiParsingException(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    parsingExceptionCallback.onException();
                    return null;
                }
            }
            return appData;
        }

        @Override
        protected void onPostExecute(AppData result) {
            // Null results are dropped here, so after a failure the listener is not called and
            // only the exception callback has been notified.
            if (result != null) {
                responseOk.onResponse(result);
            }
        }

    }

    /**
     * Takes board and grade from the profile and the subject and test ids from OfflineData; the
     * path is returned without checking that the file exists.
     */
    private String decodeBoardPaperDataUrl(String url) {
        OfflineData sloDetailsData = QuavodorApplication.getInstance().getOfflineData();
        if (sloDetailsData != null) {
            int subjectId = sloDetailsData.getSubjectId();
            int boardId = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
            int gradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
            int testId = sloDetailsData.getTestId();
            String jsonFilePath = FileManager.getInstance().getBoadPaperDataJsonFilePath(boardId, gradeId, subjectId, testId);
            return jsonFilePath;
        }
        return null;
    }


    public interface ProductType {
        int TABLET_OFFLINE = 1;
        int SDCARD_OFFLINE = 2;
    }

    private interface ContentType {
        String STUDY_MATERIAL = "study_material";
        String STUDY_MATERIAL_TOPIC_TEST = "question";
        String STUDY_MATERIAL_VIDEO = "video";
        String REVISION_NOTES = "revision_notes";


    }

    /**
     * Returns null for data version 1 or lower. Otherwise it returns the course file path for the
     * profile's board and grade with -1 as the course id, without checking that the file exists.
     */
    public String decodeCourseApiUrl(String url) {

        String jsonFilePath = null;
        int version = FileManager.getInstance().getDataVersion();
        if (version <= 1) {
            return null;
        } else {

            int boardId = QuavodorApplication.getInstance().getNewProfileData().getBoardId();
            int gradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
            jsonFilePath = FileManager.getInstance().getCourseJsonFilePath(boardId, gradeId, -1
            );

        }
        return jsonFilePath;
    }

    /**
     * Merges the data arrays of every course file into one response. For each distinct course id,
     * it takes the first mapped product whose course file exists, decodes that file with
     * CUtils.dF, and appends each element of its data array to the combined array. Courses with no
     * file or no data key add nothing. The result is always wrapped as status "1", response_code
     * "200" and message "Success", even when the array is empty.
     */
    private String decodeSubjectApiUrl(String url) {
        StringBuilder courseIds = new StringBuilder();

        FileManager fileManager = FileManager.getInstance();
        JSONArray jsonArray = new JSONArray();
        ArrayList<String> listCourseID = getCourseIds();
        List<BordGradeCourseMap> mappedProductList = new ProductManager().getMappedProductList();

        for (String courseId : listCourseID) {
            String jsonFilePath = "";
            for (BordGradeCourseMap bordGradeCourseMap : mappedProductList) {
                int boardId = bordGradeCourseMap.getBoardId();
                int gradeId = bordGradeCourseMap.getGradeId();

                // Course ids must be numeric strings, or parseInt throws here.
                String candidatePath = fileManager.getCourseJsonFilePath(boardId, gradeId, Integer.parseInt(courseId)
                );
                if (!TextUtils.isEmpty(candidatePath) && new File(candidatePath).exists()) {
                    jsonFilePath = candidatePath;
                    break;
                }
            }

            if (!TextUtils.isEmpty(jsonFilePath)) {
                // getPurchaseDetailData is cached, so both calls read the same object; the key
                // stays "" when there is no purchase data.
                String alohaKey="";
                if(getPurchaseDetailData()!=null){
                    alohaKey=getPurchaseDetailData().getAlohaKey();
                }
                String parsedString;
                    parsedString = CUtils.getInstance().dF(jsonFilePath, OfflineUtils.validateUser(), alohaKey, getTempDir(), getTempPdfDir());
                JSONObject jsonObject = null;
                // A JSON error in one course file is logged and the rest of that course is
                // skipped, but elements already appended from it remain in the combined array.
                try {
                    jsonObject = new JSONObject(parsedString);
                    if (jsonObject.has("data")) {
                        JSONArray jsonArray1
                                = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            jsonArray.put(jsonArray1.getJSONObject(i));
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        JSONObject jsonResponse = new JSONObject();
        try {
            jsonResponse.put("status", "1");
            jsonResponse.put("response_code", "200");
            jsonResponse.put("message", "Success");
            jsonResponse.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonResponse.toString();

    }

    /**
     * Collects course ids from AccountManager in first-seen order without duplicates, so course
     * ids 5, 7, 5 yield ["5", "7"]; an empty source gives an empty list.
     */
    private ArrayList<String> getCourseIds() {


        List<CourseData> courseIdData = new AccountManager().getCourseIdList();
        ArrayList<String> courseIds = new ArrayList<>();

        if (courseIdData.size() > 0) {
            for (CourseData data : courseIdData
            ) {
                String courseId = data.getCourseId();

                if (!courseIds.contains(courseId)) {
                    courseIds.add(courseId);
                }

            }

            String join = TextUtils.join(",", courseIds);
        }
        return courseIds;
    }

    /**
     * The internal files directory plus "/.temp", computed once and reused; it is passed to
     * CUtils.dF as a temp directory argument.
     */
    public String getTempDir() {
        if (tempDir == null || TextUtils.isEmpty(tempDir)) {
            tempDir = QuavodorApplication.getInstance().getApplicationContext().getFilesDir() + "/.temp";
        }
        return tempDir;
    }

    /**
     * The external storage root plus "/.temp", computed once and reused; it is passed to CUtils.dF
     * after the getTempDir value.
     */
    public String getTempPdfDir() {
        if (tempPdfDir == null || TextUtils.isEmpty(tempPdfDir)) {
            tempPdfDir = Environment.getExternalStorageDirectory() + "/.temp";
        }
        return tempPdfDir;
    }

}

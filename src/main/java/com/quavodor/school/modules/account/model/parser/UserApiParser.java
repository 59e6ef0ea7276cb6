/*
 * Turns the account API's JSON replies into AppData objects, choosing the parsing path by the
 * request tag in parseApiResponse. Several parse methods also write what they read: to the local
 * database through a DAO, to AccountManager and ProductManager, or to the application object. The
 * logged-in user, board and grade are read from QuavodorApplication. Two fields set by the
 * constructors shape one reply kind each: textbookId for chapter listings and productId for
 * upgrade options. A parser should therefore be built with the constructor that matches the
 * request it will parse.
 */
package com.quavodor.school.modules.account.model.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.account.model.data.BordGradeCourseMap;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.CountryData;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.data.Grade;
import com.quavodor.school.modules.account.model.data.SubjectCourseMap;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.mnOffline.model.data.OfflineData;
import com.quavodor.school.modules.mnOffline.model.data.ProductAccessData;
import com.quavodor.school.modules.mnOffline.model.data.PurchaseDetailData;
import com.quavodor.school.modules.mnOffline.model.manager.ProductManager;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsData;
import com.quavodor.school.modules.purchase.model.data.PurchaseConfig;
import com.quavodor.school.modules.user.model.data.ProductInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the account API replies picked by request tag: boards and grades, pin code check,
 * products and orders, courses, subjects, chapters, the app configuration and offline product
 * activation. Replies are {"status": 1, "data": ...} or {"status": 0, "error": {"code": ..,
 * "message": ..}}. Listings, products and configuration are stored while parsing.
 */
public class UserApiParser implements ApiParser {

    /**
     * Stays 0 unless the two-string constructor parsed a positive number; parseChapters adds it to
     * the textbook ids only when it is above 0.
     */
    private int textbookId;
    /**
     * Compared against each upgrade item's productId read with optInt. With the default
     * constructor it stays 0, so only items whose productId is 0 or missing are dropped.
     */
    private int productId;

    /**
     * Leaves both fields at 0. Chapter saving then uses only the textbook ids found in the reply.
     */
    public UserApiParser() {
    }

    /**
     * For a chapter listing of one textbook: that textbook counts as loaded even when it has no
     * chapters.
     */
    public UserApiParser(String textbookId, String subjectId) {
        // parseInt trims the text and returns 0 for anything unparseable. For example, " 31 "
        // gives 31, while "abc" or null gives 0, which parseChapters then ignores.
        this.textbookId = parseInt(textbookId);
    }

    /**
     * For the upgrade options of a product: the product itself is left out of them.
     */
    public UserApiParser(int productId) {
        // Used by parseUpgradeOptions to skip the item whose productId equals this value.
        this.productId = productId;
    }

    /**
     * Builds one AppData per reply. A failed status is handled before the tag switch, so the
     * per-tag parsers only ever see success replies and may read "data" strictly.
     */
    @Override
    public AppData parseApiResponse(String jsonString, String tag) throws JSONException {
        // new JSONObject throws JSONException for text that is not a JSON object, and that
        // exception reaches the caller.
        JSONObject response = new JSONObject(jsonString);
        // Only the two offline-activation tags get an OfflineData. The casts in their switch cases
        // depend on this pairing, so a new offline tag must be added here too.
        AppData appData = "ACTIVATE_OFFLINE_PRODUCTS".equals(tag) || "CONVERT_OFFLINE_PRODUCTS".equals(tag)
                ? new OfflineData() : new AppData();
        // optInt gives 0 when "status" is missing or not numeric, so any reply without status 1 is
        // treated as a failure.
        if (response.optInt("status") != 1) {
            // A pin code rejection comes back as Boolean false rather than as an error, so the
            // caller gets the same yes/no shape on both paths.
            if ("validate_pincode".equals(tag)) {
                appData.setData(false);
                return appData;
            }
            // Utils.handleFailure receives the whole reply and the AppData that is returned, so
            // any error details it records travel back to the caller.
            Utils.handleFailure(response, appData);
            return appData;
        }
        // A tag that matches no case falls through and returns an AppData with no data set. A null
        // tag would throw NullPointerException here, because Java's switch on a String does so.
        switch (tag) {
            case "get_curriculum_ids":
                // getJSONArray throws JSONException when "data" is missing or is not an array; the
                // same holds for every strict read below.
                appData.setData(parseBoards(response.getJSONArray("data")));
                break;
            case "grade_data_tag":
                // The result contains every known board, not only the ones named in this reply.
                appData.setData(parseGrades(response.getJSONArray("data")));
                break;
            case "validate_pincode":
                // optJSONObject gives null when "data" is absent or is not an object. An empty
                // object also counts as an invalid pin code.
                JSONObject location = response.optJSONObject("data");
                appData.setData(location != null && location.length() > 0);
                break;
            case "get_purchase_product_list":
                appData.setData(parsePurchasedProducts(response.getJSONArray("data")));
                break;
            case "PURCHASE_ORDER_SEARCH_API":
                // The array is handed on unparsed; a missing or non-array "data" becomes an empty
                // JSONArray instead of an exception.
                appData.setData(response.optJSONArray("data") != null ? response.getJSONArray("data") : new JSONArray());
                break;
            // Both tags share the course parser and neither stores anything.
            case "BOARD_GRADE_COURSEID_API":
            case "BOARD_GRADE_COURSEID_MISSING_API":
                appData.setData(parseCourses(response.getJSONArray("data")));
                break;
            case "BOARD_GRADE_COURSEID_MAP_API":
                appData.setData(parseBoardGradeCourseMap(response.getJSONArray("data")));
                break;
            case "COMPLETE_SUBJECT_API":
                appData.setData(parseSubjects(response.getJSONArray("data")));
                break;
            case "chapter_call_tagSS":
                appData.setData(parseChapters(response.getJSONArray("data")));
                break;
            case "get_upgraded_product_list":
                // Gson fills a single ProductInfo from the fields of the "data" object.
                appData.setData(new Gson().fromJson(response.getJSONObject("data").toString(), ProductInfo.class));
                break;
            case "get_upgraded_product_info":
                appData.setData(parseUpgradeOptions(response.getJSONArray("data")));
                break;
            case "current_country_detail":
                // The CountryData itself is returned instead of appData, so no data is set on it
                // through setData.
                return parseCountry(response.getJSONObject("data"));
            case "config":
                // Sets no data. The caller only gets an empty success AppData, and the parsed
                // config takes effect through storage.
                parseConfig(response.getJSONObject("data"));
                break;
            case "ACTIVATE_OFFLINE_PRODUCTS":
                // false keeps the offline products already stored and adds the new ones.
                parseActivation(response.getJSONObject("data"), (OfflineData) appData, false);
                break;
            case "CONVERT_OFFLINE_PRODUCTS":
                parseActivation(response.getJSONObject("data"), (OfflineData) appData, true);
                break;
        }
        return appData;
    }

    /**
     * [{"id": 1, "name": "CBSE"}, ...]
     */
    private ArrayList<Board> parseBoards(JSONArray array) throws JSONException {
        // The id is required and throws when missing; a missing name becomes an empty string.
        ArrayList<Board> boards = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            boards.add(new Board(item.getInt("id"), item.optString("name")));
        }
        return boards;
    }

    /**
     * [{"id": 9, "name": "Class 9", "curriculumId": 1}, ...] added to the application's boards.
     */
    private ArrayList<Board> parseGrades(JSONArray array) throws JSONException {
        ArrayList<Board> boards = new ArrayList<>();
        // The new list copies references, so grades added below go into the same Board objects the
        // application holds.
        List<Board> current = QuavodorApplication.getInstance().getCurrentBoardList();
        if (current != null) {
            boards.addAll(current);
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // A grade without curriculumId gets 0 and is filed under a board with id 0.
            int curriculumId = item.optInt("curriculumId");
            Board board = null;
            for (Board candidate : boards) {
                if (candidate.getId() == curriculumId) {
                    board = candidate;
                    break;
                }
            }
            // A grade whose board is not known yet creates a placeholder board with an empty name.
            if (board == null) {
                board = new Board(curriculumId, "");
                boards.add(board);
            }
            int gradeId = item.getInt("id");
            boolean listed = false;
            // Skips grades already listed. For example, grade 9 already under board 1 is not added
            // again, whether it came from the stored list or from an earlier item of this reply.
            for (Grade grade : board.getGradeList()) {
                // Uses |= so the scan runs to the end; the result is true if any grade matches.
                listed |= grade.getId() == gradeId;
            }
            if (!listed) {
                board.getGradeList().add(new Grade(gradeId, item.optString("name")));
            }
        }
        return boards;
    }

    /**
     * Products as [{"productId": 12, "productName": .., "associated_order_detail_id": 55,
     * "linkedProductIds": "0", "courses": [{"courseId": 21, "curriculumId": 1, "gradeId": 9}],
     * "offline": {"boardId": 1, "gradeId": 9, "startDate": .., "endDate": ..}}, ...]; "offline" is
     * present only for offline products. Stores the products, the course access they give and the
     * offline products.
     */
    private List<ProductInfo> parsePurchasedProducts(JSONArray array) throws JSONException {
        // Every access row and offline purchase row built here carries this user id.
        int userId = QuavodorApplication.getInstance().getLoggedInUserId();
        JSONArray upgradable = new JSONArray();
        List<ProductAccessData> accessList = new ArrayList<>();
        List<PurchaseDetailData> offlineProducts = new ArrayList<>();
        List<ProductInfo> products = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            int id = item.getInt("productId");
            // Each whole item is mapped by Gson, so ProductInfo receives whatever fields it
            // declares.
            products.add(gson.fromJson(item.toString(), ProductInfo.class));
            // The default of "0" makes a missing field mean not upgradable. Only a non-empty value
            // other than "0" puts the item into the upgradable array.
            String linked = item.optString("linkedProductIds", "0");
            if (!TextUtils.isEmpty(linked) && !linked.equals("0")) {
                upgradable.put(item);
            }
            // Each course gives one access row. A product with two courses yields two rows with
            // the same product id.
            JSONArray courses = item.optJSONArray("courses");
            if (courses != null) {
                for (int j = 0; j < courses.length(); j++) {
                    JSONObject course = courses.getJSONObject(j);
                    accessList.add(new ProductAccessData(userId, id, course.getInt("courseId"),
                            course.optInt("curriculumId"), course.optInt("gradeId")));
                }
            }
            JSONObject offline = item.optJSONObject("offline");
            if (offline != null) {
                // boardId and gradeId are required once "offline" is present, and a missing one
                // throws before anything below is stored.
                offlineProducts.add(new PurchaseDetailData(userId, id, offline.getInt("boardId"), offline.getInt("gradeId"),
                        offline.optString("startDate", ""), offline.optString("endDate", "")));
            }
        }
        AccountManager accountManager = new AccountManager();
        // The raw reply array is saved as is, so the stored purchased list holds every product,
        // including those also saved as upgradable.
        accountManager.saveProducts(AccountManager.PURCHASED_PRODUCTS_KEY, array);
        accountManager.saveProducts(AccountManager.UPGRADABLE_PRODUCTS_KEY, upgradable);
        ProductManager productManager = new ProductManager();
        // Access rows are passed on even when the list is empty. Offline purchases are only
        // written when there are some.
        productManager.persistProductAccessDetail(accessList);
        if (!offlineProducts.isEmpty()) {
            productManager.persistProductPurchaseDetail(offlineProducts);
        }
        return products;
    }

    /**
     * [{"courseId": 21, "courseName": .., "courseTags": "#21#", "curriculumId": 1, "gradeId": 9,
     * "hasBookmark": 1, "hasPreBoard": 0, "liveSubjectId": ""}, ...]
     */
    private List<CourseData> parseCourses(JSONArray array) throws JSONException {
        List<CourseData> courses = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            CourseData course = new CourseData();
            // getString turns a numeric id into its text, for example 21 into "21".
            course.setCourseId(item.getString("courseId"));
            course.setCourseName(item.optString("courseName"));
            course.setCourseTags(item.optString("courseTags"));
            // The reply's curriculumId is stored as the course's board id.
            course.setBoardId(item.optInt("curriculumId"));
            course.setGradeId(item.optInt("gradeId"));
            course.setHasBookmark(item.optInt("hasBookmark"));
            course.setHasPreBoard(item.optInt("hasPreBoard"));
            course.setLiveSubjectId(item.optString("liveSubjectId"));
            courses.add(course);
        }
        return courses;
    }

    /**
     * [{"courseId": 21, "curriculumId": 1, "gradeId": 9}, ...] replacing the logged-in user's map.
     */
    private List<BordGradeCourseMap> parseBoardGradeCourseMap(JSONArray array) throws JSONException {
        // Rows are keyed by the logged-in user so that only that user's old map is deleted below.
        int userId = QuavodorApplication.getInstance().getLoggedInUserId();
        List<BordGradeCourseMap> maps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            maps.add(new BordGradeCourseMap(userId, item.getInt("courseId"), item.getInt("curriculumId"), item.getInt("gradeId")));
        }
        // The delete runs before the inserts, so the stored map holds only this reply. On
        // SQLException the error is printed and the parsed list is still returned, and the caller
        // cannot tell.
        try {
            Dao<BordGradeCourseMap, Integer> dao = QuavodorApplication.getInstance().getHelper().getBoardGradeCourseMapDao();
            DeleteBuilder<BordGradeCourseMap, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("userId", userId);
            deleteBuilder.delete();
            for (BordGradeCourseMap map : maps) {
                dao.create(map);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return maps;
    }

    /**
     * One item per subject and course: {"subjectId": 5, "name": .., "courseId": 21, "flow": 1,
     * "hasAccess": 1, "isFree": 1, "hasStudyMaterial": 1, "hasRevisionNotes": 1,
     * "hasNcertSolution": 1, "hasTextBookSolutions": 1, "hasBoardPaper": 0, "hasChapterTest": 1,
     * "hasModelTest": 0, "hasLiveTestSeries": 0, "hasTestGenerator": 0, "hasOnlineTuition": 0,
     * "hideInAskAns": 0, "textbooks": [..]}. The listing replaces the stored one.
     */
    private List<SubjectData> parseSubjects(JSONArray array) throws JSONException {
        // These logged-in board and grade values are fallbacks for textbooks whose own
        // curriculumId or gradeId is missing.
        int boardId = QuavodorApplication.getInstance().getLoggedInUserBoardId();
        int gradeId = QuavodorApplication.getInstance().getLoggedInUserGradeId();
        List<SubjectData> subjects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            SubjectData subject = new SubjectData();
            subject.setSubjectId(item.getInt("subjectId"));
            subject.setName(item.optString("name"));
            subject.setCourseId(item.optInt("courseId"));
            subject.setSubjectFlow(item.optInt("flow"));
            subject.setHasAccess(item.optInt("hasAccess"));
            // The reply's isFree flag is stored as the subject's open flag.
            subject.setIsOpen(item.optInt("isFree"));
            // These three flags become booleans through == 1, so any value other than 1 reads as
            // false; the other flags are kept as ints.
            subject.setHasStudyMaterial(item.optInt("hasStudyMaterial") == 1);
            subject.setHasRevisionNotes(item.optInt("hasRevisionNotes") == 1);
            subject.setHasNcertSolution(item.optInt("hasNcertSolution") == 1);
            subject.setHasTextBookSolutions(item.optInt("hasTextBookSolutions"));
            subject.setHasBoardPaper(item.optInt("hasBoardPaper"));
            subject.setHasChapterTest(item.optInt("hasChapterTest"));
            subject.setHasModelTest(item.optInt("hasModelTest"));
            subject.setHasLiveTestSeries(item.optInt("hasLiveTestSeries"));
            subject.setHasTestGenerator(item.optInt("hasTestGenerator"));
            subject.setHasOnlineTuition(item.optInt("hasOnlineTuition"));
            subject.setHideInAskAns(item.optInt("hideInAskAns"));

            // Each subject gets a single course map built from its own courseId. A subject listed
            // under two courses therefore appears as two SubjectData items.
            List<SubjectCourseMap> courseMaps = new ArrayList<>();
            SubjectCourseMap courseMap = new SubjectCourseMap();
            courseMap.setSubjectId(subject.getSubjectId());
            courseMap.setCourseId(subject.getCourseId());
            courseMaps.add(courseMap);
            subject.setCourseMapList(courseMaps);

            List<TextbookData> textbooks = new ArrayList<>();
            JSONArray textbookArray = item.optJSONArray("textbooks");
            if (textbookArray != null) {
                for (int j = 0; j < textbookArray.length(); j++) {
                    textbooks.add(parseTextbook(textbookArray.getJSONObject(j), subject.getSubjectId(), boardId, gradeId));
                }
            }
            subject.setTextBookList(textbooks);
            subjects.add(subject);
        }
        // Subjects are saved before they are returned.
        new AccountManager().saveSubjectListing(subjects);
        return subjects;
    }

    /**
     * {"textbookId": 31, "name": .., "title": .., "fileName": <cover image url>, "flow": 1,
     * "hasLp": 1, "hasCurr": 1, "hasRevisionNotes": 1, "hasChapterTest": 1, ..}
     */
    private TextbookData parseTextbook(JSONObject item, int subjectId, int boardId, int gradeId) throws JSONException {
        TextbookData textbook = new TextbookData();
        textbook.setTextbookId(item.getInt("textbookId"));
        textbook.setName(item.optString("name"));
        // A missing title falls back to the name, and a missing name gives an empty string.
        textbook.setTitle(item.optString("title", item.optString("name")));
        textbook.setFileName(item.optString("fileName"));
        textbook.setSubjectId(subjectId);
        // Board and grade come from the textbook item when present; otherwise the logged-in user's
        // values passed in are used.
        textbook.setCurriculunId(item.optInt("curriculumId", boardId));
        textbook.setGradeId(item.optInt("gradeId", gradeId));
        textbook.setFlow(item.optInt("flow"));
        textbook.setHasAccess(item.optInt("hasAccess"));
        textbook.setHasBoardTest(item.optInt("hasBoardTest"));
        textbook.setHasChapterTest(item.optInt("hasChapterTest"));
        textbook.setHasCurr(item.optInt("hasCurr"));
        textbook.setHasFat(item.optInt("hasFat"));
        textbook.setHasLiveTestSeries(item.optInt("hasLiveTestSeries"));
        textbook.setHasLp(item.optInt("hasLp"));
        textbook.setHasModelTest(item.optInt("hasModelTest"));
        textbook.setHasPuzzle(item.optInt("hasPuzzle"));
        textbook.setHasRevisionNotes(item.optInt("hasRevisionNotes"));
        textbook.setHasTestGenerator(item.optInt("hasTestGenerator"));
        textbook.setHasTextbookSolution(item.optInt("hasTextbookSolution"));
        textbook.setHasTranslation(item.optInt("hasTranslation"));
        textbook.setTextbookSolutionName(item.optString("textbookSolutionName"));
        return textbook;
    }

    /**
     * [{"chapterId": 401, "textbookId": 31, "chapterNo": 1, "name": .., "flow": 1, "hasLp": 1,
     * "hasCurr": 1, "hasRevisionNotes": 1, "hasChapterTest": 1, "hasAccess": 1, "isFree": 1,
     * "isActive": 1, "numberOfLessons": 5, "imageUrl": .., "slos": [{"sloId": 901, "flow": 1,
     * "noOfLogInQuestion": 5, "noOfLoggedOutQuestion": 2}]}, ...]; "slos" is optional.
     */
    private List<ChapterData> parseChapters(JSONArray array) throws JSONException {
        List<ChapterData> chapters = new ArrayList<>();
        List<SloDetailsData> slos = new ArrayList<>();
        List<Integer> textbookIds = new ArrayList<>();
        // The constructor's textbook goes first. It is skipped when 0, which is what the default
        // constructor or an unparseable id leaves.
        if (textbookId > 0) {
            textbookIds.add(textbookId);
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ChapterData chapter = new ChapterData();
            chapter.setChapterId(item.getInt("chapterId"));
            // The chapter's own textbook id and its listing textbook id are both taken from the
            // same field.
            chapter.setChapterTextbookId(item.getInt("textbookId"));
            chapter.setListingTextbookId(item.getInt("textbookId"));
            chapter.setChapterNo(item.optInt("chapterNo"));
            chapter.setChapterName(item.optString("name"));
            chapter.setFlow(item.optInt("flow"));
            chapter.setHasChapterTest(item.optInt("hasChapterTest"));
            chapter.setHasPretest(item.optInt("hasPretest"));
            chapter.setHasPaper(item.optInt("hasPaper"));
            chapter.setHasTranslation(item.optInt("hasTranslation"));
            chapter.setHasRevisionNotes(item.optInt("hasRevisionNotes"));
            chapter.setHasPracticeQues(item.optInt("hasPracticeQues"));
            chapter.setHasSolvedExamples(item.optInt("hasSolvedExamples"));
            chapter.setHasAccess(item.optInt("hasAccess"));
            chapter.setHasLp(item.optInt("hasLp"));
            chapter.setIsExtra(item.optInt("isExtra"));
            chapter.setHasCurr(item.optInt("hasCurr"));
            chapter.setIsFree(item.optInt("isFree"));
            chapter.setIsSolutionPaid(item.optInt("isSolutionPaid"));
            // isActive defaults to 1, so a chapter without the field is active; the other flags
            // default to 0.
            chapter.setIsActive(item.optInt("isActive", 1));
            chapter.setHasBoardPaperQuestion(item.optInt("hasBoardPaperQuestion"));
            chapter.setHasSolvedPaperQuestion(item.optInt("hasSolvedPaperQuestion"));
            chapter.setHasPuzzle(item.optInt("hasPuzzle"));
            chapter.setHasOnlineTuition(item.optInt("hasOnlineTuition"));
            chapter.setNumberOfLessons(item.optInt("numberOfLessons"));
            chapter.setNoOfWrittenTest(item.optInt("noOfWrittenTest"));
            chapter.setNoOfMCQTest(item.optInt("noOfMCQTest"));
            chapter.setImageUrl(item.optString("imageUrl"));
            chapters.add(chapter);
            JSONArray sloArray = item.optJSONArray("slos");
            // The null check sits in the loop condition, so a chapter without "slos" adds no SLO
            // rows.
            for (int j = 0; sloArray != null && j < sloArray.length(); j++) {
                JSONObject sloItem = sloArray.getJSONObject(j);
                SloDetailsData slo = new SloDetailsData();
                slo.setSloId(sloItem.getInt("sloId"));
                // Each SLO takes the id of the chapter it was nested in rather than a field of its
                // own.
                slo.setChapterId(chapter.getChapterId());
                slo.setFlow(sloItem.optInt("flow"));
                slo.setNoOfLogInQuestion(sloItem.optInt("noOfLogInQuestion"));
                slo.setNoOfLoggedOutQuestion(sloItem.optInt("noOfLoggedOutQuestion"));
                slos.add(slo);
            }
            // Keeps textbook ids distinct and in first-seen order. For example, constructor id 31
            // and chapters of textbooks 31 and 32 give [31, 32].
            if (!textbookIds.contains(chapter.getChapterTextbookId())) {
                textbookIds.add(chapter.getChapterTextbookId());
            }
        }
        AccountManager accountManager = new AccountManager();
        // Chapters are saved together with every textbook id collected, then the SLOs.
        accountManager.saveChapters(chapters, textbookIds);
        accountManager.saveSlos(slos);
        return chapters;
    }

    /**
     * Keeps reply order and drops only the product this parser was built for. For example, with 12
     * and items 12, 14 and 15, the result holds 14 and 15.
     */
    private List<ProductInfo> parseUpgradeOptions(JSONArray array) throws JSONException {
        List<ProductInfo> products = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item.optInt("productId") != productId) {
                products.add(gson.fromJson(item.toString(), ProductInfo.class));
            }
        }
        return products;
    }

    /**
     * {"country_code": "IN", "country_name": "India"}
     */
    private CountryData parseCountry(JSONObject data) {
        CountryData countryData = new CountryData();
        // Missing fields become empty strings rather than nulls.
        countryData.setCountryCode(data.optString("country_code"));
        countryData.setCountryName(data.optString("country_name"));
        return countryData;
    }

    /**
     * {"purchase": {..}}: the purchase settings are stored as "microPayConfig".
     */
    private void parseConfig(JSONObject data) {
        // A config without "purchase" stores nothing and leaves the application's purchase config
        // unchanged.
        JSONObject purchase = data.optJSONObject("purchase");
        if (purchase == null) {
            return;
        }
        PurchaseConfig config = new Gson().fromJson(purchase.toString(), PurchaseConfig.class);
        try {
            // The in-memory config is set only after the save returns. If the save throws
            // IOException, neither is updated.
            new AccountManager().saveSerializedBeanObject(QuavodorApplication.getInstance().getApplicationContext(),
                    "microPayConfig", config);
            QuavodorApplication.getInstance().setPurchaseConfig(config);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * {"products": [{"productId": 12, "boardId": 1, "gradeId": 9, "startDate": .., "endDate": ..}],
     * "salt": .., "dataVersion": "2", "message": ..}. The offline products bought are stored with
     * the key that unlocks their content. With no product bought the activation is refused. A
     * conversion reply replaces the stored products, whose dates it changed.
     */
    private void parseActivation(JSONObject data, OfflineData offlineData, boolean replace) throws JSONException {
        // A missing salt reads as an empty string, so it is refused the same way as an empty
        // product list.
        JSONArray products = data.optJSONArray("products");
        String salt = data.optString("salt", "");
        if (products == null || products.length() == 0 || TextUtils.isEmpty(salt)) {
            // The failure is recorded on the OfflineData even though the reply's status was 1.
            offlineData.setErrorCode(CommonConstants.API_CALL_RESULT.FAILED.getCode());
            offlineData.setErrorMessage("No offline product has been bought on this account.");
            return;
        }
        int userId = QuavodorApplication.getInstance().getLoggedInUserId();
        List<PurchaseDetailData> purchases = new ArrayList<>();
        // All items are parsed before anything is deleted or stored. A missing productId, boardId
        // or gradeId throws JSONException and leaves the stored products untouched.
        for (int i = 0; i < products.length(); i++) {
            JSONObject item = products.getJSONObject(i);
            purchases.add(new PurchaseDetailData(userId, item.getInt("productId"), item.getInt("boardId"),
                    item.getInt("gradeId"), item.optString("startDate", ""), item.optString("endDate", "")));
        }
        ProductManager productManager = new ProductManager();
        List<PurchaseDetailData> stored = productManager.getMultiGradeProducts();
        // Only a conversion deletes each product that getMultiGradeProducts returns, before the
        // new ones are written.
        if (replace && stored != null) {
            for (PurchaseDetailData product : stored) {
                productManager.deleteProduct(product);
            }
        }
        productManager.persistProductPurchaseDetail(purchases);
        // The salt is stored together with dataVersion, which defaults to an empty string.
        productManager.updateSalt(salt, data.optString("dataVersion", ""));
        // The server's message, or an empty string, is handed back for display.
        offlineData.setMessage(data.optString("message", ""));
    }

    /**
     * Catches every exception, so null input (NullPointerException) and text like "12a"
     * (NumberFormatException) both give 0.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}

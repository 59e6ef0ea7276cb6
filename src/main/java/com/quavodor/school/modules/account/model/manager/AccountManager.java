package com.quavodor.school.modules.account.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.data.SubjectCourseMap;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.mnOffline.model.manager.ProductManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsData;
import com.quavodor.school.modules.user.model.data.ProductInfo;
import com.quavodor.school.utils.CommonUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's account data: boards and grades, purchases, the courses of the user's board and
 * grade, and the subjects, textbooks and chapters of those courses, kept in the local database and
 * requested from the server. Replies are parsed by UserApiParser.
 */
public class AccountManager extends Manager {

    /**
     * Stored products, as the JSON array the server sent ("purchasedProducts" and
     * "upgradableProducts").
     */
    public static final String PURCHASED_PRODUCTS_KEY = "purchasedProducts";
    public static final String UPGRADABLE_PRODUCTS_KEY = "upgradableProducts";

    private static final String PREF_CHAPTER_DOWNLOAD = "chapter_download_status";
    private static final String KEY_TEXTBOOK_IDS = "textbook_ids";

    public interface SyncConfigListener {
        void onSyncCompleted();
    }

    public AccountManager(ApiParser mParser, OnAPIResponseListener mListener) {
        super(mParser, mListener);
    }

    public AccountManager() {
        super();
    }

    public AccountManager(Dao dao) {
        super(dao);
    }

    /**
     * The DAO of a listing table, creating the table when the database lacks it (the database is
     * deleted on logout).
     */
    <T, ID> Dao<T, ID> listingDao(Class<T> clazz) throws SQLException {
        ConnectionSource connectionSource = getHelper().getConnectionSource();
        TableUtils.createTableIfNotExists(connectionSource, clazz);
        return DaoManager.createDao(connectionSource, clazz);
    }

    /************************** API REQUEST **************/

    public void getCurriculumData(String tag) {
        String url = "https://www.learning-portal.example/contentapi/v1/curriculum?filters[isSelectable]=1&filters[isActive]=1";
        getData(url, null, tag);
    }

    /**
     * The reply fills the grades of the boards the application holds.
     */
    public void getGradesData(String curriculumIds, String tag) {
        String url = "https://www.learning-portal.example/contentapi/v1/grades?filters[curriculumId]=" + curriculumIds;
        getData(url, null, tag);
    }

    public void validatePinCode(String tag, String pinCode) {
        String url = "https://www.learning-portal.example/userapi/users/" + pinCode + "/location?source_id=8&version=2";
        getData(url, null, tag);
    }

    /**
     * The user's purchased products; the reply is stored (products, course access and offline
     * products).
     */
    public void getPurchaseProduct(String tag, String userId) {
        String url = "https://www.learning-portal.example/purchaseapi/v1/products?filters[user_id]=" + userId
                + "&filters[purchased]=1";
        getData(url, null, tag);
    }

    public void doPurchaseApiOrderSearch(String tag, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("data[data][filters][product_active]", "1");
        params.put("data[data][type]", "order_search_info");
        params.put("data[data][filters][user_id]", userId);
        postData("https://www.learning-portal.example/purchaseapi/v1/orderSearch", null, params, tag);
    }

    /**
     * Courses of a board and grade; productIds, when not empty, adds the courses of those products.
     */
    public void doBoardGradeCourseIds(String tag, int boardId, int gradeId, String productIds) {
        String url = "https://www.learning-portal.example/contentapi/v1/courses?filters[curriculumId]=" + boardId
                + "&filters[gradeId]=" + gradeId + "&filters[productIds]=" + productIds;
        getData(url, null, tag);
    }

    /**
     * Courses by id; courseIds is comma separated.
     */
    public void getCourseIds(String tag, String courseIds) {
        String url = "https://www.learning-portal.example/contentapi/v1/courses?filters[id]=" + courseIds;
        getData(url, null, tag);
    }

    /**
     * The boards and grades that serve each course; the reply is stored for the logged-in user.
     */
    public void getBoardGradeCourseMap(String tag, String courseIds) {
        String url = "https://www.learning-portal.example/contentapi/v1/courses?entity=board_grade_map&filters[id]="
                + courseIds;
        getData(url, null, tag);
    }

    /**
     * The subjects with their textbooks of every course given; the reply replaces the stored
     * subjects and textbooks.
     */
    public void doSubjectApiDataCall(String tag, int boardId, int gradeId, String courseIds) {
        String url = "https://www.learning-portal.example/contentapi/v1/subjects?filters[curriculumId]=" + boardId
                + "&filters[gradeId]=" + gradeId + "&filters[courseId]=" + courseIds + "&projection=textbooks";
        getData(url, null, tag);
    }

    /**
     * The chapters of the textbooks given (comma separated); the reply is stored.
     */
    public void doSubjectData(String tag, String textbookIds) {
        String url = "https://www.learning-portal.example/contentapi/v1/chapters?filters[textbookId]=" + textbookIds
                + "&filters[isActive]=1";
        getData(url, null, tag);
    }

    /**
     * The product with the ids of the products it can be upgraded to ("linkedProductIds", "0"
     * for none).
     */
    public void getUpgradedProducts(String tag, String productId) {
        String url = "https://www.learning-portal.example/purchaseapi/v1/products/" + productId + "?type=upgrade";
        getData(url, null, tag);
    }

    public void getUpgradedProductInfo(String tag, String linkedProductIds) {
        String url = "https://www.learning-portal.example/purchaseapi/v1/products?filters[id]=" + linkedProductIds;
        getData(url, null, tag);
    }

    /**
     * Asks the server to make the user's offline products of several grades valid over the same
     * period; productIds is a JSON array. The reply carries the products with their new dates.
     */
    public void convertOfflineProducts(String tag, String productIds) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + QuavodorApplication.getInstance().getLoggedInUserId());
        params.put("macAddress", OfflineUtils.getMacAddress());
        params.put("products", productIds);
        postData("https://www.learning-portal.example/mobileapi/convertOfflineProducts", null, params, tag);
    }

    public void getCurrentCountryDetail(String tag) {
        String url = "https://www.learning-portal.example/userapi/countries?op_code=current_country";
        getData(url, null, tag);
    }

    /**
     * Fetches the app's configuration and stores it; the listener, when given, is told once the
     * request has ended, whatever its result.
     */
    public void syncMobileConfig(final SyncConfigListener listener) {
        initWebService(new UserApiParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                notifySynced(listener);
            }

            @Override
            public void onInternalServerError(String errorMsg, String requestTag) {
                notifySynced(listener);
            }

            @Override
            public void onAPIParsingException(JSONException exception, String requestTag) {
                notifySynced(listener);
            }
        });
        Context context = QuavodorApplication.getInstance().getApplicationContext();
        String url = "https://www.learning-portal.example/mobileapi/config?appId=com.quavodor.homework&appVersion="
                + CommonUtils.getVersion(context);
        getData(url, null, "config");
    }

    private void notifySynced(SyncConfigListener listener) {
        if (listener != null) {
            listener.onSyncCompleted();
        }
    }

    /**
     * Refreshes the logged-in user's profile from the server. A reply that says the session has
     * ended signs the user out through the activity.
     */
    public void syncUserProfile(final BaseActivity activity) {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        if (profile == null) {
            return;
        }
        new AuthManager(new AuthParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                if (appData == null) {
                    return;
                }
                if (appData.isSucceeded()) {
                    QuavodorApplication.getInstance().initWebEngageUser();
                } else if (!activity.isFinishing()) {
                    switch (appData.getErrorCode()) {
                        case 3:
                        case 1475:
                        case 1527:
                        case 10002:
                        case 140011:
                            activity.handleCommonErrors(appData);
                            break;
                    }
                }
            }

            @Override
            public void onInternalServerError(String errorMsg, String requestTag) {
                // The stored profile stays in use until the next sync.
            }

            @Override
            public void onAPIParsingException(JSONException exception, String requestTag) {
                exception.printStackTrace();
            }
        }).getUserProfileData("NEW_USER_PROFILE_TAG", profile.getUserId());
    }

    /************************** Courses **************/

    /**
     * Replaces the stored courses with those of the user's board and grade.
     */
    public void createUpdateCourseData(List<CourseData> courseDataList) {
        try {
            final Dao<CourseData, String> dao = listingDao(CourseData.class);
            // One transaction, as PurchaseManager.saveAllMicroProducts: a screen reading meanwhile must not
            // find the tables cleared by another reply.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    TableUtils.clearTable(getHelper().getConnectionSource(), CourseData.class);
                    for (CourseData courseData : courseDataList) {
                        dao.createOrUpdate(courseData);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the courses that purchases open but the board and grade list lacked.
     */
    public void addMissingCourseData(List<CourseData> courseDataList) {
        try {
            Dao<CourseData, String> dao = listingDao(CourseData.class);
            for (CourseData courseData : courseDataList) {
                dao.createOrUpdate(courseData);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every stored course; never null.
     */
    public List<CourseData> getCourseIdList() {
        try {
            return listingDao(CourseData.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * The stored courses that have subjects, keyed by numeric course id, in stored order.
     */
    public HashMap<Integer, CourseData> getFilteredCourseIdList() {
        HashMap<Integer, CourseData> map = new LinkedHashMap<>();
        for (CourseData courseData : getCourseIdList()) {
            int courseId = parseInt(courseData.getCourseId());
            if (courseId > 0 && !getSubjectsOfCourse(courseId).isEmpty()) {
                map.put(courseId, courseData);
            }
        }
        return map;
    }

    public CourseData getCourse(String courseId) {
        if (TextUtils.isEmpty(courseId)) {
            return null;
        }
        try {
            return this.<CourseData, String>listingDao(CourseData.class).queryForId(courseId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * "" when the course is not stored.
     */
    public String getCourseNameById(String courseId) {
        CourseData courseData = getCourse(courseId);
        return courseData != null && courseData.getCourseName() != null ? courseData.getCourseName() : "";
    }

    /**
     * The subject that holds the course's live classes, or "" when it has none.
     */
    public String getLiveSubjectIdForCourseId(String courseId) {
        CourseData courseData = getCourse(courseId);
        return courseData != null ? courseData.getLiveSubjectId() : "";
    }

    public boolean isCurrentCourseHasBookMarkFeature() {
        CourseData courseData = getCourse(QuavodorApplication.getInstance().getCourseId());
        return courseData != null && courseData.getHasBookmark() == 1;
    }

    public boolean isCurrentCourseHasPreBoardFeature() {
        CourseData courseData = getCourse(QuavodorApplication.getInstance().getCourseId());
        return courseData != null && courseData.getHasPreBoard() == 1;
    }

    /**
     * Paid when a purchase opens the course, or the subject of the course is open to the user.
     */
    public boolean isPaidForCourseLiveSubjectId(String courseId, String subjectId) {
        if (new ProductManager().getProductStatus(courseId)) {
            return true;
        }
        SubjectData subjectData = getSubjectByCourseAndSubjectId(courseId, subjectId);
        return subjectData != null && subjectData.getHasAccess() == 1;
    }

    /**
     * One "board_grade_course" entry per order, joined by commas, for example "1_9_21,1_10_21".
     */
    public String getBoardGradeCourseIdDetails(JSONArray orders) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.optJSONObject(i);
            if (order == null || order.optInt("courseId") <= 0) {
                continue;
            }
            String entry = order.optInt("curriculumId") + "_" + order.optInt("gradeId") + "_" + order.optInt("courseId");
            if (!entries.contains(entry)) {
                entries.add(entry);
            }
        }
        return TextUtils.join(",", entries);
    }

    /**
     * The course bought for this board and grade in details (see getBoardGradeCourseIdDetails),
     * or "0".
     */
    public String getBoardGradeCourseId(String curriculumId, String gradeId, String details) {
        if (!TextUtils.isEmpty(details)) {
            for (String entry : details.split(",")) {
                String[] parts = entry.split("_");
                if (parts.length == 3 && parts[0].equals(curriculumId) && parts[1].equals(gradeId)) {
                    return parts[2];
                }
            }
        }
        return "0";
    }

    /************************** Subjects, textbooks and chapters **************/

    /**
     * Replaces the stored subjects, their course links and textbooks with a complete listing.
     */
    public void saveSubjectListing(List<SubjectData> subjects) {
        try {
            final Dao<SubjectData, Integer> subjectDao = listingDao(SubjectData.class);
            final Dao<SubjectCourseMap, Integer> mapDao = listingDao(SubjectCourseMap.class);
            final Dao<TextbookData, Integer> textbookDao = listingDao(TextbookData.class);
            final ConnectionSource connectionSource = getHelper().getConnectionSource();
            // One transaction, as PurchaseManager.saveAllMicroProducts: a screen reading meanwhile must not
            // find the tables cleared by another reply.
            subjectDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    TableUtils.clearTable(connectionSource, SubjectData.class);
                    TableUtils.clearTable(connectionSource, SubjectCourseMap.class);
                    TableUtils.clearTable(connectionSource, TextbookData.class);
                    Set<Integer> savedTextbookSubjects = new HashSet<>();
                    for (SubjectData subject : subjects) {
                        subjectDao.create(subject);
                        if (subject.getCourseMapList() != null) {
                            for (SubjectCourseMap map : subject.getCourseMapList()) {
                                mapDao.create(map);
                            }
                        }
                        // A subject listed under several courses has its textbooks stored once.
                        if (subject.getTextBookList() != null && savedTextbookSubjects.add(subject.getSubjectId())) {
                            for (TextbookData textbook : subject.getTextBookList()) {
                                textbookDao.create(textbook);
                            }
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The course's subjects in listing order, each with its textbooks.
     */
    public List<SubjectData> getSubjectsOfCourse(int courseId) {
        List<SubjectData> subjects = new ArrayList<>();
        try {
            QueryBuilder<SubjectData, Integer> queryBuilder = this.<SubjectData, Integer>listingDao(SubjectData.class).queryBuilder();
            queryBuilder.where().eq("courseId", courseId);
            queryBuilder.orderBy("SubjectFlow", true);
            subjects = queryBuilder.query();
            for (SubjectData subject : subjects) {
                subject.setTextBookList(getTextBookListsBySubjectid(subject.getSubjectId()));
                // As SearchUtils builds them: a subject with textbook solutions has them for every textbook.
                subject.setTextBookSolutions(subject.getHasTextBookSolutions() != 0 ? subject.getTextBookList() : new ArrayList<TextbookData>());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subjects;
    }

    public SubjectData getSubjectByCourseAndSubjectId(String courseId, String subjectId) {
        try {
            QueryBuilder<SubjectData, Integer> queryBuilder = this.<SubjectData, Integer>listingDao(SubjectData.class).queryBuilder();
            queryBuilder.where().eq("courseId", parseInt(courseId)).and().eq("subjectId", parseInt(subjectId));
            SubjectData subject = queryBuilder.queryForFirst();
            if (subject != null) {
                subject.setTextBookList(getTextBookListsBySubjectid(subject.getSubjectId()));
            }
            return subject;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The subject's textbooks in listing order; never null.
     */
    public List<TextbookData> getTextBookListsBySubjectid(int subjectId) {
        try {
            QueryBuilder<TextbookData, Integer> queryBuilder = this.<TextbookData, Integer>listingDao(TextbookData.class).queryBuilder();
            queryBuilder.where().eq("subjectId", subjectId);
            queryBuilder.orderBy("flow", true);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Makes the course's subjects the application's subject list and the course its current one.
     * An empty id picks the default course.
     */
    public void setApplicationSubjectData(String courseId) {
        if (TextUtils.isEmpty(courseId) || parseInt(courseId) <= 0) {
            courseId = getDefaultCourseId();
        }
        if (TextUtils.isEmpty(courseId)) {
            QuavodorApplication.getInstance().setSubjectDataList(new ArrayList<SubjectData>());
            return;
        }
        QuavodorApplication.getInstance().setCourseId(courseId);
        QuavodorApplication.getInstance().setSubjectDataList(getSubjectsOfCourse(parseInt(courseId)));
    }

    /**
     * After a new listing: keeps the current course if it still has subjects, otherwise moves to
     * the default one, then loads its subjects and the subjects for search.
     */
    public void setSubjectData() {
        String courseId = QuavodorApplication.getInstance().getCourseId();
        if (TextUtils.isEmpty(courseId) || !getFilteredCourseIdList().containsKey(parseInt(courseId))) {
            courseId = getDefaultCourseId();
        }
        if (!TextUtils.isEmpty(courseId)) {
            QuavodorApplication.getInstance().setDefaultCourseId(courseId);
        }
        setApplicationSubjectData(courseId);
        setSubjectsForSearch();
    }

    /**
     * Every subject of the stored courses once, for the app search.
     */
    public void setSubjectsForSearch() {
        Map<Integer, SubjectData> subjects = new LinkedHashMap<>();
        for (Integer courseId : getFilteredCourseIdList().keySet()) {
            for (SubjectData subject : getSubjectsOfCourse(courseId)) {
                if (!subjects.containsKey(subject.getSubjectId())) {
                    subjects.put(subject.getSubjectId(), subject);
                }
            }
        }
        QuavodorApplication.getInstance().setSubjectListForSearch(new ArrayList<>(subjects.values()));
    }

    /**
     * The first course tagged "#21#", else the first course with subjects, else "".
     */
    private String getDefaultCourseId() {
        HashMap<Integer, CourseData> courses = getFilteredCourseIdList();
        for (Map.Entry<Integer, CourseData> entry : courses.entrySet()) {
            if (entry.getValue().getCourseTags().contains("#21#")) {
                return "" + entry.getKey();
            }
        }
        return courses.isEmpty() ? "" : "" + courses.keySet().iterator().next();
    }

    /**
     * Stores the chapters of the textbooks given and marks those textbooks as loaded.
     */
    public void saveChapters(List<ChapterData> chapters, List<Integer> textbookIds) {
        try {
            Dao<ChapterData, Integer> dao = getHelper().getChapterDao();
            for (Integer textbookId : textbookIds) {
                List<ChapterData> stored = dao.queryForEq("chapterTextbookId", textbookId);
                dao.delete(stored);
            }
            for (ChapterData chapter : chapters) {
                dao.create(chapter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        Set<String> loaded = new HashSet<>(getDownloadPrefs().getStringSet(KEY_TEXTBOOK_IDS, new HashSet<String>()));
        for (Integer textbookId : textbookIds) {
            loaded.add("" + textbookId);
        }
        getDownloadPrefs().edit().putStringSet(KEY_TEXTBOOK_IDS, loaded).apply();
    }

    /**
     * True when the chapters of every textbook given are stored, so no request is needed.
     */
    public boolean getChapterDownloadStatus(List<Integer> textbookIds) {
        if (textbookIds == null || textbookIds.isEmpty()) {
            return false;
        }
        Set<String> loaded = getDownloadPrefs().getStringSet(KEY_TEXTBOOK_IDS, new HashSet<String>());
        try {
            Dao<ChapterData, Integer> dao = getHelper().getChapterDao();
            for (Integer textbookId : textbookIds) {
                if (!loaded.contains("" + textbookId)
                        || dao.queryBuilder().where().eq("chapterTextbookId", textbookId).countOf() == 0) {
                    return false;
                }
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void deleteChapterData() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), ChapterData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteChapterDownloadStatus() {
        getDownloadPrefs().edit().remove(KEY_TEXTBOOK_IDS).apply();
    }

    private SharedPreferences getDownloadPrefs() {
        return QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(PREF_CHAPTER_DOWNLOAD, Context.MODE_PRIVATE);
    }

    /**
     * The learning objectives (SLOs) stored for a chapter of offline content; never null.
     */
    public List<SloDetailsData> getsloDataforChapter(int chapterId) {
        try {
            QueryBuilder<SloDetailsData, Integer> queryBuilder = this.<SloDetailsData, Integer>listingDao(SloDetailsData.class).queryBuilder();
            queryBuilder.where().eq("chapterId", chapterId);
            queryBuilder.orderBy("flow", true);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public void saveSlos(List<SloDetailsData> slos) {
        try {
            Dao<SloDetailsData, Integer> dao = listingDao(SloDetailsData.class);
            for (SloDetailsData slo : slos) {
                dao.createOrUpdate(slo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /************************** Products **************/

    /**
     * The products the user bought, from the last product sync; never null.
     */
    public List<ProductInfo> getPurchasedProductsList() {
        return readProducts(PURCHASED_PRODUCTS_KEY);
    }

    /**
     * The bought products that can be upgraded to another product; never null.
     */
    public List<ProductInfo> getProductList() {
        return readProducts(UPGRADABLE_PRODUCTS_KEY);
    }

    public boolean isUpgradableProductAvaialable() {
        return !getProductList().isEmpty();
    }

    /**
     * Keeps the products (a JSON array) under key for the product lists above.
     */
    public void saveProducts(String key, JSONArray products) {
        AppData appData = new AppData();
        appData.setData(products.toString());
        try {
            saveSerializedBeanObject(QuavodorApplication.getInstance().getApplicationContext(), key, appData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private List<ProductInfo> readProducts(String key) {
        List<ProductInfo> products = new ArrayList<>();
        try {
            AppData appData = getDeSerializedBeanObject(QuavodorApplication.getInstance().getApplicationContext(), key);
            if (appData != null && appData.getData() != null) {
                JSONArray array = new JSONArray((String) appData.getData());
                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    products.add(gson.fromJson(array.getJSONObject(i).toString(), ProductInfo.class));
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}

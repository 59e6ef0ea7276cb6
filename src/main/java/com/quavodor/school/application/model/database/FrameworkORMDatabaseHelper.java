/*
 * Owns the app's single SQLite database through ORMLite. Table classes are grouped into arrays
 * that drive creation on first open, drop and recreate on a version change, and the public clear
 * methods, while DAOs are fetched lazily and cached until close. LISTING_TABLES lies inside
 * ACCOUNT_TABLES and SESSION_TABLES inside OTHER_USER_TABLES, so creation and upgrade reach those
 * tables through the larger arrays and each table is dropped once. Callers get the process-wide
 * instance from getHelper, then use a DAO getter or a clear method.
 */
package com.quavodor.school.application.model.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.downloader.data.DownloadState;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.BordGradeCourseMap;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.data.SubjectCourseMap;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.app_init_auth.model.data.BoardData;
import com.quavodor.school.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.school.modules.app_init_auth.model.data.GradeData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.mnOffline.model.data.ProductAccessData;
import com.quavodor.school.modules.mnOffline.model.data.PurchaseDetailData;
import com.quavodor.school.modules.onlinetution.model.data.SessionData;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsData;
import com.quavodor.school.modules.onlinetution.model.data.SloDetailsDataOnlineTution;
import com.quavodor.school.modules.onlinetution.model.data.TestDetailData;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.school.modules.user.model.data.OnlineTutionData;

import java.sql.SQLException;

/**
 * The app's ORM database: account, listing, purchase, quick link, online tuition and download
 * tables. One shared instance per process.
 */
public class FrameworkORMDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "FrameworkORMDatabaseHelper";
    private static final String DATABASE_NAME = "quavodor.db";
    /**
     * Raising this version makes onUpgrade drop every table and recreate it empty, so stored user
     * data does not survive the change.
     */
    private static final int DATABASE_VERSION = 1;

    /** Profile and app-init tables; no clear method empties them. */
    private static final Class<?>[] PROFILE_TABLES = {
            NewProfileData.class, BoardData.class, GradeData.class, BoardGradeMappingData.class
    };

    /** Subject, course-link and textbook listing of the current board and grade. */
    private static final Class<?>[] LISTING_TABLES = {
            SubjectData.class, SubjectCourseMap.class, TextbookData.class
    };

    /** Account module tables: the listing plus courses, board-grade-course links and chapters. */
    private static final Class<?>[] ACCOUNT_TABLES = {
            SubjectData.class, SubjectCourseMap.class, TextbookData.class,
            CourseData.class, BordGradeCourseMap.class, ChapterData.class
    };

    /**
     * Session, test detail and SloDetailsDataOnlineTution tables. All three also appear in
     * OTHER_USER_TABLES, so clearExceptAccount empties them too.
     */
    private static final Class<?>[] SESSION_TABLES = {
            SessionData.class, TestDetailData.class, SloDetailsDataOnlineTution.class
    };

    /** The user's other stored data, outside the account module. */
    private static final Class<?>[] OTHER_USER_TABLES = {
            SloDetailsData.class, QuickLinkData.class, OnlineTutionData.class, NotificationData.class,
            DownloadState.class, ProductAccessData.class,
            SessionData.class, TestDetailData.class, SloDetailsDataOnlineTution.class
    };

    /**
     * Purchase tables; each has its own clear method, and clearExceptAccount leaves them alone.
     */
    private static final Class<?>[] PRODUCT_TABLES = {
            PurchaseDetailData.class, MicroProduct.class
    };

    /**
     * Set once by getHelper and kept for the life of the process, because close does not reset it.
     */
    private static FrameworkORMDatabaseHelper helper;

    /**
     * DAO caches, filled on first request by the getters below and reset to null by close.
     */
    private Dao<BoardData, Integer> boardDao;
    private Dao<GradeData, Integer> gradeDao;
    private Dao<BoardGradeMappingData, Integer> boardGradeMappingDao;
    private Dao<NewProfileData, Integer> profileDataDao;
    private Dao<BordGradeCourseMap, Integer> boardGradeCourseMapDao;
    private Dao<ChapterData, Integer> chapterDao;
    private Dao<DownloadState, Integer> downloadStatesDao;
    private Dao<OnlineTutionData, Integer> onlineTutionDao;
    private Dao<ProductAccessData, String> productAccessDao;
    private Dao<PurchaseDetailData, Integer> purchaseDetailDao;
    private Dao<QuickLinkData, Integer> quickLinkDao;
    private Dao<SessionData, Integer> sessionDao;
    private Dao<SloDetailsDataOnlineTution, String> sloDetailsOnlineTutionDao;
    private Dao<TestDetailData, Integer> testDetailsDao;

    private FrameworkORMDatabaseHelper(QuavodorApplication context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads starting together cannot build two helpers. Only the first
     * call's context is used, and later arguments are ignored.
     */
    public static synchronized FrameworkORMDatabaseHelper getHelper(QuavodorApplication context) {
        if (helper == null) {
            helper = new FrameworkORMDatabaseHelper(context);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Tables are created group by group. Any SQLException is logged and then aborts
            // opening the database with a RuntimeException.
            createTables(connectionSource, PROFILE_TABLES);
            createTables(connectionSource, ACCOUNT_TABLES);
            createTables(connectionSource, OTHER_USER_TABLES);
            createTables(connectionSource, PRODUCT_TABLES);
        } catch (SQLException e) {
            MLog.e(TAG, "Can't create database " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Every table is dropped with errors ignored, so a table that was never created does
            // not stop the upgrade.
            dropTables(connectionSource, PROFILE_TABLES);
            dropTables(connectionSource, ACCOUNT_TABLES);
            dropTables(connectionSource, OTHER_USER_TABLES);
            dropTables(connectionSource, PRODUCT_TABLES);
        } catch (SQLException e) {
            MLog.e(TAG, "Can't drop databases " + e.getMessage());
            throw new RuntimeException(e);
        }
        // This must follow the drops, because createTableIfNotExists would otherwise skip the
        // existing tables and keep the old schema.
        onCreate(database, connectionSource);
    }

    private static void createTables(ConnectionSource connectionSource, Class<?>[] tables) throws SQLException {
        for (Class<?> table : tables) {
            // IfNotExists lets the same table appear in two arrays, or onCreate run more than
            // once, without an error.
            TableUtils.createTableIfNotExists(connectionSource, table);
        }
    }

    private static void dropTables(ConnectionSource connectionSource, Class<?>[] tables) throws SQLException {
        for (Class<?> table : tables) {
            TableUtils.dropTable(connectionSource, table, true);
        }
    }

    /** Empties the given tables, creating any that a logout left missing. */
    private void clearTables(Class<?>... tables) {
        ConnectionSource connectionSource = getConnectionSource();
        // Each table is handled on its own: a failure is logged and the loop moves on. Callers get
        // no exception and cannot tell which tables were emptied.
        for (Class<?> table : tables) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, table);
                // clearTable deletes all rows but keeps the table and its schema.
                TableUtils.clearTable(connectionSource, table);
            } catch (SQLException e) {
                MLog.e(TAG, "Can't clear " + table.getSimpleName() + " " + e.getMessage());
            }
        }
    }

    /**
     * Empties all six account tables, including the three listing tables.
     */
    public void clearAccountTable() {
        clearTables(ACCOUNT_TABLES);
    }

    /** Clears the user's data outside the account module; profiles and board/grade lists stay. */
    public void clearExceptAccount() {
        // OTHER_USER_TABLES includes DownloadState, so saved download progress is lost here as
        // well.
        clearTables(OTHER_USER_TABLES);
    }

    public void clearListingTable() {
        // Leaves CourseData, BordGradeCourseMap and ChapterData in place; clearAccountTable
        // empties those as well.
        clearTables(LISTING_TABLES);
    }

    public void clearMicroProductTable() {
        clearTables(MicroProduct.class);
    }

    /**
     * MicroProduct is left as it is; clearMicroProductTable empties that table.
     */
    public void clearProductDetailTable() {
        clearTables(PurchaseDetailData.class);
    }

    public void clearSessionData() {
        clearTables(SESSION_TABLES);
    }

    /**
     * Each getter asks ORMLite for its DAO on first use and returns the cached one afterwards,
     * until close clears it. An SQLException from the lookup reaches the caller, and nothing is
     * cached.
     */
    public Dao<BoardData, Integer> getBoardDao() throws SQLException {
        if (boardDao == null) {
            boardDao = getDao(BoardData.class);
        }
        return boardDao;
    }

    public Dao<GradeData, Integer> getGradeDao() throws SQLException {
        if (gradeDao == null) {
            gradeDao = getDao(GradeData.class);
        }
        return gradeDao;
    }

    public Dao<BoardGradeMappingData, Integer> getBoardGradeMappingDao() throws SQLException {
        if (boardGradeMappingDao == null) {
            boardGradeMappingDao = getDao(BoardGradeMappingData.class);
        }
        return boardGradeMappingDao;
    }

    public Dao<NewProfileData, Integer> getProfileDataDao() throws SQLException {
        if (profileDataDao == null) {
            profileDataDao = getDao(NewProfileData.class);
        }
        return profileDataDao;
    }

    public Dao<BordGradeCourseMap, Integer> getBoardGradeCourseMapDao() throws SQLException {
        if (boardGradeCourseMapDao == null) {
            boardGradeCourseMapDao = getDao(BordGradeCourseMap.class);
        }
        return boardGradeCourseMapDao;
    }

    public Dao<ChapterData, Integer> getChapterDao() throws SQLException {
        if (chapterDao == null) {
            chapterDao = getDao(ChapterData.class);
        }
        return chapterDao;
    }

    public Dao<DownloadState, Integer> getDownloadStatesDao() throws SQLException {
        if (downloadStatesDao == null) {
            downloadStatesDao = getDao(DownloadState.class);
        }
        return downloadStatesDao;
    }

    public Dao<OnlineTutionData, Integer> getOnlineTutiondao() throws SQLException {
        if (onlineTutionDao == null) {
            onlineTutionDao = getDao(OnlineTutionData.class);
        }
        return onlineTutionDao;
    }

    /**
     * Keyed by String, not Integer, as is the SloDetailsDataOnlineTution DAO; the id type here
     * must match the entity's id field.
     */
    public Dao<ProductAccessData, String> getProductAccessDao() throws SQLException {
        if (productAccessDao == null) {
            productAccessDao = getDao(ProductAccessData.class);
        }
        return productAccessDao;
    }

    public Dao<PurchaseDetailData, Integer> getPurchaseDetailDao() throws SQLException {
        if (purchaseDetailDao == null) {
            purchaseDetailDao = getDao(PurchaseDetailData.class);
        }
        return purchaseDetailDao;
    }

    public Dao<QuickLinkData, Integer> getQuickLinkDao() throws SQLException {
        if (quickLinkDao == null) {
            quickLinkDao = getDao(QuickLinkData.class);
        }
        return quickLinkDao;
    }

    public Dao<SessionData, Integer> getSessionDao() throws SQLException {
        if (sessionDao == null) {
            sessionDao = getDao(SessionData.class);
        }
        return sessionDao;
    }

    public Dao<SloDetailsDataOnlineTution, String> getSloDetailsOnlineTutionDao() throws SQLException {
        if (sloDetailsOnlineTutionDao == null) {
            sloDetailsOnlineTutionDao = getDao(SloDetailsDataOnlineTution.class);
        }
        return sloDetailsOnlineTutionDao;
    }

    public Dao<TestDetailData, Integer> getTestDetailsDao() throws SQLException {
        if (testDetailsDao == null) {
            testDetailsDao = getDao(TestDetailData.class);
        }
        return testDetailsDao;
    }

    @Override
    public void close() {
        // After the parent closes, every cached DAO is set to null, so each getter fetches its DAO
        // again on next use. The helper itself stays in the static field, so getHelper keeps
        // returning this instance.
        super.close();
        boardDao = null;
        gradeDao = null;
        boardGradeMappingDao = null;
        profileDataDao = null;
        boardGradeCourseMapDao = null;
        chapterDao = null;
        downloadStatesDao = null;
        onlineTutionDao = null;
        productAccessDao = null;
        purchaseDetailDao = null;
        quickLinkDao = null;
        sessionDao = null;
        sloDetailsOnlineTutionDao = null;
        testDetailsDao = null;
    }
}

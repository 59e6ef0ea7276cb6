/*
 * Keeps the offline test tables in one SQLite database through OrmLite. getHelper hands out one
 * process-wide instance. onCreate creates the four tables in TABLES, and onUpgrade drops all four
 * and creates them again, so any version change discards every stored row. Each DAO is fetched on
 * first use and kept in a field until close clears it; the next getter then fetches it again.
 */
package com.quavodor.school.application.model.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.content.model.data.TestUserResponse;
import com.quavodor.school.modules.content.model.data.TestUsersTable;
import com.quavodor.school.modules.olympiad.model.TestListingData;
import com.quavodor.school.modules.olympiad.model.TestStatsData;

import java.sql.SQLException;

/**
 * The offline test database: test listings, attempts, responses and stats, kept apart from the
 * account data so it survives a logout. One shared instance per process.
 */
public class OfflineORMDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "OfflineORMDatabaseHelper";
    private static final String DATABASE_NAME = "quavodor_offline.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Tables are created and dropped in this order, so a class added here is created on install
     * and dropped on upgrade along with the others.
     */
    private static final Class<?>[] TABLES = {
            TestListingData.class, TestUsersTable.class, TestUserResponse.class, TestStatsData.class
    };

    /**
     * getHelper sets this once and nothing here resets it, so close leaves the same instance in
     * place for later callers.
     */
    private static OfflineORMDatabaseHelper helper;

    private Dao<TestListingData, String> testListingDao;
    private Dao<TestUsersTable, Integer> testUserDataDao;
    private Dao<TestUserResponse, String> testUserResponseDao;
    private Dao<TestStatsData, Integer> testStatsDao;

    private OfflineORMDatabaseHelper(QuavodorApplication context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling at first use cannot build two helpers over the same
     * file; the context from the first call is kept and later contexts are ignored.
     */
    public static synchronized OfflineORMDatabaseHelper getHelper(QuavodorApplication context) {
        if (helper == null) {
            helper = new OfflineORMDatabaseHelper(context);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // The "if not exists" form means a table already present is left as it is instead
                // of failing the whole create.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            MLog.e(TAG, "Can't create database " + e.getMessage());
            // The overridden callback cannot throw SQLException, so the failure is logged and
            // rethrown unchecked; opening the database then fails with it.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true argument ignores errors such as a missing table, so one absent table
                // does not stop the others from being dropped.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            MLog.e(TAG, "Can't drop databases " + e.getMessage());
            throw new RuntimeException(e);
        }
        // Recreates the tables only after every drop has finished, and outside the try, so a
        // create failure is reported with onCreate's own message.
        onCreate(database, connectionSource);
    }

    /** The test listing table; the olympiad and content screens share it. */
    public Dao<TestListingData, String> getNewTestLisDataDao() throws SQLException {
        if (testListingDao == null) {
            testListingDao = getDao(TestListingData.class);
        }
        return testListingDao;
    }

    /**
     * Returns the same cached DAO as getNewTestLisDataDao.
     */
    public Dao<TestListingData, String> getTestLisDataDao() throws SQLException {
        return getNewTestLisDataDao();
    }

    public Dao<TestUsersTable, Integer> getTestUserDataDao() throws SQLException {
        if (testUserDataDao == null) {
            testUserDataDao = getDao(TestUsersTable.class);
        }
        return testUserDataDao;
    }

    public Dao<TestUserResponse, String> getTestUserResponseDao() throws SQLException {
        if (testUserResponseDao == null) {
            testUserResponseDao = getDao(TestUserResponse.class);
        }
        return testUserResponseDao;
    }

    public Dao<TestStatsData, Integer> getTestStatsDao() throws SQLException {
        if (testStatsDao == null) {
            testStatsDao = getDao(TestStatsData.class);
        }
        return testStatsDao;
    }

    @Override
    public void close() {
        // The DAOs are cleared after the connection closes, so the next getter asks getDao again
        // instead of reusing a DAO bound to the closed source.
        super.close();
        testListingDao = null;
        testUserDataDao = null;
        testUserResponseDao = null;
        testStatsDao = null;
    }
}

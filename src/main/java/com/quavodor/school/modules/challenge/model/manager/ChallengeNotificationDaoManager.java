/*
 * Wraps an OrmLite DAO for NotificationData that is fetched on each call after the table is
 * ensured. It offers save, lookup, count and delete operations filtered by set, type, sender,
 * recipient and read status. The database methods catch SQLException, print it and return a
 * neutral value, so a failed read looks the same as an empty result. isToShowNotification decides
 * whether a push is new for this user, savePushNotificationData stores one, and markAsRead
 * rewrites a row through the same save path.
 */
package com.quavodor.school.modules.challenge.model.manager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.data.PushNotificationData;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.constants.ChallengeConstants;
import com.quavodor.school.modules.challenge.model.data.NotificationData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the challenge notifications in the challenge_notifications table. Reads return null, 0 or
 * an empty list when the database fails.
 */
public class ChallengeNotificationDaoManager extends Manager {

    /**
     * These names match the NotificationData field names, which OrmLite uses as column names by
     * default; renaming a field means changing the matching constant.
     */
    private static final String COLUMN_TEST_STC_MAP_ID = "testStcMapId";
    private static final String COLUMN_TYPE = "notificationType";
    private static final String COLUMN_READ_STATUS = "notificationReadStatus";
    private static final String COLUMN_USER_ID = "userId";
    private static final String COLUMN_NOTIFIED_BY = "notifiedByUserId";
    private static final String COLUMN_CREATED = "created";

    public ChallengeNotificationDaoManager() {
        super();
    }

    /**
     * The table is created when missing, since the database is deleted on logout.
     */
    private Dao<NotificationData, Integer> notificationDao() throws SQLException {
        ConnectionSource connectionSource = getHelper().getConnectionSource();
        // Costs a table check on every call; without it a query on a fresh database fails with
        // SQLException.
        TableUtils.createTableIfNotExists(connectionSource, NotificationData.class);
        // DaoManager caches DAOs per class, so repeated calls return the same DAO instead of
        // building a new one.
        return DaoManager.createDao(connectionSource, NotificationData.class);
    }

    public static void savePushNotificationData(PushNotificationData pushNotificationData) {
        new ChallengeNotificationDaoManager().saveDataOrUpdate(
                ChallengeUtility.getNotificationDataFromPushData(pushNotificationData));
    }

    /**
     * A row with the same notification id is replaced.
     */
    public void saveDataOrUpdate(NotificationData notificationData) {
        try {
            notificationDao().createOrUpdate(notificationData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A push is stored and shown as new only when it is meant for the signed-in user, its textbook
     * is the one of the user's grade, and no notification of the same type from the same sender
     * for the same set is stored yet.
     */
    public boolean isToShowNotification(PushNotificationData pushData) {
        // A push meant for another account is dropped before any database lookup.
        if (QuavodorApplication.getInstance().getNewProfileData().getUserId() != pushData.getReceiverId()) {
            return false;
        }
        if (!ChallengeUtility.areGradesSame(pushData.getTextBookId())) {
            return false;
        }
        // The receiver id is turned into text to match the String userId column, and a matching
        // stored row marks the push as a duplicate. Example: a second push with the same type and
        // sender for the same set and user finds the first row and returns false.
        return getNotificationData(pushData.getTestStcMapId(), "" + pushData.getReceiverId(),
                pushData.getSenderUserId(), pushData.getNotificationType()) == null;
    }

    /**
     * All four conditions must match; the result is the first such row, or null when nothing
     * matches or the query fails.
     */
    public NotificationData getNotificationData(String testStcMapId, String receiverId, String senderUserId,
                                                int notificationType) {
        try {
            QueryBuilder<NotificationData, Integer> queryBuilder = notificationDao().queryBuilder();
            queryBuilder.where().eq(COLUMN_TEST_STC_MAP_ID, testStcMapId)
                    .and().eq(COLUMN_USER_ID, receiverId)
                    .and().eq(COLUMN_NOTIFIED_BY, senderUserId)
                    .and().eq(COLUMN_TYPE, notificationType);
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every row for the set with the given type, from any sender to any recipient; empty on no
     * match or on failure.
     */
    public List<NotificationData> getNotificationData(String testStcMapId, int notificationType) {
        try {
            QueryBuilder<NotificationData, Integer> queryBuilder = notificationDao().queryBuilder();
            queryBuilder.where().eq(COLUMN_TEST_STC_MAP_ID, testStcMapId)
                    .and().eq(COLUMN_TYPE, notificationType);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * The newest stored notification for the set, or null.
     */
    public NotificationData getNotificationDataForTestId(String testStcMapId) {
        try {
            QueryBuilder<NotificationData, Integer> queryBuilder = notificationDao().queryBuilder();
            // Sorting by the created column in descending order makes queryForFirst return the
            // newest row.
            queryBuilder.orderBy(COLUMN_CREATED, false).where().eq(COLUMN_TEST_STC_MAP_ID, testStcMapId);
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteNotificationData(String notificationId) {
        try {
            // The id must be a whole number, possibly with spaces around it; other text throws
            // NumberFormatException out of this method. An id with no row deletes nothing.
            notificationDao().deleteById(Integer.parseInt(notificationId.trim()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the invitations (published scores and reminders) to play the given sets, which are
     * done with once the user plays them. Returns the number of rows deleted.
     */
    public int deletePlayedNotifications(String[] testStcMapIds) {
        // Null or empty input returns 0 without touching the database.
        if (testStcMapIds == null || testStcMapIds.length == 0) {
            return 0;
        }
        try {
            DeleteBuilder<NotificationData, Integer> deleteBuilder = notificationDao().deleteBuilder();
            // Example: ids {"a","b"} delete the PUBLISH and REMIND rows of both sets and keep
            // their WIN, LOSS, TIE and TOP rows.
            deleteBuilder.where().in(COLUMN_TEST_STC_MAP_ID, (Object[]) testStcMapIds)
                    .and().in(COLUMN_TYPE, ChallengeConstants.NOTIFICATION_TYPE.PUBLISH.ordinal(),
                    ChallengeConstants.NOTIFICATION_TYPE.REMIND.ordinal());
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getUnReadNotificationsCount() {
        try {
            // setCountOf turns the query into a count done in the database, so no rows are loaded;
            // the long result is cast to int.
            return (int) notificationDao().queryBuilder().setCountOf(true).where()
                    .eq(COLUMN_READ_STATUS, ChallengeConstants.NOTIFICATION_READ_STATUS.UNREAD.ordinal())
                    .countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Finds an unread row for the push's set of any type or sender; no order is set, so which row
     * comes first when several match is not fixed.
     */
    public NotificationData getUnreadNotificationForTestId(PushNotificationData pushData) {
        try {
            QueryBuilder<NotificationData, Integer> queryBuilder = notificationDao().queryBuilder();
            queryBuilder.where().eq(COLUMN_TEST_STC_MAP_ID, pushData.getTestStcMapId())
                    .and().eq(COLUMN_READ_STATUS, ChallengeConstants.NOTIFICATION_READ_STATUS.UNREAD.ordinal());
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Newest first.
     */
    public List<NotificationData> getUnreadNotifications() {
        try {
            QueryBuilder<NotificationData, Integer> queryBuilder = notificationDao().queryBuilder();
            queryBuilder.orderBy(COLUMN_CREATED, false).where()
                    .eq(COLUMN_READ_STATUS, ChallengeConstants.NOTIFICATION_READ_STATUS.UNREAD.ordinal());
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Newest first.
     */
    public List<NotificationData> getAllNotifications() {
        try {
            // No filter, so read and unread rows both come back.
            return notificationDao().queryBuilder().orderBy(COLUMN_CREATED, false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public void markAsRead(NotificationData notificationData) {
        // Changes the passed object before saving, so a caller holding it sees the READ status and
        // the new time even if the save fails.
        notificationData.setNotificationReadStatus(ChallengeConstants.NOTIFICATION_READ_STATUS.READ.ordinal());
        // The current time in milliseconds as text, the same form the created field uses.
        notificationData.setModified(System.currentTimeMillis() + "");
        saveDataOrUpdate(notificationData);
    }
}

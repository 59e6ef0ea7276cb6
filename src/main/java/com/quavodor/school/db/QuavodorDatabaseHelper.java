/*
 * Creates, upgrades and empties the app's local SQLite store of users, profiles, ratings, lesson
 * progress and progress-send URLs. SQLiteOpenHelper runs onCreate on a fresh install and onUpgrade
 * when the stored version is lower, both inside the first getWritableDatabase call made by open or
 * getDatabase, which cache the handle in mDb. deleteLogoutData works only through that cached
 * handle, so it deletes nothing until one of those two methods has opened the database.
 */
package com.quavodor.school.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavodor.school.common.MLog;

/**
 * Holds one lazily opened writable handle to the "quavodor-school" database at schema version
 * 5; changing the version triggers onUpgrade on existing installs.
 */
public class QuavodorDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "MERTINATON-QuavodorDatabaseHelper-";
	/**
	 * Database name.
	 */
	private static final String DATABASE_NAME = "quavodor-school";

	/**
	 * Database version.
	 */
	private static final int DATABASE_VERSION = 5;

	/**
	 * Stays null until open() or getDatabase() succeeds. Open failures are only logged, so it can
	 * remain null.
	 */
	private SQLiteDatabase mDb;

	public QuavodorDatabaseHelper(Context context) {

		// The null argument selects SQLite's default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}
	public void open() {
		if (mDb == null)
			try {
				// getWritableDatabase is where onCreate or onUpgrade run, so schema errors surface
				// here as the caught exception.
				mDb = this.getWritableDatabase();
			} catch (Exception e) {
				MLog.e(TAG, "Could not open database: " + e);
			}
	}

	/**
	 * Opens lazily like open(), but also returns the handle; after a failed open it returns null,
	 * and the next call tries again because mDb is still null.
	 */
	public SQLiteDatabase getDatabase() {
		if (null == mDb)
			try {
				mDb = this.getWritableDatabase();
			} catch (Exception e) {
				MLog.e(TAG, "Could not open database: " + e);
			}

		return mDb;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// Each statement uses 'if not exists', so onUpgrade can call this method to add only
		// missing tables while existing tables and their rows stay untouched.
		db.execSQL("create table if not exists mn_user_table(" +
				"user_mn_id integer primary key not null, " +
				"user_push_notification_status integer ," +
				"user_fb_id double , " +
				"user_fb_json text, " +
				"user_email text not null, " +
				"user_passphrase text , " +
				"user_user_name text , " +
				"user_first_name text not null, " +
				"user_last_name text, " +
				"user_is_fb_connected text, " +
				"user_profile_image_web_link text, " +
				"user_profile_fb_image_web_link text, " +				
				"user_type integer not null, " +
				"user_active_profile integer, " +
				"user_cookie BLOB );");
    	
		db.execSQL("create table if not exists mn_user_profile_table(" +
				"_id integer primary key autoincrement, " +
				"user_profile_mn_userid integer not null, " +
				"user_profile_grade_id integer not null, " +
				"user_profile_grade integer not null, " +
				"user_profile_curr text not null, " +
				"user_profile_curr_id text not null, " +
				"user_profile_json text," +
				"user_profile_json_checksum text," +
				"user_profile_schoolName text," +
				"user_profile_friendCount integer not null," +
				"user_profile_badgepoints integer not null," +
				"user_profile_badgeRank integer not null," +
				"user_profile_badgecount integer not null);");
		
		// Progress is keyed by subject, lesson and chapter together, so a second insert of the
		// same triple violates the primary key; the textbook id is not part of the key.
		db.execSQL("create table if not exists mn_lession_progress(" +
				"sub_id integer not null, " +
				"le_id integer not null, " +
				"txtbook_id double ," +
				"ch_id integer not null, " +
				"status integer, " +
				"time_spent double , " +
				"primary key(sub_id,le_id,ch_id));");
		
		// One rating row per user, keyed by the user id alone.
		db.execSQL("create table if not exists mn_user_profile_table_rating(" +
				"user_profile_mn_userid integer primary key not null, " +
				"isated integer not null, " +
				"rating integer not null, " +
				"installation_no integer not null);");
		
		
		// Rows are unique per user, subject, chapter and lesson; the textbook id and url are the
		// stored payload.
		db.execSQL("create table if not exists lp_progress_sendUrl(" +
				"user_mn_id integer not null, " +
				"subjectid double ," +
				"chapterId double ," +
				"lessonId double ," +
				"txtbook_id double ," +
				"url text ,  " +
				"primary key(user_mn_id," +
				"subjectid," +
				"chapterId," +
				"lessonId));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MLog.e(TAG, "olderversion odified ");
		MLog.e(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Stores older than version 3 get any missing tables created through onCreate.
		if (oldVersion < 3) {
			onCreate(db);
			MLog.e(TAG, "olderversion is less than 3 ");
			}
		// Stores older than version 4 gain the push-notification column, with existing users set
		// to 0 by the default.
		if (oldVersion < 4) {
			MLog.e(TAG, "olderversion is less than 5 ");
			db.execSQL("ALTER TABLE mn_user_table ADD COLUMN user_push_notification_status INTEGER DEFAULT 0");
		}
			// Unlike the blocks above, these run on every upgrade whatever oldVersion is, adding only missing columns.
			if (!hasColumn(db, "mn_user_profile_table", "user_profile_schoolName"))
				db.execSQL("ALTER TABLE mn_user_profile_table ADD COLUMN user_profile_schoolName text ");
			if (!hasColumn(db, "mn_user_profile_table", "user_profile_friendCount"))
				db.execSQL("ALTER TABLE mn_user_profile_table ADD COLUMN user_profile_friendCount  INTEGER DEFAULT 0 ");
			if (!hasColumn(db, "mn_user_profile_table", "user_profile_badgepoints"))
				db.execSQL("ALTER TABLE mn_user_profile_table ADD COLUMN user_profile_badgepoints  INTEGER DEFAULT 0 ");
			if (!hasColumn(db, "mn_user_profile_table", "user_profile_badgeRank"))
				db.execSQL("ALTER TABLE mn_user_profile_table ADD COLUMN user_profile_badgeRank  INTEGER DEFAULT 0");
			if (!hasColumn(db, "mn_user_profile_table", "user_profile_badgecount"))
				db.execSQL("ALTER TABLE mn_user_profile_table ADD COLUMN user_profile_badgecount  INTEGER DEFAULT 0");
	}
	


	/**
	 * LIMIT 0 returns no rows but still reports the table's columns, so getColumnIndex gives -1
	 * for a missing column; finally closes the cursor even if the lookup throws, and a missing
	 * table makes rawQuery throw instead.
	 */
	private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
		Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
		try {
			return c.getColumnIndex(column) != -1;
		} finally {
			c.close();
		}
	}

	public void deleteLogoutData() {
		int numDeleted1 = 0;
		int numDeleted2 = 0;
		int numDeleted3 = 0;
		int numDeleted4 = 0;
		int numDeleted5 = 0;
		// Only the cached handle is checked and nothing opens the database here; without a prior
		// open() or getDatabase() all five counts stay 0 and are logged as such.
		if (mDb != null) {

			numDeleted1 = mDb.delete("mn_user_table", null, null);
			numDeleted2 = mDb.delete("mn_user_profile_table", null, null);
			numDeleted3 = mDb.delete("mn_lession_progress", null, null);
			numDeleted4 = mDb.delete("mn_user_profile_table_rating", null, null);
			numDeleted5 = mDb.delete("lp_progress_sendUrl", null, null);

		}
		
		MLog.e(TAG, "Delete " + numDeleted1);
		MLog.e(TAG, "Delete " + numDeleted2);
		MLog.e(TAG, "Delete " + numDeleted3);
		MLog.e(TAG, "Delete " + numDeleted4);
		MLog.e(TAG, "Delete " + numDeleted5);
		
	}
}

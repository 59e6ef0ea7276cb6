package com.quavodor.school.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.data.LPProgressSendStatusDataNew;

/**
 * Lesson progress posts made while offline, kept in the lp_progress_sendUrl table of
 * QuavodorDatabaseHelper; a later post for the same user and lesson replaces the earlier one.
 */
public class LessonProgressUrlSaveDao {

	private static final String TABLE = "lp_progress_sendUrl";

	/**
	 * Returns false when the database is not open or the row could not be written.
	 */
	public boolean add(LPProgressSendStatusDataNew data) {
		SQLiteDatabase db = QuavodorApplication.getInstance().getSQLiteDatabase();
		if (db == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("user_mn_id", data.getMnUserId());
		values.put("subjectid", data.getSubjectId());
		values.put("chapterId", data.getChapterId());
		values.put("lessonId", data.getLessonId());
		values.put("txtbook_id", data.getTextbookId());
		values.put("url", data.getUrl());
		return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}
}

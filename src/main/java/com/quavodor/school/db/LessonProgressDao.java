package com.quavodor.school.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.data.LessonProgressDataNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Lesson progress stored in the mn_lession_progress table of QuavodorDatabaseHelper, one row per
 * subject, chapter and lesson.
 */
public class LessonProgressDao {

	private static final String TABLE = "mn_lession_progress";
	/** Returned by getLessonStatus for a lesson with no stored progress. */
	public static final int STATUS_NOT_STARTED = -1;

	private SQLiteDatabase getDatabase() {
		return QuavodorApplication.getInstance().getSQLiteDatabase();
	}

	/**
	 * The stored status of a lesson (1 studied, 0 started), or STATUS_NOT_STARTED when there is
	 * none or the database is not open.
	 */
	public int getLessonStatus(int chapterId, int subjectId, int textbookId, int lessonId) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return STATUS_NOT_STARTED;
		}
		Cursor cursor = db.query(TABLE, new String[]{"status"},
				"ch_id = ? AND sub_id = ? AND txtbook_id = ? AND le_id = ?",
				new String[]{String.valueOf(chapterId), String.valueOf(subjectId), String.valueOf(textbookId), String.valueOf(lessonId)},
				null, null, null);
		try {
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getInt(0);
			}
			return STATUS_NOT_STARTED;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The lessons of one chapter of a textbook whose stored status equals status.
	 */
	public List<LessonProgressDataNew> getLessonData(int chapterId, int subjectId, int textbookId, int status) {
		List<LessonProgressDataNew> list = new ArrayList<LessonProgressDataNew>();
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return list;
		}
		Cursor cursor = db.query(TABLE, new String[]{"sub_id", "txtbook_id", "ch_id", "le_id", "status"},
				"ch_id = ? AND sub_id = ? AND txtbook_id = ? AND status = ?",
				new String[]{String.valueOf(chapterId), String.valueOf(subjectId), String.valueOf(textbookId), String.valueOf(status)},
				null, null, "le_id");
		try {
			while (cursor.moveToNext()) {
				LessonProgressDataNew data = new LessonProgressDataNew();
				data.setSubjectId(cursor.getInt(0));
				data.setTextbookId(cursor.getInt(1));
				data.setChapterId(cursor.getInt(2));
				data.setLessonId(cursor.getInt(3));
				data.setStatus(cursor.getInt(4));
				list.add(data);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Saves the lesson's status, adding its row when there is none; the time spent stays.
	 */
	public void update(LessonProgressDataNew data) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("txtbook_id", data.getTextbookId());
		values.put("status", data.getStatus());
		String[] key = {String.valueOf(data.getSubjectId()), String.valueOf(data.getLessonId()), String.valueOf(data.getChapterId())};
		int updated = db.update(TABLE, values, "sub_id = ? AND le_id = ? AND ch_id = ?", key);
		if (updated == 0) {
			values.put("sub_id", data.getSubjectId());
			values.put("le_id", data.getLessonId());
			values.put("ch_id", data.getChapterId());
			db.insert(TABLE, null, values);
		}
	}
}

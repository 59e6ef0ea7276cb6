/*
 * Describes a subject that holds textbooks, where each textbook holds its chapters. Both lists
 * start empty. The getters return the live lists rather than copies, so changes a caller makes to
 * them change this object.
 */
package com.quavodor.school.modules.askandanswer.model.data;

import com.quavodor.school.modules.account.model.data.ChapterData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A subject with its textbooks, each textbook with its chapters.
 */
public class Subject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private List<Textbook> textbooks = new ArrayList<Textbook>();

	public int getId() {
		return id;
	}

	public List<Textbook> getTextbooks() {
		return textbooks;
	}

	/**
	 * Nested as static, so a Textbook is serialized without any reference to its Subject.
	 */
	public static class Textbook implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;
		private List<ChapterData> chapters = new ArrayList<ChapterData>();

		public int getId() {
			return id;
		}

		public List<ChapterData> getChapters() {
			return chapters;
		}
	}
}

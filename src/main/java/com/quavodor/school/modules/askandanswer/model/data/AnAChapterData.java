/*
 * A plain holder for a chapter's id and name, its textbook's id and name, and a textbook flag. It
 * can be sent through Java serialization or an Android Parcel.
 */
package com.quavodor.school.modules.askandanswer.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AnAChapterData implements Serializable, Parcelable {
	
	private static final long serialVersionUID = 1L;

	private int chapterId;
	private int textbookId;
	private String ChapterName;
	private boolean isTextBook;
	private String textBookName;
	
	public int getChapterId() {
		return chapterId;
	}
	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}
	public int getTextbookId() {
		return textbookId;
	}
	public void setTextbookId(int textbookId) {
		this.textbookId = textbookId;
	}
	public String getChapterName() {
		return ChapterName;
	}
	public void setChapterName(String chapterName) {
		ChapterName = chapterName;
	}
	public boolean isTextBook() {
		return isTextBook;
	}
	public void setTextBook(boolean isTextBook) {
		this.isTextBook = isTextBook;
	}
	public String getTextBookName() {
		return textBookName;
	}
	public void setTextBookName(String textBookName) {
		this.textBookName = textBookName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in a fixed order: two ints, a string, a byte, then a string. The Parcel
	 * constructor must read them back in exactly this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.chapterId);
		dest.writeInt(this.textbookId);
		dest.writeString(this.ChapterName);
		// Parcel has no boolean writer here, so the flag travels as 1 or 0, and the reader treats
		// any nonzero byte as true.
		dest.writeByte(this.isTextBook ? (byte) 1 : (byte) 0);
		dest.writeString(this.textBookName);
	}

	/**
	 * The no-argument constructor lets callers build an instance empty and fill it through the
	 * setters.
	 */
	public AnAChapterData() {
	}

	protected AnAChapterData(Parcel in) {
		this.chapterId = in.readInt();
		this.textbookId = in.readInt();
		this.ChapterName = in.readString();
		this.isTextBook = in.readByte() != 0;
		this.textBookName = in.readString();
	}

	/**
	 * Android calls this creator to rebuild instances, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<AnAChapterData> CREATOR = new Parcelable.Creator<AnAChapterData>() {
		@Override
		public AnAChapterData createFromParcel(Parcel source) {
			return new AnAChapterData(source);
		}

		@Override
		public AnAChapterData[] newArray(int size) {
			return new AnAChapterData[size];
		}
	};
}

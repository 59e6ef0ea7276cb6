/*
 * Records one answer to one question: the option chosen, its correct, skipped and review flags,
 * marks, an attached file name and the time taken. All members are plain fields with getters and
 * setters, and there are no checks between them. equals is not overridden, so two objects for the
 * same question compare by identity in lists and sets.
 */
package com.quavodor.school.modules.olympiad.model;

import java.io.Serializable;

/**
 * One recorded response to a test question: the chosen option, its flags, marks and time taken.
 * An answer being entered on the test screen is held in one of these too.
 */
public class QuestionHistoryData implements Serializable {

	private static final long serialVersionUID = 4211987160452618121L;

	private int testUserId;
	private int testUserResponseId;
	private int testQuestionId;
	/**
	 * Starts as "" rather than null, so callers can call string methods on a fresh response
	 * without a null check, unless a setter has been given null.
	 */
	private String choosenOption = "";
	/**
	 * The three flags are independent booleans. Nothing here stops a response from being both
	 * correct and skipped, so callers must set them together.
	 */
	private boolean isCorrect;
	private boolean isSkipped;
	private boolean isReview;
	/**
	 * Whole marks only, while negativeMarks is a float, so a fractional penalty such as 0.25 fits
	 * there.
	 */
	private int marksObtained;
	private float negativeMarks;
	private long modified;
	/**
	 * Null until set.
	 */
	private String file;
	private int timeTaken;

	public int getTestUserId() {
		return testUserId;
	}

	public void setTestUserId(int testUserId) {
		this.testUserId = testUserId;
	}

	public int getTestUserResponseId() {
		return testUserResponseId;
	}

	public void setTestUserResponseId(int testUserResponseId) {
		this.testUserResponseId = testUserResponseId;
	}

	public int getTestQuestionId() {
		return testQuestionId;
	}

	public void setTestQuestionId(int testQuestionId) {
		this.testQuestionId = testQuestionId;
	}

	public String getChoosenOption() {
		return choosenOption;
	}

	public void setChoosenOption(String choosenOption) {
		this.choosenOption = choosenOption;
	}

	public boolean getIsCorrect() {
		return isCorrect;
	}

	public void setIsCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	public boolean getIsSkipped() {
		return isSkipped;
	}

	public void setIsSkipped(boolean isSkipped) {
		this.isSkipped = isSkipped;
	}

	public boolean getIsReview() {
		return isReview;
	}

	public void setIsReview(boolean isReview) {
		this.isReview = isReview;
	}

	public int getMarksObtained() {
		return marksObtained;
	}

	public void setMarksObtained(int marksObtained) {
		this.marksObtained = marksObtained;
	}

	public float getNegativeMarks() {
		return negativeMarks;
	}

	public void setNegativeMarks(float negativeMarks) {
		this.negativeMarks = negativeMarks;
	}

	public long getModified() {
		return modified;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public int getTimeTaken() {
		return timeTaken;
	}

	public void setTimeTaken(int timeTaken) {
		this.timeTaken = timeTaken;
	}
}

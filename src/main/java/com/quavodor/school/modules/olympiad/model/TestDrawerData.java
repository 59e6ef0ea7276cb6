/*
 * Describes one drawer entry for a question: its ids, its number, its part, its attempted,
 * reviewed and correct flags, and an optional section header. All members are plain fields with
 * getters and setters and no logic. Every flag starts false and both strings start null.
 */
package com.quavodor.school.modules.olympiad.model;

import java.io.Serializable;

/**
 * One row of the question drawer: which question, its part and section, and how it was answered.
 * The first question of a section carries that section's header name.
 */
public class TestDrawerData implements Serializable {

	private static final long serialVersionUID = 7338211006590186622L;

	private int testQuestionId;
	private int testQuestionFlow;
	private int testSectionId;
	private int testPartId;
	private String testPartName;
	/**
	 * The answer flags are separate booleans. A row reads as unanswered, not reviewed and not
	 * correct until each of their setters is called.
	 */
	private boolean isAttempted;
	private boolean isReviewed;
	private boolean isCorrect;
	/**
	 * When this is false, sectionName stays null unless it was set, so code that draws headers
	 * should test this flag before reading the name.
	 */
	private boolean isSectionHeader;
	private String sectionName;

	public int getTestQuestionId() {
		return testQuestionId;
	}

	public void setTestQuestionId(int testQuestionId) {
		this.testQuestionId = testQuestionId;
	}

	public int getTestQuestionFlow() {
		return testQuestionFlow;
	}

	public void setTestQuestionFlow(int testQuestionFlow) {
		this.testQuestionFlow = testQuestionFlow;
	}

	public int getTestSectionId() {
		return testSectionId;
	}

	public void setTestSectionId(int testSectionId) {
		this.testSectionId = testSectionId;
	}

	public int getTestPartId() {
		return testPartId;
	}

	public void setTestPartId(int testPartId) {
		this.testPartId = testPartId;
	}

	public String getTestPartName() {
		return testPartName;
	}

	public void setTestPartName(String testPartName) {
		this.testPartName = testPartName;
	}

	public boolean isAttempted() {
		return isAttempted;
	}

	public void setIsAttempted(boolean isAttempted) {
		this.isAttempted = isAttempted;
	}

	public boolean isReviewed() {
		return isReviewed;
	}

	public void setIsReviewed(boolean isReviewed) {
		this.isReviewed = isReviewed;
	}

	public boolean isCorrect() {
		return isCorrect;
	}

	public void setIsCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	public boolean isSectionHeader() {
		return isSectionHeader;
	}

	public void setIsSectionHeader(boolean isSectionHeader) {
		this.isSectionHeader = isSectionHeader;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
}

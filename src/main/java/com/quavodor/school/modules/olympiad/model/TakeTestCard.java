package com.quavodor.school.modules.olympiad.model;

import com.quavodor.school.modules.olympiad.Controller.ExamPrepTestDetailActivity;

import java.io.Serializable;

/**
 * Marks a test pack detail row as the take-test card, or as the header above it.
 */
public class TakeTestCard implements TestPackItem, Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean isHeader;

	public TakeTestCard(boolean isHeader) {
		this.isHeader = isHeader;
	}

	@Override
	public int getTestPackDataItemType() {
		return isHeader ? ExamPrepTestDetailActivity.TestPackDetailItemType.TAKE_TEST_HEADER
				: ExamPrepTestDetailActivity.TestPackDetailItemType.TAKE_TEST;
	}
}

package com.quavodor.school.modules.olympiad.model;

import com.quavodor.school.modules.olympiad.Controller.ExamPrepTestDetailActivity;

import java.io.Serializable;

/**
 * Marks a test pack detail row as the doubt session (live class) card, or as the header above it.
 */
public class DoubtSessionCard implements TestPackItem, Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean isHeader;

	public DoubtSessionCard(boolean isHeader) {
		this.isHeader = isHeader;
	}

	@Override
	public int getTestPackDataItemType() {
		return isHeader ? ExamPrepTestDetailActivity.TestPackDetailItemType.DOUBT_SESSION_HEADER
				: ExamPrepTestDetailActivity.TestPackDetailItemType.DOUBT_SESSION;
	}
}

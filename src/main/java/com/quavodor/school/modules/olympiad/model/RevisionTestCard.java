package com.quavodor.school.modules.olympiad.model;

import com.quavodor.school.modules.olympiad.Controller.ExamPrepTestDetailActivity;

import java.io.Serializable;

/**
 * Marks a test pack detail row as the revision notes card, or as the header above it.
 */
public class RevisionTestCard implements TestPackItem, Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean isHeader;

	public RevisionTestCard(boolean isHeader) {
		this.isHeader = isHeader;
	}

	@Override
	public int getTestPackDataItemType() {
		return isHeader ? ExamPrepTestDetailActivity.TestPackDetailItemType.REVISION_HEADER
				: ExamPrepTestDetailActivity.TestPackDetailItemType.REVISION_TEST;
	}
}

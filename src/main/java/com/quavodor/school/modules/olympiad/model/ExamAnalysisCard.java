package com.quavodor.school.modules.olympiad.model;

import com.quavodor.school.modules.olympiad.Controller.ExamPrepTestDetailActivity;

import java.io.Serializable;

/**
 * Marks a test pack detail row as the exam analysis video card, or as the header above it.
 */
public class ExamAnalysisCard implements TestPackItem, Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean isHeader;

	public ExamAnalysisCard(boolean isHeader) {
		this.isHeader = isHeader;
	}

	@Override
	public int getTestPackDataItemType() {
		return isHeader ? ExamPrepTestDetailActivity.TestPackDetailItemType.EXAM_ANALYSIS_HEADER
				: ExamPrepTestDetailActivity.TestPackDetailItemType.EXAM_ANALYSIS;
	}
}

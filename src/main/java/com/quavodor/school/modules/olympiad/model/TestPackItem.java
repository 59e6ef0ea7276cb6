package com.quavodor.school.modules.olympiad.model;

/**
 * A row of the test pack detail list; the value is one of
 * ExamPrepTestDetailActivity.TestPackDetailItemType.
 */
public interface TestPackItem {
	int getTestPackDataItemType();
}

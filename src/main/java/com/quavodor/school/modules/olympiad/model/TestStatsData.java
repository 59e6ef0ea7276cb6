/*
 * Persists a test's fixed figures in the test_stats table through ORMLite and also carries fields
 * that only the server supplies. Only the seven annotated fields are stored. The others are not
 * written, so on an object read back from the table they are 0 or null.
 */
package com.quavodor.school.modules.olympiad.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A test's figures with this user's attempts. Offline users keep one row per test, keyed by its
 * testStcMapId; the attempts and percentiles come only from the server.
 */
@DatabaseTable(tableName = "test_stats")
public class TestStatsData implements Serializable {

	private static final long serialVersionUID = 2379005412658117731L;

	/**
	 * The primary key: ORMLite's id-based lookups and updates use testId, so createOrUpdate with
	 * an existing testId replaces that row instead of adding one.
	 */
	@DatabaseField(columnName = "testId", id = true)
	private int testId;

	/**
	 * A plain column with no unique or index setting, so a query on it can match more than one
	 * row.
	 */
	@DatabaseField
	private int testStcMapId;

	@DatabaseField
	private String testName;

	@DatabaseField
	private float maxMarks;

	@DatabaseField
	private int totalQuestions;

	/**
	 * Minutes.
	 */
	@DatabaseField
	private int maxTime;

	@DatabaseField
	private int maxAttempt;

	/**
	 * Not a DatabaseField, so it reads back from the table as 0; the percentile strings and
	 * attemptHistory likewise read back as null.
	 */
	private int isAttempted;
	private String percentile;
	private String test_group_percentile;
	private List<AttemptHistoryData> attemptHistory;

	/**
	 * ORMLite builds objects with this no-argument constructor when it reads rows, so it must
	 * stay.
	 */
	public TestStatsData() {
	}

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public int getTestStcMapId() {
		return testStcMapId;
	}

	public void setTestStcMapId(int testStcMapId) {
		this.testStcMapId = testStcMapId;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public float getMaxMarks() {
		return maxMarks;
	}

	public void setMaxMarks(float maxMarks) {
		this.maxMarks = maxMarks;
	}

	public int getTotalQuestions() {
		return totalQuestions;
	}

	public void setTotalQuestions(int totalQuestions) {
		this.totalQuestions = totalQuestions;
	}

	/**
	 * Minutes, while attempt times are in seconds: a maxTime of 180 equals 10800 seconds of
	 * time_left.
	 */
	public int getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
	}

	public int getMaxAttempt() {
		return maxAttempt;
	}

	public void setMaxAttempt(int maxAttempt) {
		this.maxAttempt = maxAttempt;
	}

	public int getIsAttempted() {
		return isAttempted;
	}

	public void setIsAttempted(int isAttempted) {
		this.isAttempted = isAttempted;
	}

	public String getPercentile() {
		return percentile;
	}

	public void setPercentile(String percentile) {
		this.percentile = percentile;
	}

	public String getTest_group_percentile() {
		return test_group_percentile;
	}

	public void setTest_group_percentile(String test_group_percentile) {
		this.test_group_percentile = test_group_percentile;
	}

	public List<AttemptHistoryData> getAttemptHistory() {
		return attemptHistory;
	}

	public void setAttemptHistory(List<AttemptHistoryData> attemptHistory) {
		this.attemptHistory = attemptHistory;
	}
}

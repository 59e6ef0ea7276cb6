/*
 * Defines one test entry that ORMLite can store in the "new_test_details" table, that can be
 * passed around as a serialized object, and that can appear in live-class lists as a
 * LiveClassItem. Only the fields annotated with @DatabaseField become columns: test_id as the
 * primary key, plus testname, total_questions, max_marks, max_time and maxAttempt. Every other
 * field exists only in memory and is filled through its setter. clone() makes a shallow copy, so a
 * copy shares the attempts list and the testCardType object with the original.
 */
package com.quavodor.school.modules.olympiad.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.school.modules.live_class.freemium.model.data.LiveClassItem;

import java.io.Serializable;
import java.util.List;

/**
 * ORMLite maps only the annotated fields of this class to columns of this table; all unannotated
 * fields are left out of stored rows.
 */
@DatabaseTable(tableName = "new_test_details")
public class TestListingData implements Serializable, Cloneable,LiveClassItem {

	/**
	 * A fixed UID stops Java serialization from rejecting a stream just because a class change
	 * made the computed UID differ.
	 */
	private static final long serialVersionUID = -3288870124815531888L;

	public boolean isShowCardTitle() {
		return isShowCardTitle;
	}

	public void setShowCardTitle(boolean isShowCardTitle) {
		this.isShowCardTitle = isShowCardTitle;
	}

	public String getPostNotesVideoUrl() {
		return postNotesVideoUrl;
	}

	public void setPostNotesVideoUrl(String postNotesVideoUrl) {
		this.postNotesVideoUrl = postNotesVideoUrl;
	}

	public String getPostNotesVideoThumbnailUrl() {
		return postNotesVideoThumbnailUrl;
	}

	public void setPostNotesVideoThumbnailUrl(String postNotesVideoThumbnailUrl) {
		this.postNotesVideoThumbnailUrl = postNotesVideoThumbnailUrl;
	}

	public int getTestCategory() {
		return testCategory;
	}

	public void setTestCategory(int testCategory) {
		this.testCategory = testCategory;
	}

	public String getPostNotes() {
		return postNotes;
	}

	public void setPostNotes(String postNotes) {
		this.postNotes = postNotes;
	}

	public int getDifficultyLevel() {
		return difficultyLevel;
	}

	public void setDifficultyLevel(int difficultyLevel) {
		this.difficultyLevel = difficultyLevel;
	}

	public String getPreNotes() {
		return preNotes;
	}

	public void setPreNotes(String preNotes) {
		this.preNotes = preNotes;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public Object getTestCardType() {
		return testCardType;
	}

	public void setTestCardType(Object testCardType) {
		this.testCardType = testCardType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Declared as Object, so any value can be stored here, and callers of getTestCardType must
	 * know the concrete type to use it.
	 */
	private Object testCardType;
	private String classId;
	private String courseId;
	private String type;
	/**
	 * Stored as a String column and exposed through getNoOfQuestions/setNoOfQuestions rather than
	 * accessors named after the field.
	 */
	@DatabaseField
	private String total_questions;
	private boolean isShowCardTitle;
	private String postNotesVideoUrl;
	private String postNotesVideoThumbnailUrl;

    public String getNoOfQuestions() {
		return total_questions;
	}

	public void setNoOfQuestions(String total_questions) {
		this.total_questions = total_questions;
	}

	public boolean isLastExpandedRow() {
		return lastExpandedRow;
	}

	public void setLastExpandedRow(boolean lastExpandedRow) {
		this.lastExpandedRow = lastExpandedRow;
	}

	/**
	 * Primary key column; ORMLite finds rows by this value when it updates, refreshes or deletes
	 * them by id, so it must be set before those calls.
	 */
	@DatabaseField(columnName = "test_id", id = true)
    private String test_id;
	/**
	 * Starts false on every new instance and is never persisted, so a row loaded from the database
	 * always comes back with it false.
	 */
	private boolean lastExpandedRow=false;

	@DatabaseField
	private String testname;

	public int getTestIndex() {
		return testIndex;
	}

	public void setTestIndex(int testIndex) {
		this.testIndex = testIndex;
	}

	public String getTestDisplayName() {
		return testDisplayName;
	}

	public void setTestDisplayName(String testDisplayName) {
		this.testDisplayName = testDisplayName;
	}

	private String testDisplayName;

	/**
	 * Persisted as text and exposed as getTestmarks/setTestmarks; like max_time and maxAttempt
	 * below, it holds a String, not a number.
	 */
	@DatabaseField
	private String max_marks;

	@DatabaseField
	private String max_time;

	@DatabaseField
	private String maxAttempt;

	private String isLogged;
	private String testStartDate;
	private String testEndDate;
	private String isPaid;
	private String hasAccess;
	private String testModified;
	private String testExpirationId;
	private String testGradeId;
	private String testActualName;
	private String IsAssigned;
	/**
	 * Defaults to the empty string, so getTestFeature returns null only if a caller explicitly
	 * sets null.
	 */
	private String testfeature = "";
	private String testCanStart;
	private String errorMessage = null;
	private int testIndex;
	private int testCategory;
	private String preNotes;
	private String postNotes;
	private int difficultyLevel;
	/**
	 * A boxed Boolean initialised to false, so getPressed returns null only when setPressed(null)
	 * has been called.
	 */
	private Boolean pressed = false;

	/**
	 * Stays null until setAttemptsList runs; the setter keeps the caller's list reference and the
	 * getter returns that same reference.
	 */
	private List<AttemptHistoryData> attempts = null;

	public Boolean getPressed() {
		return pressed;
	}

	public void setPressed(Boolean pressed) {
		this.pressed = pressed;
	}

	public String getTestStartDate() {
		return testStartDate;
	}

	public void setTestStartDate(String testStartDate) {
		this.testStartDate = testStartDate;
	}

	public String getTestEndDate() {
		return testEndDate;
	}

	public void setTestEndDate(String testEndDate) {
		this.testEndDate = testEndDate;
	}

	/**
	 * Reads and writes the primary-key field test_id.
	 */
	public String getTestid() {
		return test_id;
	}

	public void setTestid(String testid) {
		this.test_id = testid;
	}

	public String getTestname() {
		return testname;
	}

	public void setTestname(String testname) {
		this.testname = testname;
	}

	public String getTestmarks() {
		return max_marks;
	}

	public void setTestmarks(String testmarks) {
		this.max_marks = testmarks;
	}

	/**
	 * Returns the persisted max_time text as-is; no unit or parsing is applied here.
	 */
	public String getDuration() {
		return max_time;
	}

	public void setDuration(String duration) {
		this.max_time = duration;
	}

	public String getIsLogged() {
		return isLogged;
	}

	public void setIsLogged(String isLogged) {
		this.isLogged = isLogged;
	}

	public String getIsPaid() {
		return isPaid;
	}

	public void setIsPaid(String isPaid) {
		this.isPaid = isPaid;
	}

	public String getHasAccess() {
		return hasAccess;
	}

	public void setHasAccess(String hasAccess) {
		this.hasAccess = hasAccess;
	}

	/**
	 * Backed by the persisted maxAttempt column.
	 */
	public String getTestmaxAttempts() {
		return maxAttempt;
	}

	public void setTestmaxAttempts(String testmaxAttempts) {
		this.maxAttempt = testmaxAttempts;
	}

	public String getTestModified() {
		return testModified;
	}

	public void setTestModified(String testModified) {
		this.testModified = testModified;
	}

	public String getTestFeature() {
		return testfeature;
	}

	public void setTestfeature(String testfeature) {
		this.testfeature = testfeature;
	}

	public String getIsAssigned(){
		return IsAssigned;
	}
	/**
	 * The argument is stored in the IsAssigned field.
	 */
	public void setIsAssigned(String from_ta){
		this.IsAssigned = from_ta;
	}

	public String getTestActualName() {
		return testActualName;
	}

	public void setTestActualName(String testActualName) {
		this.testActualName = testActualName;
	}

	public String getTestExpirationId() {
		return testExpirationId;
	}

	public void setTestExpirationId(String testExpirationId) {
		this.testExpirationId = testExpirationId;
	}

	public String getTestGradeId() {
		return testGradeId;
	}

	public void setTestGradeId(String testGradeId) {
		this.testGradeId = testGradeId;
	}

	public String getTestCanStart() {
		return testCanStart;
	}

	public void setTestCanStart(String testCanStart) {
		this.testCanStart = testCanStart;
	}

	public List<AttemptHistoryData> getAttemptsList() {
		return attempts;
	}

	public void setAttemptsList(List<AttemptHistoryData> attempts) {
		this.attempts = attempts;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Defaults to 0 until setErrorCode is called.
	 */
	private int errorCode;

	@Override
	public Object clone() {
		TestListingData test = null;
		try {
			test = (TestListingData) super.clone();
		} catch (CloneNotSupportedException e) {

			e.printStackTrace();
			return new TestListingData();
		}
		return test;
	}

    @Override
    public int getLiveClassItemFlow() {
        return 3;
    }

    @Override
    public int getLiveClassItemType() {
        return 3;
    }

	/**
	 * Not persisted, and its capitalised name is used as it stands by both accessors.
	 */
	private String Location;
	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}
}

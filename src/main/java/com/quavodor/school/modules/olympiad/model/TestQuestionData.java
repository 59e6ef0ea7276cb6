/*
 * Holds one question as received: its HTML text, up to five options, matrix columns, answer key,
 * marks and exam labels. It also holds state for the current attempt: the saved answer, time
 * spent, time left, bookmark and checked result. Every member is a plain field with a getter and a
 * setter, and no method derives one field from another or checks a value. The question and option
 * texts start as "", and most other strings start as null. equals is not overridden, so two
 * objects for the same question stay distinct in lists and sets.
 */
package com.quavodor.school.modules.olympiad.model;

import java.io.Serializable;

/**
 * A test question as the questions API sends it, with the answer being given in the current
 * attempt and the time spent on it. Text fields hold HTML.
 */
public class TestQuestionData implements Serializable {

	/**
	 * Fixed so that serialized instances survive compatible field changes; altering it makes older
	 * serialized forms fail to load.
	 */
	private static final long serialVersionUID = 5460290413719262870L;

	/**
	 * Question id in the question bank; bookmarks refer to it.
	 */
	private int id;
	/**
	 * id, testQuestionId, testStcMapId and testId are separate fields, each with its own value, so
	 * code that matches records must use the same one on both sides.
	 */
	private int testStcMapId;
	private int testId;
	private String question = "";
	private String solution = "";
	/**
	 * The five options start as "" and stay so unless set, so a question given only four options
	 * keeps option5 empty rather than null.
	 */
	private String option1 = "";
	private String option2 = "";
	private String option3 = "";
	private String option4 = "";
	private String option5 = "";
	private boolean isActive;
	/**
	 * One of TestConstants.Q_TYPE_*: 1 single choice, 2 multiple choice, 3 digit 0-9, 4 matrix match, 5 descriptive.
	 */
	private int type;
	private boolean isTemplate;
	private int difficutyLevel;
	/**
	 * A string kept apart from the int type; nothing keeps the two in agreement.
	 */
	private String qtype;
	private String setNo;
	/**
	 * Matrix match: the left column's rows, separated by "|".
	 */
	private String column1 = "";
	/**
	 * Matrix match: the right column's entries, separated by "|".
	 */
	private String column2 = "";
	/**
	 * Starts as "", never null unless a setter is given null. For matrix match, column1 "P|Q|R"
	 * gives three rows to pair with the entries in column2.
	 */
	private String answer = "";
	private int testType;
	private int feature;
	private int sloId;
	private int questionSloMapId;
	private boolean questionSloMapIsActive;
	private String sloMap;
	private int rcId;
	private int testQuestionId;
	private int testPartId;
	private String testPartName = "";
	private int testSectionId;
	private boolean testQuestionIsActive;
	/**
	 * The question's number within the test.
	 */
	private int testQuestionFlow;
	private int testPartSubjectId;
	/**
	 * marks and negativeMark are strings, null until set, so arithmetic needs a null check and a
	 * parse first; for example "4" must become 4 before it can be summed.
	 */
	private String marks;
	private String negativeMark;
	private String examName;
	private String examType;
	private String examYear;
	/**
	 * The answer given so far in this attempt, or null when the question was not touched.
	 */
	private QuestionHistoryData lastresumedQuestionHistory;
	/**
	 * Seconds spent on the question since it was last saved.
	 */
	private int timeTaken;
	/**
	 * Seconds left on the test clock when the question was last saved.
	 */
	private int timeLeft;
	/**
	 * Kept per object, while bookmarks refer to id, so two objects for the same bank id can
	 * disagree on this flag.
	 */
	private boolean bookmark;
	/**
	 * isCorrect and quesStatus both describe the checked result and are set separately. quesStatus
	 * defaults to 0, which also means answered wrongly, so before the answer is checked an object
	 * reads as wrong unless callers also track whether it was checked.
	 */
	private boolean isCorrect;
	/**
	 * 1 answered correctly, 0 wrongly, set when the answer is checked.
	 */
	private int quesStatus;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTestStcMapId() {
		return testStcMapId;
	}

	public void setTestStcMapId(int testStcMapId) {
		this.testStcMapId = testStcMapId;
	}

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public String getOption1() {
		return option1;
	}

	public void setOption1(String option1) {
		this.option1 = option1;
	}

	public String getOption2() {
		return option2;
	}

	public void setOption2(String option2) {
		this.option2 = option2;
	}

	public String getOption3() {
		return option3;
	}

	public void setOption3(String option3) {
		this.option3 = option3;
	}

	public String getOption4() {
		return option4;
	}

	public void setOption4(String option4) {
		this.option4 = option4;
	}

	public String getOption5() {
		return option5;
	}

	public void setOption5(String option5) {
		this.option5 = option5;
	}

	/**
	 * isActive and testQuestionIsActive are separate flags, each read and set on its own.
	 */
	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isTemplate() {
		return isTemplate;
	}

	public void setIsTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}

	public int getDifficutyLevel() {
		return difficutyLevel;
	}

	public void setDifficutyLevel(int difficutyLevel) {
		this.difficutyLevel = difficutyLevel;
	}

	public String getQtype() {
		return qtype;
	}

	public void setQtype(String qtype) {
		this.qtype = qtype;
	}

	public String getSetNo() {
		return setNo;
	}

	public void setSetNo(String setNo) {
		this.setNo = setNo;
	}

	public String getColumn1() {
		return column1;
	}

	public void setColumn1(String column1) {
		this.column1 = column1;
	}

	public String getColumn2() {
		return column2;
	}

	public void setColumn2(String column2) {
		this.column2 = column2;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public int getTestType() {
		return testType;
	}

	public void setTestType(int testType) {
		this.testType = testType;
	}

	public int getFeature() {
		return feature;
	}

	public void setFeature(int feature) {
		this.feature = feature;
	}

	public int getSloId() {
		return sloId;
	}

	public void setSloId(int sloId) {
		this.sloId = sloId;
	}

	public int getQuestionSloMapId() {
		return questionSloMapId;
	}

	public void setQuestionSloMapId(int questionSloMapId) {
		this.questionSloMapId = questionSloMapId;
	}

	public boolean isQuestionSloMapIsActive() {
		return questionSloMapIsActive;
	}

	public void setQuestionSloMapIsActive(boolean questionSloMapIsActive) {
		this.questionSloMapIsActive = questionSloMapIsActive;
	}

	public String getSloMap() {
		return sloMap;
	}

	public void setSloMap(String sloMap) {
		this.sloMap = sloMap;
	}

	public int getRcId() {
		return rcId;
	}

	public void setRcId(int rcId) {
		this.rcId = rcId;
	}

	public int getTestQuestionId() {
		return testQuestionId;
	}

	public void setTestQuestionId(int testQuestionId) {
		this.testQuestionId = testQuestionId;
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

	public int getTestSectionId() {
		return testSectionId;
	}

	public void setTestSectionId(int testSectionId) {
		this.testSectionId = testSectionId;
	}

	public boolean isTestQuestionIsActive() {
		return testQuestionIsActive;
	}

	public void setTestQuestionIsActive(boolean testQuestionIsActive) {
		this.testQuestionIsActive = testQuestionIsActive;
	}

	public int getTestQuestionFlow() {
		return testQuestionFlow;
	}

	public void setTestQuestionFlow(int testQuestionFlow) {
		this.testQuestionFlow = testQuestionFlow;
	}

	public int getTestPartSubjectId() {
		return testPartSubjectId;
	}

	public void setTestPartSubjectId(int testPartSubjectId) {
		this.testPartSubjectId = testPartSubjectId;
	}

	public String getMarks() {
		return marks;
	}

	public void setMarks(String marks) {
		this.marks = marks;
	}

	public String getNegativeMark() {
		return negativeMark;
	}

	public void setNegativeMark(String negativeMark) {
		this.negativeMark = negativeMark;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public String getExamType() {
		return examType;
	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

	public String getExamYear() {
		return examYear;
	}

	public void setExamYear(String examYear) {
		this.examYear = examYear;
	}

	/**
	 * Returns the same QuestionHistoryData, not a copy, so editing it changes this question's
	 * saved answer.
	 */
	public QuestionHistoryData getLastresumedQuestionHistory() {
		return lastresumedQuestionHistory;
	}

	public void setLastresumedQuestionHistory(QuestionHistoryData lastresumedQuestionHistory) {
		this.lastresumedQuestionHistory = lastresumedQuestionHistory;
	}

	public int getTimeTaken() {
		return timeTaken;
	}

	/**
	 * Nothing in this class resets the count after a save; callers must set it back themselves.
	 */
	public void setTimeTaken(int timeTaken) {
		this.timeTaken = timeTaken;
	}

	public int getTimeLeft() {
		return timeLeft;
	}

	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}

	public boolean isBookmark() {
		return bookmark;
	}

	public void setBookmark(boolean bookmark) {
		this.bookmark = bookmark;
	}

	public boolean isCorrect() {
		return isCorrect;
	}

	public void setIsCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	public int getQuesStatus() {
		return quesStatus;
	}

	public void setQuesStatus(int quesStatus) {
		this.quesStatus = quesStatus;
	}
}

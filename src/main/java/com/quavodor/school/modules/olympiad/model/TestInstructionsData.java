package com.quavodor.school.modules.olympiad.model;

import java.io.Serializable;

/**
 * What the instruction screen shows before a test: the instruction HTML, question count and
 * duration. A generated test also gets the id of the test-user row the server made for it.
 */
public class TestInstructionsData implements Serializable {

	private static final long serialVersionUID = -1851513604392174020L;

	private String instructions = "";
	private int noOfQuestions;
	/**
	 * Minutes, or seconds for a generated test.
	 */
	private int duration;
	private int testUserId;

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public int getNoOfQuestions() {
		return noOfQuestions;
	}

	public void setNoOfQuestions(int noOfQuestions) {
		this.noOfQuestions = noOfQuestions;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getTestUserId() {
		return testUserId;
	}

	public void setTestUserId(int testUserId) {
		this.testUserId = testUserId;
	}
}

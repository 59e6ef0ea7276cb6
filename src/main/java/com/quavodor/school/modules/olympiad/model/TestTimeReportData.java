package com.quavodor.school.modules.olympiad.model;

import java.io.Serializable;

/**
 * One question of the time-taken report: its place in the test, chapter, the user's time and the
 * average time of all users, both in seconds.
 */
public class TestTimeReportData implements Serializable {

	private static final long serialVersionUID = 6020458861797402321L;

	private int flow;
	private String chapterName;
	private int timeTaken;
	private int avgTimeTaken;
	private String queHtml;

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getTimeTaken() {
		return timeTaken;
	}

	public void setTimeTaken(int timeTaken) {
		this.timeTaken = timeTaken;
	}

	public int getAvgTimeTaken() {
		return avgTimeTaken;
	}

	public void setAvgTimeTaken(int avgTimeTaken) {
		this.avgTimeTaken = avgTimeTaken;
	}

	public String getQueHtml() {
		return queHtml;
	}

	public void setQueHtml(String queHtml) {
		this.queHtml = queHtml;
	}
}

package com.quavodor.school.modules.askandanswer.utils;

import android.view.View;

import com.quavodor.school.dashboard.feed.model.BaseModel;

import java.util.ArrayList;

/**
 * State shared by questions and answers: markup, votes, flags and the users who liked or
 * followed; the id, subject and follower count come from BaseModel. Gson fills it from the
 * question JSON, so no field may share a JSON name with a subclass: each subclass keeps its own
 * expert seal. tag marks that a like was already applied on screen.
 */
public abstract class InitListener extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String html;
	private String htmlOrg;
	private String noOfUp;
	private String noOfInappAttempt;
	private String noOfAnswers;
	private int likeCount;
	private ArrayList<String> likedList;
	private ArrayList<String> unLikedList;
	private ArrayList<String> followedByList;
	private boolean tag;
	private boolean flaged;
	private transient View flagView;

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getHtmlOrg() {
		return htmlOrg;
	}

	public void setHtmlOrg(String htmlOrg) {
		this.htmlOrg = htmlOrg;
	}

	public String getNoOfUp() {
		return noOfUp;
	}

	public void setNoOfUp(String noOfUp) {
		this.noOfUp = noOfUp;
	}

	public abstract String getExpertSeal();

	public abstract void setExpertSeal(String expertSeal);

	public String getNoOfInappAttempt() {
		return noOfInappAttempt;
	}

	public void setNoOfInappAttempt(String noOfInappAttempt) {
		this.noOfInappAttempt = noOfInappAttempt;
	}

	public String getNoOfAnswers() {
		return noOfAnswers;
	}

	public void setNoOfAnswers(String noOfAnswers) {
		this.noOfAnswers = noOfAnswers;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public ArrayList<String> getLikedList() {
		return likedList;
	}

	public void setLikedList(ArrayList<String> likedList) {
		this.likedList = likedList;
	}

	public ArrayList<String> getUnLikedList() {
		return unLikedList;
	}

	public void setUnLikedList(ArrayList<String> unLikedList) {
		this.unLikedList = unLikedList;
	}

	public ArrayList<String> getFollowedByList() {
		return followedByList;
	}

	public void setFollowedByList(ArrayList<String> followedByList) {
		this.followedByList = followedByList;
	}

	public boolean getTag() {
		return tag;
	}

	public void setTag(boolean tag) {
		this.tag = tag;
	}

	public boolean isFlaged() {
		return flaged;
	}

	public void setFlaged(boolean flaged) {
		this.flaged = flaged;
	}

	public View getFlagView() {
		return flagView;
	}

	public void setFlagView(View flagView) {
		this.flagView = flagView;
	}
}

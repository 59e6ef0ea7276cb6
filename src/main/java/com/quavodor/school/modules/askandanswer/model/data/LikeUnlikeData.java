/*
 * Carries the outcome of a like, flag or rating request back to the screen. The caller fills in
 * the ids, the list position, the item and the views before the request, and jsonResponse is set
 * once the reply arrives. The raw reply is stored unparsed, so the receiver decides how to read
 * it. The views are transient, so serialization skips them and they come back null.
 */
package com.quavodor.school.modules.askandanswer.model.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.askandanswer.utils.InitListener;

/**
 * The raw reply to a like, flag or rating request, handed back with the views and item that made
 * the request so that the screen can update them.
 */
public class LikeUnlikeData extends AppData {

	private static final long serialVersionUID = 1L;

	/**
	 * isQuestion is a string flag; the flag dialog treats exactly "1" as a question and any other
	 * value as an answer.
	 */
	private String jsonResponse, isQuestion, likeUnlikeView;
	private int messageId, ratingId, position;
	/**
	 * The question or answer the request was about, kept so that the reply can update that item's
	 * counts and lists.
	 */
	private InitListener initListener;
	/**
	 * Transient because views cannot be serialized; after a round trip these fields are null, so
	 * any code reading them must handle null.
	 */
	private transient ImageView likedImageView, unLikedImageView;
	private transient TextView likedTextView, helpfullTextView;
	/**
	 * The spinner shown while the request runs, handed back so that the receiver can hide it.
	 */
	private transient View progressView;

	public String getJsonResponse() {
		return jsonResponse;
	}

	public void setJsonResponse(String jsonResponse) {
		this.jsonResponse = jsonResponse;
	}

	public String getIsQuestion() {
		return isQuestion;
	}

	public void setIsQuestion(String isQuestion) {
		this.isQuestion = isQuestion;
	}

	public void setLikeUnlikeView(String likeUnlikeView) {
		this.likeUnlikeView = likeUnlikeView;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getRatingId() {
		return ratingId;
	}

	public void setRatingId(int ratingId) {
		this.ratingId = ratingId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public InitListener getInitListener() {
		return initListener;
	}

	public void setInitListener(InitListener initListener) {
		this.initListener = initListener;
	}

	public ImageView getLikedImageView() {
		return likedImageView;
	}

	public void setLikedImageView(ImageView likedImageView) {
		this.likedImageView = likedImageView;
	}

	public ImageView getUnLikedImageView() {
		return unLikedImageView;
	}

	public void setUnLikedImageView(ImageView unLikedImageView) {
		this.unLikedImageView = unLikedImageView;
	}

	public TextView getLikedTextView() {
		return likedTextView;
	}

	public void setLikedTextView(TextView likedTextView) {
		this.likedTextView = likedTextView;
	}

	public TextView getHelpfullTextView() {
		return helpfullTextView;
	}

	public void setHelpfullTextView(TextView helpfullTextView) {
		this.helpfullTextView = helpfullTextView;
	}

	public View getProgressView() {
		return progressView;
	}

	public void setProgressView(View progressView) {
		this.progressView = progressView;
	}
}
